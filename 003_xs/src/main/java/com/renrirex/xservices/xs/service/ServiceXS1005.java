/*
 * Loads and searches XSOG01 records through the base service; initLoad also reads the property
 * xservices.xs.og.orgTypeConfiger and returns it to the client as inqu_status-0-orgTypeConfiger.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.xs.og.domain.XSOG01;

public class ServiceXS1005 extends ServiceBase {
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        String orgTypeConfiger = PlatApplicationContext.getProperty("xservices.xs.og.orgTypeConfiger");
        inInfo = super.initLoad(inInfo, new XSOG01());
        inInfo.set("inqu_status-0-orgTypeConfiger", orgTypeConfiger);
        return inInfo;
    }

    public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XSOG01.query", new XSOG01());
	}
}
