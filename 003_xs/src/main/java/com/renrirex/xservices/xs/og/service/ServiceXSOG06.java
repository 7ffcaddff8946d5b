/*
 * Lists units by running the XSOG06.query statement, with XSOG01 as the row model.
 */
package com.renrirex.xservices.xs.og.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.xs.og.domain.XSOG01;

/**
 * 单位管理
 *
 */
public class ServiceXSOG06 extends ServiceBase {
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XSOG06.query", new XSOG01());
	}
}
