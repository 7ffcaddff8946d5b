/*
 * Holds one row linking an authorization resource to an authorization group, together with audit
 * columns, and describes those columns to the platform. The constructor builds the column metadata
 * first, and toMap depends on it, because every key it writes is looked up in eiMetadata for its
 * field length and scale before the value is formatted. fromMap works in the other direction,
 * copying string entries from a map onto the fields. Every field starts as a single space rather
 * than null.
 */
package com.renrirex.xservices.xs.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the eiMetadata inherited from DaoEPBase and overrides two of its audit setters so values
 * land in this class's own fields.
 */
public class XS10 extends DaoEPBase {

	/**
	 * Each field defaults to a single space, so a new object never passes null to toMap or uses
	 * null as a fallback in fromMap.
	 */
	private String authResourceId = " ";
	private String authResourceEname = " ";
	private String authGroupId = " ";
	private String authGroupEname = " ";
	private String authGroupCname = " ";
	private String authGroupType = " ";
	private String sqlId = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";
	private String archiveFlag = " ";
	private String authObjectId = " ";

	/**
	 * Registers thirteen columns in eiMetadata. authResourceId and authGroupId are both flagged as
	 * primary key, so together they identify a row.
	 */
	public void initMetaData() {

		EiColumn col = new EiColumn("authResourceId");
		col.setPrimaryKey(true);
		col.setFieldLength(32);
		col.setDescName("授权资源标识");
		eiMetadata.addMeta(col);
	
		col = new EiColumn("authResourceEname");
		col.setFieldLength(100);
		col.setDescName("授权资源英文名");
		eiMetadata.addMeta(col);

		col = new EiColumn("authGroupId");
		col.setPrimaryKey(true);
		col.setFieldLength(32);
		col.setDescName("授权集合标识");
		eiMetadata.addMeta(col);
	
		col = new EiColumn("authGroupEname");
		col.setFieldLength(100);
		col.setDescName("授权集合英文名");
		eiMetadata.addMeta(col);
		
		col = new EiColumn("authGroupCname");
		col.setFieldLength(100);
		col.setDescName("授权集合中文名");
		eiMetadata.addMeta(col);
		
		// Uses length 100, like the name columns, rather than the 32 used by the two key
		// identifiers.
		col = new EiColumn("authObjectId");
		col.setFieldLength(100);
		col.setDescName("资源标识");
		eiMetadata.addMeta(col);
	
		// Length 1, so the group type is held as a single character.
		col = new EiColumn("authGroupType");
		col.setFieldLength(1);
		col.setDescName("授权集合类型");
		eiMetadata.addMeta(col);

		col = new EiColumn("sqlId");
		col.setFieldLength(64);
		col.setDescName("SQL语句的标识");
		eiMetadata.addMeta(col);

		col = new EiColumn("recCreator");
		col.setFieldLength(256);
		col.setDescName("记录创建责任者");
		eiMetadata.addMeta(col);

		// Time columns are plain strings of at most 14 characters, not date types.
		col = new EiColumn("recCreateTime");
		col.setFieldLength(14);
		col.setDescName("记录创建时刻");
		eiMetadata.addMeta(col);

		col = new EiColumn("recRevisor");
		col.setFieldLength(256);
		col.setDescName("记录修改责任者");
		eiMetadata.addMeta(col);

		col = new EiColumn("recReviseTime");
		col.setFieldLength(14);
		col.setDescName("记录修改时刻");
		eiMetadata.addMeta(col);

		col = new EiColumn("archiveFlag");
		col.setFieldLength(1);
		col.setDescName("归档标记");
		eiMetadata.addMeta(col);

	}

	/**
	 * Metadata must exist before toMap runs, since toMap reads each column's length from it;
	 * building it here ensures that.
	 */
	public XS10() {
		initMetaData();
	}

	public String getAuthResourceId() {
		return authResourceId;
	}

	public void setAuthResourceId(String authResourceId) {
		this.authResourceId = authResourceId;
	}

	public String getAuthGroupId() {
		return authGroupId;
	}

	public void setAuthGroupId(String authGroupId) {
		this.authGroupId = authGroupId;
	}

	public String getAuthGroupType() {
		return authGroupType;
	}

