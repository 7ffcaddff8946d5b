/*
 * Describes a resource record through column metadata only: the constructor calls initMetaData,
 * which registers eleven columns in the inherited eiMetadata, with no Java fields or accessors.
 * resourceId is the single primary key and the only column marked non-nullable.
 */
package com.renrirex.xservices.xs.da.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 资源 XSDA04
 */
@SuppressWarnings("serial")
public class XSDA04 extends DaoEPBase{
	
	public XSDA04(){
		initMetaData();
	}

	// 以元数据方式创建entity
	public void initMetaData(){
		// 资源ID
		EiColumn col = new EiColumn("resourceId");
		col.setDescName("资源ID");
		col.setMaxLength(32);
		col.setNullable(false);
		col.setPrimaryKey(true);
		this.eiMetadata.addMeta(col);

		// 资源英文名
		col = new EiColumn("resourceEname");
		col.setDescName("资源英文名");
		col.setMaxLength(128);
		this.eiMetadata.addMeta(col);
		
		// 资源中文名
		col = new EiColumn("resourceCname");
		col.setDescName("资源中文名");
		col.setMaxLength(128);
		this.eiMetadata.addMeta(col);	
		
		// 资源类型
		col = new EiColumn("type");
		col.setDescName("资源类型");
		col.setMaxLength(16);
		this.eiMetadata.addMeta(col);
		
		//是否授权
		col = new EiColumn("isAuth");
		col.setDescName("是否授权");
		col.setMaxLength(1);
		this.eiMetadata.addMeta(col);
		
		//排序
		col = new EiColumn("sortIndex");
		col.setDescName("排序");
		col.setMaxLength(3);
		this.eiMetadata.addMeta(col);
		
		// 创建人
		col = new EiColumn("recCreator");
		col.setDescName("创建人");
		col.setMaxLength(32);
		col.setNullable(true);
		this.eiMetadata.addMeta(col);
		
		// 创建时间
		col = new EiColumn("recCreateTime");
		col.setDescName("创建时间");
		col.setMaxLength(14);
		col.setNullable(true);
		this.eiMetadata.addMeta(col);
		
		//修改人
		col = new EiColumn("recRevisor");
		col.setDescName("修改人");
		col.setMaxLength(32);
		this.eiMetadata.addMeta(col);
		
		// 修改时间
		col = new EiColumn("recReviseTime");
		col.setDescName("修改时间");
		col.setMaxLength(14);
		this.eiMetadata.addMeta(col);
		
		// 归档标记
		col = new EiColumn("archiveFlag");
		col.setDescName("归档标记");
		col.setMaxLength(1);
		this.eiMetadata.addMeta(col);

	}
}
