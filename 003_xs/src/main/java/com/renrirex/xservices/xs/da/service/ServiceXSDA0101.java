/*
 * Backs an organization lookup: initLoad builds the default blocks from XSOG01 and passes the
 * xservices.xs.og.orgTypeConfiger property along, and query runs XSOG01.query.
 */
package com.renrirex.xservices.xs.da.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.xs.og.domain.XSOG01;

public class ServiceXSDA0101 extends ServiceBase {
	
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String orgTypeConfiger = PlatApplicationContext.getProperty("xservices.xs.og.orgTypeConfiger");
		
		EiInfo outInfo = super.initLoad(inInfo, new XSOG01());
		// The property value becomes the orgTypeConfiger condition in the first inqu_status row.
		outInfo.set("inqu_status-0-orgTypeConfiger", orgTypeConfiger);
		return outInfo;
	}

	/**
	 * 查询组织
	 * 
	 * @param inInfo
	 *            输入查询条件
	 * @return 输出查询结果集
	 */
	@SuppressWarnings({ "rawtypes" })
	public EiInfo query(EiInfo inInfo) 
	{
		XSOG01  dao = new XSOG01();
		return super.query(inInfo, "XSOG01.query", dao);	
	} 
   
}
