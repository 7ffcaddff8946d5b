package com.renrirex.xservices.em.sms.model;

/**
 * 短信网关的回复短信 (BGSendProxy.getReplyMessage 的返回项)
 */
public class ReplyMessage implements java.io.Serializable {
}
