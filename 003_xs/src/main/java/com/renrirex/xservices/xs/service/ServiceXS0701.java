/*
 * Answers two permission queries: the permissions held by the logged-in user, and the permissions
 * attached to one resource named by `resourceEname`. Each query reads a static map on
 * `AuthenticationInfo` and calls its loader only when that map has no entry for the key, then
 * reads the map again. The lookup time is measured and written back into the same `EiInfo`,
 * labelled with the security cache type.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0701 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0701.class);
	private static long takeTime = 0;
	/**
	 * Read once when the class loads, so every timing message carries the same bracketed cache
	 * type.
	 */
	private static String cacheType = XSServiceUtils.getSecurityCacheType();
	
    /**
     * 查询当前用户具有的权限信息。
     */
	public EiInfo queryUserAuth(EiInfo inInfo) {
		String loginName = UserSession.getLoginName();
		long startUserAuthTime = 0;
		long endUserAuthTime = 0;
		long startUserResAuthTime = 0;
		long endUserResAuthTime = 0;
		long authTakeTime = 0;
		long authResTakeTime = 0;
		List authList = null;
		List authRes = null;
		String userAuthType = "";
		userAuthType = "[" + cacheType + "]";
		startUserAuthTime = System.currentTimeMillis();
		// The loader runs only when the entry is missing; later calls for the same login name just
		// read the map.
		if (null == AuthenticationInfo.userAuthentication.get(loginName)) {
			AuthenticationInfo.getUserAuthentication(loginName);
		}
		authList = (List) AuthenticationInfo.userAuthentication.get(loginName);
		endUserAuthTime = System.currentTimeMillis();
		
		startUserResAuthTime = System.currentTimeMillis();
		if (null == AuthenticationInfo.userAuthenticationOfResource.get(loginName)) {
			AuthenticationInfo.getUserAuthenticationOfResource(loginName);
		}
		authRes = (List) AuthenticationInfo.userAuthenticationOfResource.get(loginName);
		endUserResAuthTime = System.currentTimeMillis();
		// Each span covers the map read plus any loading, so a first call shows the loading cost,
		// for example 1000 to 1012 gives 12.
		authTakeTime = endUserAuthTime - startUserAuthTime;
		authResTakeTime = endUserResAuthTime - startUserResAuthTime;
		inInfo.set("result", authList);
		inInfo.set("authTakeTime", "用户权限查询" + userAuthType + "使用时间的时间是:" + authTakeTime + "毫秒");
		
		inInfo.set("resultRes", authRes);
		inInfo.set("authResTakeTime", "用户所有权限资源查询" + userAuthType + "使用时间的时间是:" + authResTakeTime + "毫秒");		
		return inInfo;
	}
	
    /**
     * 查询某资源的权限信息，参数是资源英文名resourceEname
     */
	public EiInfo queryResourceAuth(EiInfo inInfo) {
		String subjectName = inInfo.get("resourceEname").toString();		
		long startRes = 0;
		long endRes = 0;
		// This local hides the static `takeTime` field, so the static field stays untouched.
		long takeTime = 0;
		List authList = null;
		String resAuthType = "";
		
		resAuthType = "[" + cacheType + "]";
		startRes = System.currentTimeMillis();
		if (null == AuthenticationInfo.authenticationByParam.get(subjectName)){
			// The `RESOURCE` argument tells the loader that `subjectName` is a resource name.
			AuthenticationInfo.getAuthenticationByParam(subjectName, "RESOURCE");
		}
		authList = (List)AuthenticationInfo.authenticationByParam.get(subjectName);
		endRes = System.currentTimeMillis();
		takeTime = endRes - startRes;
		inInfo.set("result", authList);
		inInfo.set("resourceTime", "资源权限查询" + resAuthType + "使用时间:" + takeTime + "毫秒");
		return inInfo;
	}

}
