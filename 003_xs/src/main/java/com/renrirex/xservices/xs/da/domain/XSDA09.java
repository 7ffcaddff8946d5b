/*
 * Holds one row of a stored SQL statement table: an identifier, the statement text, creator and
 * reviser audit fields, and an archive flag. The constructor registers each column's name, length
 * and description in the inherited eiMetadata. toMap later reads those lengths back by column
 * name, so the metadata must be built before toMap is called. fromMap and toMap convert between
 * the fields and a map keyed by the same column names the metadata uses.
 */
package com.renrirex.xservices.xs.da.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class XSDA09 extends DaoEPBase{

	/**
	 * Every field starts as a single space, and fromMap passes the field's current value as its
	 * default, so a freshly built object falls back to this space.
	 */
	private String sqlId = " ";
	private String sqlText = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";
	private String archiveFlag = " ";

	/**
	 * Registers seven columns in order; each name here must match the key used in fromMap and
	 * toMap, because toMap looks each column up by that name through getMeta.
	 */
	public void initMetaData() 
	{
		EiColumn eicolumn = null;
		eicolumn = new EiColumn("sqlId");
		// sqlId is the only column flagged as primary key.
		eicolumn.setPrimaryKey(true);
		eicolumn.setFieldLength(64);
		eicolumn.setDescName("SQL语句的标识");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("sqlText");
		eicolumn.setFieldLength(1000);
		eicolumn.setDescName("SQL语句的正文");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("recCreator");
		eicolumn.setFieldLength(256);
		eicolumn.setDescName("记录创建责任者");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("recCreateTime");
		eicolumn.setFieldLength(14);
		eicolumn.setDescName("记录创建时刻");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("recRevisor");
		eicolumn.setFieldLength(256);
		eicolumn.setDescName("记录修改责任者");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("recReviseTime");
		eicolumn.setFieldLength(14);
		eicolumn.setDescName("记录修改时刻");
		eiMetadata.addMeta(eicolumn);

		eicolumn = new EiColumn("archiveFlag");
		eicolumn.setFieldLength(1);
		eicolumn.setDescName("归档标记");
		eiMetadata.addMeta(eicolumn);
	}

	/**
	 * Building the metadata here means every instance can serve toMap, which depends on getMeta
	 * finding all seven columns.
	 */
	public XSDA09() {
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
	 * Each map value is cast to String, so a value of any other type raises ClassCastException.
	 * The field's current value is passed to defaultIfEmpty as the default for each of the seven
	 * keys.
	 */
	public void fromMap(Map map) {

		this.setSqlId(StringUtils.defaultIfEmpty((String)map.get("sqlId"),sqlId));
		this.setSqlText(StringUtils.defaultIfEmpty((String)map.get("sqlText"),sqlText));
		this.setRecCreator(StringUtils.defaultIfEmpty((String)map.get("recCreator"),recCreator));
		this.setRecCreateTime(StringUtils.defaultIfEmpty((String)map.get("recCreateTime"),recCreateTime));
		this.setRecRevisor(StringUtils.defaultIfEmpty((String)map.get("recRevisor"),recRevisor));
		this.setRecReviseTime(StringUtils.defaultIfEmpty((String)map.get("recReviseTime"),recReviseTime));
		this.setArchiveFlag(StringUtils.defaultIfEmpty((String)map.get("archiveFlag"),archiveFlag));
	}

	/**
	 * Returns a new HashMap on every call. Each value goes through StringUtils.toString with the
	 * field length and scale length taken from the registered metadata, for example length 1000
	 * for sqlText and 1 for archiveFlag.
	 */
	public Map toMap() {

		Map map = new HashMap();

		map.put("sqlId",StringUtils.toString(sqlId,eiMetadata.getMeta("sqlId").getFieldLength(),eiMetadata.getMeta("sqlId").getScaleLength()));
		map.put("sqlText",StringUtils.toString(sqlText,eiMetadata.getMeta("sqlText").getFieldLength(),eiMetadata.getMeta("sqlText").getScaleLength()));
		map.put("recCreator",StringUtils.toString(recCreator,eiMetadata.getMeta("recCreator").getFieldLength(),eiMetadata.getMeta("recCreator").getScaleLength()));
		map.put("recCreateTime",StringUtils.toString(recCreateTime,eiMetadata.getMeta("recCreateTime").getFieldLength(),eiMetadata.getMeta("recCreateTime").getScaleLength()));
		map.put("recRevisor",StringUtils.toString(recRevisor,eiMetadata.getMeta("recRevisor").getFieldLength(),eiMetadata.getMeta("recRevisor").getScaleLength()));
		map.put("recReviseTime",StringUtils.toString(recReviseTime,eiMetadata.getMeta("recReviseTime").getFieldLength(),eiMetadata.getMeta("recReviseTime").getScaleLength()));
		map.put("archiveFlag",StringUtils.toString(archiveFlag,eiMetadata.getMeta("archiveFlag").getFieldLength(),eiMetadata.getMeta("archiveFlag").getScaleLength()));

		return map;
	}

}
