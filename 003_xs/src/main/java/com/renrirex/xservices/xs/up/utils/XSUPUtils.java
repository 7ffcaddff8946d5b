/*
 * Helpers for loading data into platform tables. They look up ids and names of users, user groups,
 * resource groups, resources and organisations through named Dao queries, test whether such rows
 * or links already exist, and parse packed button strings. The cached id lookups take a Map owned
 * by the caller and store an id only after a query finds a row, so a name that is not found is
 * queried again on every call. When several rows match, the lookups read the first one.
 */
package com.renrirex.xservices.xs.up.utils;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Title: XSUPUtils<／p>
 * <p>Description: 升级及迁移工具类<／p>
 */
public class XSUPUtils {
	
	/**
	 * Written as rec_creator on the form rows built by CheckDataExistsUtils.
	 */
	public static final String DEFAULT_REC_OPERATOR = "IPLAT4J";
	/**
	 * 按下标取按钮信息放入map，下标越界或值为空时放入空格
	 * @param map
	 * @param buttonInfos
	 * @param mapKey
	 * @param index
	 */
	public static void fillMapWithIndexNo(Map map, String[] buttonInfos, String mapKey, int index) {
		// With six fields, index 5 takes buttonInfos[5] and index 6 falls past the end. A missing
		// field and an empty field both store a single space, not null.
		if (buttonInfos.length > index) {
			map.put(mapKey, StringUtils.isNotEmpty(buttonInfos[index]) ? buttonInfos[index]: " ");
		} else {
			map.put(mapKey, " ");
		}
	}
	
