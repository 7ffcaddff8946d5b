/*
 * Sends messages to a configured HTTP endpoint and dispatches stored messages to local events,
 * recording every attempt as an EM011 record and an XEye log entry. sendMsg posts one message body
 * synchronously and saves the outcome. messageHandler and httpMessageHandler each read up to 1000
 * stored rows and claim each row through lockMessageLine, which calls checkAndUpdateMessage in a
 * new transaction and moves the row's return status to 3. They then invoke the event through
 * callEventByNewTx and write the result back through updateReturnStatus, also in a new
 * transaction. The first handler claims rows whose return status is 2; the second claims failed
 * rows whose HTTP status is 404 or a connection-error code and whose attempt count is under the
 * configured limit.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.renrirex.xservices.em.util.EncodingUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEMInvokeClob extends ServiceEPBase {
	private static final String ASYNC = "ASYNC"; // 异步
	/**
	 * Page limit for the handlers' dao.query calls, which start at offset 0, so rows beyond the
	 * first 1000 wait for a later run.
	 */
	private static Integer MAX_OPERATE_COUNT = 1000;// 每次消息发送最多量
	/**
	 * Used by checkAndUpdateMessage when xservices.message.maxOperateCount is missing, unparsable
	 * or below 2.
	 */
	private static Integer DEFAULT_RETRY_MAX_COUNT =10;//默认最大重发次数
	private static final String SYNC = "SYNC"; // 同步
	private static final String ERROR_CODE = "-1";
	/**
	 * Key under which the handlers pass the stored row id along with the event call.
	 */
	private static final String MESSAGE_ID = "_mid";
	private static Logger logger = LogManager
			.getLogger(ServiceEMInvokeClob.class);
	/**
	 * One Jersey client is shared by every call, and sendMsg resets its timeouts on each send, so
	 * the values set most recently apply to all users of the client.
	 */
	private static Client client = Client.create();

	/**
	 * Key that callEventByNewTx wraps the event EiInfo under and that callEvent unwraps.
	 */
	private static final String MESSAGE_INFO = "messageInfo";

	/**
	 * Needs eventId in inInfo, or it throws before anything is saved; a missing messageBody is
	 * caught below and saved as a failed send; an "id" marks a resend of an existing record and
	 * then also needs a numeric "operateCount".
	 */
	public EiInfo sendMsg(EiInfo inInfo) throws Exception {
		EM011 em01 = new EM011();
		em01.setOperateStartTime(DateUtils.curDateMselStr17());
		em01.setCategory("SEND");
		em01.setRpcType(SYNC);
		// Defaults that are kept when the matching xservices.message properties are missing or not
		// numeric.
		int readTimeOut = 30000;
		int connectTimeout = 100000;
		ClientResponse res = null;
		EiInfo outInfo = new EiInfo();
		String url = PlatApplicationContext.getProperty("xservices.message.targetUrl");
		String sourceAppCode = PlatApplicationContext.getProperty("xservices.message.sourceAppCode");
		String password = PlatApplicationContext.getProperty("xservices.message.password");
		// A null or whitespace-only password becomes "" so that the header value is never null;
		// msgToken is handled the same way.
		if (password == null || !StringUtils.isNotEmpty(password.trim())) password = "";
		String msgToken = PlatApplicationContext.getProperty("xservices.message.msgToken");
		if (msgToken == null || !StringUtils.isNotEmpty(msgToken.trim())) msgToken = "";

		String eventId = null;
		String returnBody = "";
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		eventId = inInfo.get(EiConstant.eventId).toString();
		// The record keeps the eventId exactly as given, while the serviceId header below uses the
		// form with "E_" removed.
		em01.setEventId(eventId);
		em01.setSendAddress(sourceAppCode);
		em01.setReceiveAddress(url);
		try {
			// An unparsable or missing property makes Integer.valueOf throw, and the empty catch
			// keeps the default.
			readTimeOut = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
		} catch (Exception e) {

		}
		try {
			connectTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
		} catch (Exception e) {

		}
		// Strips a leading "E_", e.g. "E_ORDER01" becomes "ORDER01".
		if (eventId.startsWith("E_")) {
			eventId = eventId.substring(2, eventId.length());
		}
		client.setReadTimeout(readTimeOut);
		client.setConnectTimeout(connectTimeout);
		WebResource resource = client.resource(url);
		// The plain JSON content type set here is replaced at the post by one that carries the
		// chosen charset.
		WebResource.Builder requestBuilder = resource
				.header("sourceAppCode", sourceAppCode)
				.header("password", password)
				.header("serviceId", eventId)
				.header("msgToken", msgToken)
				.header("msgSendTime", DateUtils.curDateTimeStr14())
				.type(MediaType.APPLICATION_JSON_TYPE);
		try {
			String body = inInfo.get("messageBody").toString();
			// This EiInfo only feeds the log line below; the request body posted is the raw
			// messageBody string.
			EiInfo message = new EiInfo();
			message.set("serviceId", eventId);
			message.set("messageBody", body);
			if(inInfo.getString("$ext3$")!=null){
				message.set("$ext3$", inInfo.getString("$ext3$"));
			}
			em01.setMessageBody(body);
			logger.info(message.toString());
			String infoAttr = inInfo.getString("$ext3$");			
			if(infoAttr!=null){
				// 截取至255长度
				infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
				em01.setExt3(infoAttr);
			}
			String charset = inInfo.getString("charset");
			// A missing, empty or unsupported charset name falls back to the configured encoding,
			// e.g. "UTF-8" is kept while an unknown name like "abc" is replaced.
			if (!StringUtils.isNotEmpty(charset) || !Charset.isSupported(charset)){
				charset = EncodingUtils.getConfigEncoding();
			}
			res = requestBuilder.type(new MediaType("application","json",Collections.singletonMap("charset",charset)))
					.post(ClientResponse.class, body);
			// State keeps the HTTP status code as a string, while returnStatus comes from the
			// first value of the response's returnCode header.
			em01.setOperateResult(res.getStatus());
			returnBody = res.getEntity(String.class);
			em01.setReturnBody(returnBody);
			em01.setState(String.valueOf(res.getStatus()));
			em01.setReturnStatus(res.getHeaders().get("returnCode").get(0));
		} catch (Exception e) {
			// Any exception in the send block, including one from reading the response, records
			// the attempt with state "-1" and operate result -1, with the cause in returnBody.
			System.out.println(new Date() + ":" + e.getCause());
			returnBody = new Date() + ":" + e.getCause();
			em01.setReturnBody(returnBody);
			em01.setState(ERROR_CODE);
			em01.setOperateResult(-1);
		}
		boolean isNew = true;
		// A resend reuses the caller's id and adds one to its count, e.g. operateCount "2" becomes
		// 3; a first send gets a new UUID and count 1.
		if (inInfo.get("id") != null) {
			isNew = false;
			em01.setId(inInfo.get("id").toString());
			em01.setOperateCount(Integer
					.parseInt(inInfo.get("operateCount").toString()) + 1);
		} else {
			isNew = true;
			em01.setId(EMServiceUtils.getUUID());
			em01.setOperateCount(1);
		}
		em01.setOperateEndTime(DateUtils.curDateTimeStr14());
		// The isNew flag tells EMServiceUtils.doDao whether the id was just generated or came from
		// the caller.
		EMServiceUtils.doDao(isNew, em01);
		outInfo.set("returnBody", returnBody);
		// Send attempts are logged under id 5001; both handlers below log under 5002.
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.setInvokeInfo(em01.getSendAddress()+"在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"第"+em01.getOperateCount()+"次向"
		+em01.getReceiveAddress()+"发送了事件ID为"+em01.getEventId()+" 的消息");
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
		xEyeEntity.set("x_em_tu", url);
		log(xEyeEntity);
		return outInfo;
	}

	// 处理待调用的消息，调用事件并记录履历
	public EiInfo messageHandler(EiInfo eiInfo) {
		EiInfo info = new EiInfo();
		// Defaults used when the caller passes no soTimeout or connectionTimeout; a non-numeric
		// value throws NumberFormatException out of the method.
		Integer soTimeout = 300000;
		Integer connectionTimeout = 300000;
		if (eiInfo.get("soTimeout") != null) {
			soTimeout = Integer.parseInt(eiInfo.get("soTimeout").toString());
		}
		// This one EiInfo is reused for every row: eventId, messageBody and _mid are overwritten
		// each pass, while the timeouts stay.
		info.set("soTimeout", soTimeout);
		if (eiInfo.get("connectionTimeout") != null) {
			connectionTimeout = Integer.parseInt(eiInfo.get(
					"connectionTimeout").toString());
		}
		info.set("connectionTimeout", connectionTimeout);
		Map param = new HashMap();
		Map queryMsg = new HashMap();
		List operateList = dao.query("EMInvokeClob.query", param, 0,
				MAX_OPERATE_COUNT);
		for (int i = 0; i < operateList.size(); i++) {
			EiInfo ret = new EiInfo();
			// A fresh bean carries only the row's id and state plus what this pass sets, and is
			// what gets written back.
			EM011 bean = new EM011();
			EM011 eventInfo = (EM011) operateList.get(i);
			String id = eventInfo.getId();
			bean.setId(id);
			bean.setState(eventInfo.getState());
			String operateStartTime = DateUtils.curDateMselStr17();
			bean.setOperateStartTime(operateStartTime);
			String eventId = eventInfo.getEventId();
			queryMsg.put("id", id);
			// Retry flag "-1" makes checkAndUpdateMessage claim only rows whose return status is
			// "2"; rows another thread already claimed are skipped.
			if (lockMessageLine(id,ERROR_CODE,0)) {
				XEyeEntity eyeEntity = null;
				try {
					info.set(EiConstant.eventId, eventId);
					String messageBodyStr = eventInfo.getMessageBody();
					info.set("messageBody", messageBodyStr);
					info.set(MESSAGE_ID, id);
					// Each event call runs under its own trace, which the finally block ends.
					String traceId = PlatEye.generateTraceId();
	                eyeEntity = PlatEye.setXEyeIn(traceId, "1");
	                info.setTraceId(traceId);
	                ret=callEventByNewTx(info);
					String address = ret.getString("urlAdress");
					if (null != address) {
						URL url = new URL(address);
						String host = url.getHost();// 获取主机名
						int port = url.getPort();
						address = host + ":" + port;
						bean.setReceiveAddress(address);
					} else {
						// With no address in the reply, the local host's IP is recorded as the
						// receiver.
						address = InetAddress.getLocalHost().getHostAddress();
						bean.setReceiveAddress(address);
					}
					String httpStatus = Integer
							.toString(ret.getInt("httpStatus"));
					// A 404 marks the row failed with state -1 and keeps the HTTP status, so
					// httpMessageHandler can pick it up later.
					if ("404".equals(httpStatus)) {
						/*
						 * Report http404
						 */
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						bean.setOperateResult(ret.getStatus());
						String retMsg = ret.getMsg();
						String msg = "调用结束，业务执行返回消息为："+retMsg+"," +
								"msg="+ ret.getMsg();
						msg = EMServiceUtils.subStr(0, 255, msg );
						bean.setExt2(msg);
						bean.setHttpStatus(httpStatus);
						bean.setState(String.valueOf(-1));
					} else if ("-2000".equals(httpStatus)|| "-2001".equals(httpStatus)
						|| "-2002".equals(httpStatus) || "-2003".equals(httpStatus)) {
						/*
						 * Report connection error
						 */
						int retStatus = ret.getStatus();
						// The connection-error codes -2000 to -2003 are recorded like a 404: state
						// -1 with the HTTP status kept.
						bean.setReturnStatus(String.valueOf(retStatus));
						bean.setOperateResult(ret.getStatus());
						String retMsg = ret.getMsg();
						String msg = "调用结束，业务执行返回消息为："+retMsg;
						msg = EMServiceUtils.subStr(0, 255, msg );
						bean.setExt2(msg);
						bean.setHttpStatus(httpStatus);
						bean.setState(String.valueOf(-1));
					} else {
						/*
						 * 调用结束
						 */
						bean.setState(String.valueOf(1));
						// Any other status counts as a finished call, state 1, and the message is
						// cut to 254 characters.
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						String retMsg = ret.getMsg();
						String msg = "调用结束，业务执行返回消息为："+retMsg+"," +
								"msg="+ ret.getMsg();
						bean.setOperateResult(ret.getStatus());
						msg = EMServiceUtils.subStr(0, 254, msg );
						bean.setExt2(msg);
					}

				} catch (PlatException ex) {
					// A platform exception stores its message in ext2 with return status and
					// operate result -1; the state stays as read from the row.
					ex.printStackTrace();
					String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage() );
					bean.setExt2(errorMsg);
					bean.setReturnStatus(String.valueOf(-1));
					bean.setOperateResult(-1);
					logger.error(ex.getMessage());
				} catch (Exception ex) {
					// Any other exception is told apart by operate result -2 and a fixed ext2
					// text.
					ex.printStackTrace();
					bean.setReturnStatus(String.valueOf(-1));
					bean.setOperateResult(-2);
					bean.setExt2("调用异常,errorCode:"+ERROR_CODE);
				} finally {
					if (eyeEntity != null) {
		                PlatEye.endTrace(eyeEntity);
		            }
					// If the event call threw before assigning ret, this serialises the empty
					// EiInfo created at the top of the loop.
					String json=EiInfo2Json.toJsonString(ret);
					bean.setReturnBody(json);
					// The count is taken from the queried row, since the fresh bean does not carry
					// it.
					bean.setOperateCount(eventInfo.getOperateCount() + 1);

					String operateEndTime = DateUtils.curDateTimeStr14();
					bean.setOperateEndTime(operateEndTime);
					try {
						// The write-back runs in its own transaction; a failure there or in
						// logging is only logged, and the loop moves on to the next row.
						updateReturnStatus(bean);
						XEyeEntity xEyeEntity = new XEyeEntity();
						xEyeEntity.setLogId("5002");
						xEyeEntity.setLogName("5002");
						xEyeEntity.setInvokeInfo(bean.getReceiveAddress()+"在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"第"+ bean.getOperateCount()+"次接收了来自"
						+eventInfo.getSendAddress()+"事件ID为"+eventInfo.getEventId()+" 的消息");
						xEyeEntity.set("x_em_on", UserSession.getLoginName());
						xEyeEntity.set("x_em_id", bean.getId());
						xEyeEntity.set("x_em_ei", eventInfo.getEventId());
						xEyeEntity.set("x_em_rs", bean.getReturnStatus());
						xEyeEntity.set("x_em_or", bean.getOperateResult());
						xEyeEntity.set("x_em_st", bean.getState());
						xEyeEntity.set("x_em_bi", bean.getExt3());
						xEyeEntity.set("x_em_oc", bean.getOperateCount());
						xEyeEntity.set("x_em_ot", eventInfo.getRpcType());
						xEyeEntity.set("x_em_mc", eventInfo.getCategory());        
						xEyeEntity.set("x_em_rb", bean.getReturnBody());
						xEyeEntity.set("x_em_mb", eventInfo.getMessageBody());
						log(xEyeEntity);
					} catch (Exception e) {
						logger.error("履历更新出现异常："+e.getCause());
					}
				}
			}
		}
		// Returns the caller's EiInfo unchanged; per-row results exist only in the stored records
		// and logs.
		return eiInfo;
	}

	// 重发HTTP调用失败的消息，调用事件并记录履历
	public EiInfo httpMessageHandler(EiInfo eiInfo) {
		EiInfo info = new EiInfo();
		Integer soTimeout = 300000;
		Integer connectionTimeout = 300000;
		if (eiInfo.get("soTimeout") != null) {
			soTimeout = Integer.parseInt(eiInfo.get("soTimeout").toString());
		}
		info.set("soTimeout", soTimeout);
		if (eiInfo.get("connectionTimeout") != null) {
			connectionTimeout = Integer.parseInt(eiInfo.get(
					"connectionTimeout").toString());
		}
		info.set("connectionTimeout", connectionTimeout);
		Map param = new HashMap();
		Map queryMsg = new HashMap();
		List operateList = dao.query("EMInvokeClob.queryHttpQua", param, 0,
				MAX_OPERATE_COUNT);
		for (int i = 0; i < operateList.size(); i++) {
			EiInfo ret = new EiInfo();
			// Unlike messageHandler, this updates the queried row object itself, so all its stored
			// fields carry over into the write-back.
			EM011 bean = (EM011) operateList.get(i);
			String id = bean.getId();
			
			String operateStartTime = DateUtils.curDateMselStr17();
			bean.setOperateStartTime(operateStartTime);
			String eventId = bean.getEventId();
			queryMsg.put("id", id);
			int operateCount=bean.getOperateCount();
			// Retry flag "1" with the row's current count lets checkAndUpdateMessage enforce the
			// retry limit.
			if (lockMessageLine(id,"1",operateCount)) {
				XEyeEntity eyeEntity = null;
				try {
					info.set(EiConstant.eventId, eventId);
					String messageBodyStr = bean.getMessageBody();
					info.set("messageBody", messageBodyStr);
					info.set(MESSAGE_ID, id);
					String traceId = PlatEye.generateTraceId();
	                eyeEntity = PlatEye.setXEyeIn(traceId, "1");
	                info.setTraceId(traceId);
	                ret=callEventByNewTx(info);
					String address = ret.getString("urlAdress");
					if (null != address) {
						URL url = new URL(address);
						String host = url.getHost();// 获取主机名
						int port = url.getPort();
						address = host + ":" + port;
						bean.setReceiveAddress(address);
					} else {
						address = InetAddress.getLocalHost().getHostAddress();
						bean.setReceiveAddress(address);
					}
					String httpStatus = Integer
							.toString(ret.getInt("httpStatus"));
					// On another 404 or connection error, the state is left as it was and the HTTP
					// status is kept, so the row can be claimed again if its return status is -1
					// and its count is still under the limit.
					if ("404".equals(httpStatus)|| "-2000".equals(httpStatus)|| "-2001".equals(httpStatus)
						|| "-2002".equals(httpStatus) || "-2003".equals(httpStatus) ) {
						/*
						 * Report http404 or connection error
						 */
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						String retMsg=ret.getMsg();
						String msg = "调用结束，业务执行返回消息为："+retMsg+"," +
								"msg="+ ret.getMsg();
						bean.setOperateResult(ret.getStatus());
						msg = EMServiceUtils.subStr(0, 254, msg );
						bean.setExt2(msg);
						bean.setHttpStatus(httpStatus);
					} else {
						// Success sets state 1 and clears the HTTP status, which stops
						// checkAndUpdateMessage from claiming the row for a retry again.
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						String retMsg=ret.getMsg();
						String msg = "调用结束，业务执行返回消息为："+retMsg+"," +
								"msg="+ ret.getMsg();
						bean.setOperateResult(ret.getStatus());
						msg = EMServiceUtils.subStr(0, 255, msg );
						bean.setExt2(msg);
						bean.setState(String.valueOf(1));
						bean.setHttpStatus("");
					}

				} catch (PlatException ex) {
					ex.printStackTrace();
					String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage() );
					bean.setExt2(errorMsg);
					bean.setReturnStatus(String.valueOf(-1));
					bean.setOperateResult(-1);
					// Clearing the HTTP status on an exception also takes the row out of the retry
					// condition in checkAndUpdateMessage.
					bean.setHttpStatus("");
					logger.error(ex.getMessage());
				} catch (Exception ex) {
					ex.printStackTrace();
					bean.setReturnStatus(String.valueOf(-1));
					bean.setOperateResult(-2);
					bean.setExt2("调用异常,errorCode:"+ERROR_CODE);
					bean.setHttpStatus("");
				} finally {
					if (eyeEntity != null) {
		                PlatEye.endTrace(eyeEntity);
		            }
					String json=EiInfo2Json.toJsonString(ret);
					bean.setReturnBody(json);
					// The count goes up once per claimed attempt, e.g. 3 becomes 4, and is
					// compared with the limit on the next run.
					bean.setOperateCount(bean.getOperateCount()+1);

					String operateEndTime = DateUtils.curDateTimeStr14();
					bean.setOperateEndTime(operateEndTime);
					try {
						updateReturnStatus(bean);
						XEyeEntity xEyeEntity = new XEyeEntity();
						xEyeEntity.setLogId("5002");
						xEyeEntity.setLogName("5002");
						xEyeEntity.setInvokeInfo(bean.getReceiveAddress()+"在"+DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")+"第"+ bean.getOperateCount()+"次接收了来自"
						+bean.getSendAddress()+"事件ID为"+bean.getEventId()+" 的消息");
						xEyeEntity.set("x_em_on", UserSession.getLoginName());
						xEyeEntity.set("x_em_id", bean.getId());
						xEyeEntity.set("x_em_ei", bean.getEventId());
						xEyeEntity.set("x_em_rs", bean.getReturnStatus());
						xEyeEntity.set("x_em_or", bean.getOperateResult());
						xEyeEntity.set("x_em_st", bean.getState());
						xEyeEntity.set("x_em_bi", bean.getExt3());
						xEyeEntity.set("x_em_oc", bean.getOperateCount());
						xEyeEntity.set("x_em_ot", bean.getRpcType());
						xEyeEntity.set("x_em_mc", bean.getCategory());        
						xEyeEntity.set("x_em_rb", bean.getReturnBody());
						xEyeEntity.set("x_em_mb", bean.getMessageBody());
						log(xEyeEntity);
					} catch (Exception e) {
						logger.error("履历更新出现异常："+e.getCause());
					}
				}
			}
		}
		return eiInfo;
	}

	
	/**
	 * 在新事务中锁定消息行，防止多个线程重复处理同一条消息
	 * 
	 * @param id 消息ID
	 * @param retryFlag "1" 表示重发
	 * @param operateCount 已调用次数
	 * @return true 锁定成功 false 锁定失败
	 */
	private boolean lockMessageLine(String id,String retryFlag,int operateCount) {
		boolean lockSuccess = false;
		EiInfo inInfo = new EiInfo();
		inInfo.set(EiConstant.serviceName, "EMInvokeClob");
		inInfo.set(EiConstant.methodName, "checkAndUpdateMessage");
		inInfo.set("id", id);
		inInfo.set("operateCount", operateCount);
		inInfo.set("retryFlag", retryFlag);
		// The claim runs and commits in its own transaction before the event call, so other
		// threads see the changed status.
		EiInfo outInfo = XLocalManager.callNewTx(inInfo);
		// A claim needs both a non-negative status and flag 1; e.g. status 0 with flag -1 means
		// another caller already moved the row.
		lockSuccess = !((outInfo.getStatus() < 0) || (outInfo.getInt("flag") != 1));
		if (!lockSuccess) {
			logger.info("Other thread is processing id[" + id + "],skip this message!");
		}
		return lockSuccess;
	}

	/**
	 * Claims one message row: it reads the row, decides whether it is eligible, and if so sets its
	 * return status and operate result to 3 and reports flag 1. Two callers racing on one row both
	 * start from status 2 or -1, but whichever runs second reads 3 and is refused.
	 */
	@SuppressWarnings("rawtypes")
	public EiInfo checkAndUpdateMessage(EiInfo inInfo) {
		Map queryMsg = new HashMap();
		
		String id = inInfo.getString("id");
		queryMsg.put("id", id);
		List msgList = dao.query("EMInvokeClob.getMsgForUpdate", queryMsg);
		// Flag -1 is the default for a missing row or an ineligible one.
		inInfo.set("flag", -1);
		String retryFlag = inInfo.getString("retryFlag");
		if (msgList.size() > 0) {
			String returnStatus = ((Map) msgList.get(0)).get("returnStatus")
					.toString();
			boolean executeUpdate = false;
			// The retry path needs return status "-1", an attempt count under the limit, and an
			// HTTP status of 404 or -2000 to -2003.
			if ((retryFlag.equals("1"))) {
				int operateCount = inInfo.getInt("operateCount");
				String httpStatus = ((Map) msgList.get(0)).get("httpStatus")
						.toString();
				int maxOperateCount=0;
				try {
					maxOperateCount = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.maxOperateCount"));
				} catch (Exception e) {
					logger.warn(e.getMessage());
				}
				// A configured limit below 2 falls back to 10; with a limit of 5, rows are retried
				// while their count is 0 to 4.
				if(maxOperateCount<2) maxOperateCount = DEFAULT_RETRY_MAX_COUNT;
				if (ERROR_CODE.equals(returnStatus)
						&&(operateCount < maxOperateCount)) {
					if ("404".equals(httpStatus)
							|| "-2000".equals(httpStatus)
							|| "-2001".equals(httpStatus)
							|| "-2002".equals(httpStatus)
							|| "-2003".equals(httpStatus)) {
						executeUpdate = true;
					}
				}
			} else {
				// The first-time path claims only rows whose return status is "2".
				if ("2".equals(returnStatus)) {
					executeUpdate = true;
				}
			}
			// Status 3 matches neither "2" nor "-1", so a claimed row stays out of both handlers
			// until its result is written back.
			if (executeUpdate) {
				int retStatus = 3;
				Map param=new HashMap();
				
				param.put("id", id);
				param.put("returnStatus", retStatus);
				param.put("operateResult", retStatus);
				dao.update("EMInvokeClob.changeStatus", param);
				inInfo.set("flag", 1);
			}
		}
		// Status 0 is set in every case, so lockMessageLine decides on the flag alone.
		inInfo.setStatus(0);
		return inInfo;
	}

	/**
	 * Wraps the bean and writes it through updateReturnStatus in a new transaction; the returned
	 * EiInfo is ignored.
	 */
	private void updateReturnStatus(EM011 bean) {
		EiInfo beanInfo = new EiInfo();
		beanInfo.set("em01", bean);
		beanInfo.set(EiConstant.serviceName, "EMInvokeClob");
		beanInfo.set(EiConstant.methodName, "updateReturnStatus");
		XLocalManager.callNewTx(beanInfo);
	}

	/**
	 * Entry point for that new-transaction call; it updates the stored record from the EM011 under
	 * "em01".
	 */
	public EiInfo updateReturnStatus(EiInfo inInfo) {
		EM011 bean = (EM011) inInfo.get("em01");
		dao.update("EMInvokeClob.update", bean);
		return inInfo;
	}
	
	
	/**
	 * 在新事务中执行调用事件
	 */
	private EiInfo callEventByNewTx(EiInfo info){
		// The event runs in its own transaction, separate from the claim and from the write-back.
		EiInfo eventInfo=new EiInfo();
		eventInfo.set(MESSAGE_INFO, info);
		eventInfo.set(EiConstant.serviceName, "EMInvokeClob");
		eventInfo.set(EiConstant.methodName, "callEvent");
		return XLocalManager.callNewTx(eventInfo);
	}
	
	/**
	 * Unwraps the EiInfo that callEventByNewTx stored under messageInfo and dispatches it through
	 * XEventManager, returning the event's reply.
	 */
	public EiInfo callEvent(EiInfo inInfo) {
		EiInfo info = (EiInfo) inInfo.get(MESSAGE_INFO);
		return XEventManager.call(info);
	}

}
