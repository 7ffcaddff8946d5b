/*
 * Receives a POSTed "eiinfo" JSON parameter, checks it, runs the named event and writes the
 * event's result back as JSON. doPost parses the parameter and rejects it with a status -1 JSON
 * reply if the eventId is missing or if accessToken or appcode is missing. It then tries to
 * resolve a mobile user id; if that fails, it calls the local EMInvoke4M.sendMsg service instead
 * and rejects the request on a negative status. dispatcherInvoke then calls XEventManager and
 * records the timing, state and outcome on an EM01 bean. It stores the serialized result as the
 * bean's return body, which doPost writes out along with a returnCode header.
 */
package com.renrirex.xservices.em.servlet;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.util.RemoteService4MUtils;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.domain.EM01;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 接收端接口
 * 功能：
 * 接收消息，调用本地服务。
 *
 */
@RestController
@RequestMapping(value = "/receive4MMessage")
public class Receive4MMessageDispatcher {
	private static Logger logger = LogManager.getLogger(Receive4MMessageDispatcher.class);

	/**
	 * 异常编号
	 */
	private static final String ERROR_CODE = "-1";
	/**
	 * 消息类型
	 */
	private static final String SYNC = "SYNC";
	private static final String RECEIVE = "RECEIVE";
	
	/**
	 * Keys looked up in the parsed EiInfo; both must be present or the request is rejected before
	 * any call.
	 */
	private static final String ACCESSTOKEN = "accessToken";
	private static final String APPCODE = "appcode";
	
