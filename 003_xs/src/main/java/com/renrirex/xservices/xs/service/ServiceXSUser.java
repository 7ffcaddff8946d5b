/*
 * Exposes user and user-group lookups as service methods, each of which passes its EiInfo
 * unchanged to the object returned by SecurityBridgeFactory.getSecurityUser() and returns that
 * object's EiInfo as its own result. The bridge is fetched on every call and not kept in a field,
 * so whatever the factory returns at call time answers the request. No method adds its own checks
 * or state.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;

public class ServiceXSUser extends ServiceEPBase {

	/**
	 * Holds no state, so a single instance can serve any number of calls.
	 */
	public ServiceXSUser() {
	}

	/**
	 * Any validation result or error status is whatever the bridge writes into the returned
	 * EiInfo; this method inspects none of it.
	 */
	public EiInfo validateUser(EiInfo eiInfo) {
		return SecurityBridgeFactory.getSecurityUser().validateUser(eiInfo);
	}

	public EiInfo getUser(EiInfo eiInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUser(eiInfo);
	}

	public EiInfo getUsers(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUsers(inInfo);
	}

	public EiInfo getUserInfo(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUserInfo(inInfo);
	}

	public EiInfo getUserInfoByLoginName(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUserInfoByLoginName(inInfo);
	}

	public EiInfo getAllUserGroups(EiInfo eiInfo) {
		return SecurityBridgeFactory.getSecurityUser().getAllUserGroups(eiInfo);
	}

	public EiInfo getUserMembers(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUserMembers(inInfo);
	}

	public EiInfo getUserMemberGroups(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUserMemberGroups(inInfo);
	}

	public EiInfo getUserGroupByGroupEname(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getUserGroupByGroupEname(inInfo);
	}

	public EiInfo getGroupUsersByGroupEname(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getGroupUsersByGroupEname(inInfo);
	}

	public EiInfo getGroupMemberCount(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getGroupMemberCount(inInfo);
	}

	public EiInfo getParentGroupsByUserId(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getParentGroupsByUserId(inInfo);
	}

	public EiInfo getParentGroupsByLoginName(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getParentGroupsByLoginName(inInfo);
	}

	public EiInfo getOnlineUserNumbers(EiInfo inInfo) {
		return SecurityBridgeFactory.getSecurityUser().getOnlineUserNumbers(inInfo);
	}
}
