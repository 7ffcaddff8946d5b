/*
 * Supplies a menu tree filtered by the current user's management rights. Children are read from
 * "XS0708.queryWithRoot" for the root and from "XS0708.query" otherwise. Unless the manage switch
 * property is "off", a non-admin user sees product and module nodes unchanged, but sees page and
 * button nodes only when their label matches an objectName or resourceName in the user's
 * authorizations. Those authorizations are loaded once into the shared
 * AuthenticationInfo.userManageAuthentication map. getTopNodes merges the project's nodes with the
 * root's, and initMetaData describes the node columns.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 按当前用户的管理权限过滤的菜单树
 * 
 */
public class ServiceXS0709 extends MenuTreeService {
	// meta data of current entity
	private EiBlockMeta eiMetadata = null;

	/**
	 * Root nodes are queried first but appended last, so the result lists the project's nodes
	 * ahead of the root's.
	 */
	public List getTopNodes() {
		List adminProject = getChildNodes("");
		// 显示指定工程及管理员工程的所有菜单
		String project = FrameworkInfo.getProjectEname();
		List projects = getChildNodes(project);
	
		List allProject = new ArrayList();
		allProject.addAll(projects);
		allProject.addAll(adminProject);
		return allProject;
		
	}

	public List getChildNodes(String parent) {
		
		String switchmanage = PlatApplicationContext.getProperty("xservices.security.manage.switch");

		
		Map map = new HashMap();
		if (StringUtils.isEmpty(parent) || "$".equals(parent)) {
			parent = "root";
		}
		map.put("node", parent);
		// The root has its own statement; "$" and an empty parent both resolve to it.
		String stmt = "root".equals(parent) ? "XS0708.queryWithRoot" : "XS0708.query";

		List list = dao.query(stmt, map);
		
		List resultList = new ArrayList();
		
		// With the switch "off", the query result goes back unfiltered and in query order.
		if("off".equals(switchmanage)){
			return list;
		}
		
		String userId = UserSession.getUser().getUsername();
			if(!LoginUserDetails.isUserAdmin(userId)){       //非admin用户，查询该用户可管理的资源范围
		
				if(AuthenticationInfo.userManageAuthentication.get(userId) == null){  //获取认证用户的管理授权信息
					AuthenticationInfo. getUserManageAuthentication(userId);   
				}
		
				List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(userId);  //获取认证用户被授权所管理的资源信息
				
				// 如果不是系统管理员 判断ret类型是否是页面或按钮类型，只有对应的页面或按钮在管理员的管理权限内， 才返回
				
				if (list != null && list.size() > 0) {

					// A null or empty query result leaves resultList empty for a non-admin user.
					for (int i = 0; i < list.size(); i++) {
						Map mapT = (Map) list.get(i);
						String objectName = (String)mapT.get("label");    
						String type = (String)mapT.get("text");    //获取当前资源的显示名称
						// The type is read from the display text: any node whose text contains
						// neither the page nor the button marker, such as a module node, passes
						// without a check.
						if (type.indexOf("[页面]") < 0 && type.indexOf("[按钮]") < 0) { //若该资源是产品、模块资源，正常返回
							resultList.add(mapT);
						}else{                                 //若该资源是页面或按钮资源，才判断其资源是否在管理范围内
							boolean bool = false;
							// Every entry is scanned even after a match; an empty authorization
							// list leaves bool false, which hides the node.
							for (int j = 0; j < authManageList.size(); j++) {
								Map authManageMap = (Map) authManageList.get(j);
								if ((authManageMap.get("objectName") != null && objectName.equals(authManageMap.get("objectName").toString()))
										|| (authManageMap.get("resourceName") != null && objectName.equals(authManageMap.get("resourceName").toString()))) {
									bool = true;
								}
							}
							if(bool){
								resultList.add(mapT);
							}
						}
					}
				}
		}else{
			// Admin users get the query result list itself.
			resultList = list;
		}
		return resultList;
	}
	
	/**
	 * Built once and cached in the field; columns are added in label, leaf, text order, with leaf
	 * typed as a number.
	 */
	public EiBlockMeta initMetaData() {
		if (eiMetadata == null) {
			eiMetadata = new EiBlockMeta();
			EiColumn column = new EiColumn("label");
			column.setDescName("label");
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
			column = new EiColumn("leaf");
			column.setDescName("leaf");
			column.setType(EiConstant.COLUMN_TYPE_NUMBER);
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
			column = new EiColumn("text");
			column.setDescName("text");
			column.setNullable(false);
			column.setPrimaryKey(false);
			eiMetadata.addMeta(column);
		}
		return eiMetadata;
	}

}
