/*
 * Manages REST call records. update marks selected rows as in progress, state 2, and gathers them
 * in the listToInvoke block. The two invoke methods read that same block and send its rows through
 * the soaInvokerRestRemote invoker, either one by one or across threads. query attaches a status
 * label to every row.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.impl.RestServiceInvoker;
import com.renrirex.iplat4j.core.service.util.MethodParamConstants;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.ed.domain.RestEntity01;
import com.renrirex.xservices.em.domain.EM03;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM03 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceEM03.class);

	public static final String EP_1003 = "ep.1003";
	/**
	 * Block id shared by update, which fills it, and both invoke methods, which read it.
	 */
	private static final String LIST_TO_INVOKE = "listToInvoke";

	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo);
	}

	/**
	 * 单线程调用消息
	 * 
	 * @param inInfo待调用的消息对象数组
	 * @return
	 */
	public EiInfo invokeRESTSingleT(EiInfo inInfo) {
		List list = inInfo.getBlock(LIST_TO_INVOKE).getRows();
		EiInfo outInfo = new EiInfo();
		int status = 0;
		int succeedInvokes = 0;

		RestEntity01 bean = new RestEntity01();
		RestServiceInvoker instance = (RestServiceInvoker) PlatApplicationContext
				.getBean("soaInvokerRestRemote");
		for (int i = 0; i < list.size(); i++) {
			// One entity is reused, and fromMap reloads it from each row before the call.
			bean.fromMap((Map) list.get(i));
			EiInfo ret = instance.invokeRest(bean);
			// The record is written back after every call, whatever the outcome.
			dao.update("EM03.update", bean);
			status = ret.getStatus();
			// Only status -1 counts as a failure, so every other status adds to the success count.
			if (status != -1) {
				succeedInvokes++;
			}
		}
		outInfo.setMsgByKey("ep.1000", new String[] { "" + succeedInvokes,
				"远程REST调用" });
		return outInfo;
	}

	/**
	 * 多线程并行调用
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo invokeRESTMultiT(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msgKey = "";
		String msg = "";
		int status = 0;
		RestServiceInvoker instance = (RestServiceInvoker) PlatApplicationContext
				.getBean("soaInvokerRestRemote");
		// Tells the multithreaded invoker which block holds the rows to call. The message is
		// reported without checking any result.
		inInfo.set("BlockId", LIST_TO_INVOKE);
		instance.invokeMultiThreads(inInfo);
		outInfo.setMsgByKey(EP_1003, new String[] { "多线程调用完毕" });
		return outInfo;
	}

	public EiInfo update(EiInfo inInfo) {
		List list = inInfo.getBlock(EiConstant.resultBlock).getRows();

		EM03 bean = new EM03();
		int count = 0;
		EiBlock listToInovoke = new EiBlock(LIST_TO_INVOKE);
		listToInovoke.addBlockMeta(bean.eiMetadata);
		for (int i = 0; i < list.size(); i++) {
			bean.fromMap((Map) list.get(i));
			HashMap localParam = new HashMap();
			localParam.put("restMessageId", bean.getRestMessageId());
			localParam.put("restMessageState", "2");

			// A row already in state 2 is skipped, so repeated updates do not queue the same
			// message twice.
			List localRet = dao.query("EM03.query", localParam);
			if (localRet != null && localRet.size() > 0) {
				// 已处于正在调用状态的消息跳过
				continue;
			} else {
				// 将消息状态更新为正在调用
				bean.setRestMessageState(2);
				// The start time is a 17-character timestamp with milliseconds, set together with
				// state 2 before the write.
				bean.setRestMessageOperateStart(DateUtils.curDateMselStr17());
				dao.update("EM03.update", bean);
				// 刚刚更新的数据需要立即调用REST消息
				listToInovoke.addRow(list.get(i));
				count++;

			}
		}
		// The listToInvoke block is attached to the re-queried result, which is what the caller
		// gets back.
		inInfo = query(inInfo);
		inInfo.setMsgByKey("ep.1000",
				new String[] { count + "", "\u66f4\u65b0" });
		inInfo.addBlock(listToInovoke);
		return inInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		super.delete(inInfo,"EM03.delete", new EM03(), true, EiConstant.resultBlock);
		return query(inInfo);
	}

	public EiInfo query(EiInfo inInfo) {
		EM03 bean = new EM03();
		// sqlName and daoEPBaseBean are passed as method parameters because this overload of
		// super.query reads them from inInfo.
		inInfo.setMethodParam(MethodParamConstants.sqlName, "EM03.query");
		inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, bean);
		EiInfo outInfo = super.query(inInfo, true);
		outInfo.getBlock(EiConstant.resultBlock).getBlockMeta()
				.addMeta(new EiColumn("restIsSend"));
		for (Object item : outInfo.getBlock(EiConstant.resultBlock).getRows()) {

			if ("1".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "调用完成");
			} else if ("2".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "正在调用");
			} else if ("0".equals(((HashMap) item).get("restMessageState"))) {
				((HashMap) item).put("restIsSend", "等待调用");
			} else {
				((HashMap) item).put("restIsSend", "调用失败");
			}
			EMServiceUtils.getStringByByte(item, "restMessageReturnBody");
			EMServiceUtils.getStringByByte(item, "restMessageBody");
		}
		return outInfo;
	}

}