	/**
	 * 通过用户组英文名获取用户组id
	 * @param groupEname
	 * @param groupCache
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getUserGroupIdByGroupEname(String groupEname, Map<String, String> groupCache, Dao dao) {
		Map paramMap = new HashMap();
		String groupId = null;
		// An empty name returns null without a query, and a hit in groupCache skips the Dao. The
		// cache must not be null.
		if (StringUtils.isNotEmpty(groupEname)) {
			if (groupCache.containsKey(groupEname)) {
				groupId = groupCache.get(groupEname);
 			} else {
				paramMap.put("groupEname", groupEname);				
				List<Map> members = dao.query("XSUserManage.queryUserGroup", paramMap);
				if (members != null && members.size() > 0 ) {
					groupId = members.get(0).get("groupId").toString();
					groupCache.put(groupEname, groupId);
				}	
			}
		}	
		return groupId;
	}
	
	/**
	 * 通过用户组英文名获取用户组中文名
	 * @param groupEname
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getUserGroupCnameByGroupEname(String groupEname, Dao dao) {
		// Runs the same query as the cached id lookup but uses no cache, so each call goes to the
		// Dao.
		Map paramMap = new HashMap();
		String groupCname = null;
		if (StringUtils.isNotEmpty(groupEname)) {
			paramMap.put("groupEname", groupEname);				
			List<Map> members = dao.query("XSUserManage.queryUserGroup", paramMap);
			if (members != null && members.size() > 0 ) {
				groupCname = members.get(0).get("groupCname").toString();
			}	
		}	
		return groupCname;
	}
	
	/**
	 * 通过登录名获取用户id，结果缓存在cache中
	 * @param ename
	 * @param cache
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getUserIdByUserEname(String ename, Map<String, String> cache, Dao dao) {
		Map paramMap = new HashMap();
		String id = null;
		// Same caching pattern as the user-group lookup, keyed by login name. getUserIdByLoginName
		// runs the same query without a cache and returns "" instead of null on a miss.
		if (StringUtils.isNotEmpty(ename)) {
			if (cache.containsKey(ename)) {
				id = cache.get(ename);
			} else {
				paramMap.put("loginName", ename);				
				List<Map> members = dao.query("XSUser.query", paramMap);
				if (members != null && members.size() > 0 ) {
					id = members.get(0).get("userId").toString();
					cache.put(ename, id);
				}
			}
		}	
		return id;
	}
	
	/**
	 * 判断用户是否存在
	 * @param ename
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean userExists(String ename, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// An empty login name gives false without a query; any returned row gives true.
		if (StringUtils.isNotEmpty(ename)) {	
				paramMap.put("loginName", ename);				
				List<Map> members = dao.query("XSUser.query", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 判断用户组是否存在
	 * @param groupEname
	 * @param groupId
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean userGroupExists(String groupEname, String groupId, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// Both the name and the id must be non-empty, otherwise the result is false and no query
		// runs.
		if (StringUtils.isNotEmpty(groupEname) && StringUtils.isNotEmpty(groupId)) {	
				paramMap.put("groupEname", groupEname);			
				paramMap.put("groupId", groupId);	
				List<Map> members = dao.query("XS02.queryUserGroupExists", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 判断组织机构与用户组的关联是否已存在
	 * @param orgId
	 * @param groupId
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkUniquenessToOrgGroup(String orgId, String groupId, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// True means a link row for this orgId and groupId is already present, so adding it again
		// would duplicate it. Both ids must be non-empty.
		if (StringUtils.isNotEmpty(orgId) && StringUtils.isNotEmpty(groupId)) {	
				paramMap.put("orgId", orgId);			
				paramMap.put("groupId", groupId);	
				List<Map> members = dao.query("XSOG03.queryTxsog03", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 通过服务判断表单是否存在
	 * @param formEname
	 * @param dao
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean formExists(String formEname, Dao dao) {
		boolean result = false;
		// Asks service S_ED_04 through XServiceManager rather than the Dao, passing the form name
		// upper-cased. Any non-empty "list" in the reply counts as the form existing.
		if (StringUtils.isNotEmpty(formEname)) {	
				EiInfo eiInfo = new EiInfo();	
				String serviceId = "S_ED_04";
				eiInfo.set("formEname", formEname.toUpperCase());
				eiInfo.set(EiConstant.serviceId, serviceId);
				EiInfo outInfo = XServiceManager.call(eiInfo);
				List list = (List)outInfo.get("list");		
				if (list != null && list.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 判断资源组是否存在
	 * @param resourceGroupId
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean resourceGroupExists(String resourceGroupId, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		if (StringUtils.isNotEmpty(resourceGroupId)) {	
				paramMap.put("resourceGroupId", resourceGroupId);			
				List<Map> members = dao.query("XS05.query", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 判断资源组成员是否存在
	 * @param resourceGroupId
	 * @param resourceParentId
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean resourceGroupMemberExists(String resourceGroupId, String resourceParentId, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// Only the group id is checked for emptiness, and it is sent under the key
		// resourceMemberId. resourceParentId goes into the query as given.
		if (StringUtils.isNotEmpty(resourceGroupId)) {	
				paramMap.put("resourceMemberId", resourceGroupId);			
				paramMap.put("resourceParentId", resourceParentId);
				List<Map> members = dao.query("XS06.query", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 判断授权是否存在
	 * @param subjectId
	 * @param objectId
	 * @param operationType
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean authorizationExists(String subjectId, String objectId, String operationType, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// Only subjectId is checked; objectId and operationType go into the query as they are.
		if (StringUtils.isNotEmpty(subjectId)) {		
				paramMap.put("subjectId", subjectId);			
				paramMap.put("objectId", objectId);
				paramMap.put("operationType", operationType);
				List<Map> members = dao.query("XS07.authorizationExists", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 通过资源组英文名获取资源组id
	 * @param groupEname
	 * @param groupCache
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getResourceGroupIdByGroupEname(String groupEname, Map<String, String> groupCache, Dao dao) {
		Map paramMap = new HashMap();
		String groupId = null;
		// Same caching pattern as the user-group lookup, with the query keyed by
		// resourceGroupEname.
		if (StringUtils.isNotEmpty(groupEname)) {
			if (groupCache.containsKey(groupEname)) {
				groupId = groupCache.get(groupEname);
 			} else {
				paramMap.put("resourceGroupEname", groupEname);				
				List<Map> members = dao.query("XSResourceManage.queryResourceGroup", paramMap);
				if (members != null && members.size() > 0 ) {
					groupId = members.get(0).get("resourceGroupId").toString();
					groupCache.put(groupEname, groupId);
				}	
			}
		}	
		return groupId;
	}
	
	/**
	 * 通过资源英文名获取资源id
	 * @param ename
	 * @param cache
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getResourceIdByResourceEname(String ename, Map<String, String> cache, Dao dao) {
		Map paramMap = new HashMap();
		String id = null;
		// Same caching pattern, with the query keyed by resourceEname and the id read from
		// resourceId.
		if (StringUtils.isNotEmpty(ename)) {
			if (cache.containsKey(ename)) {
				id = cache.get(ename);
			} else {
				paramMap.put("resourceEname", ename);				
				List<Map> members = dao.query("XSResourceManage.queryResource", paramMap);
				if (members != null && members.size() > 0 ) {
					id = members.get(0).get("resourceId").toString();
					cache.put(ename, id);
				}
			}
		}	
		return id;
	}
	
	
	/**
	 * 解析以@分隔的按钮信息并放入map，字段不足5个时返回true
	 * @param map
	 * @param buttonInfo
	 * @return
	 */
	public static boolean formatButtonInfoFail(Map map, String buttonInfo) {
		
		// split drops trailing empty strings, so "a@b@c@d@" yields four parts and is reported as a
		// failure. For example, "B1@R1@10@A1@1@/x" stores the first five fields as they are, sets
		// uri to "/x", and puts spaces in layout and position.
		String[] buttonInfos = buttonInfo.split("@");
		if (buttonInfos.length > 4) {
			map.put("button_ename", buttonInfos[0]);					
			map.put("region_id", buttonInfos[1]);					
			map.put("node_sort_id", buttonInfos[2]);					
			map.put("auth_resource_id", buttonInfos[3]);					
			map.put("is_auth", buttonInfos[4]);					
			fillMapWithIndexNo(map, buttonInfos, "uri", 5);
			fillMapWithIndexNo(map, buttonInfos, "layout", 6);
			fillMapWithIndexNo(map, buttonInfos, "position", 7);				
			return false;
		}
		return true;
	}
	
