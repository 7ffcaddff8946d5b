/*
 * Shared helpers for the XS facade utilities. Several methods look up a database id from an ename
 * through a Dao query and store hits in a cache map the caller owns and passes in each time. Other
 * methods parse "@"-separated button strings into map fields, resolve the project ename from
 * configuration, and turn numeric ids into plain text.
 */
package com.renrirex.xservices.xs.fa.utils;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XSFAUtils {

	// 默认操作人
	public static final String DEFAULT_REC_OPERATOR = "IPLAT4C";

	/**
	 * Puts buttonInfos[index] under mapKey. It puts a single space instead when the index is past
	 * the end or the value is empty. For example, five fields and index 7 give " ".
	 */
	public static void fillMapWithIndexNo(Map map, String[] buttonInfos, String mapKey, int index) {
		if (buttonInfos.length > index) {
			map.put(mapKey, StringUtils.isNotEmpty(buttonInfos[index]) ? buttonInfos[index] : " ");
		}
		else {
			map.put(mapKey, " ");
		}
	}

	/**
	 * An empty ename returns null without a query. A cached ename skips the database. Otherwise
	 * the groupId of the first returned row is used. Only found ids are cached, so an unknown
	 * ename is queried again on every call.
	 */
	public static String getUserGroupIdByGroupEname(String groupEname, Map<String, String> groupCache, Dao dao) {

		Map paramMap = new HashMap();
		String groupId = null;
		if (StringUtils.isNotEmpty(groupEname)) {
			if (groupCache.containsKey(groupEname)) {
				groupId = groupCache.get(groupEname);
			}
			else {
				paramMap.put("groupEname", groupEname);
				List<Map> members = dao.query("XSUserManage.queryUserGroup", paramMap);
				if (members != null && members.size() > 0) {
					groupId = members.get(0).get("groupId").toString();
					groupCache.put(groupEname, groupId);
				}
			}
		}
		return groupId;
	}

	/**
	 * Follows the same cache-then-query pattern as the group lookup, matching loginName and taking
	 * userId from the first row.
	 */
	public static String getUserIdByUserEname(String ename, Map<String, String> cache, Dao dao) {

		Map paramMap = new HashMap();
		String id = null;

		if (StringUtils.isNotEmpty(ename)) {
			if (cache.containsKey(ename)) {
				id = cache.get(ename);
			}
			else {
				paramMap.put("loginName", ename);
				List<Map> members = dao.query("XSUser.query", paramMap);
				if (members != null && members.size() > 0) {
					id = members.get(0).get("userId").toString();
					cache.put(ename, id);
				}
			}
		}

		return id;
	}

	/**
	 * Runs the same user query but without any cache. It is true as soon as one row matches and
	 * false for an empty ename.
	 */
	public static boolean userExists(String ename, Dao dao) {

		boolean result = false;
		Map paramMap = new HashMap();
		String id = null;

		if (StringUtils.isNotEmpty(ename)) {

			paramMap.put("loginName", ename);
			List<Map> members = dao.query("XSUser.query", paramMap);
			if (members != null && members.size() > 0) {
				result = true;
			}
		}

		return result;
	}

	public static String getResourceGroupIdByGroupEname(String groupEname, Map<String, String> groupCache, Dao dao) {

		Map paramMap = new HashMap();
		String groupId = null;
		if (StringUtils.isNotEmpty(groupEname)) {
			if (groupCache.containsKey(groupEname)) {
				groupId = groupCache.get(groupEname);
			}
			else {
				paramMap.put("resourceGroupEname", groupEname);
				List<Map> members = dao.query("XSResourceManage.queryResourceGroup", paramMap);
				if (members != null && members.size() > 0) {
					groupId = members.get(0).get("resourceGroupId").toString();
					groupCache.put(groupEname, groupId);
				}
			}
		}
		return groupId;
	}

	public static String getResourceIdByResourceEname(String ename, Map<String, String> cache, Dao dao) {

		Map paramMap = new HashMap();
		String id = null;

		if (StringUtils.isNotEmpty(ename)) {
			if (cache.containsKey(ename)) {
				id = cache.get(ename);
			}
			else {
				paramMap.put("resourceEname", ename);
				List<Map> members = dao.query("XSResourceManage.queryResource", paramMap);
				if (members != null && members.size() > 0) {
					id = members.get(0).get("resourceId").toString();
					cache.put(ename, id);
				}
			}
		}

		return id;
	}

	/**
	 * 判断按钮信息是否格式错误，格式正确时将其填入map并返回false
	 */
	public static boolean formatButtonInfoFail(Map map, String buttonInfo) {
		// Split drops trailing empty fields, so "a@b@c@d@e@@" still has five parts. The fields at
		// index 5 to 7 then default to a single space.
		String[] buttonInfos = buttonInfo.split("@");
		// At least five fields are required. Anything shorter returns true and leaves the map
		// unchanged.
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

	public static String getProjectEname() {
		String projectEname = PlatApplicationContext.getProperty("xservcies.facade.projectEname");
		// The configured value is returned as written. Only the framework fallback is upper-cased.
		if (!StringUtils.isNotEmpty(projectEname)) {
			projectEname = FrameworkInfo.getProjectEname().toUpperCase();
		}

		return projectEname;
	}

	/**
	 * 处理Id，取id数值的纯文本值
	 */
	public static String processId(Object id) {
		if (id == null) {
			return null;
		}
		// Numeric ids read as BigDecimal lose trailing zeros and exponent form. For example,
		// 1.00E+3 becomes "1000" and 12.50 becomes "12.5".
		if (id instanceof BigDecimal) {
			BigDecimal idDecimal = (BigDecimal)id;
			return idDecimal.stripTrailingZeros().toPlainString();
		}
		return StringUtils.toString(id);
	}

}
