/*
 * Supplies child rows for a menu tree, filtered to what the logged-in user may manage and marked
 * with what the chosen group already manages. getChildNodes(EiInfo, String) queries a parent's
 * children. For non-admins it keeps every branch row but only those leaf rows the user holds a
 * manage grant for. It then sets isAuth to "1" on leaf rows the group already holds, using the
 * cached lists from AuthenticationInfo and ServiceXS0711. initMetaData describes the label, leaf
 * and text columns.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.ef.ui.tree.MenuTreeService;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXS0714 extends MenuTreeService {
	
	/**
	 * 树列的元数据描述
	 */
	private EiBlockMeta eiMetadata = null;

	/**
	 * 初始化对象,取得树根结点集合
	 */
	public List getTopNodes() {
		List rootNodes = getChildNodes("");

		String project = FrameworkInfo.getProjectEname();
		List projectNodes = getChildNodes(project);

		List all = new ArrayList();
		all.addAll(projectNodes);
		all.addAll(rootNodes);
		return all;
	}

	/**
	 * 根据条件取得菜单组数据集
	 * 
	 * @param inInfo      输入EiInfo
	 * @param parentLabel 菜单组ID
	 * @return 菜单组数据集
	 */
	public List getChildNodes(EiInfo inInfo, String parentLabel) {

		String groupId = inInfo.getString("groupId");

		Map params = new HashMap();
		// An empty or "$" parent means the top of the tree, which is queried as "root".
		if (StringUtils.isEmpty(parentLabel) || "$".equals(parentLabel)) {
			parentLabel = "root";
		}
		params.put("node", parentLabel);
		String stmt = "XS0702.query";
		List ret = dao.query(stmt, params);

		List resultList = new ArrayList();
		String loginName = UserSession.getUser().getUsername();
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			// Loads the user's manage grants into the shared cache on first use, so the lookup
			// below finds them.
			if (AuthenticationInfo.userManageAuthentication.get(loginName) == null) {
				AuthenticationInfo.getUserManageAuthentication(loginName);
			}
			List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(loginName);
			if (ret != null && ret.size() > 0) {
				for (int i = 0; i < ret.size(); i++) {
					Map retMap = (Map) ret.get(i);
					String label = (String) retMap.get("label");
					BigDecimal leaf = (BigDecimal) retMap.get("leaf");

					BigDecimal nodeLeaf = new BigDecimal("1");

					// BigDecimal.equals also compares scale, so only a leaf value of exactly 1
					// with scale 0 counts as a leaf; every other row is kept as a branch.
					if (leaf != null && nodeLeaf.equals(leaf)) {
						boolean flag = false;
						for (int j = 0; j < authManageList.size(); j++) {
							Map authManageMap = (Map) authManageList.get(j);
							// && binds tighter than ||, so a leaf matches when its label equals
							// either a non-null objectName or a non-null resourceName.
							if (authManageMap.get("objectName") != null
									&& label.equals(authManageMap.get("objectName").toString())
									|| authManageMap.get("resourceName") != null
											&& label.equals(authManageMap.get("resourceName").toString())) {

								flag = true;
							}
						}
						if (flag) {
							resultList.add(retMap);
						}
					} else {
						resultList.add(retMap);
					}
				}
			}
		} else {
			// Admins see every row; the list is the query result itself, so the isAuth marks below
			// land on those rows directly.
			resultList = ret;
		}
		// Fills the group's cache entry from the database if it is absent.
		List authManageResList = ServiceXS0711.getTempAuthList(groupId);
		if (null != authManageResList && authManageResList.size() > 0) {
			for (int i = 0; i < resultList.size(); i++) {
				Map resultMap = (Map) resultList.get(i);

				String label = (String) resultMap.get("label");
				BigDecimal leaf = (BigDecimal) resultMap.get("leaf");
				BigDecimal nodeLeaf = new BigDecimal("1");
				for (int j = 0; j < authManageResList.size(); j++) {
					Map haveAuthMap = (Map) authManageResList.get(j);
					if (leaf != null && nodeLeaf.equals(leaf) && label != null
							&& label.equals(haveAuthMap.get("authManageResName").toString())) {
						resultMap.put("isAuth", "1");
					}
				}
			}

		}

		return resultList;

	}

	public List getChildNodes(String parentLabel) {
		return null;
	}

	/**
	 * Builds the column metadata once per instance and reuses it afterwards; all three columns are
	 * non-nullable and not primary keys, and leaf is typed as a number.
	 */
	public EiBlockMeta initMetaData() {
		if (eiMetadata == null) {
			eiMetadata = new EiBlockMeta();
			EiColumn eiColumn = new EiColumn("label");
			eiColumn.setDescName("label");
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);

			eiColumn = new EiColumn("leaf");
			eiColumn.setDescName("leaf");
			eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);

			eiColumn = new EiColumn("text");
			eiColumn.setDescName("text");
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);
		}

		return eiMetadata;
	}

}
