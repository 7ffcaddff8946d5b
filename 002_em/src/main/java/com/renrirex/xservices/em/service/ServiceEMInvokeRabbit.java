/*
 * Publishes an EiInfo to the message broker through a Spring AMQP template, then records the
 * attempt and logs it. sendMsg first requires an eventId. It then fills an EM011 record with
 * timing, addresses and an attempt count, where a "_mid" entry marks a resend. It picks the fanout
 * or the exchange/queue template from the "exchange" value and stores the outcome. A failed send
 * is caught and still persisted and logged. Errors raised before the try block (missing eventId, a
 * bad operateCount, host lookup) propagate, and then nothing is stored.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.net.InetAddress;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class ServiceEMInvokeRabbit extends ServiceEPBase{
	
    private static final String ASYNC = "ASYNC";

	private static Logger logger = LogManager.getLogger(ServiceEMInvokeRabbit.class);
	
	/**
	 * 电文发送
	 * @param inInfo
	 * @return
	 * @throws Exception 
	 */
	public EiInfo sendMsg(EiInfo inInfo) throws Exception{
		
		EM011 em01 = new EM011();
		
		String operateStartTime = DateUtils.curDateMselStr17();
		em01.setOperateStartTime(operateStartTime);
		
		em01.setCategory("SEND");
		
		em01.setRpcType(ASYNC);
		
		EiInfo outInfo = new EiInfo();
		EiInfo infoIn = new EiInfo();

		String eventId = null;
		String returnBody = "";
		
		// The check runs before any send or database write, so a call without an eventId leaves no
		// record behind.
		if(null == inInfo.get(EiConstant.eventId)){
			
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
			
		}else{
			
			eventId = inInfo.get(EiConstant.eventId).toString();
			
			em01.setEventId(eventId);
			
		}
		
		String ip = InetAddress.getLocalHost().getHostAddress();
		em01.setSendAddress(ip);
		
		String receiveIp = PlatApplicationContext.getProperty("xservices.message.mq.host");
		em01.setReceiveAddress(receiveIp);
		
		boolean isNew;
				
		// A resend reuses the stored id and also needs a numeric "operateCount" entry; for example
		// "2" becomes 3. A missing or non-numeric count throws here, outside the try block.
		if(inInfo.get("_mid") != null){ // 有_mid为重发信息
			
			isNew = false;
			em01.setId(inInfo.get("_mid").toString());
			
			em01.setOperateCount(Integer.parseInt(inInfo.get("operateCount").toString()) + 1);
			
		}else{ // 没有_mid为首次发送信息
			
			isNew = true;
			
			String id = EMServiceUtils.getUUID();
			em01.setId(id);
			
			em01.setOperateCount(1);
		}
		
		try {
		    
		    // Serializing inside the try block means a serialization failure is recorded as a
		    // failed send, not thrown to the caller.
		    String body = EiInfo2Json.toJsonString(inInfo);
		    
			em01.setMessageBody(body);

			String infoAttr = inInfo.getString("$ext3$");
		    
		    if(infoAttr!= null){
		    	
		    	infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
		    	
		    	em01.setExt3(infoAttr);
		    }
		    
		    // The fanout template is given no exchange or routing key, so its bean configuration
		    // decides where the message goes.
		    if("fanout-exchange".equals(inInfo.getString("exchange"))){
		    	AmqpTemplate fanoutExChangeTemplate = (AmqpTemplate) PlatApplicationContext.getBean("fanoutExChangeTemplate");
				fanoutExChangeTemplate.convertAndSend(inInfo);
		    }else{
		    	String exchange = inInfo.getString("exchange");
				String routingKey =inInfo.getString("queue");
				
				RabbitTemplate exchangeTemplate = (RabbitTemplate) PlatApplicationContext.getBean("exchangeTemplate");
				exchangeTemplate.convertAndSend(exchange, routingKey, inInfo);
		    }
		    
						
			// Success is stored as 1 in three fields; the catch block below stores -1 in the same
			// fields.
			em01.setOperateResult(1);
			
			returnBody = "send successful";
			
			em01.setReturnBody(returnBody);
			
			em01.setState(String.valueOf(1));
			
			em01.setReturnStatus("1");

		} catch (Exception e) {
			
			// The method still returns normally after a failure, so callers learn the outcome only
			// from returnBody, which holds the timestamp and the exception's cause.
			System.out.println(new Date() + ":" + e.getCause());
			
			returnBody = new Date() + ":" + e.getCause();
			
			em01.setReturnBody(returnBody);
			
			em01.setState("-1");
			
			em01.setOperateResult(-1);
			
			em01.setReturnStatus("-1");
			
			
		} 
		
		String operateEndTime = DateUtils.curDateTimeStr14();
		
		em01.setOperateEndTime(operateEndTime);
		
		// isNew is true for a first send with a fresh UUID and false for a resend reusing "_mid",
		// so doDao can tell the two cases apart.
		EMServiceUtils.doDao(isNew,em01);
		
		outInfo.set("returnBody", returnBody);
		
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.setInvokeInfo(em01.getSendAddress() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"第"+em01.getOperateCount()+"次向" + em01.getReceiveAddress() + "发送了事件ID为" 
				+ em01.getEventId() +" 的消息");
		// Each x_em_ key carries one field of the persisted record, so the log entry mirrors what
		// was stored.
		xEyeEntity.set("x_em_on", UserSession.getLoginName());
		xEyeEntity.set("x_em_id", em01.getId());
		xEyeEntity.set("x_em_ei", em01.getEventId());
		xEyeEntity.set("x_em_rs", em01.getReturnStatus());
		xEyeEntity.set("x_em_st", em01.getState());
		xEyeEntity.set("x_em_bi", em01.getExt3());
		xEyeEntity.set("x_em_oc", em01.getOperateCount());
		xEyeEntity.set("x_em_or", em01.getOperateResult());
		xEyeEntity.set("x_em_ot", em01.getRpcType());
		xEyeEntity.set("x_em_mc", em01.getCategory());
		xEyeEntity.set("x_em_rb", em01.getReturnBody());
		xEyeEntity.set("x_em_mb", em01.getMessageBody());
		log(xEyeEntity);
		
		
		// Only returnBody is set on the reply; none of the input's fields are copied into it.
		return outInfo;
	}
	
}
