/*
 * Describes a user group record: a key, English and Chinese names, a type, a sort position, the
 * managing group and audit columns. The constructor calls initMetaData, which registers one
 * EiColumn per field on the inherited eiMetadata in the order written, from groupId first to
 * archiveFlag last.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS02 extends DaoEPBase{
	public XS02() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	// 用户群组ID
		eiColumn = new EiColumn("groupId");
    	eiColumn.setDescName("用户群组ID");
    	eiColumn.setMaxLength(32);
    	// groupId, groupEname, groupCname, groupType and manageGroupEname are set not nullable.
    	// sortIndex is set nullable, and the audit columns make no setNullable call.
    	eiColumn.setNullable(false);
    	eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);
		
		//'群组英文名'
    	eiColumn = new EiColumn("groupEname");
    	eiColumn.setDescName("群组英文名");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
    	
    	//'群组中文名'
    	eiColumn = new EiColumn("groupCname");
    	eiColumn.setDescName("群组中文名");
    	eiColumn.setMaxLength(128);
    	eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		
    	//'群组类型'
    	eiColumn = new EiColumn("groupType");
    	eiColumn.setDescName("群组类型");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		
    	//'排序'
    	eiColumn = new EiColumn("sortIndex");
    	eiColumn.setDescName("排序");
    	eiColumn.setMaxLength(11);
    	eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建人'
    	eiColumn = new EiColumn("recCreator");
    	eiColumn.setDescName("创建人");
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
    	//'创建时间'
    	eiColumn = new EiColumn("recCreateTime");
    	eiColumn.setDescName("创建时间");
    	eiColumn.setMaxLength(255);
    	// Both record time columns here get a maximum length and a width of 255, while the other
    	// record classes in this package use length 14 and set no width.
    	eiColumn.setWidth(255);
		eiMetadata.addMeta(eiColumn);
		
    	//'管辖组'
    	eiColumn = new EiColumn("manageGroupEname");
    	eiColumn.setDescName("管辖组");
    	eiColumn.setMaxLength(32);
    	eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改人'
    	eiColumn = new EiColumn("recRevisor");
    	eiColumn.setDescName("修改人");
    	eiColumn.setMaxLength(32);
		eiMetadata.addMeta(eiColumn);
		
    	//'修改时间'
    	eiColumn = new EiColumn("recReviseTime");
    	eiColumn.setDescName("修改时间");
    	eiColumn.setMaxLength(255);
    	eiColumn.setWidth(255);
		eiMetadata.addMeta(eiColumn);
		
    	//'归档标记'
    	eiColumn = new EiColumn("archiveFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
		eiMetadata.addMeta(eiColumn);
    	
    }
    
}
