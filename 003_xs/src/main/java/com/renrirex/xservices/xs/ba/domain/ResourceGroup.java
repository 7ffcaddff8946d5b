/*
 * Column metadata for a resource group, registered by the constructor. There are three columns,
 * each with a field length of 256 and a Chinese display name, and none is marked as primary key.
 */
package com.renrirex.xservices.xs.ba.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 可授权给用户组的资源组
 */
public class ResourceGroup extends DaoEPBase {
	public ResourceGroup() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] columns = {{"objectId", "资源组id"}, {"resourceGroupEname", "资源组英文名"},
				{"resourceGroupCname", "资源组中文名"}};
		for (String[] column : columns) {
			EiColumn eiColumn = new EiColumn(column[0]);
			eiColumn.setFieldLength(256);
			eiColumn.setDescName(column[1]);
			eiMetadata.addMeta(eiColumn);
		}
	}
}
