/*
 * Declares the column metadata for an authorization policy row that grants a subject an operation
 * type on an object. The constructor places the columns in the inherited eiMetadata. Each row
 * carries subject and object ids, types and display names, plus sort order and audit columns. The
 * key combines subject id, object id and operation type, so one subject and object pair can hold
 * several rows that differ by operation type.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 授权策略
 *
 */
public class XS07 extends DaoEPBase {

	public XS07() {
		super();
		// The metadata is filled at construction, so an instance is ready to describe its columns
		// as soon as it exists.
		initMetaData();
	}
	
	/*
	 * 初始化元数据信息.
	 */
	@Override
	public void initMetaData() {
		EiColumn ec = new EiColumn("subjectId");  // 授权主体ID
		ec.setDescName("授权主体ID");
		ec.setMaxLength(32);
		ec.setNullable(true);
		ec.setPrimaryKey(true);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("subjectName");  // 授权主体名称
		ec.setDescName("授权主体名称");
		ec.setMaxLength(32);
		ec.setNullable(true);
		eiMetadata.addMeta(ec);
		
		// The subject type and object type columns are set non-nullable while the display names
		// are nullable. A row therefore needs its types even when its names are absent.
		ec = new EiColumn("subjectType");  // 授权主体类型
		ec.setDescName("授权主体类别");
		ec.setMaxLength(16);
		ec.setNullable(false);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("subjectTypeName");  // 授权主体类型名称
		ec.setDescName("授权主体类别中文名");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("objectTypeName");  // 授权客体类型名称
		ec.setDescName("授权客体类别中文名");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("objectId");  // 授权客体ID
		ec.setDescName("授权客体ID");
		ec.setMaxLength(32);
		ec.setNullable(false);
		ec.setPrimaryKey(true);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("objectName");  // 授权客体名称
		ec.setDescName("授权客体名称");
		ec.setMaxLength(32);
		ec.setNullable(true);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("objectEname");  // 授权客体英文名
		ec.setDescName("授权客体英文名");
		ec.setMaxLength(32);
		ec.setNullable(true);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("objectType");  // 授权客体类型
		ec.setDescName("授权客体类别");
		ec.setMaxLength(16);
		ec.setNullable(false);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("operationType");  // 操作类型
		ec.setDescName("操作类型");
		ec.setMaxLength(32);
		ec.setNullable(false);
		// Marking operationType as a key lets the same subject and object appear once for each
		// distinct operation.
		ec.setPrimaryKey(true);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("sortIndex");  // 排序
		ec.setDescName("排序");
		ec.setNullable(true);
		ec.setMaxLength(11);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recCreator");  // 创建人
		ec.setDescName("创建人");
		ec.setMaxLength(32);
		ec.setNullable(true);
		eiMetadata.addMeta(ec);

		// Unlike recCreator, the remaining audit columns set no nullability and keep the EiColumn
		// default.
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
