/*
 * Forwards the page's query, delete and update calls to service XS07 by setting the service and
 * method names on inInfo and calling XLocalManager. initLoad runs query at once when a non-empty
 * subjectId is given, and otherwise returns the base load. getFilterAuthObject lets admins search
 * every grid object through XS07.queryForGridObject. For other users it runs
 * XSAuthorization.queryUserManageAuth limited to the objects they manage, optionally filtered by
 * name and type, and returns the rows as resultA.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.domain.XS07;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS12 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS12.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
    	String subjectId = (String) inInfo.get("inqu_status-0-subjectId");
		// subjectId不为空时直接查询
    	if(null != subjectId && !"".equals(subjectId)) {
    		return query(inInfo);
    	}
		return super.initLoad(inInfo, new XS07());
		
	}

	public EiInfo query(EiInfo inInfo) {
		// The service and method names are written into the same inInfo that is forwarded, so the
		// caller's object carries them afterwards.
		inInfo.set(EiConstant.serviceName, "XS07");
		inInfo.set(EiConstant.methodName, "query");
		return XLocalManager.call(inInfo);
	}

	public EiInfo delete(EiInfo inInfo) {
		inInfo.set(EiConstant.serviceName, "XS07");
		inInfo.set(EiConstant.methodName, "delete");
		return XLocalManager.call(inInfo);
	}

	public EiInfo update(EiInfo inInfo) {
		inInfo.set(EiConstant.serviceName, "XS07");
		inInfo.set(EiConstant.methodName, "update");
		return XLocalManager.call(inInfo);
	}
	public EiInfo getFilterAuthObject(EiInfo inInfo) {
		//1、超管则查询所有，
    	//2、非超管：只查询其管理的授权对象
    	String loginName = UserSession.getUser().getUsername();
    	boolean isUserAdmin  = LoginUserDetails.isUserAdmin(loginName);
    	if(isUserAdmin) {
			inInfo.set(EiConstant.serviceName, "XS07");
			inInfo.set(EiConstant.methodName, "queryForGridObject");
			return XLocalManager.call(inInfo);
    	}
    	Map parmMap = new HashMap();
    	parmMap.put("loginName", loginName);
    	String objectCname = (String)inInfo.get("inqu_status-0-objectCname");
    	String objectTypeName = (String)inInfo.get("inqu_status-0-objectTypeName");
		if(StringUtils.isNotEmpty(objectCname)) {
			parmMap.put("objectName",objectCname );
		}
		if(StringUtils.isNotEmpty(objectTypeName)) {
			// The type is RESOURCE when the given name is a suffix of "资源", e.g. "资源" or "源"; any
			// other non-empty name gives RESOURCE_GROUP.
			String objectType ="资源".endsWith(objectTypeName)? "RESOURCE":"RESOURCE_GROUP";
			parmMap.put("objectType", objectType);
		}
		// The result replaces any resultA block in inInfo; no paging attributes are set on it.
		List objectList = dao.query("XSAuthorization.queryUserManageAuth", parmMap);
		EiBlock newBlock = new EiBlock("resultA");
		newBlock.setRows(objectList);
		inInfo.setBlock(newBlock);
		return inInfo;
	}
}
