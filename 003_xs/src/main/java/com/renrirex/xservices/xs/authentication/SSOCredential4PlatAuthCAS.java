/*
 * Validates a single sign-on access token and confirms that the user it names exists. The token
 * and the configured appcode go to the local XSAuthentication validateUserInfo service. The
 * returned user id is then looked up through the S_XS_03 service. On success the caller gets a
 * time five minutes ahead; on any rejection it gets null and a warning is logged. A credential can
 * also be composed as an MD5 hash of the current minute and the user name.
 */
package com.renrirex.xservices.xs.authentication;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.security.sso.SSOCredentialBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.util.MD5Util;

import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSOCredential4PlatAuthCAS extends SSOCredentialBase {
	private static Logger logger = LogManager.getLogger(SSOCredential4PlatAuthCAS.class);
	private static final String ACCESSTOKEN = "accessToken";
	private static final String APPCODE = "appcode";
	/**
	 * Returns null when authentication fails, otherwise a Calendar; the user argument is only
	 * printed, and the login name comes from the token service instead.
	 */
	public Calendar checkCredential(String accessToken, String user) {
		String startTime = DateUtils.curDateMselStr17();
		XEyeEntity xEyeEntity = new XEyeEntity();
		String appcode = PlatApplicationContext.getProperty("xservices.security.appcode");
		xEyeEntity.setLogId("0300");
		xEyeEntity.setStartTime(startTime);
		xEyeEntity.setLogName("用户登录认证");
		System.out.println("user: "+user);
		Calendar cal = Calendar.getInstance();
		// The time is captured before any service call, so the returned expiry is five minutes
		// after the check started, not after it finished.
		cal.add(Calendar.MINUTE, 5);
		String errorMsg="";
		if(accessToken!=null && accessToken!=null ){
			EiInfo info = new EiInfo();
			info.set(EiConstant.serviceName,"XSAuthentication");
			info.set(EiConstant.methodName,"validateUserInfo");
			info.set(APPCODE,appcode);
			info.set(ACCESSTOKEN, accessToken);
			// A negative status means the service rejected the token or appcode, and the service
			// message is appended to the warning.
			EiInfo outInfo = XLocalManager.call(info);
			if(outInfo.getStatus()<0){
				errorMsg="当前appcode:["+appcode+"],当前accessToken:["+accessToken+"]为无效的accessToken或appcode,请核对accessToken或appcode!"+outInfo.getMsg();
				xEyeEntity.setErrorMsg(errorMsg);
				xEyeEntity.setErrorMsg(errorMsg);
				logger.warn(errorMsg);
				return null;
			}else{
				// A response with no userId entry falls through to the "no valid user information"
				// branch.
				if(outInfo.get("userId")!=null){
					String loginName = outInfo.get("userId").toString();
					// A whitespace-only id such as "  " is rejected after trimming.
					if("".equals(loginName.trim())){
						errorMsg="当前登录用户:["+loginName+"]，不是有效的用户!";
						xEyeEntity.setErrorMsg(errorMsg);
						PlatEye.linkTrace(xEyeEntity);
						logger.warn(errorMsg);
						return null;
					}else{
						EiInfo in = new EiInfo();
						in.set("loginName", loginName);
						in.set(EiConstant.serviceId, "S_XS_03");
						EiInfo userInfo = XServiceManager.call(in);
						// Unlike the token check, a status of exactly zero from the user lookup
						// also counts as failure.
						if(userInfo.getStatus()<=0){
							errorMsg="当前登录用户:["+loginName+"]，"+userInfo.getMsg();
							xEyeEntity.setErrorMsg(errorMsg);
							PlatEye.linkTrace(xEyeEntity);
							logger.warn(errorMsg);
							return null;
						}else{
							xEyeEntity.setInvokeInfo(loginName+" 在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"登录了系统.认证方式是：统一认证［PlatAuthCAS］");
							xEyeEntity.setStatus("status");
							xEyeEntity.setUserId(loginName);
							PlatEye.linkTrace(xEyeEntity);
							return cal;
						}
					}
				}else{
					errorMsg="未获取到有效的用户信息!";
					xEyeEntity.setErrorMsg(errorMsg);
					PlatEye.linkTrace(xEyeEntity);
					logger.warn(errorMsg);
					return null;
				}
			}
		}else{
			errorMsg="当前appcode:["+appcode+"],当前accessToken:["+accessToken+"]为无效的accessToken或appcode,请核对accessToken或appcode!";
			xEyeEntity.setErrorMsg(errorMsg);
			PlatEye.linkTrace(xEyeEntity);
			logger.warn(errorMsg);
			return null;
		}
	}

	/**
	 * The target argument is not used. With the yyyyMMddHHmm pattern, the same user yields the
	 * same hash throughout one clock minute, and a different one once the minute changes.
	 */
	public String composeCredential(String user, String target) {
		Calendar now = Calendar.getInstance();
		String pattern= "yyyyMMddHHmm";
		String minuteStr = DateUtils.toDateStr(now.getTime(),pattern);
		return MD5Util.getMD5(minuteStr+user);
	}

}
