/*
 * Describes a resource record: a key, English and Chinese names, a type, an authorisation flag, a
 * sort position and audit columns. The constructor calls initMetaData, which registers one
 * EiColumn per field on the inherited eiMetadata in the order written.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS04 extends DaoEPBase{
	public XS04() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	// 资源ID
		eiColumn = new EiColumn("resourceId");
    	eiColumn.setDescName("资源ID");
    	eiColumn.setMaxLength(32);
    	// resourceId is the only column set not nullable and the only primary key. recCreator and
    	// recCreateTime are set nullable, and the other columns make no setNullable call.
    	eiColumn.setNullable(false);
    	eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);
		
		//'资源英文名'
    	eiColumn = new EiColumn("resourceEname");
    	eiColumn.setDescName("资源英文名");
    	eiColumn.setMaxLength(128);
		eiMetadata.addMeta(eiColumn);
		
    	//'资源中文名'
    	eiColumn = new EiColumn("resourceCname");
    	eiColumn.setDescName("资源中文名");
    	eiColumn.setMaxLength(128);
		eiMetadata.addMeta(eiColumn);
    	
    	//'资源类型'
    	eiColumn = new EiColumn("type");
    	eiColumn.setDescName("资源类型");
    	eiColumn.setMaxLength(16);
		eiMetadata.addMeta(eiColumn);
    	
    	//'是否授权'
    	eiColumn = new EiColumn("isAuth");
    	eiColumn.setDescName("是否授权");
    	// isAuth, like archiveFlag, is limited to a single character.
    	eiColumn.setMaxLength(1);
		eiMetadata.addMeta(eiColumn);
		
    	//'排序'
    	eiColumn = new EiColumn("sortIndex");
    	eiColumn.setDescName("排序");
    	// sortIndex is limited to 3 characters, the same as in XS05.
    	eiColumn.setMaxLength(3);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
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
