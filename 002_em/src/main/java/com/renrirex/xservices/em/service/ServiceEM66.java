/*
 * Offers two example entry points that forward the caller's EiInfo to sendMsg of the
 * EMInvokeRabbit service through XLocalManager and return that service's reply in place of the
 * input.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM66 extends ServiceEPBase{
	
	private static final Logger logger = LogManager.getLogger(ServiceEM66.class);
	
	/**
	 * 定向路由示例
	 * @param eiInfo
	 * @return
	 */
	public EiInfo direct(EiInfo eiInfo){
		
		// Nothing here sets an exchange, so sendMsg takes its else branch and reads both
		// "exchange" and "queue" from whatever the caller already put in eiInfo.
		eiInfo.set(EiConstant.serviceName, "EMInvokeRabbit");
		eiInfo.set(EiConstant.methodName, "sendMsg");
				
		eiInfo = XLocalManager.call(eiInfo);   
		
		return eiInfo;
	}
	
	/**
	 * 分列路由示例
	 * @param eiInfo
	 * @return
	 */
	public EiInfo fanout(EiInfo eiInfo){
		
		// The value must match exactly the string sendMsg compares against; any other value sends
		// the message through the named exchange and routing key instead.
		eiInfo.set("exchange", "fanout-exchange");
		
		eiInfo.set(EiConstant.serviceName, "EMInvokeRabbit");
		eiInfo.set(EiConstant.methodName, "sendMsg");
				
		eiInfo = XLocalManager.call(eiInfo);   
		
		return eiInfo;
	}
	
}
