/*
 * Serves XS04 records through ServiceEPBase, with initLoad and query only delegating to the base
 * class.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.domain.XS04;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service xs2101.
 * @Class Name ServiceXS2101
 *
 */
public class ServiceXS2101 extends ServiceEPBase{

	/**
	 * 日志对象.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXS2101.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS04());
	}
	
	public EiInfo query(EiInfo inInfo){
		// Rows come from the statement XS04.queryNotSynService; inInfo is handed to the base query
		// unchanged and its result returned.
		return super.query(inInfo, "XS04.queryNotSynService", new XS04());
	}
	
	
	
}
