package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service XS21.
 * @Class Name ServiceXS21
 *
 */
public class ServiceXS21 extends ServiceEPBase {

	/**
	 * 日志对象.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXS21.class);
	
	
}
