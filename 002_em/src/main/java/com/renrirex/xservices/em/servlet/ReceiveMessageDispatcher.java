/*
 * Spring REST endpoint for POST /receiveMessage that logs each incoming message as an EM01 record
 * and, for synchronous events, passes it on to the configured service. receiveMessageByEncoding
 * reads the raw body and takes the record id from the body's UUID or a fresh one. It builds the
 * event id from the serviceId header and looks up the event's configuration to choose between the
 * async and sync paths. The async path only inserts new records. The sync path inserts or updates
 * the record, calls dispatcherInvoke, saves the outcome and writes an X-EYE trace. Both paths end
 * by writing the return body with a returnCode header.
 */
package com.renrirex.xservices.em.servlet;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.security.util.Crypto;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EM07;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.renrirex.xservices.em.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 电文日志servlet
 */
@RestController
@RequestMapping("/receiveMessage")
public class ReceiveMessageDispatcher {

	private static PlatEye xplatEye = new PlatEye();
	private static Logger logger = LogManager.getLogger(ReceiveMessageDispatcher.class);
	private static final String ERROR_CODE = "-1";
	static private final String ASYNC = "ASYNC";// 异步
	static private final String SYNC = "SYNC";// 同步
	static private final String RECEIVE = "RECEIVE";
	static private final String MESSAGE_ID = "_mid";
	/**
	 * The DAO is looked up from the Spring context once, when the class is initialised, and is
	 * shared by every request.
	 */
	static private Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");

	/**
	 * Used for header values, so a missing header is logged and stored as the literal "NIL".
	 */
	private String nilIfNull(String str) {
		if (str != null)
			return str;
		return "NIL";
	}

	
	@RequestMapping(method=RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// doPost only picks the configured charset; all handling is in receiveMessageByEncoding.
		String encoding = EncodingUtils.getConfigEncoding();
		receiveMessageByEncoding(request, response, encoding);
	}

	/**
	 * 按指定编码接收消息
	 * @param request
	 * @param response
	 * @param encoding
	 * @throws IOException
	 */
	protected final void receiveMessageByEncoding(HttpServletRequest request, HttpServletResponse response, String encoding) throws IOException {
		EM01 bean = new EM01();
		String ip = request.getRemoteAddr();
		logger.info("发送人的IP:" + ip);
		String operateRecvTime = DateUtils.curDateMselStr17();

		// 设置发送地址ip
		bean.setSendAddress(ip);
		// 设置消息类型
		bean.setCategory(RECEIVE);
		// 设置操作开始时间
		bean.setOperateStartTime(operateRecvTime);
		// Decides between insertEM01 and updateEM01 in doDao; it is reset below by the id lookup.
		boolean isNew = true;// 新建消息标记

		// 设置编码格式
		request.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding);
		response.setContentType("application/json; charset=" + encoding);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = request.getReader();
		String str;
		// readLine drops line terminators, so a body sent as "{" and "\"a\":1}" on two lines is
		// stored as "{\"a\":1}".
		while ((str = br.readLine()) != null) {
			sb.append(str);
		}
		br.close();

