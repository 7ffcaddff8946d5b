/*
 * Declares the JAX-RPC service contract that supplies the message-sending port, either at its
 * configured address or at a URL the caller gives.
 */
package com.renrirex.xservices.em.sms;

public interface BGSendProxyService extends javax.xml.rpc.Service {
    /**
     * 获取发送短信接口
     * @return
     */
    public String getBsmsSendProxyAddress();

    public com.renrirex.xservices.em.sms.BGSendProxy getBsmsSendProxy() throws javax.xml.rpc.ServiceException;

    public com.renrirex.xservices.em.sms.BGSendProxy getBsmsSendProxy(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
