/*
 * Describes a membership record that places a member under a parent node. It holds the member's
 * id, names and type, the parent's id and names, a sort value, a path and audit columns.
 * initMetaData, run from the constructor, adds each EiColumn to the inherited eiMetadata in the
 * order written. memberId and parentId both carry the primary key flag.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class XS03 extends DaoEPBase{
	public XS03() {
    	initMetaData();
    }
    public void initMetaData(){
    	EiColumn eiColumn=null;
    	
    	// 成员ID
		eiColumn = new EiColumn("memberId");
    	// No column in this class calls setNullable, so every column keeps EiColumn's default
    	// nullability.
    	eiColumn.setDescName("成员ID");
    	eiColumn.setMaxLength(32);
    	// This is the first of the two key columns; the other is parentId.
    	eiColumn.setPrimaryKey(true);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'成员英文名称'
    	eiColumn = new EiColumn("memberEname");
    	eiColumn.setDescName("成员英文名称");
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
		//'成员名称'
    	eiColumn = new EiColumn("memberName");
    	eiColumn.setDescName("成员名称");
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
		//'父节点ID'
    	eiColumn = new EiColumn("parentId");
    	eiColumn.setDescName("父节点ID");
    	eiColumn.setPrimaryKey(true);
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
		//'父节点名称'
    	eiColumn = new EiColumn("parentName");
    	eiColumn.setDescName("父节点名称");
    	eiColumn.setMaxLength(128);
    	eiMetadata.addMeta(eiColumn);
    	
		//'父节点英文名'
    	eiColumn = new EiColumn("parentEname");
    	eiColumn.setDescName("父节点英文名");
    	eiColumn.setMaxLength(128);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'成员类别'
    	eiColumn = new EiColumn("memberType");
    	eiColumn.setDescName("成员类别");
    	eiColumn.setMaxLength(16);
    	eiMetadata.addMeta(eiColumn);
    	
    	//'成员类别中文名'
    	eiColumn = new EiColumn("memberTypeName");
    	eiColumn.setDescName("成员类别中文名");
    	eiColumn.setMaxLength(16);
    	eiMetadata.addMeta(eiColumn);
		
    	//'排序'
    	eiColumn = new EiColumn("sortIndex");
    	eiColumn.setDescName("排序");
    	// sortIndex here allows 32 characters, against 11 in XS02 and 3 in XS04 and XS05.
    	eiColumn.setMaxLength(32);
    	eiMetadata.addMeta(eiColumn);
    	
		//'来源'
    	eiColumn = new EiColumn("path");
    	// The column is named path but described as 来源, so code reading it must use the name path.
    	eiColumn.setDescName("来源");
    	eiColumn.setMaxLength(255);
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
    	eiColumn = new EiColumn("archiveFlag");
    	eiColumn.setDescName("归档标记");
    	eiColumn.setMaxLength(1);
    	eiMetadata.addMeta(eiColumn);
    }
    
}