	/**
	 * 优先取配置的项目英文名，未配置时取框架项目英文名
	 * @return
	 */
	public static String getProjectEname() {
		String projectEname = PlatApplicationContext.getProperty("xservcies.facade.projectEname");
		// A configured value is used exactly as written; only the framework fallback is
		// upper-cased.
		if (!StringUtils.isNotEmpty(projectEname)) {
			projectEname = FrameworkInfo.getProjectEname().toUpperCase();
		}
		return projectEname;
	}
	
	/**
	 * 将id转为字符串，BigDecimal去掉末尾的0
	 * @param id
	 */
	public static String processId(Object id) {
		// A BigDecimal is normalised before printing: 12.50 becomes "12.5", and 100 strips to 1E+2
		// but toPlainString prints "100". Other types go through StringUtils.toString.
		if (id == null) {
			return null;
		} else if (id instanceof BigDecimal) {
			BigDecimal idDecimal  = (BigDecimal) id;
			return idDecimal.stripTrailingZeros().toPlainString();
		}
		return StringUtils.toString(id);
	}
	
	/**
	 * 判断组织机构是否存在
	 * @param ename
	 * @param dao
	 * @return
	 */
	public static boolean orgExists(String ename, Dao dao) {
		boolean result = false;
		Map paramMap = new HashMap();
		// Uses the same query as the org id lookup and only tests whether a row came back.
		if (StringUtils.isNotEmpty(ename)) {	
				paramMap.put("orgEname", ename);				
				List<Map> members = dao.query("XSOG01.queryOrgInfo", paramMap);
				if (members != null && members.size() > 0 ) {
					result = true;
				}			
		}	
		return result;
	}
	
	/**
	 * 通过组织机构英文名获取组织机构id
	 * @param orgEname
	 * @param orgCache
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getOrgIdByOrgEname(String orgEname, Map<String, String> orgCache, Dao dao) {
		Map paramMap = new HashMap();
		String orgId = null;
		// Same caching pattern as the user-group lookup, reading orgId from the first organisation
		// row.
		if (StringUtils.isNotEmpty(orgEname)) {
			if (orgCache.containsKey(orgEname)) {
				orgId = orgCache.get(orgEname);
 			} else {
				paramMap.put("orgEname", orgEname);				
				List<Map> members = dao.query("XSOG01.queryOrgInfo", paramMap);
				if (members != null && members.size() > 0 ) {
					orgId = members.get(0).get("orgId").toString();
					orgCache.put(orgEname, orgId);
				}	
			}
		}	
		return orgId;
	}
	
	/**
	 * 通过组织机构英文名获取组织机构中文名
	 * @param orgEname
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getOrgCnameByOrgEname(String orgEname, Dao dao) {
		Map paramMap = new HashMap();
		String orgCname = null;
		// Same query as getOrgIdByOrgEname but without a cache, so each call goes to the Dao.
		if (StringUtils.isNotEmpty(orgEname)) {
			paramMap.put("orgEname", orgEname);				
			List<Map> members = dao.query("XSOG01.queryOrgInfo", paramMap);
			if (members != null && members.size() > 0 ) {
				orgCname = members.get(0).get("orgCname").toString();
			}	
		}	
		return orgCname;
	}

	/**
	 * 判断组织机构id是否存在
	 * @param orgId
	 * @param orgIdCache
	 * @param dao
	 * @return
	 */
	public static boolean hasOrgByOrgId(String orgId, Map<String,String> orgIdCache,Dao dao) {
		Map params = new HashMap();
		// Uses commons-lang isNotBlank, so a whitespace-only id returns false without a query.
		// Found ids are cached as both key and value, and ids that are not found are queried
		// again.
		if(org.apache.commons.lang.StringUtils.isNotBlank(orgId)){
			if(orgIdCache.containsKey(orgId)){
				return true;
			}
			params.put("orgId",orgId);
			List<Map> list = dao.query("XSOG01.queryOrgInfo",params);
			if(CollectionUtils.isNotEmpty(list)){
				orgIdCache.put(orgId,orgId);
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过登录名获取用户id
	 * @param loginName
	 * @param dao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getUserIdByLoginName(String loginName, Dao dao){
		// Starts as "" so that a blank login name or a miss returns an empty string, not null.
		String userId = "";
		if(org.apache.commons.lang.StringUtils.isNotBlank(loginName)){
			Map params = new HashMap();
			params.put("loginName",loginName);
			List<Map> list = dao.query("XSUser.query",params);
			if(CollectionUtils.isNotEmpty(list)){
				userId = list.get(0).get("userId").toString();
			}
		}
		return userId;
	}
}
