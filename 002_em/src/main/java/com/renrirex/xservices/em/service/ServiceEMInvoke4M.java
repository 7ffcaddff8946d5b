/*
 * Checks an access token against a remote 4M endpoint over HTTP. sendMsg reads the target URL and
 * the timeouts from platform properties. It sends only accessToken and appcode, as EiInfo JSON in
 * a form field addressed to service MAAM48 and method verifyAccessToken. It then copies the
 * reply's message, status and attributes into a new EiInfo. Each call, whether it succeeds or
 * fails, ends with one XEye log record.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEMInvoke4M extends ServiceEPBase {

	private static Logger logger = LogManager
			.getLogger(ServiceEMInvoke4M.class);

	/**
	 * 调用4M接口校验accessToken
	 * 
	 * @param inInfo
	 * @return
	 * @throws Exception
	 */
	public EiInfo sendMsg(EiInfo inInfo) throws Exception {
		Client c = Client.create();

		int readTimeOut = 30000;
		int connectTimeout = 100000;
		String url = PlatApplicationContext
				.getProperty("xservices.message.4m.targetUrl");
		// A missing or non-numeric property makes Integer.valueOf throw; the exception is
		// swallowed, so the default of 30000 ms read or 100000 ms connect stays.
		try {
			readTimeOut = Integer.valueOf(PlatApplicationContext
					.getProperty("xservices.message.readTimeOut"));
		} catch (Exception e) {
		}
		try {
			connectTimeout = Integer.valueOf(PlatApplicationContext
					.getProperty("xservices.message.connectTimeOut"));
		} catch (Exception e) {
		}
		c.setReadTimeout(readTimeOut);
		c.setConnectTimeout(connectTimeout);

		WebResource r = c.resource(url);
		EiInfo info = new EiInfo();

		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.set("x_em_tu", url);
		xEyeEntity.set("x_em_ct", connectTimeout);
		xEyeEntity.set("x_em_rt", readTimeOut);

		try {
			// 消息的获取操作
			String accessToken = inInfo.get("accessToken").toString();
			String appcode = inInfo.get("appcode").toString();
			info.set("accessToken", accessToken);
			info.set("appcode", appcode);
			String jsonstr = EiInfo2Json.toJsonString(info);

			MultivaluedMapImpl params = new MultivaluedMapImpl();
			params.add("service", "MAAM48");
			params.add("method", "verifyAccessToken");
			params.add("eiinfo", jsonstr);

			String result = "";
			logger.info("******** Before 4M invoke ***********");
			result = r.type("application/x-www-form-urlencoded").post(
					String.class, params);
			EiInfo outInfo = Json2EiInfo.parse(result);
			info.addMsg(outInfo.getMsg());
			info.setStatus(outInfo.getStatus());
			// getAttrKeys returns a comma-separated list of names, so each named attribute of the
			// reply is copied into info one at a time.
			String[] paramsAttr = outInfo.getAttrKeys().split(",");
			for (int i = 0; i < paramsAttr.length; i++) {
				info.set(paramsAttr[i], outInfo.get(paramsAttr[i]));
			}
			logger.info("***************************************");
			logger.info(result);
			logger.info("***************************************");
		} catch (Exception e) {
			// The wrapped cause is used when there is one, so the message names the underlying
			// error rather than the wrapper.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			String errorMsg = cause.toString();
			System.out.println(new Date() + ":" + errorMsg);
			info.setMsg(errorMsg);
			info.setStatus(-1);
		}
		// This field records the caller's request, not the remote reply.
		xEyeEntity.set("x_em_js", EiInfo2Json.toJsonString(inInfo));

		log(xEyeEntity);
		return info;
	}
}
