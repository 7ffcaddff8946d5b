/*
 * Holds the string constants shared by the message module. They cover field names for user, group,
 * SMS content and mobile number, string event codes for sending and receiving, and short request
 * keys that all begin with "x_em_" for message metadata.
 */
package com.renrirex.xservices.em.constant;

public class EmConstant {
	public static final String EM_USER_ID = "loginName";
	public static final String EM_GROUP_ID = "groupEname";
	public static final String EM_SMS_CONTENT = "content";
	public static final String EM_MOBILE_NUMBER = "mobileNum";
	public static final String DEFAULT_SMSSENDERTYPE="iplat4j_smsPlat";
	public static final String EM_SMSSEND_RESULT = "result";
	public static final String MSG_DEFINE_KEY = "msgdefine";
	public static final String MSG_Count_KEY = "msgcount";
	public static final String EXT3 = "$ext3$";
	/**
	 * These dotted property-style names differ from the short keys PARAM_CONNECT_TIMEOUT and
	 * PARAM_READ_TIMEOUT below, so the two pairs name separate entries.
	 */
	public static final String CONNECT_TIMEOUT ="xservices.message.connectTimeOut";
	public static final String READ_TIMEOUT ="xservices.message.readTimeOut";
	public static final String MESSAGE_ID="_mid";

	public static final String RABBIT_EXCHANGE = "v6-direct-exchange";
	/**
	 * 发送消息事件常量
	 */
	public static final String EM_SEND_MESSAGE = "5001";
	/**
	 * 接收消息事件常量
	 */
	public static final String EM_RECEIVE_MESSAGE = "5002";
	
	/**
	 * 消息发布
	 */
	public static final String EM_SEND_EMAIL = "5003";
	/**
	 * 消息接收
	 */
	public static final String EM_RECEIVE_SMS = "5004";
	/**
	 * Event codes are strings running from "5001" to "5005", and each value is distinct.
	 */
	public static final String EM_RECEIVE_GROUP = "5005";
	
	/**
	 * 操作名(operateName)
	 */
	public static final String PARAM_OPERATE_NAME = "x_em_on";
	/**
	 * 消息id(messageId)
	 */
	public static final String PARAM_MESSAGE_ID = "x_em_id";
	/**
	 * 消息操作名(EventId)
	 */
	public static final String PARAM_EVENT_ID = "x_em_ei";
	/**
	 * 消息返回状态(returnState)
	 */
	public static final String PARAM_RETURN_STATE = "x_em_rs";
	/**
	 * 操作结果(operateResult)
	 */
	public static final String PARAM_OPERATE_RESULT = "x_em_or";
	
	/**
	 * 消息返回内容(returnBody)
	 */
	public static final String PARAM_RETURN_BODY = "x_em_rb";
	/**
	 * 消息值(messageBody)
	 */
	public static final String PARAM_MESSAGE_BODY = "x_em_mb";
	/**
	 * 消息分类(messageCategory)
	 */
	public static final String PARAM_MESSAGE_CATEGORY = "x_em_mc";
	/**
	 * 操作类型(operateType)
	 */
	public static final String PARAM_OPERATE_TYPE = "x_em_ot";
	/**
	 * 业务消息(businessId)
	 */
	public static final String PARAM_BUSINESS_INFO = "x_em_bi";
	/**
	 * 调用次数(operateCount)
	 */
	public static final String PARAM_OPERATE_COUNT = "x_em_oc";
	/**
	 * Its suffix "st" is distinct from "x_em_rs", the return state key.
	 */
	public static final String PARAM_STATE = "x_em_st";
	
	/**
	 * 消息目标url(targetUrl)
	 */
	public static final String PARAM_TARGETURL = "x_em_tu";
	/**
	 * 消息目标事件ID(targetEvenId)
	 */
	public static final String PARAM_TARGETUNCID  = "x_em_ti";

	/**
	 * Has the same value "x_em_tu" as PARAM_TARGETURL, so both names address one entry.
	 */
	public static final String PARAM_TARGETURL4V3 = "x_em_tu";
	
	public static final String PARAM_CONNECT_TIMEOUT = "x_em_ct";
	
	public static final String PARAM_READ_TIMEOUT = "x_em_rt";
	
	
	public static final String PARAM_JSONSTR = "x_em_js";
}
