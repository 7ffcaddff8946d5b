/*
 * Resolves the user module's pluggable security components by looking up fixed bean names in the
 * platform application context. Nothing is cached here, so every call goes back to the context,
 * and which implementation comes back is decided entirely by configuration.
 */
package com.renrirex.xservices.xs.authentication;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.xs.ISecurityAuthorization;
import com.renrirex.xservices.xs.ISecurityPasswordEncrypt;
import com.renrirex.xservices.xs.ISecurityUser;

/**
 * 用户模块工厂类，负责取得用户模块的通用插件的实现类.
 */
public class SecurityBridgeFactory {
	/**
	 * 取得授权判断对象.
	 * 
	 * @return ISecurityAuthorization
	 */
	public static ISecurityAuthorization getServiceAuthorization() {
		// The name and the required type must both match a configured bean for the lookup to
		// succeed.
		return PlatApplicationContext.getApplicationContext().getBean("iSecurityAuthorization", ISecurityAuthorization.class);
	}

	/**
	 * 取得当前用户对象.
	 * 
	 * @return ISecurityUser
	 */
	public static ISecurityUser getSecurityUser() {
		return PlatApplicationContext.getApplicationContext().getBean("iSecurityUser", ISecurityUser.class);
	}

	/**
	 * 取得密码加密对象.
	 * 
	 * @return ISecurityPasswordEncrypt
	 */
	public static ISecurityPasswordEncrypt getSecurityPasswordEncrypt() {
		return PlatApplicationContext.getApplicationContext().getBean("iSecurityPasswordEncrypt", ISecurityPasswordEncrypt.class);
	}
}
