/*
 * Serves the change-password page. initLoad adds a prompt when a loginName is present. update
 * finds the account, verifies the old password, and rejects a new one that repeats the old one or
 * fails the rules checked by XS0102.checkPassword. It then stores the encoded new password with a
 * fresh expiry date and revision fields, and records an audit log entry. Every result of update is
 * reported through setError, which just sets the message and status.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0104 extends ServiceEPBase{

	private static Logger logger = LogManager.getLogger(ServiceXS0104.class);
	

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		// The mere presence of loginName triggers the prompt; its value is not used.
		if(inInfo.get("loginName")!=null)
		{
			inInfo.setMsg("您的密码已经过期，或使用的是初始密码，或密码复杂度不够，请修改后再登录！");
		}
		return inInfo;
	}
	
	public EiInfo update(EiInfo inInfo) {
		String msg = "";
		int status = -1; 
		try {
			Map map = new HashMap();
			String loinNameFromSession = UserSession.getUser().getUsername();
			String loginNameFromPage = (String)inInfo.get("loginName");
			// The page's login name is used only for an anonymous session; a signed-in user always
			// changes their own account, whatever the page sends.
			String loginName = "anonymousUser".equals(loinNameFromSession)?loginNameFromPage:loinNameFromSession;
			map.put("loginName", loginName);
			List resultList = dao.query("XS0104.query", map);
			if(resultList != null && resultList.size() >0){
				Map result = (Map)resultList.get(0);
				// A missing oldPassword throws here, which ends in the catch with the exception
				// message and status -1.
				String oldPassword = inInfo.get("oldPassword").toString();
				String encodedPassword = result.get("password").toString();
				String newPassword = (String)inInfo.get("password");
				String rePassword = (String)inInfo.get("rePassword");
				
				// Only empty strings are rejected; null values pass this check.
				boolean flag = "".equals(oldPassword) || "".equals(newPassword) || "".equals(rePassword);
				if(flag){
					inInfo.setStatus(-1);
					inInfo.setMsg("原密码、新密码和确认密码都必须填写！");
					return inInfo;
				}
				
				// The new password is encoded up front, but the result is stored only after all
				// the checks below succeed.
				String matchedPassword = SecurityBridgeFactory.getSecurityPasswordEncrypt().encode(newPassword);
				// The plain old password is checked against the stored encoded value through the
				// same encoder.
				if(SecurityBridgeFactory.getSecurityPasswordEncrypt().matches(oldPassword, encodedPassword))
				{
					// The plain-text comparison catches reuse before the rule check runs.
					if(newPassword != null && newPassword.equals(oldPassword))
					{
						return setError(inInfo, "新密码不能与原来的密码相同！", -1);
					}
					//新密码检查密码规则					
					EiInfo passwordInfo = new EiInfo();
					passwordInfo.set("password", newPassword);
					passwordInfo.set(EiConstant.serviceName, "XS0102");
					passwordInfo.set(EiConstant.methodName, "checkPassword");
					// XS0102.checkPassword returns a negative status together with its first rule
					// tip, which is appended to the message here.
					EiInfo checkInfo = XLocalManager.call(passwordInfo);
					if(checkInfo.getStatus() < 0)
					{
						return setError(inInfo, "新密码未通过密码规则校验！" + checkInfo.getMsg(), -1);						
					}
					
					map.put("password", matchedPassword);
					map.put("recRevisor", result.get("userName"));
					map.put("recReviseTime", DateUtils.curDateTimeStr14());
					map.put("pwdRevisor", result.get("userName"));
					map.put("pwdReviseDate", DateUtils.curDateTimeStr14());
					map.put("userId", result.get("userId"));
					
					String pwdExpireDays = PlatApplicationContext.getProperty("xservices.security.pwdExpireDays");
					GregorianCalendar gc = new GregorianCalendar();
					// Expiry counts from the start of today: a value of 90 gives the date 90 days
					// after today. A non-numeric setting throws into the catch before anything is
					// written.
					gc.setTime(DateUtils.toDate8(DateUtils.curDateStr8()));
					gc.add(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(pwdExpireDays));
					map.put("pwdExpireDate", DateUtils.toDateStr8(gc.getTime()));

					dao.update("XS0104.update", map);
					
					msg = "更新密码成功";
					status=1;	
					
					XEyeEntity xEyeEntity  = new XEyeEntity();
					xEyeEntity.setLogId("1003");
					xEyeEntity.setLogName("修改用户密码");
					xEyeEntity.setInvokeInfo(loginName+"在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"修改了自己的密码");
					xEyeEntity.setStatus(inInfo.getStatus()+"");
					xEyeEntity.set("x_xs_id", result.get("userId"));
					xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
					xEyeEntity.set("x_xs_ln", result.get("loginName"));
					log(xEyeEntity);
				}else{
					msg = "输入的原密码有误";
				}
			}else{
				msg = "用户不存在！";
			}
		} catch (Exception ex) {
			// status is still -1 here, so the exception message is reported as a failure.
			msg=ex.getMessage();
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			logger.error(cause.getMessage());
		}
		// Status 1 reaches here only after a successful update; every other outcome carries -1.
		return setError(inInfo, msg, status);
	}
	
	private EiInfo setError(EiInfo inInfo, String msg, int status){
		inInfo.setMsg(msg);
		inInfo.setStatus(status);
		return inInfo;
	}
}
