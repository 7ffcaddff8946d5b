/*
 * Holds one EJPD03 record: a job run with its number, start and end times, state, operator, code,
 * Chinese name, run time, message and data, all kept as strings. The constructor registers the
 * column metadata for the ten fields. toMap looks that metadata up by the same names as it
 * converts each field, and fromMap copies values back from a row map that uses the same keys.
 * ServiceEJPD03 builds one of these per result row through fromMap to read the times and state,
 * and passes it to the DAO when it marks a run as timed out.
 */
package com.renrirex.xservices.ej.pd.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EJPD03 extends DaoEPBase {
	/**
	 * Most fields start as a single space rather than empty. ServiceEJPD03 trims the end time
	 * before testing it, so this default still counts as having no end time.
	 */
	private String jobNo = " ";
	private String jobStarttime = " ";
	private String jobState = " ";
	private String jobEndtime = " ";
	private String jobOperator = " ";
	private String jobEname = " ";
	private String jobCname = " ";
	private String jobTotalTime = " ";
	/**
	 * The message and data fields are the only ones that start empty.
	 */
	private String jobMsg = "";
	private String jobData = "";

	/**
	 * Each column name here must match the map keys used in fromMap and toMap, because toMap
	 * fetches the metadata by those names. jobNo is the only column flagged as the primary key.
	 */
	public void initMetaData() {
		EiColumn eiColumn = new EiColumn("jobNo");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业序号");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobStarttime");
		// Both time columns are 14 characters long, which matches the value ServiceEJPD03 parses
		// with toDateTime14.
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("作业开始时间");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobState");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业状态");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobEndtime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("作业结束时间");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobOperator");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业操作人");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobEname");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业代码");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobCname");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业中文名");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobTotalTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("作业执行时间");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobMsg");
		eiColumn.setFieldLength(256);
		eiColumn.setDescName("作业返回消息");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("jobData");
		// The data column allows 2048 characters, the widest here; the message column allows 256.
		eiColumn.setFieldLength(2048);
		eiColumn.setDescName("作业执行数据");
		eiMetadata.addMeta(eiColumn);
	}

	/**
	 * Filling the metadata in the constructor means any instance can run toMap without a separate
	 * setup call.
	 */
	public EJPD03() {
		initMetaData();
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public String getJobStarttime() {
		return jobStarttime;
	}

	public void setJobStarttime(String jobStarttime) {
		this.jobStarttime = jobStarttime;
	}

	public String getJobState() {
		return jobState;
	}

	public void setJobState(String jobState) {
		this.jobState = jobState;
	}

	public String getJobEndtime() {
		return jobEndtime;
	}

	public void setJobEndtime(String jobEndtime) {
		this.jobEndtime = jobEndtime;
	}

	public String getJobOperator() {
		return jobOperator;
	}

	public void setJobOperator(String jobOperator) {
		this.jobOperator = jobOperator;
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

	public String getJobTotalTime() {
		return jobTotalTime;
	}

	public void setJobTotalTime(String jobTotalTime) {
		this.jobTotalTime = jobTotalTime;
	}

	public String getJobMsg() {
		return jobMsg;
	}

	public void setJobMsg(String jobMsg) {
		this.jobMsg = jobMsg;
	}
	
	public String getJobData() {
		return jobData;
	}

	public void setJobData(String jobData) {
		this.jobData = jobData;
	}

	/**
	 * Each field is set from the map's value after StringUtils.toString, with the field's current
	 * value as the fallback passed to defaultIfEmpty. On a fresh instance that fallback is the
	 * initial value above. The map must not be null, because get is called on it directly.
	 */
	public void fromMap(Map map) {

		setJobNo(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobNo")), jobNo));

		setJobStarttime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobStarttime")), jobStarttime));

		setJobState(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobState")), jobState));

		setJobEndtime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobEndtime")), jobEndtime));

		setJobOperator(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobOperator")), jobOperator));

		setJobEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobEname")), jobEname));

		setJobCname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobCname")), jobCname));

		setJobTotalTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobTotalTime")), jobTotalTime));

		setJobMsg(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobMsg")), jobMsg));
		
		setJobData(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("jobData")), jobData));

	}

	/**
	 * Returns a new HashMap with the same ten keys. Each value is produced by StringUtils.toString
	 * together with that column's metadata registered in initMetaData.
	 */
	public Map toMap() {
		Map map = new HashMap();

		map.put("jobNo", StringUtils.toString(jobNo, eiMetadata.getMeta("jobNo")));
		map.put("jobStarttime", StringUtils.toString(jobStarttime, eiMetadata.getMeta("jobStarttime")));
		map.put("jobState", StringUtils.toString(jobState, eiMetadata.getMeta("jobState")));
		map.put("jobEndtime", StringUtils.toString(jobEndtime, eiMetadata.getMeta("jobEndtime")));
		map.put("jobOperator", StringUtils.toString(jobOperator, eiMetadata.getMeta("jobOperator")));
		map.put("jobEname", StringUtils.toString(jobEname, eiMetadata.getMeta("jobEname")));
		map.put("jobCname", StringUtils.toString(jobCname, eiMetadata.getMeta("jobCname")));
		map.put("jobTotalTime", StringUtils.toString(jobTotalTime, eiMetadata.getMeta("jobTotalTime")));
		map.put("jobMsg", StringUtils.toString(jobMsg, eiMetadata.getMeta("jobMsg")));
		map.put("jobData", StringUtils.toString(jobData, eiMetadata.getMeta("jobData")));
		return map;
	}
	
}
