/*
 * Column metadata for an organization record. The constructor registers sixteen columns with
 * Chinese display names, and orgId is the only column marked as primary key. The class declares no
 * fields or accessors of its own.
 */
package com.renrirex.xservices.xs.og.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 组织机构
 */
public class XSOG01 extends DaoEPBase {
	public XSOG01() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] columns = {{"orgId", "组织机构ID"}, {"orgEname", "组织机构英文名"}, {"orgCname", "组织机构中文名"},
				{"orgBriefName", "组织机构简称"}, {"orgType", "组织机构类型"}, {"establishDate", "成立日期"},
				{"sortIndex", "排序"}, {"parentOrgId", "上级组织机构ID"}, {"orgLevel", "组织机构层级"},
				{"orgNodeType", "节点类型"}, {"isDeleted", "删除标记"}, {"recCreator", "创建人"},
				{"recCreateTime", "创建时间"}, {"recRevisor", "修改人"}, {"recReviseTime", "修改时间"},
				{"archiveFlag", "归档标记"}};
		for (String[] column : columns) {
			EiColumn eiColumn = new EiColumn(column[0]);
			eiColumn.setDescName(column[1]);
			eiColumn.setPrimaryKey("orgId".equals(column[0]));
			eiMetadata.addMeta(eiColumn);
		}
	}
}
