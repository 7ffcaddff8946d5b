/*
 * Builds a user's, user group's or resource's authorization data by running named DAO queries, and
 * keeps each result list in one of the public static maps under a login name or subject name. Each
 * getter runs its query, puts the list in its map and returns the whole map, so callers must read
 * their own key back out of it. getUserAuthMenuPages calls getUserAuthPages, which reuses the
 * userAuthentication entry or fills it through getUserAuthentication. Whether the
 * userAuthentication, authenticationByParam and userAuthenticationOfResource results are kept
 * depends on the cache type read once when the class loads.
 */
package com.renrirex.xservices.xs.authentication;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationInfo {
	// 用户上下分组信息
	public static Map<String, Object> userGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户所属分组信息
	public static Map<String, Object> userBelongToGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户管理组信息
	public static Map<String, Object> userManagerGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	// 资源上下分组信息
	public static Map<String, Object> resourceGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	// 资源所属的分组信息
	public static Map<String, Object> resourceBelongToGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户所属的父组
	public static Map<String, Object> userParentGroups = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * 对于资源授权，key:userEname组名，value:下面用户的权限信息 对于用户授权，key:resourceEname组名，
	 * value:拥有该资源的用户列表，但是都加入有用户的唯一标记
	 */
	public static Map<String, String> authenticationGroup = Collections.synchronizedMap(new HashMap<String, String>());

	// 用户授权信息
	public static Map<String, Object> userAuthentication = Collections.synchronizedMap(new HashMap<String, Object>());

	// 不同参数下的用户授权信息
	public static Map<String, Object> authenticationByParam = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户授权页面权限列表
	public static Map<String, Object> userAuthPages = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户授权树页面权限列表
	public static Map<String, Object> userAuthMenuPages = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户该资源的详细授权信息
	public static Map<String, Object> userAuthenticationOfResource = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户该页面的详细授权信息
	public static Map<String, Object> userAuthenticationPageOfResource = Collections.synchronizedMap(new HashMap<String, Object>());

	// 用户管理权限
	public static Map<String, Object> userManageAuthentication = Collections.synchronizedMap(new HashMap<String, Object>());

	
	/**
	 * Read once during static initialisation; only "redis" and "local" cause results to be stored
	 * by the three cache-aware getters, and any other value, including null, leaves those maps
	 * untouched.
	 */
	private static String cacheType = XSServiceUtils.getSecurityCacheType();

	/**
	 * Overwrites the entry for loginName with a fresh list of the user's groups on every call;
	 * each row is later read through its "groupId" key by getUserAuthentication.
	 */
	public static Map<String, Object> getUserBelongToGroups(String loginName) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("loginName", loginName);
		getResultList("XSAuthorization.queryUserGroupsByLoginName", param, AuthenticationInfo.userBelongToGroups, loginName);
		return AuthenticationInfo.userBelongToGroups;
	}

	/**
	 * Each row carries "resourceGroupId", which getAuthenticationByParam uses as the subject id
	 * for the resource's parent groups.
	 */
	public static Map<String, Object> getResourceBelongToGroups(String resourceEname) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("resourceEname", resourceEname);
		getResultList("XSAuthorization.queryResourceGroupsByResourceEname", param, AuthenticationInfo.resourceBelongToGroups,
				resourceEname);
		return AuthenticationInfo.resourceBelongToGroups;
	}
	
	/**
	 * The rows carry "groupId", which getAuthenticationByParam reads for each parent group of a
	 * user group.
	 */
	public static Map<String, Object> getUserParentGroupsByGroupEname(String groupEname) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("groupEname", groupEname);
		getResultList("XSAuthorization.queryUserParentGroups", param, AuthenticationInfo.userParentGroups, groupEname);
		return AuthenticationInfo.userParentGroups;
	}
	
	public static Map<String, Object> getUserManagerGroups(String loginName) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("loginName", loginName);
		getResultList("XSAuthorization.queryUserManagerGroups", param, AuthenticationInfo.userManagerGroups, loginName);
		return AuthenticationInfo.userManagerGroups;
	}
	
	/**
	 * Unlike the cache-aware getters, this stores its result no matter which cache type is set,
	 * and it prints the elapsed time to standard output.
	 */
	public static Map<String, Object> getUserManageAuthentication(String loginName) {
		long startTime = System.currentTimeMillis();
		
		Map param = new HashMap();
		param.put("loginName", loginName);
		List authManagerList = getDao().query("XSAuthorization.getAllManageResource", param);
		userManageAuthentication.put(loginName, authManagerList);
		
		long endTime = System.currentTimeMillis();
		System.out.println("getUserManageAuthentication使用时间：" + (endTime - startTime) + "毫秒");
		return userManageAuthentication;
	}
	
	/**
	 * 通过授权参数获取授权信息
	 * @param subjectName
	 * @param subjectType
	 */

	public static Map<String, Object> getAuthenticationByParam(String subjectName, String subjectType) {
		// subjectType must not be null, since equals is called on it; "USER" goes to the per-user
		// path, and the result is then stored and returned there.
		if (subjectType.equals("USER")) {
			return getUserAuthentication(subjectName);

		} else {
			String key = "";
			List result = new ArrayList();
			List parentGroupList = null;
			String subjectId = "";
			Map paramMap = new HashMap();
			// These defaults cover the fallback branch, where the subject is taken as a resource
			// group: there are no parent groups, and the id is read from "resourceGroupId".
			String paramKey = "resourceGroupEname";
			List subjectList = null;
			String subjectKey = "resourceGroupId";

			//资源或用户组授权
			if (subjectType.equals("USER_GROUP")) {
				//获取用户组的父组
				getUserParentGroupsByGroupEname(subjectName);
				// Reads back the list that the call just above stored under the same name, so the
				// two calls must stay in this order.
				parentGroupList = (List) userParentGroups.get(subjectName);
				key = "groupId";
				paramKey = "groupEname";
				paramMap.put(paramKey, subjectName);
				//获取当前用户组对应的Id
				subjectList = getDao().query("XSUserManage.queryUserGroup",
						paramMap);
				subjectKey = "groupId";
			} else if (subjectType.equals("RESOURCE")) {
				//获取资源的父组
				getResourceBelongToGroups(subjectName);
				parentGroupList = (List) resourceBelongToGroups.get(subjectName);
				key = "resourceGroupId";
				paramKey = "resourceEname";
				paramMap.put(paramKey, subjectName);
				subjectList = getDao().query("XSResourceManage.queryResource",
						paramMap);
				subjectKey = "resourceId";
			} else {
				// Resource-group subjects query only their own record; parentGroupList stays null,
				// so the parent loop below is skipped.
				paramMap.put(paramKey, subjectName);
				subjectList = getDao().query(
						"XSResourceManage.queryResourceGroup", paramMap);
			}

			//循环判断授权信息
			if (null != parentGroupList && parentGroupList.size() > 0) {
				// Parent-group grants are added before the subject's own grants. For example, two
				// parent groups with three grants each, plus one direct grant, give a list of
				// seven rows.
				for (int i = 0; i < parentGroupList.size(); i++) {
					Map map = new HashMap();
					map.put("subjectId", ((Map) parentGroupList.get(i)).get(key));
					List list = getResultList(
							"XSAuthorization.queryRecursiveResourceAuthzBySubjectId",
							map);
					result.addAll(list);
				}
			}

			//获取用户或资源授权信息
			if (null != subjectList && subjectList.size() > 0) {
				// Only the first matching row is used. If no row matches, subjectId stays "" and
				// the direct-grant query below still runs with that value.
				subjectId = ((Map) subjectList.get(0)).get(subjectKey)
						.toString();
			}

			Map map = new HashMap();
			map.put("subjectId", subjectId);
			List list = getResultList(
					"XSAuthorization.queryRecursiveResourceAuthzBySubjectId",
					map);
			result.addAll(list);
			// With redis, the static field is replaced by the map that CacheManager returns for
			// the group cache name, so later reads of authenticationByParam go to that map.
			if (cacheType != null && "redis".equals(cacheType)) {
				authenticationByParam = CacheManager.getCache("iplat:security:groupCache");
				authenticationByParam.put(subjectName, result);
			} else if (cacheType != null && "local".equals(cacheType)) {
				authenticationByParam.put(subjectName, result);
			}
			return authenticationByParam;
		}
	}

	/**
	 * Collects grants made to each of the user's groups, then grants made to the user directly,
	 * and stamps the user's id on every row so rows that came from groups can be traced back to
	 * the user.
	 */
	public static Map<String, Object> getUserAuthentication(String loginName) {
		getUserBelongToGroups(loginName);
		// getLoginUserDetails must return a map for this login name, because its "userId" is read
		// without a null check.
		List userGroupsList = (List) userBelongToGroups.get(loginName);
		Map userDetails= LoginUserDetails.getLoginUserDetails(loginName);

		List result = new ArrayList();
		if (userGroupsList != null && userGroupsList.size() > 0) {
			for (int i = 0; i < userGroupsList.size(); i++) {
				Map map = new HashMap();
				map.put("subjectId", ((Map) userGroupsList.get(i)).get("groupId"));
				List list = getResultList("XSAuthorization.queryRecursiveResourceAuthzBySubjectId", map);
				for (int j = 0; j < list.size(); j++) {
					Map resultMap = (Map) list.get(j);
					resultMap.put("userId", userDetails.get("userId"));
				}
				result.addAll(list);
			}
		}

		Map map = new HashMap();
		map.put("subjectId", userDetails.get("userId"));
		List list = getResultList("XSAuthorization.queryRecursiveResourceAuthzBySubjectId", map);
		for (int k = 0; k < list.size(); k++) {
			Map resultMap = (Map) list.get(k);
			resultMap.put("userId", userDetails.get("userId"));
		}
		result.addAll(list);
		// As in getAuthenticationByParam, redis swaps the static field for the user cache map;
		// with any other cache type than "redis" or "local" the list is built but never stored.
		if (cacheType != null && "redis".equals(cacheType)) {
			userAuthentication = CacheManager.getCache("iplat:security:userCache");
			userAuthentication.put(loginName, result);
		} else if (cacheType != null && "local".equals(cacheType)) {
			userAuthentication.put(loginName, result);
		}
		return userAuthentication;
	}
	
	/**
	 * Looks up only grants made to the user directly, through a different query than
	 * getUserAuthentication, and caches the result under its own cache name.
	 */
	public static Map<String, Object> getUserAuthenticationOfResource(String loginName) {
		Map userDetails= LoginUserDetails.getLoginUserDetails(loginName);
		List result = new ArrayList();

		Map map = new HashMap();
		map.put("subjectId", userDetails.get("userId"));
		List list = getResultList("XSAuthorization.queryAllResourceAuthBySubjectId", map);
		result.addAll(list);
		if (cacheType != null && "redis".equals(cacheType)) {
			userAuthenticationOfResource = CacheManager.getCache("iplat:security:userResourceCache");
			userAuthenticationOfResource.put(loginName, result);
		} else if (cacheType != null && "local".equals(cacheType)) {
			userAuthenticationOfResource.put(loginName, result);
		}
		return userAuthenticationOfResource;
	}
	
	/**
	 * Returns the children of node p that the user may see, stored under loginName. A menu (leaf
	 * 2) is kept when any page in its subtree is authorized, and a page (leaf 1) is kept when it
	 * is itself authorized.
	 */
	public static Map<String, Object> getUserAuthMenuPages(String p,String loginName) {
		// An empty node or "$" means the tree root, so both are mapped to "root".
		p = (StringUtils.isEmpty(p) || "$".equals(p))?"root":p;
		Map paramsMap = new HashMap();
		paramsMap.put("loginName", loginName);

		// If the user belongs to any admin group, the menu query runs with loginName added, and
		// its rows are returned without any page filtering.
		List adminGroups = getDao().query("XSAuthorization.queryForUserAdmin", paramsMap);
		if(adminGroups != null && adminGroups.size() > 0) {
			paramsMap.put("node", p);
			List result = getResultList("XSMenu.query",paramsMap);
			userAuthMenuPages.put(loginName, result);
			return userAuthMenuPages;
		}
		// Fills userAuthPages for this user; it must run before the lookup below reads that entry.
		getUserAuthPages(loginName);
		
		Map map = new HashMap();
		map.put("node", p);
		// This query is given only the node and not the login name, so it returns every child,
		// which the loop below then filters.
		List ret = getResultList("XSMenu.query",map);
		List pageAuthList = (List) userAuthPages.get(loginName);
		List menuList = new ArrayList();
		List pageList = new ArrayList();
		for(int i = 0; i < ret.size(); i++) {
			Map retMap = (Map) ret.get(i);
			if("1".equals(retMap.get("leaf").toString())) {
				pageList.add(retMap);
			} else {
				menuList.add(retMap);
			}
		}
		
		List menuAndPageListForTree = new ArrayList();
		
		for(int i = 0; i < ret.size(); i++) {
			Map retResultMap = (Map) ret.get(i);
			// The cast requires the DAO to return leaf as a BigDecimal. BigDecimal.equals also
			// compares scale, so 2.0 would match neither branch and the row would be dropped.
			BigDecimal retLeaf = (BigDecimal)retResultMap.get("leaf");
			BigDecimal menuDecimal = new BigDecimal("2");
			BigDecimal leafDecimal = new BigDecimal("1");
			
			// Example: menu A has the pages P1 and P2 somewhere below it, and only P2 is
			// authorized. The label match on P2 sets the flag, the labelled break ends both loops,
			// and A is kept.
			if(retLeaf != null && menuDecimal.equals(retLeaf)) {
				Map paramMap = new HashMap();
				paramMap.put("node", retResultMap.get("label").toString());
				List childPageForMenu = getDao().query("XSMenu.queryForRecursiveChildPage", paramMap);
				
				boolean flag = false;
				if(childPageForMenu != null && childPageForMenu.size() > 0) {
					l1:
					for(int j = 0; j < pageAuthList.size(); j++) {
						Map pageAuthMap = (Map) pageAuthList.get(j);
						for(int k = 0; k < childPageForMenu.size(); k++) {
							Map childPageMap = (Map) childPageForMenu.get(k);
							if(childPageMap.get("label").toString().equals(pageAuthMap.get("label").toString())) {
								flag = true;
								break l1;
							}
						}
					}
				}
				if(flag) {
					menuAndPageListForTree.add(retResultMap);
				}
			} else if(retLeaf != null && leafDecimal.equals(retLeaf)) {
				// A page is kept only if its label equals the label of some authorized page; every
				// entry is checked even after a match.
				boolean pageFlag = false;
				for(int k = 0; k < pageAuthList.size(); k++) {
					Map pageAuthMap = (Map) pageAuthList.get(k);
					if(pageAuthMap.get("label").toString().equals(retResultMap.get("label").toString())) {
						pageFlag = true;
					}
				}
				if(pageFlag) {
					menuAndPageListForTree.add(retResultMap);
				}
			}
		}
		userAuthMenuPages.put(loginName, menuAndPageListForTree);
		return userAuthMenuPages;
	}

	/**
	 * Builds the list of pages the user may open. A page whose isAuth is not "1" is open to
	 * everyone, and any other page needs a PAGE grant among the user's authorization rows.
	 */
	public static Map<String, Object> getUserAuthPages(String loginName) {
		List authList = null;
		// Reuses the cached grants when present. Otherwise it computes them, which stores them
		// only when the cache type is "redis" or "local".
		if (userAuthentication.get(loginName) == null) {
			getUserAuthentication(loginName);
		}
		authList = (List) userAuthentication.get(loginName);
		List pageList = new ArrayList();
		// An empty parameter map asks the menu query for all nodes; only rows whose leaf is "1"
		// are treated as pages.
		List ret = getResultList("XSMenu.query",new HashMap());
		List pageAuthList = new ArrayList();
		for (int i = 0; i < ret.size(); i++) {
			Map map = (Map) ret.get(i);
			if ("1".equals(map.get("leaf").toString())) {
				pageList.add(map);
			}
		}
		if (pageList.size() > 0) {
			for (int i = 0; i < pageList.size(); i++) {
				Map pageMap = (Map) pageList.get(i);
				String nodeEname = pageMap.get("label").toString();
				String isAuth = (String) pageMap.get("isAuth");
				boolean flag = false;
				if (null != isAuth && "1".equals(isAuth)) {
					for (int j = 0; j < authList.size(); j++) {
						Map authMap = (Map) authList.get(j);
						// A grant matches in either of two row shapes: a direct grant whose
						// objectName is the page and whose resourceType is PAGE, or a group grant
						// whose resourceEname is the page and whose resourceMemberType is PAGE.
						if ((authMap.get("objectName") != null && nodeEname.equals(authMap.get("objectName").toString()) && authMap.get("resourceType") != null
								&& "PAGE".equals(authMap.get("resourceType").toString()))
								|| ((authMap.get("resourceEname") != null && authMap.get("resourceMemberType") != null 
								&& nodeEname.equals(authMap.get("resourceEname").toString()) && "PAGE".equals(authMap.get("resourceMemberType").toString())))) {
							flag = true;
						}
					}
				} else {
					flag = true;
				}
				if (flag) {
					pageAuthList.add(pageMap);
				}
			}
		}
		// The entry for loginName is replaced, not merged, so a later call reflects only the
		// grants read at that time.
		userAuthPages.put(loginName, pageAuthList);
		return userAuthPages;
	}

	public static List getResultList(String sqlMap, Map params) {
		List resultList = null;
		// Every query made through this helper passes the same fixed arguments 0 and -999999 to
		// Dao.query.
		resultList = getDao().query(sqlMap, params, 0, -999999);
		return resultList;
	}

	/**
	 * A null params is replaced by an empty map. The list is stored under subjectName, replacing
	 * any earlier entry, and the same result map is returned.
	 */
	public static Map<String, Object> getResultList(String sqlMap, Map params, Map result, String subjectName) {
		if(params == null) {
			params = new HashMap();
		}
		List resultList = getResultList(sqlMap, params);
		result.put(subjectName, resultList);
		return result;
	}

	/**
	 * Grants made directly to the user for pages; the result is built fresh and is not cached.
	 */
	public static List getUserAuthenticationPageOfResource(String loginName) {
		Map userDetails= LoginUserDetails.getLoginUserDetails(loginName);
		List result = new ArrayList();

		Map map = new HashMap();
		map.put("subjectId", userDetails.get("userId"));
		List list = getResultList("XSAuthorization.queryPageResourceAuthBySubjectId", map);
		result.addAll(list);
		return result;
	}
	
	/**
	 * Page grants for a post id, returned as a new list without caching.
	 */
	public static List getPostAuthentication(String postId) {
		List result = new ArrayList();
		
		Map map = new HashMap();
		map.put("postId", postId);
		List list = getResultList("XSAuthorization.queryPageResourceAuthByPostId", map);
		result.addAll(list);
		return result;
	}

	/**
	 * Looks up the "dao" bean from the application context on every call instead of holding it in
	 * a field.
	 */
	private static Dao getDao() {
		return ((Dao) PlatApplicationContext.getBean("dao"));
	}

}
