/*
 * Reads go through the base query with the XS05 statements. Insert, update and delete make no
 * local write: they stamp every row of the result block with the current user name and a
 * 14-character timestamp, then forward that block to a remote service through
 * XServiceManager.call. The three write methods differ only in which audit fields they set and
 * which service id they send. getAllRecordCount reads the XS05.count statement and reports failure
 * as -1.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS05;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS05 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS05.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS05());
	}

	/**
	 * The caller's row maps are changed in place, so the block added to the outgoing EiInfo
	 * already carries the stamps. resourceGroupId is removed from each row before sending, so the
	 * remote insert never receives that key from the caller. An empty block still makes the remote
	 * call, and a missing result block throws NullPointerException at getRowCount.
	 */
	public EiInfo insert(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			
			inInfoRowMap.remove("resourceGroupId");
			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_40");
		return XServiceManager.call(eiInfo);
	}

	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS05.query", new XS05());
	}

	/**
	 * Rows are forwarded unchanged except for recRevisor and recReviseTime. The EiInfo that the
	 * remote call returns is passed back as is, status and message included.
	 */
	public EiInfo delete(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_41");
		return XServiceManager.call(eiInfo);
	}

	public EiInfo update(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_42");
		return XServiceManager.call(eiInfo);
		
	}

	/**
	 * The first element of the XS05.count result must be an Integer holding the total. Any
	 * failure, such as an empty list or another element type, appends the exception message and a
	 * newline to buffer and returns -1 instead of throwing.
	 */
	public int getAllRecordCount(StringBuffer buffer, Map param) {
		try {
			List countList = this.dao.query("XS05.count", param);
			return ((Integer) countList.get(0)).intValue();
		} catch (Exception ex) {
			buffer.append(ex.getMessage()).append("\n");
		}
		return -1;
	}

}
