/*
 * Declares the column metadata for a resource group record that ties a group to its parent group
 * node. The constructor builds the metadata into the inherited eiMetadata, and the class stores no
 * field values itself.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 资源组实体定义
 *
 */
public class XS0601  extends DaoEPBase{

	public XS0601() {
		super();
		// Building the metadata here means each new instance already has all nine columns
		// registered.
		initMetaData();
	}
	
	/*
	 * 初始化元数据信息.
	 */
	@Override
	public void initMetaData() {
 
		EiColumn ec = new EiColumn("resourceGroupId");  // 资源组ID
		ec.setPrimaryKey(true);
		ec.setDescName("资源群组ID");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec); 

		ec = new EiColumn("parentResourceGroupId");  // 父资源组节点ID
		ec.setDescName("父资源组节点ID");
		// Both the group id and its parent id are key columns, so a row is keyed by the group and
		// parent pair.
		ec.setPrimaryKey(true);
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);
	
		ec = new EiColumn("path");  // 来源
		ec.setDescName("来源");
		ec.setMaxLength(255);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("sortIndex");  // 排序
		ec.setDescName("排序");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recCreator");  // 创建人
		ec.setDescName("创建人");
		ec.setMaxLength(32);
		// None of the audit columns set nullability, so they keep the EiColumn default.
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recCreateTime");  // 创建时间
		ec.setDescName("创建时间");
		ec.setMaxLength(14);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recRevisor");  // 修改人
		ec.setDescName("修改人");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recReviseTime");  // 修改时间
		ec.setDescName("修改时间");
		ec.setMaxLength(14);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("archiveFlag");  // 归档标记
		ec.setDescName("归档标记");
		ec.setMaxLength(1);
		eiMetadata.addMeta(ec);
	}
	
}
