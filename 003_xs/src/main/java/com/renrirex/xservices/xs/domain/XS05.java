/*
 * Describes a resource group record: a key, English and Chinese names, a type, a sort position and
 * audit columns. initMetaData, called from the constructor, adds each EiColumn to the inherited
 * eiMetadata in the order written, so the metadata is ready once the object is built.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS05 extends DaoEPBase{
	public XS05() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	// 资源组ID
		eiColumn = new EiColumn("resourceGroupId");
    	eiColumn.setDescName("资源组ID");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(true);
    	// resourceGroupId is the only primary key column, and unlike resourceId in XS04 it is set
    	// nullable rather than not nullable.
    	eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);
		
		//'资源组英文名'
    	eiColumn = new EiColumn("resourceGroupEname");
    	eiColumn.setDescName("资源组英文名");
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
    	//'资源组中文名'
    	eiColumn = new EiColumn("resourceGroupCname");
    	eiColumn.setDescName("资源组中文名");
    	// Both group names share a 32-character limit, shorter than the 128 allowed for resource
    	// names in XS04.
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
    	
    	//'类别'
    	eiColumn = new EiColumn("resourceGroupType");
    	eiColumn.setDescName("类别");
    	eiColumn.setMaxLength(16);
		eiMetadata.addMeta(eiColumn);
		
    	//'排序'
    	eiColumn = new EiColumn("sortIndex");
    	eiColumn.setDescName("排序");
    	eiColumn.setMaxLength(3);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
    	// Only the key and the two creation columns call setNullable; the other columns make no
    	// such call.
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
    	
    	//'创建时间'
    	eiColumn = new EiColumn("recCreateTime");
    	eiColumn.setDescName("创建时间");
    	eiColumn.setMaxLength(14);
    	eiColumn.setNullable(true);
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
    	eiColumn = new EiColumn("archiveFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
		eiMetadata.addMeta(eiColumn);
    	
    }
    
}
