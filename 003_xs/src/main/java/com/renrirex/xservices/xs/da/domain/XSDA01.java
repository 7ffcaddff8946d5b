/*
 * Represents one record of thirteen string fields, keyed jointly by authResourceId and
 * authGroupId, on top of DaoEPBase. The constructor registers one column descriptor per field in
 * the inherited eiMetadata, and toMap later reads each column's field and scale length back from
 * it, so the metadata must exist before any conversion. fromMap copies values in from a map keyed
 * by field name, and toMap copies every field out under the same keys. Every field starts as a
 * single space rather than null.
 */
package com.renrirex.xservices.xs.da.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class XSDA01 extends DaoEPBase {

	/**
	 * Every field starts as a single space, and fromMap passes the current value as its default,
	 * so on a fresh object each key falls back against a space.
	 */
	private String authResourceId = " "; //授权资源标识
	private String authResourceEname = " "; // 授权资源英文名
	private String authGroupId = " "; //授权集合标识
	private String authGroupEname = " "; // 授权集合英文名
	private String authGroupCname = " "; // 授权集合中文名
	private String authObjectId = " "; // 资源标识
	private String authGroupType = " "; //授权集合类型
	private String sqlId = " "; //关联SQL标识
	private String recCreator = " "; // 记录创建责任者
	private String recCreateTime = " "; //记录创建时刻
	private String recRevisor = " "; //记录修改责任者
	private String recReviseTime = " "; //记录修改时刻
	private String archiveFlag = " "; //归档标记

	/**
	 * Registers the thirteen columns in field order; each name must match the key used in fromMap
	 * and toMap, since toMap looks every column up by that exact string, so renaming a field means
	 * changing all three places together.
	 */
	public void initMetaData() {
		// authResourceId and authGroupId are both flagged as primary key, so a record is
		// identified by the pair of them.
		EiColumn eiColumn = new EiColumn("authResourceId");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("授权资源标识");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("authResourceEname");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("授权资源英文名");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("authGroupId");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("授权集合标识");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("authGroupEname");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("授权集合英文名");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("authGroupCname");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("授权集合中文名");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("authObjectId");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("资源标识");
		eiMetadata.addMeta(eiColumn);

		// authGroupType and archiveFlag are limited to a single character.
		eiColumn = new EiColumn("authGroupType");
		eiColumn.setFieldLength(1);
		eiColumn.setDescName("授权集合类型");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("sqlId");
		eiColumn.setFieldLength(64);
		eiColumn.setDescName("SQL语句的标识");
		eiMetadata.addMeta(eiColumn);

		// Creator and revisor columns allow 256 characters, while the two timestamp columns allow
		// 14.
		eiColumn = new EiColumn("recCreator");
		eiColumn.setFieldLength(256);
		eiColumn.setDescName("记录创建责任者");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("recCreateTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("记录创建时刻");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("recRevisor");
		eiColumn.setFieldLength(256);
		eiColumn.setDescName("记录修改责任者");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("recReviseTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("记录修改时刻");
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("archiveFlag");
		eiColumn.setFieldLength(1);
		eiColumn.setDescName("归档标记");
		eiMetadata.addMeta(eiColumn);
	}

	/**
	 * Metadata is built here so that toMap, which reads it, works on any constructed instance.
	 */
	public XSDA01() {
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
	
	public String getAuthGroupType(){
		return authGroupType;
	}
	
	public void setAuthGroupType(String authGroupType){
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
	 * Reads each of the thirteen keys, casts it to String and passes it to
	 * StringUtils.defaultIfEmpty with the field's current value as the default; a key holding a
	 * non-String value throws ClassCastException at the cast. No field depends on another, so the
	 * order of the setter calls has no effect.
	 */
	@SuppressWarnings("unchecked")
	public void fromMap(Map map) {
		setAuthResourceId(StringUtils.defaultIfEmpty((String)map.get("authResourceId"), authResourceId));
		setAuthResourceEname(StringUtils.defaultIfEmpty((String)map.get("authResourceEname"), authResourceEname));
		setAuthGroupId(StringUtils.defaultIfEmpty((String)map.get("authGroupId"), authGroupId));
		setAuthGroupEname(StringUtils.defaultIfEmpty((String)map.get("authGroupEname"), authGroupEname));
		setAuthObjectId(StringUtils.defaultIfEmpty((String)map.get("authObjectId"), authObjectId));
		setAuthGroupCname(StringUtils.defaultIfEmpty((String)map.get("authGroupCname"), authGroupCname));
		setAuthGroupType(StringUtils.defaultIfEmpty((String)map.get("authGroupType"), authGroupType));
		setSqlId(StringUtils.defaultIfEmpty((String)map.get("sqlId"), sqlId));
		setRecCreator(StringUtils.defaultIfEmpty((String)map.get("recCreator"), recCreator));
		setRecCreateTime(StringUtils.defaultIfEmpty((String)map.get("recCreateTime"), recCreateTime));
		setRecRevisor(StringUtils.defaultIfEmpty((String)map.get("recRevisor"), recRevisor));
		setRecReviseTime(StringUtils.defaultIfEmpty((String)map.get("recReviseTime"), recReviseTime));
		setArchiveFlag(StringUtils.defaultIfEmpty((String)map.get("archiveFlag"), archiveFlag));
	}

	/**
	 * Builds a new raw HashMap with one entry per field under its column name, each value passed
	 * through StringUtils.toString together with the field length and scale length registered for
	 * that column. For example, authGroupType is passed with field length 1, sqlId with 64 and
	 * recCreator with 256.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("authResourceId", StringUtils.toString(authResourceId, eiMetadata.getMeta("authResourceId").getFieldLength(), eiMetadata.getMeta("authResourceId").getScaleLength()));
		map.put("authResourceEname", StringUtils.toString(authResourceEname, eiMetadata.getMeta("authResourceEname").getFieldLength(), eiMetadata.getMeta("authResourceEname").getScaleLength()));
		map.put("authGroupId", StringUtils.toString(authGroupId, eiMetadata.getMeta("authGroupId").getFieldLength(), eiMetadata.getMeta("authGroupId").getScaleLength()));
		map.put("authGroupEname", StringUtils.toString(authGroupEname, eiMetadata.getMeta("authGroupEname").getFieldLength(), eiMetadata.getMeta("authGroupEname").getScaleLength()));
		map.put("authObjectId", StringUtils.toString(authObjectId, eiMetadata.getMeta("authObjectId").getFieldLength(), eiMetadata.getMeta("authObjectId").getScaleLength()));
		map.put("authGroupCname", StringUtils.toString(authGroupCname, eiMetadata.getMeta("authGroupCname").getFieldLength(), eiMetadata.getMeta("authGroupCname").getScaleLength()));
		map.put("authGroupType", StringUtils.toString(authGroupType, eiMetadata.getMeta("authGroupType").getFieldLength(), eiMetadata.getMeta("authGroupType").getScaleLength()));
		map.put("sqlId", StringUtils.toString(sqlId, eiMetadata.getMeta("sqlId").getFieldLength(), eiMetadata.getMeta("sqlId").getScaleLength()));
		map.put("recCreator", StringUtils.toString(recCreator, eiMetadata.getMeta("recCreator").getFieldLength(), eiMetadata.getMeta("recCreator").getScaleLength()));
		map.put("recCreateTime", StringUtils.toString(recCreateTime, eiMetadata.getMeta("recCreateTime").getFieldLength(), eiMetadata.getMeta("recCreateTime").getScaleLength()));
		map.put("recRevisor", StringUtils.toString(recRevisor, eiMetadata.getMeta("recRevisor").getFieldLength(), eiMetadata.getMeta("recRevisor").getScaleLength()));
		map.put("recReviseTime", StringUtils.toString(recReviseTime, eiMetadata.getMeta("recReviseTime").getFieldLength(), eiMetadata.getMeta("recReviseTime").getScaleLength()));
		map.put("archiveFlag", StringUtils.toString(archiveFlag, eiMetadata.getMeta("archiveFlag").getFieldLength(), eiMetadata.getMeta("archiveFlag").getScaleLength()));
		return map;
	}
	
}
