/*
 * Axis client service that builds a BGAuthentication proxy, either for the address stored through
 * the setter or for an explicit URL. The no-argument getBsmsAuthentication reads only the stored
 * field, so the address has to be set before that call.
 */
package com.renrirex.xservices.em.sms.impl;

import com.renrirex.xservices.em.sms.BGAuthentication;
import com.renrirex.xservices.em.sms.BGAuthenticationService;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * 短信网关登录验证服务(SOAP)的定位器: 由 Axis 按设置的地址生成 BGAuthentication 的客户端
 */
public class BGAuthenticationServiceLocator extends org.apache.axis.client.Service implements BGAuthenticationService {

	private String bsmsAuthenticationAddress;

	public void setBsmsAuthenticationEndpointAddress(String address) {
		bsmsAuthenticationAddress = address;
	}

	public String getBsmsAuthenticationAddress() {
		return bsmsAuthenticationAddress;
	}

	public BGAuthentication getBsmsAuthentication() throws ServiceException {
		return (BGAuthentication) getPort(bsmsAuthenticationAddress, BGAuthentication.class);
	}

	/**
	 * Ignores the stored address and uses the URL's text form as the endpoint.
	 */
	public BGAuthentication getBsmsAuthentication(URL portAddress) throws ServiceException {
		return (BGAuthentication) getPort(portAddress.toString(), BGAuthentication.class);
	}
}
