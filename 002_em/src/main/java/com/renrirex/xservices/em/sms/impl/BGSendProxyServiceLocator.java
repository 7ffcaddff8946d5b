/*
 * Axis client service that builds a BGSendProxy proxy, either for the stored address or for an
 * explicit URL. The no-argument getBsmsSendProxy reads only the field filled by the setter, so
 * that setter has to be called first.
 */
package com.renrirex.xservices.em.sms.impl;

import com.renrirex.xservices.em.sms.BGSendProxy;
import com.renrirex.xservices.em.sms.BGSendProxyService;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * 短信网关发送服务(SOAP)的定位器: 由 Axis 按设置的地址生成 BGSendProxy 的客户端
 */
public class BGSendProxyServiceLocator extends org.apache.axis.client.Service implements BGSendProxyService {

	private String bsmsSendProxyAddress;

	public void setBsmsSendProxyEndpointAddress(String address) {
		bsmsSendProxyAddress = address;
	}

	public String getBsmsSendProxyAddress() {
		return bsmsSendProxyAddress;
	}

	public BGSendProxy getBsmsSendProxy() throws ServiceException {
		return (BGSendProxy) getPort(bsmsSendProxyAddress, BGSendProxy.class);
	}

	/**
	 * The stored address plays no part here; the URL's text is the endpoint.
	 */
	public BGSendProxy getBsmsSendProxy(URL portAddress) throws ServiceException {
		return (BGSendProxy) getPort(portAddress.toString(), BGSendProxy.class);
	}
}
