/*
 * Clears the level-authorization list cache first and then the shared authorization info, so later
 * checks reload both.
 */
package com.renrirex.xservices.xs.lv.util;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.xservices.xs.common.AuthInfoManager;

/**
 * 分级授权公用方法
 */
public class XSLVUtils {

	/** 用户组或授权变更后，清除分级授权缓存及权限缓存 */
	public static void clearCache() {
		CacheManager.refreshCache("xservices.security.level.authList");
		AuthInfoManager.clearAuthInfo();
	}
}
