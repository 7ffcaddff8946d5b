/*
 * Routes an SMS request to a Spring bean that implements SmsSendService, named by the request's
 * sendMode. The same EiInfo is returned.
 */
package com.renrirex.xservices.em.util;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import org.apache.log4j.Logger;

/**
 * 提供短信发送服务 使用步骤: 1、EiInfo info = new EiInfo(); 2
 * .info.set("content","xxx"); // 短信内容
 * info.set("mobileNum","1xxxxxxxxxx")； 3、SmsSendManager.sendMobile(info);
 * 4、查询是否发送成功，
 * info.get("result"),"success"为成功，否则为失败
 */
public class SmsSendManager {

	private static Logger logger = Logger.getLogger(SmsSendManager.class);

	/**
	 * 根据配置参数选择使用的短信发送接口
	 * 
	 * @param eiInfo
	 * @return
	 */
	public static EiInfo sendMobile(EiInfo eiInfo) {
		String sendMode = eiInfo.getString("sendMode");
		if (sendMode == null || sendMode.equals("")) {
			// Both an empty and a missing sendMode fall back to this bean name.
			sendMode = "iplat4j_smsPlat";
		}
		try {
			// A missing bean, or a bean of another type, throws and is caught below.
			SmsSendService smsSend = (SmsSendService) PlatApplicationContext
					.getBean(sendMode);
			smsSend.sendMobile(eiInfo);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("sendSMSByMobileNum error:" + e.getMessage());
			// Set only on an exception. Otherwise the bean's own result stands.
			eiInfo.set("result", "failure");
		}
		return eiInfo;
	}
}
