/*
 * Holds one stored SQL statement, keyed by sqlId, with its text and audit columns, both as column
 * metadata and as plain bean fields. The constructor registers the seven columns with their field
 * lengths. fromMap merges values from a map into the fields, and toMap writes every field back out
 * as strings formatted using each column's declared length and scale. toMap looks columns up by
 * name in eiMetadata, so the column names in initMetaData, the map keys and the fields must stay
 * in step.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class XS09 extends DaoEPBase {

	/**
	 * Every field starts as a single space rather than null. A fresh object therefore supplies a
	 * space, not null, as the fromMap fallback and as the toMap input.
	 */
	private String sqlId = " ";
	private String sqlText = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";
	private String archiveFlag = " ";
	
	
	/**
	 * Lengths are set with setFieldLength, not setMaxLength, and toMap reads them back through
	 * getFieldLength.
	 */
	public void initMetaData() {
		EiColumn eic;
		eic = new EiColumn("sqlId");
		eic.setPrimaryKey(true);
		eic.setFieldLength(64);
		eic.setDescName("SQL语句的标识");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("sqlText");
		eic.setFieldLength(1000);
		eic.setDescName("SQL语句的正文");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("recCreator");
		eic.setFieldLength(256);
		eic.setDescName("记录创建责任者");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("recCreateTime");
		eic.setFieldLength(14);
		eic.setDescName("记录创建时刻");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("recRevisor");
		eic.setFieldLength(256);
		eic.setDescName("记录修改责任者");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("recReviseTime");
		eic.setFieldLength(14);
		eic.setDescName("记录修改时刻");
		eiMetadata.addMeta(eic);
		
		eic = new EiColumn("archiveFlag");
		eic.setFieldLength(1);
		eic.setDescName("归档标记");
		eiMetadata.addMeta(eic);
		
	}
	
	/**
	 * toMap depends on the columns registered here, since getMeta can only return definitions that
	 * initMetaData has added.
	 */
	public XS09(){
		super();
		initMetaData();
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}
	
	public String getRecCreator() {
		return recCreator;
	}

	/**
	 * setRecCreator and setRecCreateTime override base-class setters, so calls made through
	 * DaoEPBase land in this class's own fields.
	 */
	@Override
	public void setRecCreator(String recCreator) {
		this.recCreator = recCreator;
	}

	public String getRecCreateTime() {
		return recCreateTime;
	}

	@Override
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
	
	public String getArchiveFlag() {
		return archiveFlag;
	}

	public void setArchiveFlag(String archiveFlag) {
		this.archiveFlag = archiveFlag;
	}
	
	/**
	 * 从map中解析对象属性值，空值时保留原值。
	 *
	 * @param map 属性值来源
	 */
	@SuppressWarnings("unchecked")
	public void fromMap(Map map) {
		// Each value is cast to String, so a non-String entry throws ClassCastException. For a
		// missing or empty entry, the current field value is passed as the fallback. For example,
		// a map holding only sqlId "Q1" changes sqlId and, per the method's comment, leaves the
		// other six fields as they were.
		setSqlId(StringUtils.defaultIfEmpty((String)map.get("sqlId"),sqlId));
		setSqlText(StringUtils.defaultIfEmpty((String)map.get("sqlText"),sqlText));
		setRecCreator(StringUtils.defaultIfEmpty((String)map.get("recCreator"),recCreator));
		setRecCreateTime(StringUtils.defaultIfEmpty((String)map.get("recCreateTime"),recCreateTime));
		setRecRevisor(StringUtils.defaultIfEmpty((String)map.get("recRevisor"),recRevisor));
		setRecReviseTime(StringUtils.defaultIfEmpty((String)map.get("recReviseTime"),recReviseTime));
		setArchiveFlag(StringUtils.defaultIfEmpty((String)map.get("archiveFlag"),archiveFlag));
	}
	
    /**
     * 把对象属性转到map数据结构中
     */
    public Map toMap() {
    	// A new map is built on each call, so later changes to it do not touch this object.
    	Map<String,String> map = new HashMap<String,String>();
    	// Scale is never set in initMetaData, so getScaleLength returns whatever EiColumn holds by
    	// default for each column.
    	map.put("sqlId",
    			StringUtils.toString(
    					sqlId,
    					eiMetadata.getMeta("sqlId").getFieldLength(),
    					eiMetadata.getMeta("sqlId").getScaleLength()));
    	map.put("sqlText",
    			StringUtils.toString(
    					sqlText,
    					eiMetadata.getMeta("sqlText").getFieldLength(),
    					eiMetadata.getMeta("sqlText").getScaleLength()));
    	map.put("recCreator",
    			StringUtils.toString(
    					recCreator,
    					eiMetadata.getMeta("recCreator").getFieldLength(),
    					eiMetadata.getMeta("recCreator").getScaleLength()));
    	map.put("recCreateTime",
    			StringUtils.toString(
    					recCreateTime,
    					eiMetadata.getMeta("recCreateTime").getFieldLength(),
    					eiMetadata.getMeta("recCreateTime").getScaleLength()));
    	map.put("recRevisor",
    			StringUtils.toString(
    					recRevisor,
    					eiMetadata.getMeta("recRevisor").getFieldLength(),
    					eiMetadata.getMeta("recRevisor").getScaleLength()));
    	map.put("recReviseTime",
    			StringUtils.toString(
    					recReviseTime,
    					eiMetadata.getMeta("recReviseTime").getFieldLength(),
    					eiMetadata.getMeta("recReviseTime").getScaleLength()));
    	map.put("archiveFlag",
    			StringUtils.toString(
    					archiveFlag,
    					eiMetadata.getMeta("archiveFlag").getFieldLength(),
    					eiMetadata.getMeta("archiveFlag").getScaleLength()));
    	return map;
    }
}