	public void setAuthGroupType(String authGroupType) {
		this.authGroupType = authGroupType;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getRecCreator() {
		return recCreator;
	}

	/**
	 * Writes this class's own field, which getRecCreator and toMap read, instead of any state kept
	 * by the base class.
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

	public String getAuthResourceEname() {
		return authResourceEname;
	}

	public void setAuthResourceEname(String authResourceEname) {
		this.authResourceEname = authResourceEname;
	}

	public String getAuthGroupEname() {
		return authGroupEname;
	}

	public void setAuthGroupEname(String authGroupEname) {
		this.authGroupEname = authGroupEname;
	}

	public String getAuthObjectId() {
		return authObjectId;
	}

	public void setAuthObjectId(String authObjectId) {
		this.authObjectId = authObjectId;
	}

	public String getAuthGroupCname() {
		return authGroupCname;
	}

	public void setAuthGroupCname(String authGroupCname) {
		this.authGroupCname = authGroupCname;
	}

	/**
	 * Each entry is cast to String, so a non-String value throws ClassCastException. The field's
	 * current value is passed as the default to defaultIfEmpty, so a map without a usable sqlId
	 * entry keeps sqlId at its single-space start value.
	 */
	public void fromMap(Map map) {

		setAuthResourceId(StringUtils.defaultIfEmpty((String) map
		.get("authResourceId"), authResourceId));
		setAuthResourceEname(StringUtils.defaultIfEmpty((String) map
		.get("authResourceEname"), authResourceEname));
		setAuthGroupId(StringUtils.defaultIfEmpty((String) map
		.get("authGroupId"), authGroupId));
		setAuthGroupEname(StringUtils.defaultIfEmpty((String) map
		.get("authGroupEname"), authGroupEname));
		setAuthObjectId(StringUtils.defaultIfEmpty((String) map
				.get("authObjectId"), authObjectId));
		setAuthGroupCname(StringUtils.defaultIfEmpty((String) map
		.get("authGroupCname"), authGroupCname));
		setAuthGroupType(StringUtils.defaultIfEmpty((String) map
		.get("authGroupType"), authGroupType));
		setSqlId(StringUtils.defaultIfEmpty((String) map
		.get("sqlId"), sqlId));
		setRecCreator(StringUtils.defaultIfEmpty((String) map
		.get("recCreator"), recCreator));
		setRecCreateTime(StringUtils.defaultIfEmpty((String) map
		.get("recCreateTime"), recCreateTime));
		setRecRevisor(StringUtils.defaultIfEmpty((String) map
		.get("recRevisor"), recRevisor));
		setRecReviseTime(StringUtils.defaultIfEmpty((String) map
		.get("recReviseTime"), recReviseTime));
		setArchiveFlag(StringUtils.defaultIfEmpty((String) map
		.get("archiveFlag"), archiveFlag));
	}

	/**
	 * Builds a new HashMap on each call with one entry per registered column. Each value is
	 * formatted by StringUtils.toString with that column's field length and scale, so changing a
	 * length in initMetaData also changes what this method produces.
	 */
	public Map toMap() {
		Map map = new HashMap();

		// Every key used here must match a name registered in initMetaData, because getMeta is
		// called on it directly for the length and scale.
		map.put("authResourceId",StringUtils.toString(authResourceId, eiMetadata.getMeta("authResourceId").getFieldLength(), eiMetadata.getMeta("authResourceId").getScaleLength()));
		map.put("authResourceEname",StringUtils.toString(authResourceEname, eiMetadata.getMeta("authResourceEname").getFieldLength(), eiMetadata.getMeta("authResourceEname").getScaleLength()));
		map.put("authGroupId",StringUtils.toString(authGroupId, eiMetadata.getMeta("authGroupId").getFieldLength(), eiMetadata.getMeta("authGroupId").getScaleLength()));
		map.put("authGroupEname",StringUtils.toString(authGroupEname, eiMetadata.getMeta("authGroupEname").getFieldLength(), eiMetadata.getMeta("authGroupEname").getScaleLength()));
		map.put("authObjectId",StringUtils.toString(authObjectId, eiMetadata.getMeta("authObjectId").getFieldLength(), eiMetadata.getMeta("authObjectId").getScaleLength()));
		map.put("authGroupCname",StringUtils.toString(authGroupCname, eiMetadata.getMeta("authGroupCname").getFieldLength(), eiMetadata.getMeta("authGroupCname").getScaleLength()));
		map.put("authGroupType",StringUtils.toString(authGroupType, eiMetadata.getMeta("authGroupType").getFieldLength(), eiMetadata.getMeta("authGroupType").getScaleLength()));
		map.put("sqlId",StringUtils.toString(sqlId, eiMetadata.getMeta("sqlId").getFieldLength(), eiMetadata.getMeta("sqlId").getScaleLength()));
		map.put("recCreator",StringUtils.toString(recCreator, eiMetadata.getMeta("recCreator").getFieldLength(), eiMetadata.getMeta("recCreator").getScaleLength()));
		map.put("recCreateTime",StringUtils.toString(recCreateTime, eiMetadata.getMeta("recCreateTime").getFieldLength(), eiMetadata.getMeta("recCreateTime").getScaleLength()));
		map.put("recRevisor",StringUtils.toString(recRevisor, eiMetadata.getMeta("recRevisor").getFieldLength(), eiMetadata.getMeta("recRevisor").getScaleLength()));
		map.put("recReviseTime",StringUtils.toString(recReviseTime, eiMetadata.getMeta("recReviseTime").getFieldLength(), eiMetadata.getMeta("recReviseTime").getScaleLength()));
		map.put("archiveFlag",StringUtils.toString(archiveFlag, eiMetadata.getMeta("archiveFlag").getFieldLength(), eiMetadata.getMeta("archiveFlag").getScaleLength()));
		return map;
	}

}
