/*
 * Declares the column metadata for a member record that links a resource member to its parent
 * group. The columns go into the eiMetadata inherited from DaoEPBase. The constructor fills that
 * metadata once, so every new instance carries the same fourteen column definitions, each with a
 * name, display label and length limit. The class holds no field values of its own.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/*成员实体定义*/
public class XS06  extends DaoEPBase{
	
	public XS06() {
		super();
		// The metadata is built inside the constructor, so it is complete before any caller reads
		// the column definitions from a new instance.
		initMetaData();
	}

	/*
	 * 初始化元数据信息.
	 */
	@Override
	public void initMetaData() {

		EiColumn ec = new EiColumn("resourceMemberId");  // 成员ID
		ec.setDescName("资源ID");
		ec.setMaxLength(128);
		// resourceParentId is also marked as a key, so a row is identified by the member and group
		// pair rather than by the member id alone.
		ec.setPrimaryKey(true);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("memberEname");  // 成员英文名
		ec.setDescName("成员英文名");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("memberName");  // 成员中文名
		ec.setDescName("成员中文名");
		ec.setMaxLength(32);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("resourceParentId");  // 组ID
		ec.setDescName("资源所属组ID");
		ec.setMaxLength(32);
		ec.setPrimaryKey(true);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("resourceParentName");  // 组名称
		ec.setDescName("资源所属组名称");
		ec.setMaxLength(128);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("memberType");  // 成员类别
		ec.setDescName("资源类别");
		ec.setMaxLength(16);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("memberTypeName");  // 成员类别名称
		ec.setDescName("资源类别中文名");
		ec.setMaxLength(16);
		eiMetadata.addMeta(ec);
		
		ec = new EiColumn("path");  // 来源
		ec.setDescName("来源");
		ec.setMaxLength(255);
		ec.setWidth(150);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("sortIndex");  // 排序
		ec.setDescName("排序");
		ec.setMaxLength(3);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recCreator");  // 创建人
		ec.setDescName("创建人");
		ec.setMaxLength(32);
		// Only the two creation columns are marked nullable here; the revision columns and the
		// archive flag keep whatever nullability EiColumn gives by default.
		ec.setNullable(true);
		eiMetadata.addMeta(ec);

		ec = new EiColumn("recCreateTime");  // 创建时间
		ec.setDescName("创建时间");
		ec.setMaxLength(14);
		ec.setNullable(true);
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
