/*
 * Acts as a platform service whose methods take and return EiInfo objects and exercise message
 * sending and receiving. submit fills sample beans, serialises them with TeleUtils.bean2Str and
 * passes the first inventory string to XEventManager.call under the caller's event id. test,
 * testConvertEiInfo and testConvertStr act as receivers that echo, wrap or convert an incoming
 * message body. testTimeout10min holds the calling thread before answering.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM9001;
import com.renrirex.xservices.em.domain.SgjkDayInventory;
import com.renrirex.xservices.em.util.TeleUtils;

import java.math.BigDecimal;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM99 extends ServiceEPBase {

	
	private  static final Logger  logger= LogManager
			.getLogger(ServiceEM99.class);
	
	/**
	 * The event id comes from the first row of the "inqu_status" block. Only msgBody1 is placed in
	 * the outgoing messageBody.
	 */
	public  EiInfo submit(EiInfo eiInfo){
		String eventId = eiInfo.getBlock("inqu_status").getRow(0).get(
				"eventId").toString();

		EiInfo outInfo = new EiInfo();
		EM9001 bean =new EM9001();
		bean.setTypeDouble(new Double(12.23));
		bean.setTypeFloat(new Float(5.23));
		bean.setTypeInteger(new Integer(5));
		bean.setTypeLong(new Long(5));
		Random rand = new Random();
		bean.setTypeString("testyy-"+rand.nextInt());

		TeleUtils.bean2Str(bean, "");
		
		SgjkDayInventory sgjkDayInventory = new SgjkDayInventory();
	    sgjkDayInventory.setProdDate("20150911");
	    sgjkDayInventory.setStockCode("222");
	    sgjkDayInventory.setStockCname("");
	    sgjkDayInventory.setSrcPileNo("");
	    sgjkDayInventory.setPscsMatCode("A2841405");
	    sgjkDayInventory.setMatProdCname("坚基低硅精粉");
	    sgjkDayInventory.setMatProdCode("ODAF");
	    sgjkDayInventory.setDryWgt(new BigDecimal("722934"));
	 
	    String msgBody1 = TeleUtils.bean2Str(sgjkDayInventory, "");
	    
	    
	    SgjkDayInventory sgjkDayInventory2 = new SgjkDayInventory();
	    sgjkDayInventory2.setProdDate("20150911");
	    sgjkDayInventory2.setStockCode("                    ");
	    sgjkDayInventory2.setStockCname("                                                                                                    ");
	    sgjkDayInventory2.setSrcPileNo("                    ");
	    sgjkDayInventory2.setPscsMatCode("A2841405           ");
	    sgjkDayInventory2.setMatProdCname("agb                                                                                                 ");
	    sgjkDayInventory2.setMatProdCode("ODAF               ");
	    // BigDecimal drops the leading zeros, so this weight equals 722934, the same as the first
	    // inventory bean.
	    sgjkDayInventory2.setDryWgt(new BigDecimal("00000722934"));
	    TeleUtils.bean2Str(sgjkDayInventory2, "");
	    
		
		outInfo.set(EiConstant.eventId, eventId);
		outInfo.set("messageBody", msgBody1);
		// This starts as an empty EiInfo, so an exception from the call returns an empty result
		// instead of null.
		EiInfo eiInfo1 = new EiInfo();
		try {
			eiInfo1 = XEventManager.call(outInfo);
			logger.info(eiInfo1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eiInfo1;
	}
	
	/**
	 * Status becomes -1 when the raw body contains the exact text "mockStop":"true" or when the
	 * info's own mockStop field equals "true". For example, a body of {"mockStop":"true"} stops,
	 * while {"mockStop": "true"} with a space does not match the first check.
	 */
	public EiInfo test(EiInfo eiInfo){
		String messageBody = eiInfo.getString("messageBody");
		logger.info("Receieved messageBody:" + messageBody);
		if (messageBody != null) {
			eiInfo.setMsg(" receive msg by body ");
			if (messageBody.contains("\"mockStop\":\"true\"")) {
				eiInfo.setStatus(-1);
			}
		} else {
			eiInfo.setMsg(" receive msg by info ");
		}
		logger.info("Receieved eiinfo:" + eiInfo.toJSON().toString());
		if ("true".equals(eiInfo.getString("mockStop"))) {
			eiInfo.setStatus(-1);
		}

		String convertServiceId = PlatApplicationContext
				.getProperty("xservices.message.autoConvert.eiInfo2Str.serviceId");
		// When the auto-convert service id is configured, the body is moved from messageBody to
		// receiveBody.
		if (StringUtils.isNotEmpty(convertServiceId)) {
			eiInfo.set("messageBody", null);
			eiInfo.set("receiveBody", messageBody);
		}

		return eiInfo;
	}
	
	public EiInfo testConvertEiInfo(EiInfo eiInfo) {
		String messageBody = eiInfo.getString("messageBody");
		logger.info("Receieved messageBody:" + messageBody);

		EiInfo returnInfo = new EiInfo();

		// A body "abc" yields "receive and convert ,origin[abc]" and originMsgBody "abc ". A null
		// body is concatenated as "null".
		returnInfo.set(EiConstant.eaiMessageBody, "receive and convert ,origin["
				+ messageBody + "]");
		returnInfo.set("originMsgBody", messageBody + " ");

		return returnInfo;
	}

	public EiInfo testConvertStr(EiInfo eiInfo) {
		// The whole incoming info, not just its body, is serialised to JSON and wrapped.
		String messageBody = "convert back,result[" + eiInfo.toJSON().toString()
				+ "]";
		EiInfo returnInfo = new EiInfo();
		returnInfo.set(EiConstant.eaiMessageBody, messageBody);
		return returnInfo;
	}
	public EiInfo testTimeout10min(EiInfo eiInfo){
		String message=eiInfo.getString(EiConstant.eaiMessageBody);
		System.out.println("receive message :"+message);
		try {
			// 15*1000*60 is 900000 ms, which is fifteen minutes. If the thread is interrupted, the
			// stack trace is printed and the input is returned at once.
			Thread.sleep(15*1000*60);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return eiInfo;
	}
	
	
}
