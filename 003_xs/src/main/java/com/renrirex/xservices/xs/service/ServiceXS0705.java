/*
 * Supplies a menu tree whose children come from the "XS0702.query" statement, keyed by the parent
 * node. Unless the manage switch property is "off", getChildNodes moves page entries to the front.
 * For a non-admin user it also drops leaf nodes whose label is not among that user's management
 * authorizations. Those authorizations are loaded once into the shared
 * AuthenticationInfo.userManageAuthentication map and matched by isManageResource. getTopNodes
 * merges the project's nodes with the root's, and initMetaData describes the label, text and leaf
 * columns of each node.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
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

public class ServiceXS0705 extends MenuTreeService {
	// meta data of current entity
	private EiBlockMeta eiMetadata = null;

	/**
	 * The project's own nodes come first, then the root nodes, because getChildNodes maps the
	 * empty name to "root"; a node returned by both queries appears twice.
	 */
	public List getTopNodes() {
		// 显示指定工程及管理员工程的所有菜单
		String project = FrameworkInfo.getProjectEname();
		List projects = getChildNodes(project);
		List adminProject = getChildNodes("");
		List allProject = new ArrayList();
		allProject.addAll(projects);
		allProject.addAll(adminProject);
		return allProject;
		
	}

	public List getChildNodes(String parent) {
		String switchmanage = PlatApplicationContext.getProperty("xservices.security.manage.switch");
		Map map = new HashMap();
		// A missing parent and the "$" marker both mean the tree root.
		if (StringUtils.isEmpty(parent) || "$".equals(parent)) {
			parent = "root";
		}
		map.put("node", parent);
		String stmt = "XS0702.query";

		List list = dao.query(stmt, map);
		List resultList1 = new ArrayList();

		// With the switch "off", the raw query result is returned in query order, with no
		// reordering and no permission filter.
		if("off".equals(switchmanage)){
			return list;
		}
		
		// 排序 将"页面"项顶置
		for (int p = 0; p < list.size(); p++) {
			Map mapT = (Map) list.get(p);

			String Text = mapT.get("text").toString();
			// Each match is inserted at index 0, so page items end up in reverse order: for A[页面],
			// B, C[页面] the result is C, A, B. A marker at index 0 does not count, since the test
			// is > 0.
			if (Text.indexOf("[页面]") > 0) {
				resultList1.add(0, list.get(p));
			} else {
				resultList1.add(list.get(p));
			}
		}

		String userId = UserSession.getUser().getUsername();

		List resultList2 = new ArrayList();
		if(!LoginUserDetails.isUserAdmin(userId)){       //非admin用户，查询该用户可管理的资源范围

			// The authorizations are fetched only when the cache has no entry for this user; the
			// list is then read back from the same map.
			if(AuthenticationInfo.userManageAuthentication.get(userId) == null){
				AuthenticationInfo. getUserManageAuthentication(userId);    //获取认证用户的管理授权信息
			}

			List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(userId);  //获取认证用户被授权所管理的资源信息

			for (int p = 0; p < resultList1.size(); p++) {
				Map mapT = (Map) resultList1.get(p);
				BigDecimal param = new BigDecimal("1");
				// BigDecimal.equals also compares scale, so only a leaf value of exactly 1 (not
				// 1.0) counts as a leaf; a null leaf fails the test and the node is kept like a
				// branch.
				BigDecimal leaf = (BigDecimal)mapT.get("leaf");
				if(param.equals(leaf)){    //叶子节点
					String objectName = (String)mapT.get("label");
					boolean bool = isManageResource(objectName, authManageList);
					if(bool){
						resultList2.add(mapT);
					}
				}else{
					resultList2.add(mapT);
				}
			}
			return resultList2;
		}else{
			return resultList1;
		}
	}
	
	/**
	 * 判断资源是否在用户可管理的资源范围内
	 * @param objectName
	 * @param authManageList
	 * @return 默认返回值为false
	 */
	private boolean isManageResource(String objectName, List authManageList) {
		
		// True when any entry's objectName or resourceName, compared as a string, equals the
		// label; the loop checks every entry without stopping at the first match.
		if(authManageList.size()<1){
			return false;
		}
		
		boolean flag = false;
		
		for(int i=0; i<authManageList.size(); i++){
			
			Map authManageMap = (Map) authManageList.get(i);
			
			if((authManageMap.get("objectName")!=null && objectName.equals(authManageMap.get("objectName").toString()))||
					(authManageMap.get("resourceName")!=null && objectName.equals(authManageMap.get("resourceName").toString()))){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Built once and cached in the field, so later calls return the same meta with label, text and
	 * leaf columns, leaf typed as a number.
	 */
	public EiBlockMeta initMetaData() {
		if (eiMetadata == null) {
			eiMetadata = new EiBlockMeta();
			EiColumn column = new EiColumn("label");
			column.setDescName("label");
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
			column = new EiColumn("text");
			column.setDescName("text");
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
			column = new EiColumn("leaf");
			column.setDescName("leaf");
			column.setType(EiConstant.COLUMN_TYPE_NUMBER);
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
		}
		return eiMetadata;
	}

}
