/*
 * Maintains EM10 event message configuration rows and keeps a matching event registered in a
 * separate event service for each saved row. Insert and update walk the result block, look up each
 * row's event id through S_ED_06, and sort a new event map into an insert list or an update list.
 * callUpdateEvent then sends those lists to S_ED_XM_01 and S_ED_XM_03. Insert pushes the events
 * before writing EM10, while update writes EM10 first.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM09;
import com.renrirex.xservices.em.domain.EM10;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件消息配置服务类
 */
public class ServiceEM10 extends ServiceBase {

	/**
	 * @Title: initLoad 初始化加载，并加载电文类型列表
	 * @param inInfo
	 * @return
	 */
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		EiInfo outInfo = super.initLoad(inInfo);

		// The telegram-type block uses EM09 metadata and is filled with the rows EM09.query
		// returns for an empty parameter map.
		EiBlock block = outInfo.addBlock("teleTypeBlock");
		block.addBlockMeta(new EM09().eiMetadata);
		// 电文类型列表
		Map queryMap = new HashMap();
		block.addRows(this.dao.query("EM09.query", queryMap));
		return outInfo;
	}

	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "EM10.query");
	}

	public EiInfo insert(EiInfo inInfo) {
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		List<Map> eventInsertList = new ArrayList<Map>();
		List<Map> eventUpdateList = new ArrayList<Map>();
		EM10 em10 = new EM10();
		// One EM10 instance is reused for every row; addEventList copies the values it needs into
		// a fresh map, so reusing it does not alter earlier list entries.
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			em10.fromMap(inInfoRowMap);
			// 检查有没有事件，添加到事件列表
			EiInfo checkResult = addEventList(inInfo, eventInsertList, eventUpdateList, em10);
			// A failed lookup stops the batch before any event or EM10 write; inInfo has already
			// been set to -1 with the lookup's message.
			if (checkResult != null && checkResult.getStatus() < 0) {
				return checkResult;
			}
			inInfoRowMap.put("recCreator", UserSession.getLoginName());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
		}
		// 创建事件
		if (!callUpdateEvent(inInfo, eventInsertList, eventUpdateList)) {
			return inInfo;
		}

		return super.insert(inInfo, "EM10.insert");
	}

	/**
	 * 调用创建新事件S_ED_XM_01，更新已有事件S_ED_XM_03
	 * 
	 * @param inInfo
	 * @param eventInsertList
	 * @param eventUpdateList
	 * @return
	 */
	private boolean callUpdateEvent(EiInfo inInfo, List<Map> eventInsertList, List<Map> eventUpdateList) {
		// One request object serves both calls, and the second call overwrites serviceId and list.
		// New events are sent first, and a failure there returns false before any update is sent.
		// Example: rows for one unknown and one known event give one S_ED_XM_01 call and one
		// S_ED_XM_03 call, each with a one-item list.
		EiInfo eiInfo = new EiInfo();
		if (eventInsertList.size() > 0) {
			eiInfo.set(EiConstant.serviceId, "S_ED_XM_01");
			eiInfo.set("list", eventInsertList);
			EiInfo eventAddInfo = XServiceManager.call(eiInfo);
			if (eventAddInfo.getStatus() < 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg(eventAddInfo.getMsg());
				return false;
			}
		}
		if (eventUpdateList.size() > 0) {
			eiInfo.set(EiConstant.serviceId, "S_ED_XM_03");
			eiInfo.set("list", eventUpdateList);
			EiInfo eventAddInfo = XServiceManager.call(eiInfo);
			if (eventAddInfo.getStatus() < 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg(eventAddInfo.getMsg());
				return false;
			}
		}
		return true;

	}

	private EiInfo addEventList(EiInfo inInfo, List<Map> eventInsertList,
			List<Map> eventUpdateList, EM10 em10) {
		// 检查前台录入时，是否有事件

		EiInfo eiInfo = new EiInfo();
		// 查询事件是否存在
		eiInfo.set("eventIdEquals", em10.getEventId());
		eiInfo.set(EiConstant.serviceId, "S_ED_06");
		EiInfo eventInfo = XServiceManager.call(eiInfo);

		if (eventInfo.getStatus() < 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg(eventInfo.getMsg());
			return eventInfo;
		}

		// A totalCount of 0 sends the map to the insert list with recCreator; any other count
		// sends it to the update list with recRevisor. Rows repeating an event id each add their
		// own entry.
		int eventCount = eventInfo.getInt("totalCount");
		Map eventMap = new HashMap();
		eventMap.put("eventId", em10.getEventId());
		eventMap.put("eventDesc", em10.getEventDesc());
		eventMap.put("syncType", em10.getSyncType());
		if (eventCount == 0) {
			eventMap.put("recCreator", UserSession.getLoginName());
			eventInsertList.add(eventMap);
		} else {
			eventUpdateList.add(eventMap);
			eventMap.put("recRevisor", UserSession.getLoginName());
		}
		return null;

	}

	public EiInfo update(EiInfo inInfo) {
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		List<Map> eventInsertList = new ArrayList<Map>();
		List<Map> eventUpdateList = new ArrayList<Map>();
		EM10 em10 = new EM10();
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
			em10.fromMap(inInfoRowMap);
			// 检查有没有事件，添加到事件列表
			EiInfo checkResult = addEventList(inInfo, eventInsertList, eventUpdateList, em10);
			if (checkResult != null && checkResult.getStatus() < 0) {
				return checkResult;
			}
			inInfoRowMap.put("recRevisor", UserSession.getLoginName());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
		}
		// If the event call fails after this update, the method returns inInfo marked -1 instead
		// of this result.
		EiInfo outInfo = super.update(inInfo, "EM10.update");
		// 创建事件
		if (!callUpdateEvent(inInfo, eventInsertList, eventUpdateList)) {
			return inInfo;
		}
		return outInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		return super.delete(inInfo, "EM10.delete");
	}

}
