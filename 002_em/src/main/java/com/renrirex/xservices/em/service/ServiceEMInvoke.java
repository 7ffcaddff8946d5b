/*
 * Sends event messages over HTTP and dispatches received ones to local event handlers. Each
 * attempt is recorded as an EM01 row and an XEye log entry. directSendMsg and sendMsg post at once
 * and then store the outcome. presendMsg only stores a row with return status "2" for later
 * delivery. The batch handlers read up to MAX_OPERATE_COUNT rows and claim each one in a separate
 * transaction, moving "2" to "3" through checkAndUpdateMessage or checkAndUpdateForGroupMessage,
 * before posting it via sendMsgProcess or dispatching it via messageBodyProcess.
 * httpMessageHandler puts rows that failed with a listed HTTP status back to "2", and all outgoing
 * posts share the static client c.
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
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EM06;
import com.renrirex.xservices.em.domain.EM07;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.renrirex.xservices.em.util.EncodingUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.UnsupportedEncodingException;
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

/**
 * 
 * 调用服务层。
 */
public class ServiceEMInvoke extends ServiceEPBase {
	/**
	 * 异步调用
	 */
	private static final String ASYNC = "ASYNC";

	/**
	 * Page size for every batch query and the loop cap in messageGroupHandler, so one pass touches
	 * at most 1000 rows.
	 */
	private static Integer MAX_OPERATE_COUNT = 1000;
	
	private static Integer DEFAULT_RETRY_MAX_COUNT = 10;

	/**
	 * Rpc type stored on rows written by directSendMsg; rows from presendMsg get ASYNC instead.
	 */
	private static final String SYNC = "SYNC";
	
	/**
	 * Passed as the retryFlag argument to lockMessageLine by asyncSendMsg and messageHandler.
	 */
	private static final String ERROR_CODE = "-1";

	private static Logger logger = LogManager.getLogger(ServiceEMInvoke.class);
	/**
	 * One Jersey client shared by every post in this class; its read and connect timeouts are set
	 * just before each post, so they apply to the client as a whole rather than to one request.
	 */
	private static Client c = Client.create();

	/**
	 * Key under which callEventByNewTx wraps the event EiInfo, so callEvent can unwrap it inside
	 * the new transaction.
	 */
	private static final String MESSAGE_INFO = "messageInfo";

	/**
	 * Pipe-separated codes used by httpMessageHandler when no usable resendStatus is given; they
	 * are the same six codes messageBodyProcess treats as transport failures.
	 */
	private static final String DEFAULT_HTTP_STATUS_RESEND = "404|502|-2000|-2001|-2002|-2003";

	/**
	 * Milliseconds; default soTimeout and connectionTimeout in messageGroupHandler, where
	 * soTimeout also bounds the run time of sequence groups.
	 */
	private static int DEFAULT_TIMEOUT = 300000;
	

