/*
 * Column metadata for mapping an organization to a company code and a set of books. The
 * constructor registers thirteen columns, and id is the only primary key column rather than orgId.
 */
package com.renrirex.xservices.xs.og.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 组织机构与公司别、账套的对应
 */
public class XSOG07 extends DaoEPBase {
	public XSOG07() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] columns = {{"id", "ID"}, {"orgId", "组织机构ID"}, {"orgEname", "组织机构英文名"},
				{"orgCname", "组织机构中文名"}, {"companyEname", "公司别代码"}, {"companyCname", "公司别名称"},
				{"sobEname", "账套代码"}, {"sobCname", "账套名称"}, {"recCreator", "创建人"},
				{"recCreateTime", "创建时间"}, {"recRevisor", "修改人"}, {"recReviseTime", "修改时间"},
				{"recFlag", "标记"}};
		for (String[] column : columns) {
			EiColumn eiColumn = new EiColumn(column[0]);
			eiColumn.setDescName(column[1]);
			eiColumn.setPrimaryKey("id".equals(column[0]));
			eiMetadata.addMeta(eiColumn);
		}
	}
}
