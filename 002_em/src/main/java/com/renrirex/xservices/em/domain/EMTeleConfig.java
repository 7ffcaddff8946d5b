/*
 * Maps one telegram configuration row keyed by eventId, naming the telegram type, the two
 * conversion service ids, a target system code and a category. The constructor registers metadata
 * from a name and description table. fromMap and toMap copy the six strings between a row map and
 * the bean, and fromMap keeps current values wherever the map's entries are empty.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 电文配置: teleType "text" 为定长电文, 其余用转换服务 (transTeleServiceId: EiInfo转电文, transEiinfoServiceId: 电文转EiInfo)
 */
public class EMTeleConfig extends DaoEPBase {

	/**
	 * All fields start as a single space, so an unset service id reads as a space, not null.
	 */
	private String eventId = " ";
	private String teleType = " ";
	private String transTeleServiceId = " ";
	private String transEiinfoServiceId = " ";
	private String remoteSysCode = " ";
	private String category = " ";

	public EMTeleConfig() {
		initMetaData();
	}

	public void initMetaData() {
		String[][] cols = { { "eventId", "电文号" }, { "teleType", "电文类型" }, { "transTeleServiceId", "序列化微服务标识" },
				{ "transEiinfoServiceId", "反序列化微服务标识" }, { "remoteSysCode", "目标系统代码" }, { "category", "消息分类" } };
		for (String[] c : cols) {
			EiColumn col = new EiColumn(c[0]);
			col.setDescName(c[1]);
			// eventId alone is flagged as the key; the other five columns are set to false.
			col.setPrimaryKey("eventId".equals(c[0]));
			eiMetadata.addMeta(col);
		}
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTeleType() {
		return teleType;
	}

	public void setTeleType(String teleType) {
		this.teleType = teleType;
	}

	public String getTransTeleServiceId() {
		return transTeleServiceId;
	}

	public void setTransTeleServiceId(String transTeleServiceId) {
		this.transTeleServiceId = transTeleServiceId;
	}

	public String getTransEiinfoServiceId() {
		return transEiinfoServiceId;
	}

	public void setTransEiinfoServiceId(String transEiinfoServiceId) {
		this.transEiinfoServiceId = transEiinfoServiceId;
	}

	public String getRemoteSysCode() {
		return remoteSysCode;
	}

	public void setRemoteSysCode(String remoteSysCode) {
		this.remoteSysCode = remoteSysCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public void fromMap(Map map) {
		// An empty or missing teleType entry keeps the current value, so a bean reused across rows
		// can carry over the previous row's type.
		this.setEventId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("eventId")), this.eventId));
		this.setTeleType(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("teleType")), this.teleType));
		this.setTransTeleServiceId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("transTeleServiceId")), this.transTeleServiceId));
		this.setTransEiinfoServiceId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("transEiinfoServiceId")), this.transEiinfoServiceId));
		this.setRemoteSysCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("remoteSysCode")), this.remoteSysCode));
		this.setCategory(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("category")), this.category));
	}

	/**
	 * Values go in unformatted, under the same six keys that fromMap reads.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("eventId", eventId);
		map.put("teleType", teleType);
		map.put("transTeleServiceId", transTeleServiceId);
		map.put("transEiinfoServiceId", transEiinfoServiceId);
		map.put("remoteSysCode", remoteSysCode);
		map.put("category", category);
		return map;
	}
}
