/*
 * Forwards a service request held in an EiInfo to a message-distribution HTTP endpoint and merges
 * the reply back into that same EiInfo. sendMsg first requires soaRemoteTargetCode and an eventId
 * starting with "E_", whose remainder becomes the target service id. It reads the endpoint URL and
 * credentials from platform properties and posts the EiInfo as UTF-8 JSON with identifying
 * headers. The JSON reply is parsed, and its status, message and attributes are copied into the
 * input; any failure sets status -1. Each call that passes validation ends by writing an XEye log
 * entry with the timeouts and the final EiInfo.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Collections;
import java.util.Date;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEMInvokeXbus2V3 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceEMInvokeV3.class);
	/**
	 * Attribute key under which the target service id (the eventId without its "E_" prefix) is
	 * sent in the JSON body.
	 */
	private static String FUNCID = "funcId";

	/**
	 * 调用xbus2的消息分发
	 * 
	 * 该方法可以接收一个服务调用请求，并将请求通过网络传递给消息分发服务进行分发
	 * 
	 * @param inInfo 输入数据，包含要发送的服务调用请求信息。
	 * @return 返回一个EiInfo对象，包含请求的处理结果。
	 * @throws Exception 如果在处理请求过程中发生异常，则抛出异常。
	 */
	public EiInfo sendMsg(EiInfo inInfo) throws Exception {
		// 创建一个Client对象
		Client c = Client.create();
		ClientResponse res = null;
		// 设置读超时时间和连接超时时间
		int readTimeOut = 30 * 1000;
		// Defaults in milliseconds: read 30 s (30 * 1000) and connect 100 s (100 * 1000). Either
		// may be overridden by attributes on inInfo further down.
		int connectTimeout = 100 * 1000;
		String sourceAppCode = PlatApplicationContext.getProperty("xservices.message.sourceAppCode");
		String url = PlatApplicationContext.getProperty("xservices.message.targetUrl");
		String password = PlatApplicationContext.getProperty("xservices.message.password");
		// 如果密码属性为空，则将密码设置为空字符串
		if (!StringUtils.isNotEmpty(password)) {
			// A missing password or token is still sent, as an empty header value.
			password = "";
		}
		String msgToken = PlatApplicationContext.getProperty("xservices.message.msgToken");
		// 如果消息令牌属性为空，则将消息令牌设置为空字符串
		if (!StringUtils.isNotEmpty(msgToken)) {
			msgToken = "";
		}
		String errorMsg = "";
		String eventId = null;
		// Each validation failure returns the input at once with status -1, so no HTTP call and no
		// XEye entry happen.
		if (inInfo.get("soaRemoteTargetCode") == null) {
			errorMsg = "soaRemoteTargetCode未指定，请核查对应的soaRemoteTargetCode传入值！";
			inInfo.setStatus(-1);
			inInfo.setMsg(errorMsg);
			logger.error(errorMsg);
			return inInfo;
		}
		if (null == inInfo.get(EiConstant.eventId)) {
			errorMsg = "eventId不能为空！请检查是否传入了eventId";
			inInfo.setStatus(-1);
			inInfo.setMsg(errorMsg);
			logger.error(errorMsg);
			return inInfo;
		}
		eventId = inInfo.get(EiConstant.eventId).toString();
		// Example: eventId "E_ABC" becomes "ABC", which is used as both the serviceId header and
		// funcId. Any id without the "E_" prefix is rejected.
		if (eventId.startsWith("E_")) {
			eventId = eventId.substring(2, eventId.length());
		} else {
			errorMsg = "eventId不符合规范！请检查是否传入了正确的eventId";
			inInfo.setStatus(-1);
			inInfo.setMsg(errorMsg);
			logger.error(errorMsg);
			return inInfo;
		}
		String targetFuncId = eventId;
		try {
			// A non-numeric override throws inside this try and is ignored, leaving the default in
			// place.
			if (inInfo.get("xservices.message.readTimeOut") != null) {
				readTimeOut = Integer.valueOf(inInfo.get("xservices.message.readTimeOut").toString());
			}
		} catch (Exception e) {
		}
		try {
			if (inInfo.get("xservices.message.connectTimeOut") != null) {
				connectTimeout = Integer.valueOf(inInfo.get("xservices.message.connectTimeOut").toString());
			}
		} catch (Exception e) {
		}
		// 设置读超时时间和连接超时时间
		c.setReadTimeout(readTimeOut);
		c.setConnectTimeout(connectTimeout);

		// 创建一个WebResource对象
		WebResource r = c.resource(url);
		try {
			String soaRemoteTargetCode = inInfo.get("soaRemoteTargetCode").toString();
			// Each request carries the source app code, password, target service id, token and a
			// send timestamp as headers.
			WebResource.Builder requestBuilder = r.header("sourceAppCode", sourceAppCode).header("password", password)
										.header("serviceId", targetFuncId).header("msgToken", msgToken)
										.header("msgSendTime", DateUtils.curDateMselStr17()).type(MediaType.APPLICATION_JSON_TYPE);
			// info is the same object as inInfo, so funcId, soaRemoteTarget and sourceAppCode
			// added here stay in the returned EiInfo.
			EiInfo info = inInfo;
			info.set(FUNCID, targetFuncId);
			info.set("soaRemoteTarget", soaRemoteTargetCode);
			info.set("sourceAppCode", sourceAppCode);
			String jsonstr = EiInfo2Json.toJsonString(info);
			// This second type() call replaces the plain JSON media type set above with one that
			// declares charset UTF-8.
			res = requestBuilder.type(new MediaType("application", "json",
					Collections.singletonMap("charset", "UTF-8")))
					.post(ClientResponse.class, jsonstr);
			String result = res.getEntity(String.class);
			EiInfo outInfo = new EiInfo();
			try {
				// A reply that is not EiInfo JSON becomes status -1 with the raw body text as its
				// message.
				outInfo = Json2EiInfo.parse(result);

			} catch (Exception e) {
				outInfo.setStatus(-1);
				outInfo.setMsg(result);
			}
			inInfo.setStatus(outInfo.getStatus());
			inInfo.addMsg(outInfo.getMsg());
			// Every attribute key of the reply, split on commas, is copied onto the input,
			// overwriting keys of the same name.
			String[] paramsAttr = outInfo.getAttrKeys().split(",");
			for (int i = 0; i < paramsAttr.length; i++) {
				info.set(paramsAttr[i], outInfo.get(paramsAttr[i]));
			}
			System.out.println("***************************************");
			System.out.println(result);
			System.out.println("***************************************");
		} catch (Exception e) {
			// Network errors and any other failure during the call set status -1, with the cause's
			// text when there is one, else the exception's own text.
			errorMsg = e.getCause() != null ? e.getCause().toString() : e.toString();
			System.out.println(new Date() + ":" + errorMsg);
			inInfo.setMsg(errorMsg);
			inInfo.setStatus(-1);
			logger.error(errorMsg);
		}
		// The XEye entry records the effective timeouts and the final EiInfo as JSON.
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");

		xEyeEntity.set("x_em_ct", connectTimeout);
		xEyeEntity.set("x_em_rt", readTimeOut);

		xEyeEntity.set("x_em_js", EiInfo2Json.toJsonString(inInfo));
		log(xEyeEntity);
		return inInfo;

	}

}
