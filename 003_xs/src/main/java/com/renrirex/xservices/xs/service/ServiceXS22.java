package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service XS22.
 * @Class Name ServiceXS22
 *
 */
public class ServiceXS22 extends ServiceEPBase {

	/**
	 * 日志对象.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXS22.class);
	
	
}
