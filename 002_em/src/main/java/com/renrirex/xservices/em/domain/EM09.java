/*
 * Declares the columns of a telegram-type row keyed by teleType, and registers their names,
 * descriptions and key flag in the constructor. Unlike its neighbours, it defines no accessors or
 * map conversion of its own, and its fields all default to a single space.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 电文类型: teleType "text" 为定长电文
 */
public class EM09 extends DaoEPBase {

	private String teleType = " ";
	private String teleTypeDesc = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";

	public EM09() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] cols = { { "teleType", "电文类型" }, { "teleTypeDesc", "电文类型描述" }, { "recCreator", "创建人" },
				{ "recCreateTime", "创建时间" }, { "recRevisor", "修改人" }, { "recReviseTime", "修改时间" } };
		for (String[] c : cols) {
			EiColumn col = new EiColumn(c[0]);
			col.setDescName(c[1]);
			col.setPrimaryKey("teleType".equals(c[0]));
			eiMetadata.addMeta(col);
		}
	}
}