	@RequestMapping(method = RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Carries the event id into dispatcherInvoke and returns the serialized reply through its
		// return body.
		EM01 bean = new EM01();

		String accessToken = "";
		String appcode = "";
		String ip = request.getRemoteAddr();
		String localIpAddr = request.getLocalAddr();
		logger.info("发送方IP:" + ip);
		// Must run before the first getParameter call, since the servlet container fixes the
		// parameter decoding once parameters are read.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=UTF-8");

		String json = "";
		EiInfo outInfo = new EiInfo();
		//解析Json串
		if(request.getParameter("eiinfo") != null){
			
			json = request.getParameter("eiinfo").toString();
			EiInfo in = Json2EiInfo.parse(json);
			
			
			String eventId = "";
			if(in.get(EiConstant.eventId) != null){
				eventId = in.get(EiConstant.eventId).toString();
			}else{
				outInfo.setStatus(-1);
				outInfo.setMsg("无效的eventId,请核对eventId!");
				response.getWriter().write(EiInfo2Json.toJsonString(outInfo));
				return;
			}
			//验证appcode和accessToken
			if(in.get(ACCESSTOKEN) != null
					&& in.get(APPCODE) != null){
				accessToken = in.get(ACCESSTOKEN).toString();
				appcode = in.get(APPCODE).toString();
				
				try{
					String userId = null;
					// On success the id is stored as "userId" on the input, and the credential
					// service is not called.
					userId = RemoteService4MUtils.getMoblieUserId(request);
					if(userId == null){
						throw new IllegalStateException("无法识别移动端用户");
					}
					in.set("userId", userId);
				} catch (Exception e) {
					logger.warn(e.getMessage());
					
					// These fields are set on the same input object, so they are still on it when
					// the event call runs later.
					in.set(EiConstant.serviceName, "EMInvoke4M");
					in.set(EiConstant.methodName, "sendMsg");
					
					outInfo = XLocalManager.call(in);
					
					
					// Only a negative status stops the request; any other status goes on to the
					// event call, and this local result is not written out.
					if(outInfo.getStatus() < 0){
						outInfo.setMsg("无效的accessToken或appcode,请核对accessToken或appcode!");
						
						response.getWriter().write(EiInfo2Json.toJsonString(outInfo));
						return;
					}
					
				}
			}else{
				outInfo.setStatus(-1);
				outInfo.setMsg("无效的accessToken或appcode,请核对accessToken或appcode!");
				response.getWriter().write(EiInfo2Json.toJsonString(outInfo));
				return;
			}
			

			logger.info("接受信息:" + json);
			logger.info("消息服务ID:" + eventId);
			// 生成消息结构

			bean.setEventId(eventId);

			// Stays "0" if dispatcherInvoke throws, because the inner catch only prints the trace.
			String headerCode = "0";
			try {
				// 将返回报文返回发送方

				try {
					// 业务调用
					headerCode = dispatcherInvoke(bean, in);
					logger.info("返回信息:"
							+ new String(bean.getReturnBody(), "UTF-8"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				String retBody = "";
				try {
					retBody = new String(bean.getReturnBody(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Holds the code from dispatcherInvoke: "0" on success, "-1" on a failed call,
				// "-6" on an encoding failure.
				response.setHeader("returnCode", headerCode);
				response.getWriter().write(retBody);
				return;

			} catch (Throwable e) {

				throw e;
			}
		}else{
			outInfo.setStatus(-1);
			outInfo.setMsg("未传入有效的eiinfo属性参数信息!");
			response.getWriter().write(EiInfo2Json.toJsonString(outInfo));
			return;
		}
	}

	/**
	 * Sets eventId on info, calls XEventManager, and returns "0" unless the call or the
	 * serialization fails.
	 */
	public String dispatcherInvoke(EM01 bean, EiInfo info) {
		String operateStartTime = DateUtils.curDateTimeStr14();
		bean.setOperateStartTime(operateStartTime);
		// State moves to "1" on success and to "-1" on PlatException; a generic Exception leaves
		// it at "0".
		bean.setState(String.valueOf(0));

		String returnCode = "0";

		// 结果解析

		EiInfo ret = new EiInfo();

		String eventId = bean.getEventId();
		String errorMsg = "";
		try {
			// 调用
			info.set(EiConstant.eventId, eventId);
			logger.info("业务调用eventId:" + eventId);
			ret = XEventManager.call(info);
			int retStatus = ret.getStatus();
			bean.setReturnStatus(String.valueOf(retStatus));
			String retMsg = ret.getMsg();
			String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg="
					+ ret.getMsg();
			// 调用结束，设置消息中心回写
			bean.setOperateResult(1);
			bean.setExt2(msg);
			bean.setState(String.valueOf("1"));
			
			// 调用结束，设置4M回传
			String restMessageExt1 = ret.getString("restMessageExt1");
			// Copied to ext3 only when non-blank, so a whitespace-only value leaves ext3
			// untouched.
			if(restMessageExt1 !=null && !"".equals(restMessageExt1.trim())){
				bean.setExt3(restMessageExt1);
			}
		} catch (PlatException ex) {
			ex.printStackTrace();
			errorMsg = ex.toString();
			bean.setState(String.valueOf(-1));
			returnCode = ERROR_CODE;
			bean.setOperateResult(-1);
			bean.setExt2("调用失败");
			logger.error("调用失败");
			// The error goes onto the input info, while ret keeps the empty EiInfo made before the
			// call, so the reply body is that empty object serialized.
			info.setMsg(errorMsg);
			info.setStatus(-1);
		} catch (Exception ex) {
			ex.printStackTrace();
			bean.setOperateResult(-2);
			bean.setExt2("调用异常,返回errorCode:" + ERROR_CODE);
			logger.error("调用异常,返回errorCode:" + ERROR_CODE);
			returnCode = ERROR_CODE;
			errorMsg = ex.toString();
			info.setMsg(errorMsg);
			info.setStatus(-1);
		} finally {
			// Runs on every path, so each dispatch adds exactly one to the count and sets the end
			// time.
			bean.setOperateCount(bean.getOperateCount() + 1);

			String operateEndTime = DateUtils.curDateTimeStr14();
			bean.setOperateEndTime(operateEndTime);
		}

		// Covers XEventManager returning null, which would otherwise make serialization below
		// fail.
		if (ret == null) {
			ret = new EiInfo();
			ret.setStatus(-1);
			ret.setMsg("服务调用返回null");
			logger.error("服务调用返回null");
		}

		try {
			bean.setReturnBody(EiInfo2Json.toJsonString(ret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			String message = e.getMessage();
			// On this path the message bytes are encoded with the platform default charset, not
			// UTF-8.
			returnCode = "-6";
			bean.setState(returnCode);
			bean.setReturnBody(message.getBytes());
		}

		return returnCode;
	}

}
