/*
 * Maps one message history row whose message and return bodies are binary. The constructor
 * registers column metadata, and fromMap and toMap convert between a row map and the bean. The two
 * bodies take their own path: fromMap turns them into bytes through toBytes, and toMap puts the
 * arrays in unchanged. Every other value is read with a fallback to its current value and written
 * as a string shaped by its column metadata.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息履历(消息体为二进制): EM011 的同一列, messageBody/returnBody 为 byte[]
 */
public class EM01 extends DaoEPBase {

	/**
	 * String fields start as a single space instead of null, and fromMap keeps the current value
	 * when the map's entry is empty, so a column never supplied stays one space.
	 */
	private String id = " ";
	private String category = " ";
	private String messageTypeId = " ";
	private String state = " ";
	private String returnStatus = " ";
	/**
	 * The bodies have no default and stay null until set. fromMap replaces them on every call,
	 * even when the map has no entry for them.
	 */
	private byte[] returnBody;
	private String operateStartTime = " ";
	/**
	 * The two counters start at 0 and serve as the fallback when fromMap parses an empty entry.
	 */
	private Integer operateResult = 0;
	private String operateEndTime = " ";
	private Integer operateCount = 0;
	private String eventId = " ";
	private String serviceName = " ";
	private String methodName = " ";
	private String rpcType = " ";
	private byte[] messageBody;
	private String projectName = " ";
	private String moduleName = " ";
	private String sendAddress = " ";
	private String receiveAddress = " ";
	private String ext1 = " ";
	private String ext2 = " ";
	private String ext3 = " ";
	private String groupName = " ";
	private String httpStatus = " ";
	
	/**
	 * Registers the metadata on construction, so the getMeta lookups in toMap find each column
	 * from the first call.
	 */
	public EM01(){
		initMetaData();
	}
	
	/**
	 * Registers 24 columns in the same order as the fields, and every one is marked nullable.
	 */
	public void initMetaData(){
		// id is the only column flagged as primary key. It is hidden, right-aligned and limited to
		// 32 characters.
		EiColumn col = new EiColumn("id");
		col.setDescName("UUID");
		col.setMaxLength(32);
		col.setNullable(true);
		col.setAlign("right");
		col.setVisible(false);
		col.setPrimaryKey(true);
		eiMetadata.addMeta(col);
		// category is hidden and right-aligned like id, and limited to 16 characters.
		col = new EiColumn("category");
		col.setDescName("消息分类");
		col.setMaxLength(16);
		col.setNullable(true);
		col.setAlign("right");
		col.setVisible(false);
		eiMetadata.addMeta(col);
		// messageTypeId is the only column given a display width, 150.
		col = new EiColumn("messageTypeId");
		col.setDescName("消息类型ID");
		col.setMaxLength(255);
		col.setWidth(150);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("state");
		col.setDescName("消息调用状态");
		col.setMaxLength(16);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("returnStatus");
		col.setDescName("调用消息返回状态");
		col.setMaxLength(10);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		// returnBody, like messageBody, gets no max length; only its description and nullability
		// are set.
		col = new EiColumn("returnBody");
		col.setDescName("返回内容");
		col.setNullable(true);
		eiMetadata.addMeta(col);
		// The start and end time columns are both limited to 14 characters.
		col = new EiColumn("operateStartTime");
		col.setDescName("开始执行时间");
		col.setMaxLength(14);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		// operateResult and operateCount are declared with a max length of 4 and no explicit type.
		col = new EiColumn("operateResult");
		col.setDescName("调用结果");
		col.setMaxLength(4);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("operateEndTime");
		col.setDescName("结束调用时间");
		col.setMaxLength(14);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("operateCount");
		col.setDescName("调用次数");
		col.setMaxLength(4);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("eventId");
		col.setDescName("消息Id");
		col.setMaxLength(128);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("serviceName");
		col.setDescName("服务调用类名");
		col.setMaxLength(128);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("methodName");
		col.setDescName("服务调用方法名");
		col.setMaxLength(128);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("rpcType");
		col.setDescName("调用类型");
		col.setMaxLength(64);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("messageBody");
		col.setDescName("消息内容");
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("projectName");
		col.setDescName("项目英文名");
		col.setMaxLength(64);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("moduleName");
		col.setDescName("模块英文名");
		col.setMaxLength(64);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("sendAddress");
		col.setDescName("消息发送方地址");
		col.setMaxLength(255);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("receiveAddress");
		col.setDescName("消息接收方地址");
		col.setMaxLength(255);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("ext1");
		col.setDescName("扩展字段1");
		col.setMaxLength(255);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("ext2");
		col.setDescName("扩展字段2");
		col.setMaxLength(255);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("ext3");
		col.setDescName("业务信息");
		col.setMaxLength(255);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("groupName");
		col.setDescName("组");
		col.setMaxLength(128);
		col.setNullable(true);
		eiMetadata.addMeta(col);
		col = new EiColumn("httpStatus");
		col.setDescName("调用消息返回网络状态");
		col.setMaxLength(16);
		col.setNullable(true);
		eiMetadata.addMeta(col);
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	public String getMessageTypeId() {
		return messageTypeId;
	}

	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	public String getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}
	
