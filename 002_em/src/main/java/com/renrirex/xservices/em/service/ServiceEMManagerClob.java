/*
 * Writes and updates EM011 message-log rows for asynchronous calls through the inherited dao, and
 * reports back through the status and message of the EiInfo it was given. sendMessage and
 * putMessageLog insert a row through EMServiceUtils.doDao, keyed by the caller's id or a generated
 * UUID, with an operate count of zero. updateMessageLog, changeMessageStatus and
 * compensateInvokeMessage later write an outcome to the row with that id. deleteMessageLog checks
 * a time range before deleting rows.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.parser.EiInfoParserFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEMManagerClob extends ServiceEPBase {
	private static final Logger logger = LogManager.getLogger(ServiceEMManagerClob.class);

	/**
	 * 更改消息状态
	 * 
	 * @param inInfo 输入参数，包含消息ID、返回状态和操作结果
	 * @return 返回输入参数，包含操作结果
	 */
	public EiInfo changeMessageStatus(EiInfo inInfo) {
		// 获取消息ID
		String id = inInfo.getString("id");
		// 获取返回状态
		String returnStatus = inInfo.getString("returnStatus");
		// 获取操作结果
		int operateResult = Integer.valueOf(inInfo.getString("operateResult"));
		// The operateResult parse above sits outside this try, so a missing or non-numeric value
		// throws to the caller instead of producing status -1.
		try {
			Map param = new HashMap<>();
			param.put("id", id);
			param.put("returnStatus", returnStatus);
			param.put("operateResult", operateResult);
			dao.update("EMInvokeClob.changeStatus", param);
			inInfo.setStatus(1);
		} catch (Exception ex) {
			// The exception is neither logged nor returned; the caller sees only status -1.
			inInfo.setStatus(-1);
		}

		return inInfo;

	}

	/**
	 * 删除消息日志
	 * 
	 * 该方法用于根据开始操作时间和指定的操作开始时间，删除相应的消息日志记录。
	 * 
	 * @param inInfo 输入的EiInfo对象，包含删除日志所需的参数信息。
	 * @return 返回经过删除后的EiInfo对象，包含操作状态和消息。
	 */
	public EiInfo deleteMessageLog(EiInfo inInfo) {
		StringBuilder builder = new StringBuilder();
		StringBuilder detail = new StringBuilder();
		Map attr = inInfo.getAttr();
		String operateStartTime = inInfo.getString("operateStartTime");
		// oTime takes priority; endOperateStartTime is read only when oTime is null or empty.
		String endOperateStartTime = inInfo.getString("oTime");
		if (null == endOperateStartTime || "".equals(endOperateStartTime)) {
			endOperateStartTime = inInfo.getString("endOperateStartTime");
		}
		// Without an end time the method returns before any delete is issued.
		if (!StringUtils.isNotEmpty(endOperateStartTime)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("传入的endOperateStartTime不能为空");
			return inInfo;
		}
		try {
			// Both times are parsed as 14-digit date-time strings; a parse failure falls to the
			// catch below. A start time later than the end time is rejected with status -1.
			long endStartTime = DateUtils.toDateTime14(endOperateStartTime).getTime();
			if (StringUtils.isNotEmpty(operateStartTime) && StringUtils.isNotEmpty(endOperateStartTime)
					&& DateUtils.toDateTime14(operateStartTime).getTime() > endStartTime) {
				inInfo.setStatus(-1);
				inInfo.setMsg("传入operateStartTime的日期不能大于endOperateStartTime");
				return inInfo;
			}
		} catch (Exception e) {
			inInfo.setStatus(-1);
			inInfo.setMsg("请输入正确格式日期");
			return inInfo;
		}
		try {
			// The whole attribute map is passed as the delete's parameters, so whichever keys the
			// mapped statement reads decide which rows go.
			dao.delete("EMManagerClob.deleteMessageLog", attr);
			builder.append("删除消息履历成功").append("\n");
		} catch (Exception ex) {
			builder.append("删除消息履历失败").append("\n");
			inInfo.setStatus(-1);
			detail.append(ex.getMessage());
			logger.error(ex.getMessage());
		}
		// On success the status is left as received; on failure the message holds the failure text
		// and the detail holds the exception message.
		inInfo.setMsg(builder.toString());
		inInfo.setDetailMsg(detail.toString());
		return inInfo;
	}

	/**
	 * 向消息履历数据库中新增数据
	 * 
	 * @param inInfo 包含消息数据的输入信息
	 * @return 返回处理结果的信息
	 * @throws Exception 数据库操作异常或未传入eventId时抛出异常
	 */
	public EiInfo putMessageLog(EiInfo inInfo) throws Exception {
		// isNew true tells doDao to insert rather than update.
		boolean isNew = true;
		EM011 em01 = new EM011();
		// The start time has 17 digits with milliseconds, while the update methods write a
		// 14-digit end time.
		em01.setOperateStartTime(DateUtils.curDateMselStr17());
		em01.setRpcType("ASYNC");
		em01.setCategory("ASYNCCALL");
		String uuid = inInfo.getString("id");
		// A caller-supplied id is kept so later updates can find the row; a generated UUID is not
		// written back into inInfo.
		if (null == uuid) {
			uuid = EMServiceUtils.getUUID();
		}
		em01.setId(uuid);
		String eventId = null;
		// A missing eventId throws instead of setting a negative status.
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		eventId = inInfo.get(EiConstant.eventId).toString();
		em01.setEventId(eventId);
		String receiveAddress = "";
		String sendAddress = "";
		if (inInfo.get("_receiveAddress") != null) {
			receiveAddress = inInfo.get("_receiveAddress").toString();
		}
		if (inInfo.get("_sendAddress") != null) {
			sendAddress = inInfo.get("_sendAddress").toString();
		}
		em01.setReceiveAddress(receiveAddress);
		em01.setSendAddress(sendAddress);
		String body = inInfo.getString("messageBody");

		em01.setMessageBody(body);
		// Unlike sendMessage, this row gets category ASYNCCALL, operate result 3 and no return
		// status.
		em01.setReturnBody(" ");
		em01.setState("1");
		em01.setOperateResult(3);
		em01.setOperateCount(0);
		// ext3 passes through EMServiceUtils.subStr with bounds 0 and 255 before being stored;
		// when absent it is not set.
		String infoAttr = inInfo.getString("$ext3$");
		if (infoAttr != null) {
			infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
			em01.setExt3(infoAttr);
		}
		EiInfo outInfo = EMServiceUtils.doDao(isNew, em01);
		// Only a negative doDao status is copied onto inInfo; otherwise inInfo comes back
		// unchanged.
		if (outInfo.getStatus() < 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg(outInfo.getMsg());
		}
		return inInfo;
	}

	/**
	 * 更新消息日志
	 * 
	 * @param inInfo 输入信息对象，包含需要更新的消息日志相关信息
	 * @return 返回更新后的消息对象信息
	 * @throws Exception 抛出异常
	 */
	public EiInfo updateMessageLog(EiInfo inInfo) throws Exception {
		Map queryMsg = new HashMap<>();
		EM011 em01 = new EM011();
		em01.setOperateEndTime(DateUtils.curDateTimeStr14());
		String uuid = inInfo.getString("id");
		em01.setId(uuid);
		// 操作结果
		String operateResult = inInfo.getString("operateResult");
		// Integer.parseInt throws on a null or non-numeric operateResult, and the exception
		// propagates to the caller.
		em01.setOperateResult(Integer.parseInt(operateResult));
		// 返回消息状态
		em01.setReturnStatus(inInfo.getString("returnStatus"));
		// 返回消息体
		em01.setReturnBody(inInfo.getString("returnBody"));
		queryMsg.put("id", uuid);
		// The current operateCount is read so the update stores it plus one, for example 2 becomes
		// 3. With no matching row the count is left unset in em01.
		List msgList = dao.query("EMInvokeClob.queryMsgOperateCount", queryMsg);
		if (msgList.size() > 0) {
			String operateCount = ((Map) msgList.get(0)).get("operateCount").toString();
			em01.setOperateCount(Integer.parseInt(operateCount) + 1);
		}
		dao.update("EMInvokeClob.updateMessageLog", em01.toMap());
		return inInfo;
	}

	public EiInfo compensateInvokeMessage(EiInfo inInfo) throws Exception {
		// messageBody must hold an EiInfo in JSON form; its _mid is taken as the row id and its
		// returnStatus as the outcome.
		EiInfo eiInfo = EiInfoParserFactory.getParser("json").parse(inInfo.get("messageBody").toString());
		Map queryMsg = new HashMap<>();
		EM011 em01 = new EM011();
		em01.setOperateEndTime(DateUtils.curDateTimeStr14());
		String uuid = eiInfo.getString("_mid");
		em01.setId(uuid);
		// 操作结果，返回状态为0时按1处理
		String operateResult = eiInfo.get("returnStatus").toString();

		int result = Integer.parseInt(operateResult);
		// Example: a returnStatus of 0 is stored as operate result 1 and return status "1", while
		// 2 stays 2.
		if (result == 0) {
			result = 1;
			operateResult = "1";
		}
		em01.setOperateResult(result);
		// 返回消息状态
		em01.setReturnStatus(operateResult);
		// 返回消息体
		em01.setReturnBody(eiInfo.getString("returnBody"));
		queryMsg.put("id", uuid);
		// Unlike updateMessageLog, this path does not read or increment operateCount.
		dao.update("EMInvokeClob.compensateInvokeMessage", em01.toMap());
		return inInfo;
	}

	/**
	 * 发送消息方法
	 * 
	 * 该方法用于将消息信息存储到数据库中，并返回操作成功的信息。
	 * 
	 * @param inInfo 输入的消息信息，包含以下字段：
	 *               - id: 消息ID
	 *               - messageBody: 消息体
	 *               - eventId: 事件ID
	 * @return 返回操作成功的消息信息。
	 * @throws Exception 抛出异常，表示发送消息失败。
	 */
	public EiInfo sendMessage(EiInfo inInfo) throws Exception {
		// Same insert flow as putMessageLog, but with category RECEIVE, and with return status "2"
		// and operate result 2 already set at creation.
		boolean isNew = true;
		EM011 em01 = new EM011();
		em01.setOperateStartTime(DateUtils.curDateMselStr17());
		em01.setRpcType("ASYNC");
		em01.setCategory("RECEIVE");
		String uuid = inInfo.getString("id");
		if (null == uuid) {
			uuid = EMServiceUtils.getUUID();
		}
		em01.setId(uuid);
		String eventId = null;
		if (null == inInfo.get(EiConstant.eventId)) {
			throw new Exception("eventId不能为空！请检查是否传入了eventId");
		}
		eventId = inInfo.get(EiConstant.eventId).toString();
		em01.setEventId(eventId);
		String receiveAddress = "";
		String sendAddress = "";
		if (inInfo.get("_receiveAddress") != null) {
			receiveAddress = inInfo.get("_receiveAddress").toString();
		}
		if (inInfo.get("_sendAddress") != null) {
			sendAddress = inInfo.get("_sendAddress").toString();
		}
		em01.setReceiveAddress(receiveAddress);
		em01.setSendAddress(sendAddress);
		em01.setState("1");
		String body = inInfo.getString("messageBody");
		em01.setMessageBody(body);
		em01.setReturnBody(" ");
		em01.setReturnStatus("2");
		em01.setOperateResult(2);
		em01.setOperateCount(0);
		String infoAttr = inInfo.getString("$ext3$");
		if (infoAttr != null) {
			infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
			em01.setExt3(infoAttr);
		}
		EiInfo outInfo = EMServiceUtils.doDao(isNew, em01);
		if (outInfo.getStatus() < 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg(outInfo.getMsg());
		}
		return inInfo;
	}

}
