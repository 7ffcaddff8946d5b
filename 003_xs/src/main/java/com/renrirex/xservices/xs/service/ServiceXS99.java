/*
 * Checks whether the logged-in user may use a named resource, and lists XS99 rows limited by the
 * data-set condition granted for the iplat.ed.subapp resource. authCheck finds the resource id,
 * lets administrators through at once, and otherwise matches that id against the ids returned by
 * XSDatasManager.canAccess. getSubAppAuth calls authCheck first, then for a permitted non-admin
 * calls XSDatasManager.hasDatasAccess to get sqlText, and passes it to XS99.query. Both methods
 * read the user from UserSession.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源权限检测服务.
 * @Class Name ServiceXS99
 *
 */
public class ServiceXS99 extends ServiceEPBase {

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo);
	}
	
	/**
	 * 当前用户资源权限检测.
	 * @param info
	 * 			- resourceEname: 资源英文名
	 * 
	 * @return EiInfo
	 * 			- status 1 有权限；-1无权限
	 * 			- msg 信息
	 */
	public EiInfo authCheck(EiInfo info){
		String resourceEname = (String) info.get("resourceEname");
	
		Map param = new HashMap();
		param.put("resourceEname", resourceEname);
		List idList = dao.query("XSResourceManage.queryResource", param);
		String id = null;
		if(idList != null && idList.size() > 0){
			// Only the first row's resourceId is used; with no rows, id stays null, so no granted
			// id can match below.
			id = ((Map)idList.get(0)).get("resourceId").toString();
		}
		
		String loginName = UserSession.getUser().getUsername();
		// Runs after the lookup, so administrators get status 1 even for an unknown resource name.
		if(LoginUserDetails.isUserAdmin(loginName)){
			info.setMsg("管理员拥有所有权限");
			info.setStatus(1);
			return info;
		}
		
		String authGroupType = "1";
		
		Map map = new HashMap();
		map.put("loginName", loginName);
		map.put("resourceEname", resourceEname);
		List resourceIdList = dao.query("XSDatasManager.canAccess", map);
		
		boolean flag = false;
		if(resourceIdList != null && resourceIdList.size() > 0){
			for(int i=0;i<resourceIdList.size(); i++){
				Map resultMap = (Map) resourceIdList.get(i);
				String resId = (String) resultMap.get("authResourceId");
				// Any matching row sets flag, and the loop does not stop early: id "12" with rows
				// "7","12" gives true.
				if(resId != null && id != null && resId.equals(id)){
					flag = true;
				}
			}
		}
		if(flag){
			info.setStatus(1);
			info.setMsg("有权限");
		}else{
			info.setStatus(-1);
			info.setMsg("无权限");
		}
		
		return info;
	}
	
	/**
	 * 按当前用户对子应用资源授权的数据集过滤后查询.
	 * @param inInfo
	 * 
	 * @return EiInfo
	 * 			- status 1
	 * 			- result 查询结果
	 */
	public EiInfo getSubAppAuth(EiInfo inInfo){
		String loginName = UserSession.getUser().getUsername();
		String authGroupType = "1";
		String resourceType = "DATAS";
		
		inInfo.set("resourceEname", "iplat.ed.subapp");
		// authCheck returns inInfo itself, so its status and msg are later overwritten at the end
		// of this method.
		EiInfo checkInfo = authCheck(inInfo);
		EiInfo outInfo = null;
		if(LoginUserDetails.isUserAdmin(loginName)){//管理员有所有权限
			outInfo = null;
		}else{
			if(checkInfo.getStatus() > 0){
				EiInfo eiInfo = new EiInfo();
				eiInfo.set("loginName", loginName);
				eiInfo.set("resourceEname", "iplat.ed.subapp");
				eiInfo.set(EiConstant.serviceName, "XSDatasManager");
				eiInfo.set(EiConstant.methodName, "hasDatasAccess");
				outInfo = XLocalManager.call(eiInfo);
			}else{
				outInfo = null;
			}
		}
		String sqlCondition = null;
		Map map = new HashMap();
		String msg = "";
		// sqlCondition stays null when the call returns an empty result, but the key is still put.
		if(outInfo != null && outInfo.getStatus() > 0){
			List sqlList = (List) outInfo.get("result");
			if(sqlList != null && sqlList.size() > 0){
				Map resultMap = (Map) sqlList.get(0);
				sqlCondition = (String) resultMap.get("sqlText");
			}
			map.put("sqlCondition",sqlCondition);
			msg = outInfo.getMsg();
		}
		// For administrators and users without permission, the map has no sqlCondition entry.
		List resultList = dao.query("XS99.query",map);
		inInfo.setStatus(1);
		// An empty msg means no successful data-set call, so the user is told that no data-set
		// filter applies.
		if("".equals(msg)){
			msg = "当前用户没有权限数据集过滤";
		}
		inInfo.setMsg(msg);
		inInfo.set("result", resultList);
		return inInfo;
	}

}
