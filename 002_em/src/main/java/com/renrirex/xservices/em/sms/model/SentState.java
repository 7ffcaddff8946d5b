package com.renrirex.xservices.em.sms.model;

/**
 * 短信网关的发送状态 (BGSendProxy.getAllSentStatus/getSentStatus 的返回项)
 */
public class SentState implements java.io.Serializable {
}
