/*
 * Definition record for a job type: name, description, call parameters and numeric limits for
 * concurrency, accepted requests and execution time. The constructor registers column metadata on
 * the inherited eiMetadata, and toMap looks each column up by the same names, so a field's name
 * and its column name must stay identical. fromMap and toMap convert between these fields and a
 * string-keyed map.
 */
package com.renrirex.xservices.ej.pd.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EJPD01 extends DaoEPBase {

	/**
	 * Runs from the constructor, so each instance carries its own column list before any map
	 * conversion.
	 */
	public void initMetaData() {
		//任务英文名
		EiColumn eiColumn = new EiColumn("jobEname");
		// jobEname is the only column marked as primary key.
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务英文名");
		eiMetadata.addMeta(eiColumn);

		//任务中文描述
		eiColumn = new EiColumn("jobCname");
		eiColumn.setFieldLength(500);
		eiColumn.setDescName("任务中文描述");
		eiMetadata.addMeta(eiColumn);

		//任务参数
		eiColumn = new EiColumn("jobParams");
		eiColumn.setFieldLength(2000);
		eiColumn.setDescName("任务参数");
		eiMetadata.addMeta(eiColumn);

		//任务最大并发数
		eiColumn = new EiColumn("maxConcurrentNumber");
		// The three limits are numeric columns with scale 0 and length 8, so they hold whole
		// numbers of up to eight digits.
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(8);
		eiColumn.setDescName("任务最大并发数");
		eiMetadata.addMeta(eiColumn);

		//任务最大接收请求数
		eiColumn = new EiColumn("maxRequestNumber");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(8);
		eiColumn.setDescName("任务最大接收请求数");
		eiMetadata.addMeta(eiColumn);

		//任务最大执行时间
		eiColumn = new EiColumn("maxExcuteTime");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(8);
		eiColumn.setDescName("任务最大执行时间");
		eiMetadata.addMeta(eiColumn);

	}

	/**
	 * String fields default to a single space and the numeric limits to 0, so an untouched record
	 * never holds null.
	 */
	private String jobEname = " ";

	private String jobCname = " ";

	private String jobParams = " ";

	private Integer maxConcurrentNumber = new Integer(0);

	private Integer maxRequestNumber = new Integer(0);

	private Integer maxExcuteTime = new Integer(0);

	/**
	 * Calling initMetaData here is what makes the getMeta lookups in toMap find their columns.
	 */
	public EJPD01() {
		initMetaData();
	}

	public String getJobEname() {
		return jobEname;
	}

	public void setJobEname(String jobEname) {
		this.jobEname = jobEname;
	}

	public String getJobCname() {
		return jobCname;
	}

	public void setJobCname(String jobCname) {
		this.jobCname = jobCname;
	}

	public String getJobParams() {
		return jobParams;
	}

	public void setJobParams(String jobParams) {
		this.jobParams = jobParams;
	}

	public Integer getMaxConcurrentNumber() {
		return maxConcurrentNumber;
	}

	public void setMaxConcurrentNumber(Integer maxConcurrentNumber) {
		this.maxConcurrentNumber = maxConcurrentNumber;
	}

	public Integer getMaxRequestNumber() {
		return maxRequestNumber;
	}

	public void setMaxRequestNumber(Integer maxRequestNumber) {
		this.maxRequestNumber = maxRequestNumber;
	}

	public Integer getMaxExcuteTime() {
		return maxExcuteTime;
	}

	public void setMaxExcuteTime(Integer maxExcuteTime) {
		this.maxExcuteTime = maxExcuteTime;
	}

	/**
	 * For each key, an absent or empty value keeps the field's current value, because the current
	 * value is passed as the default. Calling fromMap on a fresh record with only jobEname set
	 * leaves the other fields at " " or 0.
	 */
	public void fromMap(Map map) {
		setJobEname(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobEname")), jobEname));

		setJobCname(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobCname")), jobCname));

		setJobParams(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobParams")), jobParams));

		// The numeric values are parsed from the map's string form, with the current Integer
		// passed as the fallback.
		setMaxConcurrentNumber(NumberUtils.toInteger(StringUtils
				.toString(map.get("maxConcurrentNumber")), maxConcurrentNumber));

		setMaxRequestNumber(NumberUtils.toInteger(StringUtils
				.toString(map.get("maxRequestNumber")), maxRequestNumber));

		setMaxExcuteTime(NumberUtils.toInteger(StringUtils
				.toString(map.get("maxExcuteTime")), maxExcuteTime));
	}

	/**
	 * Every value is rendered through StringUtils.toString with its column metadata, so numbers go
	 * into the map in string form.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("jobEname", StringUtils.toString(jobEname, eiMetadata
				.getMeta("jobEname")));
		map.put("jobCname", StringUtils.toString(jobCname, eiMetadata
				.getMeta("jobCname")));
		map.put("jobParams", StringUtils.toString(jobParams, eiMetadata
				.getMeta("jobParams")));
		map.put("maxConcurrentNumber", StringUtils.toString(maxConcurrentNumber, eiMetadata
				.getMeta("maxConcurrentNumber")));
		map.put("maxRequestNumber", StringUtils.toString(maxRequestNumber, eiMetadata
				.getMeta("maxRequestNumber")));
		map.put("maxExcuteTime", StringUtils.toString(maxExcuteTime, eiMetadata
				.getMeta("maxExcuteTime")));
		return map;
	}

}
