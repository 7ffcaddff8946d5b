/*
 * Maps one message group row: the group name as key, a sequence flag, a retry interval and a retry
 * limit, plus the creator and reviser audit fields. The constructor registers metadata from a name
 * and description table. fromMap and toMap move values between a row map and the bean, and fromMap
 * keeps the current value wherever the map's entry is empty.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息分组: isSequence "1" 顺序处理, "2" 顺序处理且业务错误也阻塞; intervalTime 重试间隔(秒), maxRetryTimes 最大重试次数
 */
public class EM06 extends DaoEPBase {

	/**
	 * Strings default to one space and the two counters to 0, giving fromMap a fallback other than
	 * null.
	 */
	private String groupName = " ";
	private String groupDesc = " ";
	private String isSequence = " ";
	private Integer intervalTime = 0;
	private Integer maxRetryTimes = 0;
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";

	public EM06() {
		initMetaData();
	}

	public void initMetaData() {
		// Each pair is a column name followed by its display name. The table covers only metadata;
		// the field, its accessors and its map entries are kept separately below.
		String[][] cols = { { "groupName", "组名" }, { "groupDesc", "组描述" }, { "isSequence", "是否顺序处理" },
				{ "intervalTime", "重试间隔(秒)" }, { "maxRetryTimes", "最大重试次数" }, { "recCreator", "创建人" },
				{ "recCreateTime", "创建时间" }, { "recRevisor", "修改人" }, { "recReviseTime", "修改时间" } };
		for (String[] c : cols) {
			EiColumn col = new EiColumn(c[0]);
			col.setDescName(c[1]);
			// groupName is the only primary key, and every other column is set to false
			// explicitly.
			col.setPrimaryKey("groupName".equals(c[0]));
			// Only the two integer columns are typed "N"; the rest keep the type EiColumn gives by
			// default.
			if ("intervalTime".equals(c[0]) || "maxRetryTimes".equals(c[0])) {
				col.setType("N");
			}
			eiMetadata.addMeta(col);
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getIsSequence() {
		return isSequence;
	}

	/**
	 * Any string is accepted here; the sequence values listed in the class comment are not
	 * checked.
	 */
	public void setIsSequence(String isSequence) {
		this.isSequence = isSequence;
	}

	public Integer getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(Integer intervalTime) {
		this.intervalTime = intervalTime;
	}

	public Integer getMaxRetryTimes() {
		return maxRetryTimes;
	}

	public void setMaxRetryTimes(Integer maxRetryTimes) {
		this.maxRetryTimes = maxRetryTimes;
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
		// Strings are read with the current value as the fallback, so a map without groupDesc
		// keeps the existing description.
		this.setGroupName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupName")), this.groupName));
		this.setGroupDesc(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupDesc")), this.groupDesc));
		this.setIsSequence(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("isSequence")), this.isSequence));
		// Numeric entries are parsed with the current value as the fallback, so an empty
		// intervalTime entry leaves the existing interval.
		this.setIntervalTime(NumberUtils.toInteger(StringUtils.toString(map.get("intervalTime")), this.intervalTime));
		this.setMaxRetryTimes(NumberUtils.toInteger(StringUtils.toString(map.get("maxRetryTimes")), this.maxRetryTimes));
		this.setRecCreator(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreator")), this.recCreator));
		this.setRecCreateTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreateTime")), this.recCreateTime));
		this.setRecRevisor(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recRevisor")), this.recRevisor));
		this.setRecReviseTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recReviseTime")), this.recReviseTime));
	}

	/**
	 * Unlike EM01, values go in raw: the counters stay Integer, and no metadata formatting is
	 * applied.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("groupName", groupName);
		map.put("groupDesc", groupDesc);
		map.put("isSequence", isSequence);
		map.put("intervalTime", intervalTime);
		map.put("maxRetryTimes", maxRetryTimes);
		map.put("recCreator", recCreator);
		map.put("recCreateTime", recCreateTime);
		map.put("recRevisor", recRevisor);
		map.put("recReviseTime", recReviseTime);
		return map;
	}
}
