/*
 * Describes a user-group record purely through column metadata: the constructor calls
 * initMetaData, which registers eleven columns in the inherited eiMetadata, and the class declares
 * no Java fields or accessors. groupId is the single primary key, and groupId, groupEname,
 * groupCname, groupType and manageGroupEname are marked non-nullable.
 */
package com.renrirex.xservices.xs.da.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 用户群组 XSDA02 <br>
 */
@SuppressWarnings("serial")
public class XSDA02 extends DaoEPBase {
	
	public XSDA02(){
		initMetaData();
	}

	// 以元数据方式创建entity
	public void initMetaData(){
		// 用户群组ID
		EiColumn col = new EiColumn("groupId");
		col.setDescName("用户群组ID");
		col.setMaxLength(32);
		col.setNullable(false);
		col.setPrimaryKey(true);
		this.eiMetadata.addMeta(col);

		// 群组英文名
		col = new EiColumn("groupEname");
		col.setDescName("群组英文名");
		col.setMaxLength(32);
		col.setNullable(false);
		this.eiMetadata.addMeta(col);
		
		// 群组中文名
		col = new EiColumn("groupCname");
		col.setDescName("群组中文名");
		col.setMaxLength(128);
		col.setNullable(false);
		this.eiMetadata.addMeta(col);

		// 群组类型
		col = new EiColumn("groupType");
		col.setDescName("群组类型");
		col.setMaxLength(32);
		col.setNullable(false);
		this.eiMetadata.addMeta(col);
		
		// 排序
		col = new EiColumn("sortIndex");
		col.setDescName("排序");
		col.setMaxLength(11);
		col.setNullable(true);
		this.eiMetadata.addMeta(col);
		
		// 创建人
		col = new EiColumn("recCreator");
		col.setDescName("创建人");
		col.setMaxLength(32);
		this.eiMetadata.addMeta(col);
		
		// 创建时间
		col = new EiColumn("recCreateTime");
		// Both timestamp columns get a max length and width of 255, unlike the 32 used for the
		// creator and revisor columns.
		col.setDescName("创建时间");
		col.setMaxLength(255);
		col.setWidth(255);
		this.eiMetadata.addMeta(col);
		
		// 管辖组
		col = new EiColumn("manageGroupEname");
		col.setDescName("管辖组");
		col.setMaxLength(32);
		col.setNullable(false);
		this.eiMetadata.addMeta(col);
		
		// 修改人
		col = new EiColumn("recRevisor");
		col.setDescName("修改人");
		col.setMaxLength(32);
		this.eiMetadata.addMeta(col);
		
		// 修改时间
		col = new EiColumn("recReviseTime");
		col.setDescName("修改时间");
		col.setMaxLength(255);
		col.setWidth(255);
		this.eiMetadata.addMeta(col);
		
		// 归档标记
		col = new EiColumn("archiveFlag");
		col.setDescName("归档标记");
		col.setMaxLength(1);
		this.eiMetadata.addMeta(col);

	}
}
