/*
 * Sends one SMS through two web-service ports and writes the outcome into the same EiInfo it
 * receives. Endpoint addresses, credentials, an IP list and the signature come from platform
 * properties, while the request supplies content and mobileNum. Validation errors and remote
 * errors are both caught, so the caller gets no exception and must read result, which is success
 * or failure. The login call runs first because the send call needs the session id it returns.
 */
package com.renrirex.xservices.em.sms.impl;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.util.PlatUtils;
import com.renrirex.xservices.em.sms.BGAuthentication;
import com.renrirex.xservices.em.sms.BGSendProxy;
import com.renrirex.xservices.em.util.SmsSendService;

import org.apache.log4j.Logger;

/**
 * 提供短信发送服务 使用步骤: 1、EiInfo info = new EiInfo(); 2
 * .info.set("content","xxx"); // 短信内容
 * info.set("mobileNum","1xxxxxxxxxx")； 3、SmsSendService smsSend = new
 * SmsSendServiceImpl(); smsSend.sendMobile(info); 4、查询是否发送成功，
 * info.get("result"),"success"为成功，否则为失败
 */
public class SmsSendServiceImpl implements SmsSendService {

	private static Logger logger = Logger.getLogger(SmsSendServiceImpl.class);

	/**
	 * 发送短信
	 * 
	 * @param eiInfo
	 * @return
	 */
	@Override
	public EiInfo sendMobile(EiInfo eiInfo) {
		// 获取配置参数
		String bsmsAuthenticationS = PlatApplicationContext
				.getProperty("xservices.message.BGAuthentication");// 登录验证URL
		String bsmsSendProxyS = PlatApplicationContext
				.getProperty("xservices.message.BGSendProxy");// 发送信息URL
		String sBGloginname = PlatApplicationContext
				.getProperty("xservices.message.BGloginname");// 登录名
		String sBGpasswd = PlatApplicationContext
				.getProperty("xservices.message.BGpassword");// 密码
		String sBGipList = PlatApplicationContext
				.getProperty("xservices.message.BGip");// ip地址

		String sBGsignature = PlatApplicationContext
				.getProperty("xservices.message.BGsignature");// 短信签名
		// Used only when BGsignature is unset: the value of FrameworkInfo.getProjectEname wrapped
		// in 【】 brackets.
		String sBGsignatureDefault = "【" + FrameworkInfo.getProjectEname() + "】"; // 默认签名
		sBGsignature = sBGsignature == null ? sBGsignatureDefault
				: sBGsignature;

		// 验证ip并获取符合要求的ip
		String getValidIP = PlatUtils.getValidIP(sBGipList);

		// 获取必要参数
		String content;
		String mobileNum;
		try {
			// 短信内容
			content = eiInfo.getString("content");
			if (getValidIP == null) {
				eiInfo.set("message", "系统ip验证不通过");
				throw new PlatException("系统ip验证不通过");
			}

			if (content == null || content.equals("")) {
				throw new PlatException("短信内容没有设置");
			}
			// 签名中的%c为短信内容占位符
			if (sBGsignature != null) {
				// split drops trailing empty strings. So 【A】%c gives one part and content is
				// prefixed, while %c【A】 gives ["", "【A】"] and content is appended. Three or more
				// parts leave content unchanged.
				String[] sArray = sBGsignature.split("%c");
				if (sArray.length == 1) {
					content = sArray[0] + content;
				} else if (sArray.length == 2) {
					content = sArray[0] + content + sArray[1];
				}
			}
			// 手机号码
			mobileNum = eiInfo.getString("mobileNum");// 手机号码
			// With no mobileNum this branch always throws. Only the message differs, depending on
			// whether loginName is set.
			if (mobileNum == null || mobileNum.equals("")) {
				String userID = eiInfo.getString("loginName");
				if (userID == null || userID.equals("")) {
					throw new PlatException("用户登录名没有设置");
				}

				if (mobileNum == null || mobileNum.equals("")) {
					logger.error(eiInfo.getString("loginName") + "手机号码没有设置");
					eiInfo.set("message", eiInfo.getString("loginName")
							+ "手机号码没有设置,");
					throw new PlatException("手机号码没有设置");
				}
			}
		} catch (PlatException e) {
			// Validation failures end here with result failure, before any remote call is made.
			logger.error("getSmsSendData:   " + eiInfo.toString());
			logger.error("getValidIP:   " + getValidIP);
			eiInfo.set("result", "failure");
			return eiInfo;
		}

		// 发送短信
		try {
			logger.info("begin sendSMSByMobileNum:");
			// Each locator gets its endpoint from configuration before its port is created.
			BGAuthenticationServiceLocator sl = new BGAuthenticationServiceLocator();// 登录认证
			sl.setBsmsAuthenticationEndpointAddress(bsmsAuthenticationS);
			BGAuthentication sp = sl.getBsmsAuthentication();
			String strSessionID = sp.loginWithIpAddress(sBGloginname, sBGpasswd,
					getValidIP);
			BGSendProxyServiceLocator sl2 = new BGSendProxyServiceLocator();
			sl2.setBsmsSendProxyEndpointAddress(bsmsSendProxyS);
			BGSendProxy bsms = sl2.getBsmsSendProxy();
			// 发送消息
			bsms.sendMessage(new String[] { mobileNum }, content,
					1, 0, strSessionID);
			logger.info("sendSMSByMobileNum success:[" + mobileNum + "]"
					+ content);
			eiInfo.set("result", "success");
			logger.info("发送短信[" + content + "]成功");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("sendSMSByMobileNum error:" + e.getMessage());
			eiInfo.set("result", "failure");
			logger.info("发送短信失败！");
		}
		return eiInfo;
	}
}