	public byte[] getReturnBody() {
		return returnBody;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes to that array show
	 * through the bean.
	 */
	public void setReturnBody(byte[] returnBody) {
		this.returnBody = returnBody;
	}
	
	public String getOperateStartTime() {
		return operateStartTime;
	}

	public void setOperateStartTime(String operateStartTime) {
		this.operateStartTime = operateStartTime;
	}

	public Integer getOperateResult() {
		return operateResult;
	}

	public void setOperateResult(Integer operateResult) {
		this.operateResult = operateResult;
	}

	public String getOperateEndTime() {
		return operateEndTime;
	}

	public void setOperateEndTime(String operateEndTime) {
		this.operateEndTime = operateEndTime;
	}

	public Integer getOperateCount() {
		return operateCount;
	}

	public void setOperateCount(Integer operateCount) {
		this.operateCount = operateCount;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getRpcType() {
		return rpcType;
	}

	public void setRpcType(String rpcType) {
		this.rpcType = rpcType;
	}
	
	public byte[] getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}
	
	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	
	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(String httpStatus) {
		this.httpStatus = httpStatus;
	}

	@Override
	public void fromMap(java.util.Map map) {
		// Each string field takes the map value as a string and keeps the current value when that
		// string is empty, so applying a map without "state" leaves state as it was rather than
		// blanking it.
		this.setId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("id")), this.id));
		this.setCategory(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("category")), this.category));
		this.setMessageTypeId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("messageTypeId")), this.messageTypeId));
		this.setState(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("state")), this.state));
		this.setReturnStatus(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("returnStatus")), this.returnStatus));
		// Unlike the string fields, returnBody is replaced on every call. A missing entry yields
		// the bytes of "defaultBody" instead of the earlier array.
		this.setReturnBody(toBytes(map.get("returnBody")));
		this.setOperateStartTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("operateStartTime")), this.operateStartTime));
		// Numeric fields go through NumberUtils.toInteger with the current value as the fallback,
		// so operateCount keeps its old count when the map has no entry for it.
		this.setOperateResult(NumberUtils.toInteger(StringUtils.toString(map.get("operateResult")), this.operateResult));
		this.setOperateEndTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("operateEndTime")), this.operateEndTime));
		this.setOperateCount(NumberUtils.toInteger(StringUtils.toString(map.get("operateCount")), this.operateCount));
		this.setEventId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("eventId")), this.eventId));
		this.setServiceName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("serviceName")), this.serviceName));
		this.setMethodName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("methodName")), this.methodName));
		this.setRpcType(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("rpcType")), this.rpcType));
		// messageBody follows the same rule as returnBody: a byte[] is kept as it is, and anything
		// else becomes UTF-8 bytes.
		this.setMessageBody(toBytes(map.get("messageBody")));
		this.setProjectName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("projectName")), this.projectName));
		this.setModuleName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("moduleName")), this.moduleName));
		this.setSendAddress(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("sendAddress")),this.sendAddress));
		this.setReceiveAddress(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("receiveAddress")),this.receiveAddress));
		this.setExt1(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("ext1")), this.ext1));
		this.setExt2(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("ext2")), this.ext2));
		this.setExt3(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("ext3")), this.ext3));
		this.setGroupName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupName")), this.groupName));
		this.setHttpStatus(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("httpStatus")),this.httpStatus));
	}

	/**
	 * String and numeric fields are formatted against the EiColumn registered under the same name
	 * in initMetaData, so a renamed column has to be renamed in both places.
	 */
	public java.util.Map toMap() {
		Map map = new HashMap();
		map.put("id", StringUtils.toString(id, eiMetadata.getMeta("id")));
		map.put("category", StringUtils.toString(category, eiMetadata.getMeta("category")));
		map.put("messageTypeId", StringUtils.toString(messageTypeId, eiMetadata.getMeta("messageTypeId")));
		map.put("state", StringUtils.toString(state, eiMetadata.getMeta("state")));
		map.put("returnStatus", StringUtils.toString(returnStatus, eiMetadata.getMeta("returnStatus")));
		// The byte arrays go into the map as they are, without conversion, so the map and the bean
		// share the same array objects.
		map.put("returnBody", returnBody);
		map.put("operateStartTime", StringUtils.toString(operateStartTime, eiMetadata.getMeta("operateStartTime")));
		// operateResult and operateCount leave here as strings even though the fields are Integer.
		map.put("operateResult", StringUtils.toString(operateResult, eiMetadata.getMeta("operateResult")));
		map.put("operateEndTime", StringUtils.toString(operateEndTime, eiMetadata.getMeta("operateEndTime")));
		map.put("operateCount", StringUtils.toString(operateCount, eiMetadata.getMeta("operateCount")));
		map.put("eventId", StringUtils.toString(eventId, eiMetadata.getMeta("eventId")));
		map.put("serviceName", StringUtils.toString(serviceName, eiMetadata.getMeta("serviceName")));
		map.put("methodName", StringUtils.toString(methodName, eiMetadata.getMeta("methodName")));
		map.put("rpcType", StringUtils.toString(rpcType, eiMetadata.getMeta("rpcType")));
		map.put("messageBody", messageBody);
		map.put("projectName", StringUtils.toString(projectName, eiMetadata.getMeta("projectName")));
		map.put("moduleName", StringUtils.toString(moduleName, eiMetadata.getMeta("moduleName")));
		map.put("sendAddress", StringUtils.toString(sendAddress,eiMetadata.getMeta("sendAddress")));
		map.put("receiveAddress", StringUtils.toString(receiveAddress,eiMetadata.getMeta("receiveAddress")));
		map.put("ext1", StringUtils.toString(ext1, eiMetadata.getMeta("ext1")));
		map.put("ext2", StringUtils.toString(ext2, eiMetadata.getMeta("ext2")));
		map.put("ext3", StringUtils.toString(ext3, eiMetadata.getMeta("ext3")));
		map.put("groupName", StringUtils.toString(groupName, eiMetadata.getMeta("groupName")));
		map.put("httpStatus", StringUtils.toString(httpStatus, eiMetadata.getMeta("httpStatus")));
		return map;
	}
	

	/** 消息体: byte[] 原样, 字符串按 UTF-8, 空时为 "defaultBody" (同 EM011) */
	private static byte[] toBytes(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return StringUtils.defaultIfEmpty(StringUtils.toString(value), "defaultBody").getBytes(StandardCharsets.UTF_8);
	}
}
