package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;

public class ServiceXSUser extends ServiceEPBase {

	public ServiceXSUser() {
	}

	public EiInfo validateUser(EiInfo eiInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().validateUser(eiInfo);
		return out;
	}

	public EiInfo getUser(EiInfo eiInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUser(eiInfo);
		return out;
	}

	public EiInfo getUsers(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUsers(inInfo);
		return out;
	}

	public EiInfo getUserInfo(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUserInfo(inInfo);
		return out;
	}

	public EiInfo getUserInfoByLoginName(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUserInfoByLoginName(inInfo);
		return out;
	}

	public EiInfo getAllUserGroups(EiInfo eiInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getAllUserGroups(eiInfo);
		return out;
	}

	public EiInfo getUserMembers(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUserMembers(inInfo);
		return out;
	}

	public EiInfo getUserMemberGroups(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUserMemberGroups(inInfo);
		return out;
	}

	public EiInfo getUserGroupByGroupEname(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getUserGroupByGroupEname(inInfo);
		return out;
	}

	public EiInfo getGroupUsersByGroupEname(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getGroupUsersByGroupEname(inInfo);
		return out;
	}

	public EiInfo getGroupMemberCount(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getGroupMemberCount(inInfo);
		return out;
	}

	public EiInfo getParentGroupsByUserId(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getParentGroupsByUserId(inInfo);
		return out;
	}

	public EiInfo getParentGroupsByLoginName(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getParentGroupsByLoginName(inInfo);
		return out;
	}

	public EiInfo getOnlineUserNumbers(EiInfo inInfo) {
		EiInfo out = SecurityBridgeFactory.getSecurityUser().getOnlineUserNumbers(inInfo);
		return out;
	}
}
