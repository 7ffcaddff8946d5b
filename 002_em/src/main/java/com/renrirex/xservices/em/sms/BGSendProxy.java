package com.renrirex.xservices.em.sms;

import com.renrirex.xservices.em.sms.model.ReplyMessage;
import com.renrirex.xservices.em.sms.model.SentState;

import java.rmi.RemoteException;

public interface BGSendProxy extends java.rmi.Remote {

    /**
     * 发送短信
     * @param  destAddrs   目的手机号码
     * @param  contents     发送的信息
     * @param  sendMode     发送模式
     * @param  option        选项
     * @param  strSessionID   会话ID
     * @return    短信批次标识
     * @throws RemoteException
     */
    public long sendMessage(String[] destAddrs, String contents, int sendMode, int option,String strSessionID) throws java.rmi.RemoteException;

    public ReplyMessage[] getReplyMessage(boolean bSentOnly, String strSessionID) throws java.rmi.RemoteException;

    public SentState[] getAllSentStatus(long batchID,String strSessionID) throws RemoteException;

    public SentState getSentStatus(long batchID, long messageID,String strSessionID) throws RemoteException;
}
