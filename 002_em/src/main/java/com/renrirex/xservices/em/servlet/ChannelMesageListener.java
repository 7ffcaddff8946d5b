/*
 * Handles one RabbitMQ delivery through Spring AMQP's channel-aware listener. The body is
 * converted to an EiInfo, and a receive record (EM011) is built from it and saved through
 * EMServiceUtils.doDao with true. The event id is then looked up with the shared static DAO; only
 * when a match exists is the event invoked through XEventManager. The record is saved again with
 * false, and the delivery is acknowledged manually.
 */
package com.renrirex.xservices.em.servlet;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;

public class ChannelMesageListener implements ChannelAwareMessageListener {
	
	private static final String RECEIVE = "RECEIVE";

	private static Logger logger = LogManager.getLogger(ChannelMesageListener.class);

	/**
	 * Looked up once, when the class initialises, so the Spring context must already be available
	 * before the first message arrives.
	 */
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	
	private static final String MESSAGE_ID = "_mid";
	
	/**
	 * spring-amqp
	 */
	@Override
	public void onMessage(Message message, Channel channel) throws IOException {
		
		PlatEye.generateTraceId();
		
		EM011 bean = new EM011();
		EiInfo info = null;
		EiInfo ret = new  EiInfo();
		
		String ip = PlatApplicationContext.getProperty("xservices.message.mq.host");
		
		String operateRecvTime = DateUtils.curDateMselStr17();
		
		bean.setSendAddress(ip);
		
		bean.setCategory(RECEIVE);
		// 调用开始时间
		bean.setOperateStartTime(operateRecvTime);
		
		MessageProperties properties = message.getMessageProperties();
		// Kept for the manual basicAck at the end. If an exception escapes before that point, this
		// delivery is not acknowledged here.
		long deliveryTag = properties.getDeliveryTag();
		
		System.out.println("-----------------------------------睡眠10秒-----------------------");
		
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
				
		logger.info(message.toString());
		logger.info("本次队列是: " + message.getMessageProperties().getConsumerQueue());
		
		Jackson2JsonMessageConverter converter = (Jackson2JsonMessageConverter)PlatApplicationContext.getBean("jsonMessageConverter");
		info = (EiInfo)converter.fromMessage(message);
		
		String  infoAttr = info.getString("$ext3$");
		
		// ext3 is stored only when present, after passing through EMServiceUtils.subStr with 0 and
		// 255.
		if(infoAttr != null){
			
			infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
			
			bean.setExt3(infoAttr);
		}
		
		// 生成唯一标识
		String uuid = EMServiceUtils.getUUID();
		bean.setId(uuid);
		
		// 起始操作次数
		bean.setOperateCount(0);
		
		bean.setMessageBody(info.getString("messageBody"));
		logger.info("消息内容:" + info.get("messageBody"));
		
		bean.setReturnBody("defaultBody");
		
		String eventId = info.getString(EiConstant.eventId);
		bean.setEventId(eventId);
		
		bean.setOperateEndTime(" ");
		
		// 通过eventId判断是否存在该电文
		boolean isEvent = false;
		// 首次发送电文
		boolean isNew = true;
		
		// A failed query is only logged and leaves isEvent false, so the message takes the
		// not-configured branch below.
		try {
			Map paramInfo=new HashMap();
			paramInfo.put("eventId", eventId);
			List eventList= dao.query("EDService.queryFunc", paramInfo);
			if(eventList.size()>0){
				isEvent = true;
			}
		} catch (Exception e) {
			logger.info("查询事件信息异常："+e.getCause());
		}
		
		// These provisional values go into the first save: state "1", return status "3" and result
		// 3. Both branches below overwrite the status and result before the second save.
		bean.setRpcType("ASYNC");
		
		bean.setState(String.valueOf(1));
		
		bean.setReturnStatus("3");
		
		bean.setOperateResult(3);
		
		EMServiceUtils.doDao(isNew, bean);
		
		if(isEvent){
			
			try{
				// State stays "0" unless the call and the result handling finish without an
				// exception; on success it is reset to "1".
				bean.setState("0");
				
				/*
				 * 设置访问超时时间
				 */
				int soTimeout = 180000;
				int connectionTimeout = 180000;
				
				// If the property is missing or not numeric, Integer.valueOf throws and the
				// exception is swallowed, so the 180000 default stays.
				try{
					soTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
				}catch(Exception e){
				    
				}
				
				try{
					connectionTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
				}catch(Exception e){
				    
				}
				
				info.set("soTimeout", soTimeout);
				info.set("connectionTimeout", connectionTimeout);
				// Carries the record id with the event call, so the callee receives the same id
				// that was saved.
				info.set(MESSAGE_ID, bean.getId());
				
				ret = XEventManager.call(info);
				
				// 取返回的服务地址，没有则用本机地址
                String address = ret.getString("urlAdress");
                if (null != address) {
                    URL url = new URL(address);
                    String host = url.getHost();
                    int port = url.getPort();
                    address = host + ":" + port;
                } else {
                    address = InetAddress.getLocalHost().getHostAddress();
                }
				
				bean.setReceiveAddress(address);
				
				int retStatus = ret.getStatus();
				
				bean.setReturnStatus(String.valueOf(retStatus));
				
				String retMsg = ret.getMsg();
				
			    String msg = "调用结束，业务执行返回消息为：" + retMsg+",msg="+ret.getMsg() ;
			    
			    bean.setOperateResult(ret.getStatus());
			    
			    msg = EMServiceUtils.subStr(0, 255, msg);
			    
			    bean.setExt2(msg);
			    
			    bean.setState(String.valueOf(1));
				
			}catch (PlatException ex) {
				
				ex.printStackTrace();
				
				bean.setReturnStatus(String.valueOf(-1));
				
				bean.setOperateResult(-1);

				String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage());
				
				bean.setExt2(errorMsg);
				logger.error(ex.getMessage());

			} catch (Exception e) {
				
				e.printStackTrace();
				
				bean.setReturnStatus(String.valueOf(-2));
				
				bean.setOperateResult(-2);
				
				bean.setExt2("调用异常,errorCode:-1");
				
			}finally{
				
				int operateCount = bean.getOperateCount() + 1;
				
				bean.setOperateCount(operateCount);
				
				String operateEndTime = DateUtils.curDateTimeStr14();
				
				bean.setOperateEndTime(operateEndTime);
			}
			
			// ret is null only when XEventManager.call itself returned null. After an exception,
			// ret is still the empty EiInfo created at the start.
			if (ret == null) {
				ret = new EiInfo();
				ret.setStatus(-1);
				ret.setMsg("服务调用返回null");
			}
			
			bean.setReturnBody(EiInfo2Json.toJsonString(ret));
			
		}else{
			
			// When the event id is not configured, no service call is made, and the return body
			// names the missing event id.
			bean.setReturnStatus("-1");
			
			bean.setOperateResult(-1);
			
			bean.setReturnBody("请在微服务中心配置好电文["+eventId+"]后再进行电文接收!");
			
		}
		
		// Saves the same bean, with the same id, a second time, this time with false, after its
		// final status has been set.
		EMServiceUtils.doDao(false, bean);
		
		// multiple=false acknowledges only this delivery tag.
		channel.basicAck(deliveryTag, false);

		PlatEye.finish();
	}

}
