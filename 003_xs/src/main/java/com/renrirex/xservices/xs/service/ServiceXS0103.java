/*
 * Lets the logged-in user view and edit their own profile record. query finds the row whose
 * loginName matches the session user and copies userId, userName, mobile and email onto the
 * EiInfo, and initLoad simply delegates to it. update repeats that lookup and rejects the request
 * unless the submitted userId is the session user's own. It then writes the fields, logs an audit
 * entry and re-runs query for the reply.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0103 extends ServiceEPBase{

	private static Logger logger = LogManager.getLogger(ServiceXS0103.class);
	

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		
		return this.query(inInfo);
	}
	
	public EiInfo query(EiInfo inInfo) {
		String loginName = UserSession.getUser().getUsername();
		Map map = new HashMap();
		map.put("loginName", loginName);
		List resultList = dao.query("XS0103.query",map);
		// Only the first matching row is used; with no match the EiInfo goes back without these
		// fields.
		if(null != resultList && resultList.size() > 0){
			Map result = (Map)resultList.get(0);
			inInfo.set("userId",result.get("userId"));
			inInfo.set("userName",result.get("userName"));
			inInfo.set("mobile",result.get("mobile"));
			inInfo.set("email",result.get("email"));
		}
		return inInfo;
	}	
	
	public EiInfo update(EiInfo inInfo) {
		StringBuilder buffer = new StringBuilder();
		StringBuilder detail = new StringBuilder();
		Map owner = new HashMap();
		owner.put("loginName", UserSession.getUser().getUsername());
		List ownerList = dao.query("XS0103.query", owner);
		Object ownId = (null != ownerList && ownerList.size() > 0) ? ((Map)ownerList.get(0)).get("userId") : null;
		// Comparing string forms lets a numeric id match its text form; a missing userId becomes
		// "null" and fails.
		if (ownId == null || !ownId.toString().equals(String.valueOf(inInfo.get("userId")))) {
			inInfo.setStatus(-1);
			inInfo.setMsg("更新记录失败");
			return inInfo;
		}
		Map map = new HashMap();
		map.put("userId",inInfo.get("userId"));
		map.put("userName",inInfo.get("userName"));
		map.put("mobile",inInfo.get("mobile"));
		map.put("email",inInfo.get("email"));
		// The reviser recorded is the submitted display name, not the login name.
		map.put("recRevisor",inInfo.get("userName"));
		map.put("recReviseTime", DateUtils.curDateTimeStr14());
		try {
			dao.update("XS0103.update", map);
			buffer.append("更新记录成功");
			Map param = new HashMap();
			param.put("userId",inInfo.get("userId"));
			List  userList = dao.query("XS01.query", param);
			// The audit entry is skipped without notice if the user cannot be reloaded by id.
			if(userList != null && userList.size() > 0){
				Map userMap = (Map)userList.get(0);
				XEyeEntity xEyeEntity  = new XEyeEntity();
				xEyeEntity.setLogId("1002");
				xEyeEntity.setLogName("修改用户信息");
				xEyeEntity.setInvokeInfo(UserSession.getUser().getUsername()+"在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"修改了登录名为 "+userMap.get("loginName")+" 的用户信息");
				xEyeEntity.setStatus(inInfo.getStatus()+"");
				xEyeEntity.set("x_xs_id", userMap.get("userId"));
				xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
				xEyeEntity.set("x_xs_ln", userMap.get("loginName"));
				log(xEyeEntity);
			}
		} catch (Exception ex) {
			buffer.append("更新记录失败");
			inInfo.setStatus(-1);
			// Reports the wrapped cause when present, since the outer exception often only wraps
			// it.
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			detail.append(cause.toString());
			logger.error(cause.getMessage());
		}
		// query fills the same object, replacing submitted values with stored ones while keeping
		// any -1 status.
		EiInfo outInfo = this.query(inInfo);
		outInfo.setMsg(buffer.toString());
		outInfo.setDetailMsg(detail.toString());
		return outInfo;
	}	
	
}
