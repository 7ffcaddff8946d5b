/*
 * Declares the JAX-RPC service contract that supplies the login port, either at its configured
 * address or at a URL the caller gives.
 */
package com.renrirex.xservices.em.sms;

public interface BGAuthenticationService extends javax.xml.rpc.Service {
    /**
     * 获取登录验证地址
     * @return
     */
    public String getBsmsAuthenticationAddress();

    public com.renrirex.xservices.em.sms.BGAuthentication getBsmsAuthentication() throws javax.xml.rpc.ServiceException;

    public com.renrirex.xservices.em.sms.BGAuthentication getBsmsAuthentication(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
