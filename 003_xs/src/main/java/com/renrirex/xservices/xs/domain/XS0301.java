/*
 * Describes a link from a group to its parent group: groupId and parentGroupId both carry the
 * primary key flag, path and groupEname add detail, and audit columns follow. The constructor runs
 * initMetaData, which adds each EiColumn to the inherited eiMetadata in the order written.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS0301 extends DaoEPBase{
	public XS0301() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	//'群组ID'
		eiColumn = new EiColumn("groupId");
		eiColumn.setPrimaryKey(true);
    	eiColumn.setDescName("群组ID");
    	eiColumn.setMaxLength(32);
    	// No column in this class calls setNullable.
    	eiMetadata.addMeta(eiColumn);
    	
    	//'父节点ID'
    	eiColumn = new EiColumn("parentGroupId");
    	eiColumn.setDescName("父节点ID");
    	eiColumn.setPrimaryKey(true);
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
		//'来源'
    	eiColumn = new EiColumn("path");
    	eiColumn.setDescName("来源");
    	eiColumn.setMaxLength(255);
    	eiMetadata.addMeta(eiColumn);
    	
		//'群组英文名'
    	eiColumn = new EiColumn("groupEname");
    	eiColumn.setDescName("群组英文名");
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'创建时间'
    	eiColumn = new EiColumn("recCreateTime");
    	eiColumn.setDescName("创建时间");
    	eiColumn.setMaxLength(14);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'修改人'
    	eiColumn = new EiColumn("recRevisor");
    	eiColumn.setDescName("修改人");
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'修改时间'
    	eiColumn = new EiColumn("recReviseTime");
    	eiColumn.setDescName("修改时间");
    	eiColumn.setMaxLength(14);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'归档标记'
    	eiColumn = new EiColumn("recFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
    	eiMetadata.addMeta(eiColumn);
    }
    
}
