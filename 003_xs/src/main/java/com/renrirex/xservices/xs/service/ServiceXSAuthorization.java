/*
 * Exposes authorization operations as service methods that take and return EiInfo. Each query
 * method fetches the authorization implementation from SecurityBridgeFactory on every call and
 * returns its result unchanged. Only clearAuthCache does its own work, clearing the authorization
 * cache held by AuthInfoManager.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.common.AuthInfoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSAuthorization extends ServiceEPBase {
	
	private static final Logger logger = LogManager.getLogger(ServiceXSAuthorization.class);
	
	public EiInfo hasPermission(EiInfo eiInfo) {
		return SecurityBridgeFactory.getServiceAuthorization().hasPermission(eiInfo);
	}

	public EiInfo getAuthMenuTreeList(EiInfo eiInfo) {
		return SecurityBridgeFactory.getServiceAuthorization().getAuthMenuTreeList(eiInfo);
	}

	public EiInfo getUserAuthenticationByUserId(EiInfo eiInfo) {
		return SecurityBridgeFactory.getServiceAuthorization().getUserAuthenticationByUserId(eiInfo);
	}
	
	public EiInfo getPageAuthenticationByLoginName(EiInfo eiInfo) {
		return SecurityBridgeFactory.getServiceAuthorization().getPageAuthenticationByLoginName(eiInfo);
	}
	
	/**
	 * Reports back through the same EiInfo it received: a success message, or status -1 with the
	 * exception's message appended, so the exception never reaches the caller.
	 */
	public EiInfo clearAuthCache(EiInfo inInfo) {
		try {
			AuthInfoManager.clearAuthInfo();
			inInfo.setMsg("清空授权关系缓存成功！");
		} catch (Exception e) {
			inInfo.setStatus(-1);
			inInfo.setMsg("清空授权关系异常！原因：" + e.getMessage());
		}
		return inInfo;
	}

	public EiInfo getUserGroupsByResourceEname(EiInfo inInfo) {
		return SecurityBridgeFactory.getServiceAuthorization().getUserGroupsByResourceEname(inInfo);
	}
	
}
