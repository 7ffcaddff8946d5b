/*
 * Maps a row linking an event id to a message group, keyed on the pair of group name and event id,
 * plus the creator and reviser audit fields. The constructor registers metadata from a name and
 * description table, and fromMap and toMap copy the six strings between a row map and the bean.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组事件: 事件所属的消息分组
 */
public class EM07 extends DaoEPBase {

	/**
	 * Every field defaults to a single space, and fromMap keeps that space when the map's entry is
	 * empty.
	 */
	private String groupName = " ";
	private String eventId = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";

	public EM07() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] cols = { { "groupName", "组名" }, { "eventId", "事件ID" }, { "recCreator", "创建人" },
				{ "recCreateTime", "创建时间" }, { "recRevisor", "修改人" }, { "recReviseTime", "修改时间" } };
		for (String[] c : cols) {
			EiColumn col = new EiColumn(c[0]);
			col.setDescName(c[1]);
			// Both groupName and eventId are flagged as primary key, so the key is the pair, not
			// either column alone: (G1, E1) and (G2, E1) are different keys.
			col.setPrimaryKey("groupName".equals(c[0]) || "eventId".equals(c[0]));
			eiMetadata.addMeta(col);
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getRecCreator() {
		return recCreator;
	}

	public void setRecCreator(String recCreator) {
		this.recCreator = recCreator;
	}

	public String getRecCreateTime() {
		return recCreateTime;
	}

	public void setRecCreateTime(String recCreateTime) {
		this.recCreateTime = recCreateTime;
	}

	public String getRecRevisor() {
		return recRevisor;
	}

	public void setRecRevisor(String recRevisor) {
		this.recRevisor = recRevisor;
	}

	public String getRecReviseTime() {
		return recReviseTime;
	}

	public void setRecReviseTime(String recReviseTime) {
		this.recReviseTime = recReviseTime;
	}

	@Override
	public void fromMap(Map map) {
		// Entries are read as strings with the current value as the fallback. A map missing
		// eventId therefore leaves an earlier eventId in place, which matters if one bean is
		// reused for several rows.
		this.setGroupName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupName")), this.groupName));
		this.setEventId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("eventId")), this.eventId));
		this.setRecCreator(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreator")), this.recCreator));
		this.setRecCreateTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreateTime")), this.recCreateTime));
		this.setRecRevisor(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recRevisor")), this.recRevisor));
		this.setRecReviseTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recReviseTime")), this.recReviseTime));
	}

	/**
	 * Values go in as held, with no metadata formatting, under the same six keys that fromMap
	 * reads.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("groupName", groupName);
		map.put("eventId", eventId);
		map.put("recCreator", recCreator);
		map.put("recCreateTime", recCreateTime);
		map.put("recRevisor", recRevisor);
		map.put("recReviseTime", recReviseTime);
		return map;
	}
}
