/*
 * Serves a page over XS07 records. initLoad returns a blank form, or runs the XS07.query statement
 * when an object name filter is present. Deletes and updates are forwarded through XLocalManager
 * to the XS07 service. queryForGridSubject feeds a secondary grid held in a block named resultA.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.domain.XS07;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0702 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0702.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String objectName = (String) inInfo.get("inqu_status-0-objectName");
		EiInfo outInfo = null;
		// An absent or empty filter skips the query, so the page opens with no rows.
		if (null == objectName || "".equals(objectName)) {
			outInfo = super.initLoad(inInfo, new XS07());
		} else {
			outInfo = this.query(inInfo);
		}
		outInfo.setMsg("");
		return outInfo;
	}

	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS07.query", new XS07());
	}

	public EiInfo delete(EiInfo inInfo) {
		inInfo.set(EiConstant.serviceName, "XS07");
		inInfo.set(EiConstant.methodName, "delete");
		return XLocalManager.call(inInfo);
	}

	public EiInfo update(EiInfo inInfo) {
		inInfo.set(EiConstant.serviceName, "XS07");
		inInfo.set(EiConstant.methodName, "update");
		return XLocalManager.call(inInfo);
	}

	public EiInfo queryForGridSubject(EiInfo inInfo) {
		// When the caller sends only resultA, a new result block carrying its attributes is set,
		// so the base query finds them under the name result.
		if ((null == inInfo.getBlock("result")) && (null != inInfo.getBlock("resultA"))) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultA").getAttr());
			inInfo.setBlock(inBlock);
		}
		EiInfo outInfo = super.query(inInfo, "XS02.query", new XS07());
		// The query rows are republished under resultA. Attributes come from the caller's resultA
		// when it is present, otherwise from the query's own result block.
		EiBlock eiBlock = new EiBlock("resultA");
		eiBlock.setRows(outInfo.getBlock("result").getRows());
		if(null != inInfo.getBlock("resultA")){
			eiBlock.setAttr(inInfo.getBlock("resultA").getAttr());
		}
		else{
			eiBlock.setAttr(outInfo.getBlock("result").getAttr());
		}
		outInfo.setBlock(eiBlock);
		outInfo.setMsg("");
		return outInfo;
	}

}
