/*
 * Lists REST message records with a readable status label and deletes selected ones before
 * re-querying. getAllRecordCount returns a count for callers that pass filters directly.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.em.domain.EM02;
import com.renrirex.xservices.em.domain.EM03;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM02 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceEM02.class);
	/**
	 * 初始化加载
	 */
	public EiInfo initLoad(EiInfo inInfo) {
		return query(inInfo);
	}

	/**
	 * 删除
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo delete(EiInfo inInfo) {
		System.out.println("------------------------------------------------");
	 
		super.delete(inInfo,"EM02.delete", new EM03(), true, EiConstant.resultBlock);
		return query(inInfo);
	}

	/**
	 * 查询
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo query(EiInfo inInfo) {
		EM02 bean = new EM02();
		EiInfo outInfo = super.query(inInfo, "EM02.query", bean);
		outInfo.getBlock(EiConstant.resultBlock).getBlockMeta()
				.addMeta(new EiColumn("restMessageRemoteIP"));
		for (Object item : outInfo.getBlock(EiConstant.resultBlock).getRows()) {
			// The state is compared as a string, so a missing or non-string value gets the failed
			// label.
			if ("1".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "处理完成");
			} else if ("2".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "正在处理");
			} else if ("0".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "等待处理");
			} else {
				((HashMap) item).put("restIsSend", "处理失败");
			}
			EMServiceUtils.getStringByByte(item, "restMessageReturnBody");
			EMServiceUtils.getStringByByte(item, "restMessageBody");
		}
		return outInfo;
	}

	/**
	 * 查询总记录条数，出错时把错误信息写入buffer并返回-1
	 * 
	 * @param buffer
	 * @param param
	 * @return
	 */
	public int getAllRecordCount(StringBuffer buffer, Map param) {
		try {
			List countList = dao.query("EM02.count", param);
			
			// An empty result or a non-Integer first element throws. That is caught, the message
			// is appended to buffer, and -1 is returned.
			int count = (Integer) countList.get(0);

			return count; // 总记录条数
		} catch (Exception e) {
			buffer.append(e.getMessage()).append("\n");
			return -1;
		}
	}
}