		logger.info("接受信息:" + sb.toString());
		logger.info("消息ID:" + nilIfNull(nilIfNull(request.getHeader("serviceId"))));
		//获得json字符串
		String json = sb.toString();
		EiInfo info = new EiInfo();
		info.set("messageBody", json);
		try {
			// When the body does not parse, the catch stores the trimmed raw body in ext3 instead
			// of the "$ext3$" field, both limited through subStr(0, 255).
			EiInfo bodyInfo = Json2EiInfo.parse(json);
			info.set("UUID", bodyInfo.getString("UUID"));
			String bizId = bodyInfo.getString("$ext3$");
			if(bizId != null){
				bizId = EMServiceUtils.subStr(0, 255, bizId);
				bean.setExt3(bizId);
			}	
		} catch (Exception e) {
			String bizId = EMServiceUtils.subStr(0, 255, json.trim());
			bean.setExt3(bizId);
		}
		// 计算UUID，生成唯一ID
		String uuid = info.getString("UUID");
		// An absent or empty UUID gets a random 32-character hex id, so such a message never
		// matches an existing record.
		if (uuid == null || "".equals(uuid))
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		HashMap param = new HashMap();
		param.put("id", uuid);
		List beanRet = dao.query("EM01.query", param);
		// A stored row with the same id is loaded into the bean, so a repeated UUID updates that
		// record and operateCount continues from its stored value.
		if (beanRet != null && beanRet.size() > 0) {
			isNew = false;
			bean.fromMap((Map) beanRet.get(0));
		} else {
			isNew = true;
			bean.setId(uuid);
			bean.setOperateCount(0);
		}
		//消息内容
		String body = json;
		if(body != null){
			if(body.indexOf('%')==0 && (body.lastIndexOf('%')==body.length()-1)){
				body = body.substring(1, body.length() - 1);
			}
		}	
		byte[]bodyBs = null;
		try {
			bodyBs = body == null ? null : body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		// 消息体
		bean.setMessageBody(info.get("messageBody").toString().getBytes("UTF-8"));
		      logger.info("消息内容:" + info.get("messageBody").toString());
		bean.setReturnBody("defaultBody".getBytes("UTF-8"));

		// 服务ID
		String funcID = info.getString(EiConstant.funcId);
		String soaRemoteTarget = null;
		// 取请求头serviceId作为服务ID
		String  serviceId = request.getHeader("serviceId");
		serviceId="E_"+serviceId;
		if (serviceId != null && serviceId.trim().length() > 0) {
			String[] token = serviceId.split("_", 2);
			if (token.length == 2) {
				soaRemoteTarget = token[0];
				funcID = token[1];
			}	
		}
		
		bean.setEventId(serviceId);
		boolean encrepted = false;
		// Only the literal string "1" in "__wrapper__" marks a wrapped message.
		encrepted = "1".equals(info.get("__wrapper__")) ? true : false;
		String key = null;
		String encreptedKey = null;

		if (encrepted) {
			encreptedKey = (String) info.get("__k__");
			// The DES key comes from RSA-decrypting "__k__"; when that key is empty, "__eiinfo__"
			// is parsed as plain JSON, and the wrapper attributes are removed from the parsed
			// result.
			key = Crypto.decryptRSA(encreptedKey);
			String innerJson = (String) info.get("__eiinfo__");
			info = Json2EiInfo.parse(StringUtils.hasContent(key) ? Crypto.decryptDES(innerJson, key) : innerJson);
			if (info.getAttr() != null) {
				info.getAttr().remove("__wrapper__");
				info.getAttr().remove("__k__");
				info.getAttr().remove("__eiinfo__");
			}
		}

		// 服务Id
		String eventId =  nilIfNull(nilIfNull(request.getHeader("serviceId")));
		   eventId="E_"+eventId;
		bean.setEventId(eventId);

		// 消息来源系统
		bean.setExt1(nilIfNull(request.getHeader("sourceAppCode")));

		// 操作结束时间占位
		bean.setOperateEndTime(" ");
     
		//接受各种信息的字段
		boolean async = false;// 电文是否是异步电文
		boolean isEvent = false;// 数据库配置的服务是否是事件
		
		// "0" is the success code; any value other than "0" or "1" is turned into "2998" at the
		// end.
		String headerCode = "0";
		try {
			Map paramInfo = new HashMap(); 
			paramInfo.put("eventId", eventId);
			List eventList = dao.query("EDService.queryFunc", paramInfo);
			// Any configured row makes the message an event; syncType "1" in the first row selects
			// the async path, and only then is the group name taken from the first event-group
			// row.
			if (eventList.size() > 0) {
				isEvent =true;
				String syncType = ((Map)eventList.get(0)).get("syncType").toString();
				if ("1".equals(syncType)) {
					async = true;
					List<EM07> eventGroupList = dao.query("EMInvoke.queryEventGroup", paramInfo);
					if (eventGroupList.size() > 0) {
						EM07 eventGroupRela = eventGroupList.get(0);
						bean.setGroupName(eventGroupRela.getGroupName());
					}
				}
			}
		} catch (Exception e) {
			// A failed lookup leaves async and isEvent false, so the message takes the sync path
			// and is answered as unconfigured.
			logger.info("查询事件信息异常：" + e.getCause());
		}


		//根据同步or异步，不同接受
		if (async) {
			bean.setRpcType(ASYNC);

			// An async message is never invoked here, and a repeated one is not written at all;
			// the caller gets "defaultBody" unless the insert fails.
			if (isNew) {
				try {
					bean.setReturnStatus("2");
					bean.setOperateResult(2);
					bean.setState(String.valueOf(1));
					EiInfo outInfo = doDao(isNew, bean);
					checkDaoOutInfo(outInfo);
				} catch (Exception e) {
					String errorReturnStr = "接收消息异常：" + e.getMessage();
					logger.error(errorReturnStr);
					bean.setReturnBody(errorReturnStr.getBytes("UTF-8"));
					headerCode = "2998";
					bean.setReturnStatus(ERROR_CODE);
					bean.setOperateResult(Integer.parseInt(ERROR_CODE));
				}
			}
		} else {
			bean.setRpcType(SYNC);
			bean.setState(String.valueOf(1));
			// Status 3 is saved before the invocation so the record exists while the service runs;
			// dispatcherInvoke then overwrites it.
			bean.setReturnStatus("3");
			bean.setOperateResult(3);
			try {
				EiInfo outInfo = doDao(isNew, bean);
				checkDaoOutInfo(outInfo);
				if (isEvent) {
					headerCode = dispatcherInvoke(bean, info);
					logger.info("返回信息:" + new String(bean.getMessageBody(), "UTF-8"));
				}else{
					// An unconfigured event is not invoked; the returned text asks for the event
					// to be configured first.
					headerCode = "-1";
					bean.setReturnStatus(ERROR_CODE);
					bean.setOperateResult(Integer.parseInt(ERROR_CODE));
					bean.setReturnBody(("请在微服务中心配置好电文[" + eventId + "]后再进行电文接收!").getBytes("UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				bean.setReturnStatus(ERROR_CODE);
				bean.setOperateResult(Integer.parseInt(ERROR_CODE));
				String errorReturnStr = "接收消息异常：" + e.getMessage();
				logger.error(errorReturnStr);
				bean.setReturnBody(errorReturnStr.getBytes("UTF-8"));
				headerCode = "2998";
			}
			// 更新数据库
			doDao(false, bean);

			//写X-EYE日志
			XEyeEntity xEyeEntity = new XEyeEntity();
			// Trace entries use log id 5002, with one x_em_* field per record column so the trace
			// mirrors the stored record.
			xEyeEntity.setLogId("5002");
			xEyeEntity.setLogName("5002");
			xEyeEntity.setInvokeInfo(bean.getReceiveAddress() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
					+ "第" + bean.getOperateCount() + "次接收了来自" + bean.getSendAddress() + "事件ID为" + bean.getEventId()
					+ " 的消息");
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
			xplatEye.linkTrace(xEyeEntity);
		}
		// 返回消息
		String retBody = "";
		try {
			retBody = new String(bean.getReturnBody(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Maps internal codes to the header: "0" or "1" become "0", while "-1", "-6" and "2998"
		// all become "2998".
		if (!(headerCode.equals("1") || headerCode.equals("0")))
			headerCode = "2998";
		else
			headerCode = "0";
		response.setHeader("returnCode", headerCode);
		response.getWriter().write(retBody);
	}

	/**
	 * Converts a negative EiInfo status from the DAO service into a PlatException carrying its
	 * message and detail, so callers handle save failures in their catch blocks.
	 */
	private void checkDaoOutInfo(EiInfo outInfo) throws PlatException {
		if (outInfo.getStatus() < 0) {
			String errorMsg = "错误消息:[" + outInfo.getMsg() + "]，错误详情:[" + outInfo.getDetailMsg() + "]";
			throw new PlatException(errorMsg);
		}
	}

	/**
	 * Sends the bean as a single row of the result block to EM01's insert or update method. It
	 * returns the request EiInfo itself, not the value of callNewTx, so checkDaoOutInfo reads the
	 * status left on that object.
	 */
	private EiInfo doDao(boolean isInsert, EM01 bean) {
		EiInfo info = new EiInfo();
		info.addBlock(EiConstant.resultBlock).addRow(bean);
		info.set(EiConstant.serviceName, "EM01");
		if (isInsert)
			info.set(EiConstant.methodName, "insertEM01");
		else
			info.set(EiConstant.methodName, "updateEM01");
		XLocalManager.callNewTx(info);
		return info;
	}

	/**
	 * 电文调用xservices组件
	 * @param bean
	 * @param info
	 * @return
	 */
	public String dispatcherInvoke(EM01 bean, EiInfo info) {
		// State "0" is kept when the call throws, because the catch blocks set only the return
		// status and result.
		bean.setState("0");
		// 调用异常的错误码
		String returnCode = "0";
		EiInfo ret = new EiInfo();
		String eventId = bean.getEventId();
		// Both timeouts default to 180000; a missing or non-numeric property keeps the default.
		int soTimeout=180000;
		int connectionTimeout=180000;
		try {
			soTimeout=Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
		} catch (Exception e) {
			// 保持默认值
		}
		try {
			connectionTimeout=Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
		} catch (Exception e) {
			// 保持默认值
		}
		try {
				// The service request is rebuilt from the stored messageBody text, the event id
				// and the record id, not from the parsed fields of info.
				info = EMServiceUtils.convertMsg2EiInfo(eventId, bean.getId(), info.getString("messageBody"), soTimeout, connectionTimeout);
				logger.info("业务调用:" + eventId);
				ret = XEventManager.call(info);
				String address = ret.getString("urlAdress");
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
				String httpStatus = Integer.toString(ret.getInt("httpStatus"));
				// HTTP 404 and the codes -2000 to -2003 mark the call as failed, with state -1 and
				// the HTTP status recorded. Any other status counts as completed, with state 1 and
				// an empty HTTP status, and the service's own status is copied either way.
				if ("404".equals(httpStatus)) {
					returnCode = "-1";
					int retStatus = ret.getStatus();
					bean.setReturnStatus(String.valueOf(retStatus));
					bean.setOperateResult(ret.getStatus());
					String retMsg = ret.getMsg();
					String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();
					msg = EMServiceUtils.subStr(0, 255, msg);
					bean.setExt2(msg);
					bean.setHttpStatus(httpStatus);
					bean.setState(String.valueOf(-1));
				} else {
					if (("-2000".equals(httpStatus)
							|| "-2001".equals(httpStatus)
							|| "-2002".equals(httpStatus)
							|| "-2003".equals(httpStatus))
							) {
						returnCode = "-1";
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						bean.setOperateResult(ret.getStatus());
						String retMsg = ret.getMsg();
						String msg = "调用结束，业务执行返回消息为：" + retMsg;
						msg = EMServiceUtils.subStr(0, 255, msg);
						bean.setExt2(msg);
						bean.setHttpStatus(httpStatus);
						bean.setState(String.valueOf(-1));
					} else {
						int retStatus = ret.getStatus();
						bean.setReturnStatus(String.valueOf(retStatus));
						String retMsg = ret.getMsg();
						String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();
						bean.setOperateResult(ret.getStatus());
						msg = EMServiceUtils.subStr(0, 255, msg);
						bean.setExt2(msg);
						bean.setHttpStatus("");
						bean.setState(String.valueOf(1));
					}
				}

		} catch (PlatException ex) {
			ex.printStackTrace();
			bean.setReturnStatus(String.valueOf(-1));
			bean.setOperateResult(-1);

			returnCode = "-1";
			String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage());
			bean.setExt2(errorMsg);
			logger.error(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			bean.setOperateResult(-2);
			bean.setReturnStatus(String.valueOf(-2));
			bean.setExt2("调用异常,errorCode:" + -1);
			returnCode = "-1";
		} finally {
			// Runs on every outcome, so each invocation attempt adds one to operateCount and
			// stamps the end time.
			bean.setOperateCount(bean.getOperateCount() + 1);
			String operateEndTime = DateUtils.curDateTimeStr14();
			bean.setOperateEndTime(operateEndTime);
		}


		// The call may return null; a placeholder with status -1 keeps convertEiInfo2Msg from
		// receiving null. When the call threw, ret is still the empty EiInfo created above.
		if (ret == null) {
			ret = new EiInfo();
			ret.setStatus(-1);
			ret.setMsg("服务调用返回null");
		}

		// 处理返回值
		try {
			String returnMsg = EMServiceUtils.convertEiInfo2Msg(ret);
			 bean.setReturnBody(returnMsg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			String message = e.getMessage();
			// An encoding failure returns "-6", stores it as the state, and uses the exception
			// message in the platform charset as the body.
			returnCode = "-6";
			bean.setState(returnCode);
			bean.setReturnBody(message.getBytes());
		}
		return returnCode;
	}
	
 
}