	/**
	 * 同步调用
	 * @param inInfo
	 *            请求入参
	 * @return
	 * @throws Exception
	 */
	public EiInfo directSendMsg(EiInfo inInfo) throws Exception {

		// The row for this send is filled step by step and is stored by EMServiceUtils.doDao at
		// the end, whether the post succeeded or failed.
		EM01 em01 = new EM01();
		em01.setOperateStartTime(DateUtils.curDateTimeStr14());
		em01.setCategory("SEND");
		// 调用方式
		em01.setRpcType(SYNC);

		// Fallback timeouts in milliseconds, kept when the matching property is missing or not a
		// number.
		int readTimeOut = 30000;
		int connectTimeout = 100000;

		ClientResponse res = null;

		EiInfo outInfo = new EiInfo();
		// 目标服务地址
		String url = PlatApplicationContext.getProperty("xservices.message.targetUrl");
		// 源服务地址
		String sourceAppCode = PlatApplicationContext.getProperty("xservices.message.sourceAppCode");
		// 调用密码验证
		String password = PlatApplicationContext.getProperty("xservices.message.password");
		// 用户名验证
		String username = PlatApplicationContext.getProperty("xservices.message.username");
		// A missing or blank password, and likewise msgToken below, is sent as an empty header
		// value rather than null.
		if (password == null || !StringUtils.isNotEmpty(password.trim())) {
			password = "";
		}
		// token key
		String msgToken = PlatApplicationContext.getProperty("xservices.message.msgToken");
		if (msgToken == null || !StringUtils.isNotEmpty(msgToken.trim())) {
			msgToken = "";
		}
		String eventId = null;
		String returnBody = "";
		// 获取事件ID
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		// The row and the log keep the full eventId, including any E_ prefix; only the serviceId
		// sent to the peer uses the stripped form.
		eventId = inInfo.get(EiConstant.eventId).toString();
		em01.setEventId(eventId);
		em01.setSendAddress(sourceAppCode);
		em01.setReceiveAddress(url);
		// 自定义超时时间

		try {
			// Integer.valueOf throws on a null or non-numeric property, and the empty catch then
			// keeps the default.
			readTimeOut = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
		} catch (Exception e) {
		}

		try {
			connectTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
		} catch (Exception e) {
		}

		// Strips a leading E_ for the serviceId header, so E_ORDER is sent as ORDER.
		if (eventId.startsWith("E_")) {
			eventId = eventId.substring(2, eventId.length());
		}

		c.setReadTimeout(readTimeOut);
		c.setConnectTimeout(connectTimeout);

		WebResource r = c.resource(url);
		// Credentials, the stripped event id and the send time from DateUtils.curDateMselStr17
		// travel as HTTP headers, not in the body.
		WebResource.Builder requestBuilder = r.header("sourceAppCode", sourceAppCode).header("password", password)
				.header("serviceId", eventId).header("msgToken", msgToken).header("msgSendTime", DateUtils.curDateMselStr17())
				.type(MediaType.APPLICATION_JSON_TYPE);
		// The username property is not defaulted like password and token, so it must be set; the
		// header is added only when it is non-blank.
		if (StringUtils.isNotEmpty(username.trim())) {
			requestBuilder.header("username", username);
		}
		// 记录调用信息
		XEyeEntity xEyeEntity = new XEyeEntity();
		// Log id 5001 marks a send; messageBodyProcess uses 5002 for receives and
		// checkAndUpdateForGroupMessage uses 5005 for claims.
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.setInvokeInfo(em01.getSendAddress() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
				+ "第" + em01.getOperateCount() + "次向" + em01.getReceiveAddress() + "发送了事件ID为"
				+ em01.getEventId() + " 的消息");
		xEyeEntity.set("x_em_on", UserSession.getLoginName());
		xEyeEntity.set("x_em_ei", em01.getEventId());
		// 调用目标方法
		try {
			// messageBody is required. A missing one throws here, and the catch below records it
			// as a failed send.
			String body = inInfo.get("messageBody").toString();
			// 调用对方方法
			EiInfo message = new EiInfo();
			// This EiInfo is only logged; the request body is the raw messageBody string.
			message.set("serviceId", eventId);
			message.set("messageBody", body);
			if (inInfo.getString("$ext3$") != null) {
				message.set("$ext3$", inInfo.getString("$ext3$"));
			}
			// The stored message body is always UTF-8, whatever charset is chosen for the wire
			// below.
			byte[] messageBody = body.getBytes("UTF-8");
			em01.setMessageBody(messageBody);
			logger.info(message.toString());
			// 获取$ext3$，并截取后存入em01表的ext3
			
			String infoAttr = inInfo.getString("$ext3$");
			// $ext3$ is cut by EMServiceUtils.subStr(0, 255, ...) before it goes into the row's
			// ext3.
			if (infoAttr != null) {
				infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
				em01.setExt3(infoAttr);
			}
			String charset = inInfo.getString("charset");
			// The configured encoding is used when the caller gives no charset or the JVM does not
			// support the one given. For example, GBK is kept on a JVM that supports it, while an
			// unknown name is replaced.
			if (!StringUtils.isNotEmpty(charset) || 
					!Charset.isSupported(charset)) {
				charset = EncodingUtils.getConfigEncoding();
			}
			
			// Replaces the plain JSON type set above with one carrying the chosen charset
			// parameter, so the string body is encoded with it.
			res = requestBuilder.type(new MediaType("application", "json", Collections.singletonMap("charset", charset))).post(ClientResponse.class, body);

			// The raw HTTP status, e.g. 200, becomes operateResult, and the same number as text
			// becomes state.
			em01.setOperateResult(res.getStatus());
			// 获取返回结果
			returnBody = res.getEntity(String.class);

			// An empty response is replaced by a fixed marker text, so the stored return body is
			// never empty on this path.
			if (!StringUtils.isNotEmpty(returnBody)) {
				returnBody = "Receive: Response body is null!";
			}
			em01.setReturnBody(returnBody.getBytes("UTF-8"));
			em01.setState(String.valueOf(res.getStatus()));
			// A response without a returnCode header throws here, so the catch marks the attempt
			// as failed even after a 2xx status and replaces the return body.
			em01.setReturnStatus(res.getHeaders().get("returnCode").get(0));

		} catch (Exception e) {
			// Failures such as network errors, timeouts, or a missing body or header are recorded,
			// not rethrown: state and operateResult become -1, and the return body holds the time
			// and the cause.
			logger.error(e);
			System.out.println(new Date() + ":" + e.getCause());
			// 用于接收返回异常信息
			returnBody = new Date() + ":" + e.getCause();
			em01.setReturnBody(returnBody.toString().getBytes());
			em01.setState("-1");
			em01.setOperateResult(-1);
		}
		// 确定ID / 调用运行次数
		boolean isNew = true;
		// A caller passing id is retrying an existing row, so operateCount goes up by one (3
		// becomes 4). Otherwise a new UUID row starts at 1. isNew tells EMServiceUtils.doDao which
		// case applies, and an id without operateCount throws because this is outside the try.
		if (inInfo.get("id") != null) {
			isNew = false;
			em01.setId(inInfo.get("id").toString());
			em01.setOperateCount(Integer.parseInt(inInfo.get("operateCount").toString()) + 1);
		} else {
			isNew = true;
			em01.setId(EMServiceUtils.getUUID());
			em01.setOperateCount(1);
		}

		// Log fields are filled only now, once id, count and outcome are final.
		em01.setOperateEndTime(DateUtils.curDateTimeStr14());
		xEyeEntity.set("x_em_id", em01.getId());
		xEyeEntity.set("x_em_rs", em01.getReturnStatus());
		xEyeEntity.set("x_em_st", em01.getState());
		xEyeEntity.set("x_em_bi", em01.getExt3());
		xEyeEntity.set("x_em_oc", em01.getOperateCount());
		xEyeEntity.set("x_em_or", em01.getOperateResult());
		xEyeEntity.set("x_em_ot", em01.getRpcType());
		xEyeEntity.set("x_em_mc", em01.getCategory());
		xEyeEntity.set("x_em_rb", new String(em01.getReturnBody(), "UTF-8"));
		xEyeEntity.set("x_em_mb", new String(em01.getMessageBody(), "UTF-8"));

		xEyeEntity.set("x_em_tu", url);
		log(xEyeEntity);

		// The row is stored after logging. The caller gets only returnBody in outInfo, so failure
		// shows only in that text and in the stored row.
		EMServiceUtils.doDao(isNew, em01);

		outInfo.set("returnBody", returnBody);
		return outInfo;
	}

	/**
	 * Sends a whole EiInfo as the message: routing keys are cleared,
	 * EMServiceUtils.convertEiInfo2Msg turns the rest into text, and directSendMsg posts it under
	 * the original eventId.
	 */
	public EiInfo sendMsg(EiInfo inInfo) throws Exception {
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		String eventId = inInfo.getString(EiConstant.eventId);
		// The clearing is done on the caller's own EiInfo, so these keys are gone from it after
		// the call.
		inInfo.set(EiConstant.eventId, null);
		inInfo.set(EiConstant.serviceId, null);
		inInfo.set("serviceType", null);
		inInfo.set("soaInvokeProtocol", null);
		inInfo.set(EiConstant.serviceName, null);
		inInfo.set(EiConstant.methodName, null);
		inInfo.set("$$remote$$", null);

		String eiInfoJson = EMServiceUtils.convertEiInfo2Msg(inInfo);

		EiInfo sendInfo = new EiInfo();
		sendInfo.set("messageBody", eiInfoJson);
		sendInfo.set(EiConstant.eventId, eventId);
		return directSendMsg(sendInfo);
	}

