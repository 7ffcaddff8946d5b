/*
 * Declares a service that has only a logger and adds no methods to its base class.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0802 extends ServiceEPBase {

	private static final Logger logger = LogManager.getLogger(ServiceXS0802.class);

}
