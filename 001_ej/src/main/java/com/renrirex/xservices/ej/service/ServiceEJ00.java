/*
 * Defines a service class whose behaviour comes entirely from ServiceEPBase, adding only a static
 * log4j logger.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEJ00 extends ServiceEPBase {
	
	/**
	 * log4j.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceEJ00.class);
}
