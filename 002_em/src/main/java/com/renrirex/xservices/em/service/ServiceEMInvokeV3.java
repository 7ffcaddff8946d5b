/*
 * Forwards an EiInfo as JSON to a URL the caller supplies, tagged with a function id. sendMsg
 * first requires targetUrl4V3 and targetFuncId, then applies timeouts from properties. It posts
 * the whole input with funcId set and returns the remote reply, parsed back into an EiInfo. An
 * XEye record of the target, the timeouts and the request JSON is written after each attempted
 * post.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Collections;
import java.util.Date;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEMInvokeV3 extends ServiceEPBase {

	private static Logger logger = LogManager
			.getLogger(ServiceEMInvokeV3.class);
	
	private static String FUNCID = "funcId";
	
	public EiInfo sendMsg(EiInfo inInfo) throws Exception {
		Client c = Client.create();

		ClientResponse res = null;
		
		int readTimeOut = 30000;
		int connectTimeout = 100000;
		String errorMsg ="";
		
		// url检验
		if (inInfo.get("targetUrl4V3") == null) {
			 errorMsg = "url未指定，请核查对应的url配置！";
			 inInfo.setStatus(-1);
			 inInfo.setMsg(errorMsg);
			 logger.error(errorMsg);
			 return inInfo;
		}
		// 功能编号校验
		if (inInfo.get("targetFuncId") == null) {
			errorMsg = "targetFuncId未指定，请核查对应的targetFuncId配置！";
			 inInfo.setStatus(-1);
			 inInfo.setMsg(errorMsg);
			 logger.error(errorMsg);
			 return inInfo;
		}
		String url = inInfo.get("targetUrl4V3").toString();
		try {
			// Blank properties are skipped rather than parsed; a non-numeric value still throws
			// and is ignored, which leaves the 30000 ms read and 100000 ms connect defaults.
			if(StringUtils.isNotBlank(PlatApplicationContext.getProperty("xservices.message.readTimeOut"))){
				readTimeOut = Integer.valueOf(PlatApplicationContext
						.getProperty("xservices.message.readTimeOut"));
			}
		} catch (Exception e) {
		}
		try {
			if(StringUtils.isNotBlank(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"))){
				connectTimeout = Integer.valueOf(PlatApplicationContext
						.getProperty("xservices.message.connectTimeOut"));
			}
		} catch (Exception e) {
		}
		c.setReadTimeout(readTimeOut);
		c.setConnectTimeout(connectTimeout);

		WebResource r = c.resource(url);
		
		EiInfo outInfo = new EiInfo();

		try {
			WebResource.Builder requestBuilder = r.type(MediaType.APPLICATION_JSON_TYPE);
			String targetFuncId = inInfo.get("targetFuncId").toString();
			// funcId is written into the caller's inInfo, so it becomes part of the JSON body and
			// stays on that object after the method returns.
			inInfo.set(FUNCID, targetFuncId);
			String jsonstr = EiInfo2Json.toJsonString(inInfo);
			
			// The content type set here carries an explicit UTF-8 charset parameter on the same
			// request builder.
			res = requestBuilder.type(new MediaType("application", "json", Collections.singletonMap("charset", "UTF-8"))).
					post(ClientResponse.class, jsonstr);
			
			String result = res.getEntity(String.class);
			outInfo = Json2EiInfo.parse(result);
	
		} catch (Exception e) {
			// If the post or the parse fails, outInfo is still the empty EiInfo created above, so
			// the caller receives it with status -1 and the error text.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			errorMsg = cause.toString();
			System.out.println(new Date() + ":" + errorMsg);
			outInfo.setMsg(errorMsg);
			outInfo.setStatus(-1);
			logger.error(errorMsg);
		}
		
		// The log entry goes through the inherited log method and stores the request JSON, which
		// by now includes funcId, not the reply.
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.set("x_em_ti", inInfo.get("targetFuncId").toString());
		xEyeEntity.set("x_em_tu", inInfo.get("targetUrl4V3").toString());
		xEyeEntity.set("x_em_ct", connectTimeout);
		xEyeEntity.set("x_em_rt", readTimeOut);
		xEyeEntity.set("x_em_js", EiInfo2Json.toJsonString(inInfo));
		
		log(xEyeEntity);
		return outInfo;
	}
}
