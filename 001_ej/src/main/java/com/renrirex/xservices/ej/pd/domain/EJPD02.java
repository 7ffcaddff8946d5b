/*
 * Record for one job instance created from a definition: instance number, persistence key, names,
 * call parameters, queue name, operator and creation time. As with the definition record, the
 * constructor registers column metadata and fromMap and toMap convert to and from maps. writeData
 * and readData give a fixed binary layout for the same nine fields. The class is Serializable
 * because JobCall, itself Serializable, holds an instance in its job field.
 */
package com.renrirex.xservices.ej.pd.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * JobCall reads jobNo, jobEname, jobParams and jobOperator from this record when it runs, and
 * JobUtils.createJobFromDefine fills them.
 */
public class EJPD02 extends DaoEPBase implements Serializable{

	/**
	 * Registers nine columns; unlike the definition record, none is marked as primary key.
	 */
	public void initMetaData() {
		//序号
		EiColumn eiColumn = new EiColumn("seq");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("序号");
		eiMetadata.addMeta(eiColumn);

		//任务实例号
		eiColumn = new EiColumn("jobNo");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务实例号");
		eiMetadata.addMeta(eiColumn);

		//任务持久化key
		eiColumn = new EiColumn("jobKey");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务持久化key");
		eiMetadata.addMeta(eiColumn);

		//任务英文名
		eiColumn = new EiColumn("jobEname");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务英文名");
		eiMetadata.addMeta(eiColumn);

		//任务中文名
		eiColumn = new EiColumn("jobCname");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务中文名");
		eiMetadata.addMeta(eiColumn);

		//任务调用参数
		eiColumn = new EiColumn("jobParams");
		eiColumn.setFieldLength(2000);
		eiColumn.setDescName("任务调用参数");
		eiMetadata.addMeta(eiColumn);

		//任务队列名称
		eiColumn = new EiColumn("jobQueuename");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("任务队列名称");
		eiMetadata.addMeta(eiColumn);

		//任务执行者
		eiColumn = new EiColumn("jobOperator");
		eiColumn.setFieldLength(30);
		eiColumn.setDescName("任务执行者");
		eiMetadata.addMeta(eiColumn);

		//任务创建时间
		eiColumn = new EiColumn("jobCreateTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("任务创建时间");
		eiMetadata.addMeta(eiColumn);
		

	}

	/**
	 * seq is unboxed by writeData, so setting it to null makes writeData throw a
	 * NullPointerException.
	 */
	private Integer seq = 0;

	/**
	 * The string fields default to a single space. writeUTF throws a NullPointerException if any
	 * of them is set to null.
	 */
	private String jobNo = " ";

	private Long jobKey = 0L;

	private String jobEname = " ";

	private String jobCname = " ";

	private String jobParams = " ";

	private String jobQueuename = " ";

	private String jobOperator = " ";

	private String jobCreateTime = " ";

	public EJPD02() {
		initMetaData();
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public Long getJobKey() {
		return jobKey;
	}

	public void setJobKey(Long jobKey) {
		this.jobKey = jobKey;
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

	public String getJobQueuename() {
		return jobQueuename;
	}

	public void setJobQueuename(String jobQueuename) {
		this.jobQueuename = jobQueuename;
	}

	public String getJobOperator() {
		return jobOperator;
	}

	public void setJobOperator(String jobOperator) {
		this.jobOperator = jobOperator;
	}

	public String getJobCreateTime() {
		return jobCreateTime;
	}

	public void setJobCreateTime(String jobCreateTime) {
		this.jobCreateTime = jobCreateTime;
	}

	/**
	 * Same rule as the definition record: an absent or empty value keeps the current field value.
	 * seq goes through toInteger and jobKey through toLong, each with its current value as the
	 * fallback.
	 */
	public void fromMap(Map map) {
		setSeq(NumberUtils.toInteger(StringUtils.
				toString(map.get("seq")), seq));

		setJobNo(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobNo")), jobNo));

		setJobKey(NumberUtils.toLong(StringUtils.
				toString(map.get("jobKey")), jobKey));

		setJobEname(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobEname")), jobEname));

		setJobCname(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobCname")), jobCname));

		setJobParams(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobParams")), jobParams));

		setJobQueuename(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobQueuename")), jobQueuename));

		setJobOperator(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobOperator")), jobOperator));

		setJobCreateTime(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("jobCreateTime")), jobCreateTime));

	}

	/**
	 * Every field, numeric ones included, is rendered to a string through its column metadata.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("seq", StringUtils.toString(seq, eiMetadata
				.getMeta("seq")));

		map.put("jobNo", StringUtils.toString(jobNo, eiMetadata
				.getMeta("jobNo")));

		map.put("jobKey", StringUtils.toString(jobKey, eiMetadata
				.getMeta("jobKey")));

		map.put("jobEname", StringUtils.toString(jobEname, eiMetadata
				.getMeta("jobEname")));

		map.put("jobCname", StringUtils.toString(jobCname, eiMetadata
				.getMeta("jobCname")));

		map.put("jobParams", StringUtils.toString(jobParams, eiMetadata
				.getMeta("jobParams")));

		map.put("jobQueuename", StringUtils.toString(jobQueuename, eiMetadata
				.getMeta("jobQueuename")));

		map.put("jobOperator", StringUtils.toString(jobOperator, eiMetadata
				.getMeta("jobOperator")));

		map
				.put("jobCreateTime", StringUtils.toString(jobCreateTime,
						eiMetadata.getMeta("jobCreateTime")));

		return map;
	}
	
	/**
	 * Layout is an int, one UTF string, a long, then six UTF strings, in field-declaration order;
	 * readData must use exactly the same order, so adding or moving a field means changing both
	 * methods. writeUTF throws UTFDataFormatException if a string's encoded form exceeds 65535
	 * bytes.
	 */
	public void writeData(DataOutput out) throws IOException {
        out.writeInt(this.seq);
        out.writeUTF(this.jobNo);
        out.writeLong(this.jobKey);
        out.writeUTF(this.jobEname);
        out.writeUTF(this.jobCname);
        out.writeUTF(this.jobParams);
        out.writeUTF(this.jobQueuename);
        out.writeUTF(this.jobOperator);
        out.writeUTF(this.jobCreateTime);
	}

        /**
         * Overwrites the fields in place without touching the metadata. Input that ends early
         * raises EOFException, leaving the fields read so far with their new values and the rest
         * unchanged.
         */
        public void readData(DataInput in) throws IOException {
        this.seq=in.readInt();
        this.jobNo=in.readUTF();
        this.jobKey=in.readLong();
        this.jobEname=in.readUTF();
        this.jobCname=in.readUTF();
        this.jobParams=in.readUTF();
        this.jobQueuename=in.readUTF();
        this.jobOperator=in.readUTF();
        this.jobCreateTime=in.readUTF();
         
	}

}
