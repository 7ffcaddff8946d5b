/*
 * Static helpers that answer questions about users with platform DAO queries. A user counts as an
 * admin when XSAuthorization.queryForUserAdmin returns any row, and a user lookup takes the first
 * row of XSUser.query. The DAO bean is fetched from the application context on every call.
 */
package com.renrirex.xservices.xs.util;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录用户信息：在线用户、系统管理员（ADMIN 群组成员）判断.
 */
public class LoginUserDetails {

	/** 在线用户登录名 */
	public static Set<String> loginUsers = ConcurrentHashMap.newKeySet();

	public static boolean isUserAdmin(String loginName) {
		Map map = new HashMap();
		map.put("loginName", loginName);
		return !getDao().query("XSAuthorization.queryForUserAdmin", map).isEmpty();
	}

	/** 用户信息，用户不存在时为 null */
	public static Map getLoginUserDetails(String loginName) {
		Map map = new HashMap();
		map.put("loginName", loginName);
		List users = getDao().query("XSUser.query", map);
		return users.isEmpty() ? null : (Map) users.get(0);
	}

	private static Dao getDao() {
		return (Dao) PlatApplicationContext.getBean("dao");
	}
}
