/*
 * Accepts posted EiInfo JSON, tags it with version "1.0", works out the event id, forwards the
 * message through XEventManager and writes the resulting EiInfo back as JSON. doPost handles
 * parsing, event id selection and the response. dispatcherInvoke performs the call and normalizes
 * the status, which doPost copies into the returnCode header.
 */
package com.renrirex.xservices.em.servlet;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.parser.EiInfoParserFactory;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.soa.XEventManager;

import java.io.BufferedReader;
import java.io.IOException;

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
@RequestMapping("/RestService")
public class ReceiveV3HandlerDispatcher{

	private static Logger logger = LogManager.getLogger(ReceiveV3HandlerDispatcher.class);
	/**
	 * Status used both for a missing event id and for any failed call.
	 */
	private static int ERRORCODE = -1;

	
	
	@RequestMapping(method=RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String ip = request.getRemoteAddr();
		String local = request.getLocalAddr();
		logger.info("发送方IP:" + ip );
		// 设置编码格式
		request.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=UTF-8");
        //获取json
		StringBuilder sb = new StringBuilder();
		BufferedReader br = request.getReader();
		String str;
		while ((str = br.readLine()) != null) {
			sb.append(str);
		}
		br.close();
		String json = sb.toString();
		// 加入版本标志
		String newJson = EiInfoParserFactory.setVersion(json, "1.0");
		// 转化
		EiInfo in = EiInfoParserFactory.getParser("json").parse(newJson);

		// 获取服务id
		String eventId = "";
		  
		EiInfo outInfo = new EiInfo();

		// The event id comes from the eventId attribute, or else from funcId. With neither, the
		// reply is an error EiInfo with status -1, and no call is made.
		if (in.get(EiConstant.eventId) != null) {
			eventId = in.get(EiConstant.eventId).toString();
		} else {
			if(in.getAttr().get("funcId") == null){
				outInfo.setStatus(ERRORCODE);
				outInfo.setMsg("无效的eventId,请核对eventId!");
				response.setHeader("returnCode", String.valueOf(ERRORCODE));
			    response.getWriter().write(EiInfoParserFactory.getParser("json").toString(outInfo));
			    return;
			}else {
				eventId = in.getAttr().get("funcId").toString();
			}		
		}
		logger.info("接受信息:" + json);
		logger.info("消息服务ID:" + eventId);
		//设置事件ID
		in.set(EiConstant.eventId, eventId);

		// 调用
		String headerCode = "0";
		String retBody = "";
		try {		
		
			// If the dispatch or serialization throws, retBody stays empty and the header carries
			// outInfo's current status.
			outInfo = dispatcherInvoke(in);

			// The reply is tagged with the same version "1.0" that was added to the request before
			// parsing.
			outInfo.set("__version__", "1.0");
			// 处理返回值
			retBody = EiInfoParserFactory.getParser("json").toString(outInfo);

			logger.info("返回信息:" + retBody);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回消息
		response.setHeader("returnCode", String.valueOf(outInfo.getStatus()));
		response.getWriter().write(retBody);
	}

	public EiInfo dispatcherInvoke(EiInfo info) {
		String errorMsg = "";
		int status = 0;
		try {

			// 业务调用
			info = XEventManager.call(info);

		} catch (PlatException ex) {
			errorMsg = ex.toString();
			status = -1;
			logger.error("调用失败" + errorMsg);
		} catch (Exception ex) {
			errorMsg = ex.toString();
			status = -1;
			logger.error("调用异常,返回errorCode:" + errorMsg);
		} finally {
			// A service status of 0 or 1 is reported as 0, and other statuses pass through
			// unchanged; for example, -3 stays -3. After an exception, the input EiInfo is
			// returned with status -1 and the exception text as its message.
			if (0 == info.getStatus() || 1 == info.getStatus()) {
				info.setStatus(status);
			}
			if (-1 == status) {
				info.setStatus(status);
				info.setMsg(errorMsg);
			}

		}
		return info;
	}
}
