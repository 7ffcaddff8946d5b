/*
 * Builds and saves the resource grants of a user group. initLoad finds the group's English name
 * and loads that group's grants. For a non-admin user, and unless the manage switch is "off", it
 * also loads the resources that user may manage. It then lists leaf pages and buttons, keeps the
 * manageable ones, and splits them into haveAuth and noAuth blocks, each with the parent menu rows
 * a tree needs. updateUserGroupAuth deletes the grants in haveAuth and inserts those built from
 * newAuth through the XS07 service. Each AuthenticationInfo getter fills a static map that the
 * following line reads, so the two must stay in that order.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0703 extends ServiceEPBase{
	private static Logger logger = LogManager.getLogger(ServiceXS0706.class);
	/**
	 * Both settings are read once when the class loads. A manageSwitch value of "off" turns off
	 * filtering by the logged-in user's manageable resources.
	 */
	private static String cacheType = PlatApplicationContext.getProperty("xservices.security.cacheType");
	private static String manageSwitch = PlatApplicationContext.getProperty("xservices.security.manage.switch");

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String groupId = (String)inInfo.get("groupId");
		// Without a groupId nothing is loaded and the request comes back unchanged.
		if(null == groupId) return inInfo;
		Map paramMap = new HashMap();		
		paramMap.put("groupId", groupId);
		List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
		String groupEname = null;
		if(null != groupList && groupList.size()> 0){
			// Only the first matching group row is used. If none matches, groupEname stays null
			// and is still used as the lookup key.
			groupEname = ((Map)groupList.get(0)).get("groupEname").toString();
		}
		List allAuthList = null;
		AuthenticationInfo.getAuthenticationByParam(groupEname, "USER_GROUP");
		allAuthList = (List)AuthenticationInfo.authenticationByParam.get(groupEname);
		String loginName = UserSession.getUser().getUsername();
		List authManageList = null;
		// Administrators, or a switch of "off", leave authManageList null, which later keeps every
		// leaf row.
		if (!"off".equals(manageSwitch) && !LoginUserDetails.isUserAdmin(loginName)) {
			AuthenticationInfo.getUserManageAuthentication(loginName);
			authManageList = (List)AuthenticationInfo.userManageAuthentication.get(loginName);
		}
		EiBlock haveAuth = new EiBlock("haveAuth");
		EiBlock noAuth = new EiBlock("noAuth");
		
		Map map = new HashMap();
		map.put("leaf", "1");
		// Only rows with leaf set to 1 are asked for, with offset 0 and a limit of -999999.
		List pageAndButtonList = dao.query("XS0703.query", map, 0, -999999);
		List haveAuthList = new ArrayList();
		List noAuthList = new ArrayList();
		
		if(null != pageAndButtonList && pageAndButtonList.size() > 0){
			List filterList = new ArrayList();
			if (null != authManageList) {
				for (Object obj : pageAndButtonList) {
					Map resMap = (Map)obj;
					String type = resMap.get("type").toString();
					String objectName = (String)resMap.get("label");
					if("PAGE".equals(type)){//是page页时
						// A page label carries a ".PAGE" suffix, and the text before it is the
						// object name matched against grants: "XS0703.PAGE" gives "XS0703".
						objectName = objectName.substring(0,objectName.indexOf(".PAGE"));//得到页面的对象名称
					}
					boolean isManagerResource = isManagerResource(authManageList, objectName);
					if (isManagerResource) {
						filterList.add(resMap);
					}
				}
			} else {
				// With no manage list, the whole leaf list is used as is.
				filterList = pageAndButtonList;
			}
			for(int i = 0;i<filterList.size();i++){
				Map resultMap = (Map)filterList.get(i);
				String type = resultMap.get("type").toString();
				String objectName = (String)resultMap.get("label");
				if("PAGE".equals(type)){//是page页时
					objectName = objectName.substring(0,objectName.indexOf(".PAGE"));//得到页面的对象名称
				}
				// A row goes to haveAuth when the group already holds a grant with the same type
				// and object name, otherwise to noAuth.
				boolean isAuth = isAuth(allAuthList, type, objectName);
				if(isAuth){
					haveAuthList.add(resultMap);
				}
				else{
					noAuthList.add(resultMap);
				}
			}
		}
		// Each list gets its own parent menu rows, so the two trees are built independently.
		List handledAuthList = getHandledList(haveAuthList);
		List handledNoAuthList = getHandledList(noAuthList);
		if(null!=handledAuthList && handledAuthList.size()>0){
			haveAuth.setRows(handledAuthList);
		}
		if(null != handledNoAuthList && handledNoAuthList.size() >0){
			noAuth.setRows(handledNoAuthList);
		}
		// Both blocks are always added, even when they have no rows.
		inInfo.addBlock(noAuth);
		inInfo.addBlock(haveAuth);
		return inInfo;
	}

	/**
	 * Returns true when any manage entry's objectName or resourceName equals objectName. The scan
	 * does not stop at the first match, so the order of entries does not change the result.
	 */
	private boolean isManagerResource(List authManageList, String objectName) {
		boolean flag = false;
		for (int j = 0; j < authManageList.size(); j++) {
			Map authMap = (Map)authManageList.get(j);
			if (null != authMap.get("objectName") && objectName.equals(authMap.get("objectName").toString())
					|| null != authMap.get("resourceName") && objectName.equals(authMap.get("resourceName").toString())) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Adds the menu rows a flat list of leaves needs to form a tree. Each leaf's parentParent code
	 * is collected for a database lookup of ancestor menus. Its parent page node, when set,
	 * becomes a built MENU row taken from parentText and parentSort. Ancestors and built nodes
	 * come first in the result, then the original leaves.
	 */
	private List getHandledList(List list) {
		// An empty list is returned as is, with no query.
		if(list.size()<1) return list;
		List resultList = new ArrayList();
		List paramList = new ArrayList();		
		Map<String, Map> pageNodeMap = new HashMap<String, Map>();
		Set paramSet = new HashSet();
		for(int i = 0;i<list.size();i++){
			Map resultMap = (Map)list.get(i);
			String pageNode = (String)resultMap.get("parent");
			String parent = (String)resultMap.get("parentParent");
 			paramSet.add(parent);
			if(StringUtils.isNotEmpty(pageNode)){//是page页时
				// Only the first leaf under a page node creates its menu row, so ten buttons on
				// one page give one page node.
				if(!pageNodeMap.containsKey(pageNode)){
					Map pageMenuMap = new HashMap();
					pageMenuMap.put("parent", parent);
					pageMenuMap.put("text", resultMap.get("parentText"));
					pageMenuMap.put("leaf", "0");
					pageMenuMap.put("label", pageNode);
					pageMenuMap.put("sort", resultMap.get("parentSort"));
					pageMenuMap.put("type", "MENU");
					pageNodeMap.put(pageNode, pageMenuMap);
				}
			}
		}
		paramList.addAll(paramSet);
		Map map = new HashMap();
		map.put("parentList", paramList);
		List allParentList = dao.query("XS0703.queryParentMenus", map, 0, -999999);
		long nowTime = System.currentTimeMillis();
		// Built page nodes are added after the queried menus, so a queried menu with the same
		// label and parent is kept instead.
		allParentList.addAll(pageNodeMap.values());
		if(allParentList.size()>0){
			getAuthMenus(allParentList, resultList);
		}
		resultList.addAll(list);
		return resultList;
	}

	/**
	 * Appends each member to result unless result already holds a row with the same label and
	 * parent. The check scans result once per member.
	 */
	private void getAuthMenus(List members, List result) {
		for(int i = 0;i<members.size();i++){
			Map memberMap = (Map)members.get(i);
			String label = (String)memberMap.get("label");
			String parent = (String)memberMap.get("parent");			
			boolean flag = false;
			for(int j = 0;j<result.size();j++){
				Map resultMap = (Map)result.get(j);
				String resultLabel = (String)resultMap.get("label");
				String resultParent = (String)resultMap.get("parent");
				if(label.equals(resultLabel) && parent.equals(resultParent)){
					flag = true;
				}
			}
			if(!flag){
				result.add(memberMap);
			}
		}
	}

	/**
	 * Replaces a group's grants: rows in haveAuth are deleted first, then rows from newAuth are
	 * inserted, with counts and unregistered-resource notes joined into the message. Any exception
	 * stops the remaining steps, is logged, and sets status -1 with its message. A completed
	 * delete therefore stays in place if the insert fails.
	 */
	public EiInfo updateUserGroupAuth(EiInfo inInfo) {
		String groupId = (String)inInfo.get("groupId");
		String groupCname = null;	
		Map paramMap = new HashMap();		
		paramMap.put("groupId", groupId);
		List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
		if(null != groupList && groupList.size()>0){
			// groupCname becomes the subject name on every grant row, and stays null when the
			// group is not found.
			groupCname = ((Map)groupList.get(0)).get("groupCname").toString();
		}
		
		EiBlock newAuth = inInfo.getBlock("newAuth");
		EiBlock oldAuth = inInfo.getBlock("haveAuth");
		
		List delAuth = null;
		List insertAuth = null;
		String msg = "";
		String exists = "";
		try{
			Map map = null;
			if (oldAuth.getRowCount() != 0) {
				delAuth = (List)getResultMap(oldAuth, groupId, groupCname).get("result");
				if(delAuth.size()>0){
					callLocalAuthService("XS07","delete", delAuth);
					msg += "删除原授权"+ delAuth.size() +"条数据\n";
				}
			}
			if(newAuth.getRowCount()!=0){
				map = getResultMap(newAuth, groupId, groupCname);
				insertAuth = (List)map.get("result");
				exists = (String)map.get("noRegisterResInfo");
				String loginName = UserSession.getUser().getUsername();
				if (!"off".equals(manageSwitch) && !LoginUserDetails.isUserAdmin(loginName)) {
					AuthenticationInfo.getUserManageAuthentication(loginName);
					List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(loginName);
					if (authManageList != null) {
						// For a non-admin user, grants on resources outside that user's manage
						// list are dropped before insertion. Deletes are not filtered this way.
						insertAuth.removeIf(auth -> !isManagerResource(authManageList, (String) ((Map) auth).get("objectName")));
					}
				}
				if(insertAuth.size()>0){
					callLocalAuthService("XS07","insert", insertAuth);
					msg += "新授权成功"+ insertAuth.size() +"条数据\n";
				}
				else{
					msg += "没有需要授权的页面或按钮信息\n";
				}
			}			
			// Notes on unregistered resources are appended after the counts.
			if(null != exists && !"".equals(exists)){
				msg += exists;
			}
			inInfo.setMsg(msg);
		}
		catch(Exception e){
			logger.error(e.getMessage());
			inInfo.setMsg(e.getMessage());
			inInfo.setStatus(-1);
		}
		return inInfo;
	}
	
	/**
	 * Sends the rows as a result block to the named service method. A negative reply status
	 * becomes a RuntimeException carrying the reply's message, which updateUserGroupAuth catches.
	 */
	private void callLocalAuthService(String serviceName, String methodName, List rows) {
		EiInfo eiInfo = new EiInfo();
		EiBlock block = new EiBlock("result");
		block.setRows(rows);
		eiInfo.setBlock(block); 
		eiInfo.set(EiConstant.serviceName, serviceName);
		eiInfo.set(EiConstant.methodName, methodName);
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if(outInfo.getStatus() < 0){
			throw new RuntimeException(outInfo.getMsg());
		}
	}
	
	/**
	 * Turns tree rows into grant rows. Texts are collected into a set, so repeated texts give one
	 * grant. The part before "---" is looked up as the resource English name: "XS0703---x" gives
	 * "XS0703". A found resource yields a USER_GROUP ACCESS grant on that RESOURCE, while a
	 * missing one adds a line to noRegisterResInfo.
	 */
	public Map getResultMap(EiBlock block, String groupId, String groupCname) {
		List list = new ArrayList();
		Set resultSet = new HashSet();
		StringBuilder noRegisterResInfo = new StringBuilder("");
		List rows = block.getRows();
		for (int i =0 ;i < rows.size();i++) {
			Map resultMap = (Map)rows.get(i);
			String text = (String)resultMap.get("text");
			// A position greater than 0 skips texts without "---" and texts that start with it.
			if (text.indexOf("---")>0) {
				resultSet.add(text);
			}
		}
		for (Object obj : resultSet) {
			String text = (String)obj;
			String resourceEname = text.substring(0,text.indexOf("---"));
			Map paramMap = new HashMap();		
			paramMap.put("resourceEname", resourceEname);
			List resourceIdList = dao.query("XSResourceManage.queryResource", paramMap);
			if(null != resourceIdList && resourceIdList.size()>0){
				// Only the first matching resource row supplies the id.
				String resourceId = ((Map)resourceIdList.get(0)).get("resourceId").toString();
				if(null != resourceId){
					Map map = getAuthMap(groupId,resourceId, groupCname, resourceEname);
					list.add(map);
				}
			}
			else{
				noRegisterResInfo.append(text + "的信息没有在安全中心注册,请先注册再授权\n");
			}
		}
		Map allMap = new HashMap();
		allMap.put("result", list);
		allMap.put("noRegisterResInfo", noRegisterResInfo.toString());
		return allMap;
	}

	/**
	 * 传入参数中的objectId就是resource_id字段的值
	 */
	private Map getAuthMap(String subjectId, String objectId, String subjectName,
			String objectName) {
		Map map = new HashMap();		
		map.put("subjectType", "USER_GROUP");
		map.put("objectType", "RESOURCE");		
		map.put("operationType", "ACCESS");
		map.put("subjectId", subjectId);
		map.put("objectId", objectId);
		map.put("subjectName", subjectName);
		map.put("objectName", objectName);
		return map;
	}

	/**
	 * True when any grant matches both the object name and the type. The match goes either through
	 * objectName with resourceType or through resourceEname with resourceMemberType, and each
	 * field is null-checked before it is compared.
	 */
	private boolean isAuth(List authList, String type, String objectName) {
		boolean flag = false;
		for (int j = 0; j < authList.size(); j++) {
			Map authMap = (Map)authList.get(j);
			if(null != authMap.get("objectName") && objectName.equals(authMap.get("objectName").toString()) && null != authMap.get("resourceType") && type.equals(authMap.get("resourceType").toString()) 
					|| null != authMap.get("resourceEname") && null != authMap.get("resourceMemberType") && objectName.equals(authMap.get("resourceEname").toString()) && type.equals(authMap.get("resourceMemberType").toString())){
				flag = true;
			}
		}
		return flag;
	}

}