	/**
	 * 预先发送消息，存储到EM01表
	 * @param inInfo
	 *            请求入参
	 * @return
	 * @throws Exception
	 */
	public EiInfo presendMsg(EiInfo inInfo) throws Exception {

		// Builds the same row as directSendMsg but makes no HTTP call. The row is inserted with
		// return status, state and operateResult all set to 2, the value checkAndUpdateMessage
		// requires before a batch pass may claim it.
		EM01 em01 = new EM01();
		em01.setOperateStartTime(DateUtils.curDateTimeStr14());
		em01.setCategory("SEND");
		// 调用方式
		em01.setRpcType(ASYNC);

		// 目标服务地址
		String url = PlatApplicationContext.getProperty("xservices.message.targetUrl");
		// 源服务地址
		String sourceAppCode = PlatApplicationContext.getProperty("xservices.message.sourceAppCode");
		
		String eventId = null;
		// Preset marker body, since no response exists yet.
		String returnBody = "Receive: Response body is null!";
		// 获取事件ID
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		eventId = inInfo.get(EiConstant.eventId).toString();
		em01.setEventId(eventId);
		em01.setSendAddress(sourceAppCode);
		em01.setReceiveAddress(url);
 
		// 调用目标方法
		try {
			String body = inInfo.get("messageBody").toString();
			// 调用对方方法
			EiInfo message = new EiInfo();
			message.set("serviceId", eventId);
			message.set("messageBody", body);
			if (inInfo.getString("$ext3$") != null) {
				message.set("$ext3$", inInfo.getString("$ext3$"));
			}
			byte[] messageBody = body.getBytes("UTF-8");
			em01.setMessageBody(messageBody);
			logger.info(message.toString());
			// 获取$ext3$，并截取后存入em01表的ext3
			String infoAttr = inInfo.getString("$ext3$");
			if (infoAttr != null) {
				infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
				em01.setExt3(infoAttr);
			}

			em01.setOperateResult(2);
			em01.setReturnBody(returnBody.getBytes("UTF-8"));
			em01.setState(String.valueOf("2"));
			em01.setReturnStatus("2");
			// A fresh UUID on every call, so presending the same message twice yields two rows.
			em01.setId(EMServiceUtils.getUUID());
			
			Map paramInfo = new HashMap<String, Object>();
			paramInfo.put("eventId", em01.getEventId());
			// If the event belongs to a group, the first match's name goes on the row; otherwise
			// the group name stays unset.
			List<EM07> eventGroupList = (List<EM07>)dao.query("EMInvoke.queryEventGroup", paramInfo);
			if(eventGroupList.size() > 0){
				EM07 eventGroupRela = eventGroupList.get(0);
				em01.setGroupName(eventGroupRela.getGroupName());
			}
			// 不管返回失败还是成功 都认为消息是没有发送出去的 等待异步发送
			dao.insert("EM01.insert", em01);
			
			// Unlike directSendMsg, errors are reported through the returned status (-1 plus the
			// message) and no failure row is written; the caller's own EiInfo is returned.
			inInfo.setStatus(0);
		} catch (Exception e) {
			logger.error(e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
		}
		
		return inInfo;
	}
	
	// 异步消息处理
	public EiInfo asyncSendMsg(EiInfo inInfo) throws Exception {
		// No filter comes from the caller. The query reads at most MAX_OPERATE_COUNT rows from
		// offset 0.
		Map param = new HashMap();
		EiInfo outInfo = new EiInfo();
		// 获取要异步调用EM01表内所有异步调用的消息
		List operateList = dao.query("EMInvoke.queryPresendMsg", param, 0, MAX_OPERATE_COUNT); 
		
		// Credentials and timeouts are read once per pass and shared by every row sent in it.
		String password = PlatApplicationContext.getProperty("xservices.message.password");
		// 用户名验证
		String username = PlatApplicationContext.getProperty("xservices.message.username");
		if (password == null || !StringUtils.isNotEmpty(password.trim())) {
			password = "";
		}
		// token key
		String msgToken = PlatApplicationContext.getProperty("xservices.message.msgToken");
		if (msgToken == null || !StringUtils.isNotEmpty(msgToken.trim())) {
			msgToken = "";
		}
		
		int readTimeOut = 30000;
		int connectTimeout = 100000;
		try {
			readTimeOut = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
		} catch (Exception e) {
		}

		try {
			connectTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
		} catch (Exception e) {
		}
		for (int i = 0; i < operateList.size(); i++) {
			EM01 em01 = (EM01) operateList.get(i);
	    	
			// Each row is claimed in its own new transaction before it is posted. If another
			// worker has already moved it out of status 2, lockMessageLine returns false and the
			// row is skipped.
			boolean lockSuccess = lockMessageLine(em01.getId(), ERROR_CODE, 0);
			
			if(lockSuccess){
				sendMsgProcess(inInfo, password, username, msgToken, readTimeOut, connectTimeout, em01);
			}
		}
		// Returns an empty EiInfo; outcomes exist only in the rows and the logs.
		return outInfo;
	}

	/**
	 * Posts one stored row to its receive address and writes the outcome back with
	 * EMServiceUtils.doDao, with isNew false. Timeouts, credentials and the charset source come
	 * from the caller; the send address, target and body come from the row.
	 */
	private void sendMsgProcess(EiInfo inInfo, String password, String username, String msgToken,
			int readTimeOut, int connectTimeout, EM01 em01) {
		String eventId = em01.getEventId();
		if (eventId.startsWith("E_")) {
			eventId = eventId.substring(2, eventId.length());
		}
		String returnBody = "";
		ClientResponse res = null;
		// Timeouts are set on the shared client right before this post.
		c.setReadTimeout(readTimeOut);
		c.setConnectTimeout(connectTimeout);

		WebResource r = c.resource(em01.getReceiveAddress());
		WebResource.Builder requestBuilder = r.header("sourceAppCode", em01.getSendAddress()).header("password", password)
				.header("serviceId", eventId).header("msgToken", msgToken)
				.header("msgSendTime", DateUtils.curDateMselStr17()).type(MediaType.APPLICATION_JSON_TYPE);
		if (StringUtils.isNotEmpty(username.trim())) {
			requestBuilder.header("username", username);
		}
		// 记录调用信息
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5001");
		xEyeEntity.setLogName("5001");
		xEyeEntity.setInvokeInfo(em01.getSendAddress() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
				+ "第" + em01.getOperateCount() + "次向"
				+ em01.getReceiveAddress() + "发送了事件ID为" + em01.getEventId() + " 的消息");
		xEyeEntity.set("x_em_on", UserSession.getLoginName());
		xEyeEntity.set("x_em_id", em01.getId());
		xEyeEntity.set("x_em_ei", em01.getEventId());
		// 调用目标方法
		try {
			// Decodes the stored UTF-8 bytes. A row without a body throws here and is recorded as
			// a failure by the catch.
			String body = new String(em01.getMessageBody(),"UTF-8");
			// 调用对方方法
			logger.info(body);
			// The charset comes from the caller's EiInfo, not from the row, with the same fallback
			// as in directSendMsg.
			String charset = inInfo.getString("charset");
			if (!StringUtils.isNotEmpty(charset) || 
					!Charset.isSupported(charset)) {
				charset = EncodingUtils.getConfigEncoding();
			}
			res = requestBuilder.type(new MediaType("application", "json", Collections.singletonMap("charset", charset))).post(ClientResponse.class, body);
			em01.setOperateResult(res.getStatus());
			// 获取返回结果
			returnBody = res.getEntity(String.class);

			if (!StringUtils.isNotEmpty(returnBody)) {
				returnBody = "Receive: Response body is null!";
			}
			em01.setReturnBody(returnBody.getBytes("UTF-8"));
			em01.setState(String.valueOf(res.getStatus()));
			// As in directSendMsg, a missing returnCode header sends control to the catch, which
			// marks state -1.
			em01.setReturnStatus(res.getHeaders().get("returnCode").get(0));

		} catch (Exception e) {
			logger.error(e);
			System.out.println(new Date() + ":" + e.getCause());
			// 用于接收返回异常信息
			returnBody = new Date() + ":" + e.getCause();
			em01.setReturnBody(returnBody.toString().getBytes());
			em01.setState("-1");
			em01.setOperateResult(-1);
		}
		// 调用运行次数
		boolean isNew = false;
		// Counts this attempt on top of the stored count, e.g. 2 becomes 3.
		em01.setOperateCount(em01.getOperateCount() + 1);

		em01.setOperateEndTime(DateUtils.curDateTimeStr14());
		xEyeEntity.set("x_em_rs", em01.getReturnStatus());
		xEyeEntity.set("x_em_st", em01.getState());
		xEyeEntity.set("x_em_bi", em01.getExt3());
		xEyeEntity.set("x_em_oc", em01.getOperateCount());
		xEyeEntity.set("x_em_or", em01.getOperateResult());
		xEyeEntity.set("x_em_ot", em01.getRpcType());
		xEyeEntity.set("x_em_mc", em01.getCategory());
		// Each decode is guarded on its own, so a failure leaves only that log field unset.
		try {
			xEyeEntity.set("x_em_rb", new String(em01.getReturnBody(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}
		try {
			xEyeEntity.set("x_em_mb", new String(em01.getMessageBody(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}

		xEyeEntity.set("x_em_tu", em01.getReceiveAddress());
		log(xEyeEntity);

		EMServiceUtils.doDao(isNew, em01);
	}

	/**
	 * 异步消息处理
	 * 
	 * @param eiInfo
	 *            eiInfo
	 * @return
	 */
	public EiInfo messageHandler(EiInfo eiInfo) {

		EiInfo info = new EiInfo();
		// Timeouts in milliseconds, 300000 by default and overridable per call; a non-numeric
		// value throws NumberFormatException out of the method.
		Integer soTimeout = 300000;
		Integer connectionTimeout = 300000;
		if (eiInfo.get("soTimeout") != null) {
			soTimeout = Integer.parseInt(eiInfo.get("soTimeout").toString());
		}
		info.set("soTimeout", soTimeout);
		if (eiInfo.get("connectionTimeout") != null) {
			connectionTimeout = Integer.parseInt(eiInfo.get("connectionTimeout").toString());
		}
		info.set("connectionTimeout", connectionTimeout);

		Map param = new HashMap();
		Map queryMsg = new HashMap();
		// Trace id of the current call; each message's trace is this id plus _i.
		String originTraceId = PlatEye.getTraceId();
		EiInfo ret = null;
		// 获取待处理的异步消息
		List operateList = dao.query("EMInvoke.query", param, 0, MAX_OPERATE_COUNT);
		// 遍历调用异步消息列表

		for (int i = 0; i < operateList.size(); i++) {
			// A fresh result holder per message, passed to messageBodyProcess, which serializes
			// the call's result into the row.
			ret = new EiInfo();
			EM01 bean = (EM01) operateList.get(i);
			String id = bean.getId();
			
			// 获取消息当前操作时间
			String operateStartTime = DateUtils.curDateTimeStr14();
			// The start time is set before the claim, so a skipped row keeps this value only in
			// memory.
			bean.setOperateStartTime(operateStartTime);
			// 获取事件ID
			String eventId = bean.getEventId();

			queryMsg.put("id", id);
			
			// Same claim as in asyncSendMsg; rows not at status 2 are skipped.
			boolean lockSuccess = lockMessageLine(id, ERROR_CODE ,0);
			
			if(lockSuccess){
				messageBodyProcess(originTraceId, ret, bean, id, eventId, soTimeout, connectionTimeout);
			}
			
		}
		// Returns the input unchanged.
		return eiInfo;
	}


	/**
	 * Dispatches one stored message to its local event handler in a new transaction and writes the
	 * outcome back to the row, again in a new transaction. Every path, including failures, ends in
	 * the finally block, which records the result, count and times and writes a 5002 log entry.
	 */
	private void messageBodyProcess(String originTraceId, EiInfo ret, EM01 bean, String id, String eventId,
			int soTimeout, int connectionTimeout) {
		XEyeEntity eyeEntity = null;
		try {
			// The _i suffix ties this message's trace to the batch call's trace.
			String traceId = originTraceId + "_i";
			eyeEntity = PlatEye.setXEyeIn(traceId, "1");
			// 获取异步消息对象中的消息体
			byte[] messageBody = bean.getMessageBody();
			String messageBodyStr = new String(messageBody, "UTF-8");
			// 调用服务方法
			EiInfo info = EMServiceUtils.convertMsg2EiInfo(eventId, id, messageBodyStr, soTimeout,
					connectionTimeout);
			info.setTraceId(traceId);
			// The handler runs through callEvent in a new transaction, separate from the one that
			// later updates the row.
			ret = callEventByNewTx(info);
			String address = ret.getString("urlAdress");
			// 将URL地址转换成Host:Port的格式
			if (null != address) {
				URL url = new URL(address);
				String host = url.getHost();
				int port = url.getPort();
				address = host + ":" + port;
				bean.setReceiveAddress(address);
			} else {
				address = InetAddress.getLocalHost().getHostAddress();
				bean.setReceiveAddress(address);
			}
			// These six codes match DEFAULT_HTTP_STATUS_RESEND. A match marks the row with
			// returnStatus -2, operateResult -1 and state -1, and keeps httpStatus on the row.
			String httpStatus = Integer.toString(ret.getInt("httpStatus"));
			if ("404".equals(httpStatus) || "-2000".equals(httpStatus) || "-2001".equals(httpStatus)
					|| "-2002".equals(httpStatus) || "-2003".equals(httpStatus) || "502".equals(httpStatus)) {
				bean.setReturnStatus(String.valueOf(-2));
				bean.setOperateResult(-1);
				// 获得服务执行中异常信息
				String retMsg = ret.getMsg();
				String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();
				// ext2用于存储异常信息
				msg = EMServiceUtils.subStr(0, 254, msg);
				bean.setExt2(msg);
				bean.setHttpStatus(httpStatus);
				bean.setState(String.valueOf(-1));

			} else {
				// Otherwise the service's own status is used, except that a status below -1, or a
				// result carrying routerExpKey, is stored as -3. For example, -2 becomes -3, while
				// 0 and -1 stay; operateResult keeps the raw status.
				int retStatus = ret.getStatus();
				if (ret.getStatus() < -1 || (ret.getAttr() != null && ret.getAttr().containsKey("routerExpKey"))) {
					retStatus = -3;
				}

				bean.setReturnStatus(String.valueOf(retStatus));
				String retMsg = ret.getMsg();
				String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();
				bean.setOperateResult(ret.getStatus());
				// 存储异常信息
				msg = EMServiceUtils.subStr(0, 255, msg);
				bean.setExt2(msg);
				// A single space trims to empty, so httpMessageHandler will not reset this row for
				// resend.
				bean.setHttpStatus(" ");
				bean.setState(String.valueOf(retStatus));
			}
		} catch (PlatException ex) {
			ex.printStackTrace();
			String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage());
			bean.setExt2(errorMsg);
			bean.setReturnStatus(String.valueOf(-3));
			bean.setOperateResult(-1);
			bean.setHttpStatus(" ");
			logger.error(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			// 获得服务执行中异常信息
			bean.setReturnStatus(String.valueOf(-3));
			// 若是异常，结果默认为-2
			bean.setOperateResult(-2);
			bean.setExt2("调用异常,errorCode:-1");
			bean.setHttpStatus(" ");
		} finally {
			if (eyeEntity != null) {
				PlatEye.endTrace(eyeEntity);
			}
			try {
				bean.setReturnBody(EiInfo2Json.toJsonString(ret).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				logger.error("消息解析异常:" + e.getCause());
				String message = e.getMessage();
				bean.setReturnBody(message.getBytes());
			}
			// Counts this attempt, e.g. 0 becomes 1.
			bean.setOperateCount(bean.getOperateCount() + 1);
			String operateEndTime = DateUtils.curDateTimeStr14();
			bean.setOperateEndTime(operateEndTime);
			// ext3 is overwritten with the finish time from DateUtils.curDateMselStr17.
			bean.setExt3(DateUtils.curDateMselStr17());
			// 更新异步消息表
			try {
				// The row update commits in its own transaction. If it or the logging throws, the
				// error is only logged, and the row keeps the claimed status 3 set by the lock.
				updateReturnStatus(bean);
				// 记录调用消息
				XEyeEntity xEyeEntity = new XEyeEntity();
				xEyeEntity.setLogId("5002");
				xEyeEntity.setLogName("5002");
				xEyeEntity.setInvokeInfo(bean.getReceiveAddress() + "在"
						+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "第" + bean.getOperateCount() + "次接收了来自"
						+ bean.getSendAddress() + "事件ID为" + bean.getEventId() + " 的消息");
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
				xEyeEntity.set("x_em_rb", new String(bean.getReturnBody(), "UTF-8"));
				xEyeEntity.set("x_em_mb", new String(bean.getMessageBody(), "UTF-8"));

				log(xEyeEntity);
			} catch (Exception e) {
				logger.error("履历更新出现异常：" + e.getCause());
			}

		}
	}
	
	/**
	 * 基于HTTP协议失败重发
	 * @param eiInfo
	 *            请求入参
	 * @return
	 */
	public EiInfo httpMessageHandler(EiInfo eiInfo) {
		
		// resendStatus is a pipe list such as 404|502; a blank value uses the default list.
		String resendStatus = eiInfo.getString("resendStatus");
		if(!StringUtils.isNotEmpty(resendStatus)){
			resendStatus = DEFAULT_HTTP_STATUS_RESEND;
		}
		
		// Entries that are not integers are dropped, and the default list is used if none survive.
		// For example, 404| x |502 becomes '404','502'.
		String statusSql = toStatusList(resendStatus);
		if (statusSql.length() == 0) {
			statusSql = toStatusList(DEFAULT_HTTP_STATUS_RESEND);
		}
		
		Map param = new HashMap();
		// The quoted, comma-separated list is passed to EMInvoke.queryHttpQua as one string.
		param.put("httpStatus", statusSql);
		
		Map queryMsg = new HashMap();
		// 获取需要按HTTP状态重发的消息
		List operateList = dao.query("EMInvoke.queryHttpQua", param, 0, MAX_OPERATE_COUNT);
		// 遍历调用异步消息列表
		String originTraceId = PlatEye.getTraceId();
		// Retry ceiling, default 10, used when the property is missing or not a number.
		int maxOperateCount = 10;
		try {
			maxOperateCount = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.maxOperateCount"));
		} catch (Exception e) {
			maxOperateCount = 10;
		}
		for (int i = 0; i < operateList.size(); i++) {
			EM01 eventInfo = (EM01) operateList.get(i);
			
			String id = eventInfo.getId();
			queryMsg.put("id", id);
			
			int operateCount = eventInfo.getOperateCount();
			// Each candidate is read again by id, so the check below uses current column values.
			List msgList = dao.query("EMInvoke.queryMsg",queryMsg);
			if(msgList.size()>0){
				
				String httpStatus = null;
				String returnStatus = null;
				try {
					// Any error reading the map leaves both values null, which fails the check
					// below and skips the row.
					Object _httpStatus = ((Map)msgList.get(0)).get("httpStatus");
					httpStatus = _httpStatus==null?null:_httpStatus.toString().trim();
					Object _returnStatus = ((Map)msgList.get(0)).get("returnStatus");
					returnStatus = _returnStatus==null?null:_returnStatus.toString();
				} catch (Exception e) {
					httpStatus = null;
					returnStatus = null;
				}
				
				// A row goes back to 2 only if it was tried fewer than maxOperateCount times, has
				// a non-blank HTTP status and returnStatus -1; checkAndUpdateMessage then lets a
				// later pass claim it. With the default 10, a row at count 9 is reset and one at
				// 10 is not.
				if(operateCount<maxOperateCount && StringUtils.isNotEmpty(httpStatus) && "-1".equals(returnStatus)){
					int retStatus = 2;

					// param is reused on each iteration: id and the statuses are overwritten each
					// time, and httpStatus stays in it.
					param.put("id", id);
					param.put("returnStatus", retStatus);
					param.put("operateResult", retStatus);
					
					dao.update("EMInvoke.changeHttpQua", param);
				}
			}

		}
		return eiInfo;
	}
	
	
	/**
	 * Turns a pipe list into a comma list of quoted integers. Parsing and re-appending normalizes
	 * each entry, so ' 0404 ' becomes '404', and only integers reach the output.
	 */
	private static String toStatusList(String resendStatus) {
		StringBuilder statusList = new StringBuilder();
		for (String status : resendStatus.split("\\|")) {
			try {
				int code = Integer.parseInt(status.trim());
				if (statusList.length() > 0) {
					statusList.append(',');
				}
				statusList.append('\'').append(code).append('\'');
			} catch (NumberFormatException e) {
				logger.warn("Ignore invalid resend status: " + status);
			}
		}
		return statusList.toString();
	}
	
	/**
	 * Claims a row by calling checkAndUpdateMessage through XLocalManager.callNewTx, so the check
	 * and the status change commit before the caller sends. Success needs a non-negative status
	 * and flag 1, and checkAndUpdateMessage reads only id from this input.
	 */
	private boolean lockMessageLine(String id, String retryFlag, int operateCount){
		boolean lockSuccess = false;
		EiInfo inInfo = new EiInfo();
		inInfo.set(EiConstant.serviceName, "EMInvoke");
		inInfo.set(EiConstant.methodName, "checkAndUpdateMessage");
		inInfo.set("id", id);
		inInfo.set("operateCount", operateCount);
		inInfo.set("retryFlag", retryFlag);
		
		EiInfo outInfo = XLocalManager.callNewTx(inInfo);
		lockSuccess = outInfo.getStatus() >= 0 && outInfo.getInt("flag")==1;			
		
		if (!lockSuccess) {
			logger.info("Other thread is processing id[" + id + "],skip this message!");
		}
		
		return lockSuccess;
	}
	
	/**
	 * 加查询锁检查消息状态，并将待处理消息置为挂起状态
	 * @param inInfo
	 * @return
	 */
	public EiInfo checkAndUpdateMessage(EiInfo inInfo){
		// flag ends as 1 when the row was at 2 and is now moved to 3, 3 when it was already at 3,
		// and -1 when it is missing or has any other status. Status is always 0, so callers must
		// use flag.
		Map queryMsg = new HashMap();
		String id = inInfo.getString("id");
		queryMsg.put("id", id);
		List msgList = dao.query("EMInvoke.getMsgForUpdate",queryMsg);
		inInfo.set("flag", -1);
		if(msgList.size()>0){
			
			// A found row must have returnStatus; a null value throws here.
			String returnStatus = ((Map)msgList.get(0)).get("returnStatus").toString();
			boolean executeUpdate = false;
			if("2".equals(returnStatus)){
				executeUpdate = true;
			}else if("3".equals(returnStatus)){
				inInfo.set("flag", 3);
			}
			
			if(executeUpdate){
				
				int retStatus = 3;    //挂起状态
				
				Map param = new HashMap();
				param.put("id", id);
				param.put("returnStatus", retStatus);
				param.put("operateResult", retStatus);
				
				// Both returnStatus and operateResult become 3, so a second claim on the same row
				// gets flag 3 instead of 1.
				dao.update("EMInvoke.changeStatus", param);
				inInfo.set("flag", 1);
			}
		}
		inInfo.setStatus(0);
		return inInfo;
	}

	/**
	 * Claims the next message of a group. The first row from EMInvoke.queryGroupMsg is read again
	 * with EMInvoke.queryGroupMsgForUpdate and claimed when it is at 2, or when a retry is due and
	 * its count is below maxRetryTimes. flag is 1 (with em01 set) when claimed, 0 when the group
	 * has no message, and -1 when blocked or already locked; every call writes a 5005 log entry.
	 */
	public EiInfo checkAndUpdateForGroupMessage(EiInfo inInfo){
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.setLogId("5005");
		xEyeEntity.setLogName("5005");
		Map queryMsg = new HashMap();
		String groupName = inInfo.getString("groupName");
		queryMsg.put("groupName", groupName);
		String isSequence = inInfo.getString("isSequence");
		int maxRetryTimes = inInfo.getInt("maxRetryTimes");
		if(isSequence!= null){
			// isSequence 1 adds isSequence=1 to the query, 2 adds isSequence=1 and
			// includeBusError=1, and any other value adds no filter.
			switch(isSequence){
				case "1" :{
					queryMsg.put("isSequence", isSequence);
					break;
				}
				case "2" :{
					queryMsg.put("isSequence", "1");
					queryMsg.put("includeBusError", "1");
					break;
				}
			}
		}
		xEyeEntity.setInvokeKey(groupName);
		List<EM01> msgList = dao.query("EMInvoke.queryGroupMsg",queryMsg,0,1);
		inInfo.set("flag", -1);
		String retryFlag = "-1";
		if(msgList.size()>0){
			EM01 em01 = msgList.get(0);
			String id = em01.getId();
			queryMsg.put("id", id);
			List<EM01> lockList = dao.query("EMInvoke.queryGroupMsgForUpdate",queryMsg);
			if(lockList.size() > 0){
				em01 = lockList.get(0);
				String returnStatus = em01.getReturnStatus();
				xEyeEntity.set("x_em_rs", returnStatus);
				boolean executeUpdate = false;
				if("2".equals(returnStatus)){
					executeUpdate = true;
				}else if("3".equals(returnStatus)){
					// For a row at 3, ext2 holds the time of the last claim, written below. Other
					// statuses use operateEndTime, and either date feeds needRetry.
					String lastOperateTime = em01.getExt2();
					Date lastOperateDate = DateUtils.toDateTime14(lastOperateTime);
					retryFlag = needRetry(inInfo, retryFlag, lastOperateDate);
				}else{
					String lastOperateTime = em01.getOperateEndTime();
					Date lastOperateDate = DateUtils.toDateTime14(lastOperateTime);
					retryFlag = needRetry(inInfo, retryFlag, lastOperateDate);
				}
				
				// A due retry is allowed only while operateCount is below maxRetryTimes: with 3,
				// counts 0 to 2 may retry and 3 blocks the group.
				if(retryFlag.equals("1")){
					int operateCount = 0;
					try{
						operateCount = em01.getOperateCount();
					}catch(Exception e){
						logger.warn(e.getMessage());
					}
					if(operateCount < maxRetryTimes){
						executeUpdate = true;
					}
				}
				
				if(executeUpdate){
					
					int retStatus = 3;    //挂起状态
					
					Map param = new HashMap();
					param.put("id", id);
					param.put("returnStatus", retStatus);
					param.put("operateResult", retStatus);
					param.put("operateCountPlus", "1");
					// ext2 records this claim time, which the status-3 branch above reads on the
					// next call for this row.
					param.put("ext2", DateUtils.curDateTimeStr14());
					
					dao.update("EMInvoke.changeStatus", param);
					// The copy read under the lock is handed back, so the caller works with fresh
					// values.
					inInfo.set("em01", em01);
					inInfo.set("flag", 1);
					xEyeEntity.setInvokeInfo("Ready to invoke message id[" + id + "]");
				}else{
					xEyeEntity.setInvokeInfo("Invoke blocked");
				}
			}else{
				inInfo.set("flag", -1);
				xEyeEntity.setInvokeInfo("Message has locked already!");
			}

		}else{
			inInfo.set("flag", 0);
			xEyeEntity.setInvokeInfo("Message count 0");
		}
		inInfo.setStatus(0);
		log(xEyeEntity);
		return inInfo;
	}
	
	/**
	 * Returns "1" when there is no last date, or when more than intervalTime seconds have passed;
	 * otherwise it returns the flag it was given. With intervalTime 60, a gap of 61000 ms gives
	 * "1" and 60000 ms does not; an intervalTime of 0 or less never allows a retry by elapsed
	 * time.
	 */
	private String needRetry(EiInfo inInfo, String retryFlag, Date lastOperateDate) {
		if(lastOperateDate != null){
			Date now = DateUtils.curDate();
			long gap = now.getTime() - lastOperateDate.getTime();
			long intervalTime = inInfo.getInt("intervalTime")*1000L;
			
			if(intervalTime > 0 && gap > intervalTime){
				retryFlag = "1";
			}
		}else{
			retryFlag = "1";
		}
		return retryFlag;
	}
	
	/**
	 * Processes one group's messages one at a time. Each loop claims the next message through
	 * checkAndUpdateForGroupMessage in a new transaction, then hands RECEIVE rows to
	 * messageBodyProcess and SEND rows to sendMsgProcess. The loop stops after MAX_OPERATE_COUNT
	 * claims, when a claim fails, or, for sequence groups, once soTimeout ms have passed.
	 */
	public EiInfo messageGroupHandler(EiInfo eiInfo) {
		String groupName = eiInfo.getString("groupName");
		if(StringUtils.isNotEmpty(groupName)){
			Map groupParam = new HashMap<>();
			groupParam.put("groupName", groupName);
			// Only the first definition is used; an unknown group returns the input without a
			// message.
			List<EM06> groupDefList = dao.query("EMInvoke.queryGroupDef", groupParam);
			if(groupDefList.size() > 0){
				EM06 groupDef = groupDefList.get(0);
				Integer soTimeout = DEFAULT_TIMEOUT;
				Integer connectionTimeout = DEFAULT_TIMEOUT;
				if (eiInfo.get("soTimeout") != null) {
					soTimeout = Integer.parseInt(eiInfo.get("soTimeout").toString());
				}
				if (eiInfo.get("connectionTimeout") != null) {
					connectionTimeout = Integer.parseInt(eiInfo.get("connectionTimeout").toString());
				}

				String isSequence = groupDef.getIsSequence();
				// True only for isSequence 1 or 2. Other groups set executedTime to -1, so only
				// the claim count ends their loop.
				boolean executeTimeFlag = false;
				if(isSequence!= null){
					switch(isSequence){
						case "1" :{
							executeTimeFlag = true;
							break;
						}
						case "2" :{
							executeTimeFlag = true;
							break;
						}
					}
				}
				
				String originTraceId = PlatEye.getTraceId();
				int i = 0;
				long executedTime = 0;
				long startTime = System.currentTimeMillis();
				

				// Built once and reused for every claim in this run.
				EiInfo paramInfo = new EiInfo();
				paramInfo.set(EiConstant.serviceName, "EMInvoke");
				paramInfo.set(EiConstant.methodName, "checkAndUpdateForGroupMessage");
				paramInfo.set("isSequence", isSequence);
				paramInfo.set("groupName", groupName);
				paramInfo.set("intervalTime", groupDef.getIntervalTime());
				paramInfo.set("maxRetryTimes", groupDef.getMaxRetryTimes());
				
				while((i < MAX_OPERATE_COUNT) && executedTime < soTimeout){
					i ++;
					
					EiInfo info = new EiInfo();
					info.set("soTimeout", soTimeout);
					info.set("connectionTimeout", connectionTimeout);
					
					EiInfo lockInfo = XLocalManager.callNewTx(paramInfo);
					
					int flag = lockInfo.getInt("flag");
					if(flag == 1){
						EiInfo ret = new EiInfo();
						EM01 eventInfo = (EM01) lockInfo.get("em01");
						String id = eventInfo.getId();
						String eventId = eventInfo.getEventId();
						// Rows of any other category are claimed, but neither branch runs for
						// them.
						if(eventInfo.getCategory().equals("RECEIVE")){
							messageBodyProcess(originTraceId, ret, eventInfo, id, eventId, soTimeout, connectionTimeout);
						}else if(eventInfo.getCategory().equals("SEND")){
							String password = PlatApplicationContext.getProperty("xservices.message.password");
							// 用户名验证
							String username = PlatApplicationContext.getProperty("xservices.message.username");
							if (password == null || !StringUtils.isNotEmpty(password.trim())) {
								password = "";
							}
							// token key
							String msgToken = PlatApplicationContext.getProperty("xservices.message.msgToken");
							if (msgToken == null || !StringUtils.isNotEmpty(msgToken.trim())) {
								msgToken = "";
							}
							// For SEND rows, soTimeout and connectionTimeout become the client's
							// read and connect timeouts, and the charset comes from the handler's
							// input.
							sendMsgProcess(eiInfo, password, username, msgToken, soTimeout, connectionTimeout, eventInfo);
						}
						
						if(executeTimeFlag){
							executedTime = System.currentTimeMillis() - startTime;
						}else{
							executedTime = -1;
						}
					}else{
						// flag 0 (nothing left) ends the run with no message, while a negative
						// flag ends it with a blocked message; the status is left as given in both
						// cases.
						if(flag < 0){
							eiInfo.setMsg("Group [" + groupName + "] is blocked now!");
						}
						return eiInfo;
					}
					
				}
				
			}
			
		}else{
			eiInfo.setMsg("**********groupName is null!********");
			eiInfo.setStatus(-1);
		}
		return eiInfo;
	}
	
	/**
	 * 更新消息行
	 * @param bean
	 */
	private void updateReturnStatus(EM01 bean) {
		// Routes the row update through the public updateReturnStatus via XLocalManager.callNewTx,
		// so it commits in its own transaction.
		EiInfo beanInfo = new EiInfo();
		beanInfo.set("em01", bean);
		beanInfo.set(EiConstant.serviceName, "EMInvoke");
		beanInfo.set(EiConstant.methodName, "updateReturnStatus");
		XLocalManager.callNewTx(beanInfo);
	}
	
	public EiInfo updateReturnStatus(EiInfo inInfo) {
		// Target of the new-transaction call above; em01 must hold the EM01 to write with
		// EMInvoke.update.
		EM01 bean = (EM01)inInfo.get("em01");
		dao.update("EMInvoke.update", bean);
		return inInfo;
	}

	/**
	 * Wraps the event EiInfo under MESSAGE_INFO and runs callEvent through
	 * XLocalManager.callNewTx, so the handler's work commits or fails apart from the caller's
	 * transaction.
	 */
	private EiInfo callEventByNewTx(EiInfo info) {
		EiInfo eventInfo = new EiInfo();
		eventInfo.set(MESSAGE_INFO, info);
		eventInfo.set(EiConstant.serviceName, "EMInvoke");
		eventInfo.set(EiConstant.methodName, "callEvent");
		return XLocalManager.callNewTx(eventInfo);
	}
	
	/**
	 * Unwraps the EiInfo packed by callEventByNewTx and passes it to XEventManager.call, whose
	 * result is returned as is.
	 */
	public EiInfo callEvent(EiInfo inInfo) {
		EiInfo info =  (EiInfo)inInfo.get(MESSAGE_INFO);
		return XEventManager.call(info);
	}
	
	/**
	 * True for 404, 502, 504, 500 and -2000 to -2003, a wider set than the inline check in
	 * messageBodyProcess, which leaves out 500 and 504.
	 */
	private boolean isStatusError(String httpStatus) {
		return "404".equals(httpStatus) || "-2000".equals(httpStatus)
				|| "-2001".equals(httpStatus) || "-2002".equals(httpStatus)
				|| "-2003".equals(httpStatus) || "504".equals(httpStatus)
				|| "502".equals(httpStatus)
				|| "500".equals(httpStatus);
	}
	
}
