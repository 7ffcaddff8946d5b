/*
 * Describes one row that links an organization, a graded administrator login and an administrator
 * ID with seven one-character permission flags, plus audit, archive and tenant columns. The
 * constructor registers a column descriptor for every field in the inherited eiMetadata. toMap
 * later looks those descriptors up by the same names, so initMetaData must have run before toMap
 * is called. fromMap and toMap both use sixteen keys that match the field names, and fromMap only
 * overwrites a field when the map supplies a non-empty value for it.
 */
package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class XSLV01 extends DaoEPBase{
	/**
	 * Text fields start as empty strings rather than null, so toMap sees null for a field only if
	 * a setter was given null.
	 */
	private String recCreator = "";
	private String recCreateTime = "";
	private String recRevisor = "";
	private String recReviseTime = "";
	private String archiveFlag = "";
	private String orgId = "";
	private String loginName = "";
	private String orgAdmId = "";
	/**
	 * The seven permission flags start as "0" rather than empty. Because fromMap falls back to the
	 * current value, a map that leaves a flag out or empty keeps that flag at "0".
	 */
	private String orgPermManager = "0";
	private String orgPermResRange = "0";
	private String orgPermOrgMapping = "0";
	private String orgPermUserGroup = "0";
	private String orgPermUserGroupMembrer = "0";
	private String orgPermAuth = "0";
	private String orgPermOrg = "0";
	private String tenantId = "";
	
	/**
	 * Each column gets a length and a Chinese display name. The name passed to EiColumn must match
	 * the key used in fromMap and toMap, because toMap fetches each descriptor with getMeta by
	 * that exact string.
	 */
	public void initMetaData(){
		//初始化列需要休要的属性   字段名、字段长度、字段解释（中文）
		EiColumn recCreatorCol = new EiColumn("recCreator");		//创建人
		// Creator and revisor allow 256 characters, while both time columns are limited to 14.
		recCreatorCol.setFieldLength(256);
		recCreatorCol.setDescName("创建人");
		eiMetadata.addMeta(recCreatorCol);

		EiColumn recCreateTimeCol = new EiColumn("recCreateTime");	//创建时间
		recCreateTimeCol.setFieldLength(14);
		recCreateTimeCol.setDescName("创建时间");
		eiMetadata.addMeta(recCreateTimeCol);
		
		EiColumn recRevisorCol = new EiColumn("recRevisor");		//修改人
		recRevisorCol.setFieldLength(256);
		recRevisorCol.setDescName("修改人");
		eiMetadata.addMeta(recRevisorCol);
		
		EiColumn recReviseTimeCol = new EiColumn("recReviseTime");	//修改时间
		recReviseTimeCol.setFieldLength(14);
		recReviseTimeCol.setDescName("修改时间");
		eiMetadata.addMeta(recReviseTimeCol);
		
		EiColumn archiveFlagCol = new EiColumn("archiveFlag");		//归档标记
		archiveFlagCol.setFieldLength(1);
		archiveFlagCol.setDescName("归档标记");
		eiMetadata.addMeta(archiveFlagCol);
		
		EiColumn orgIdCol = new EiColumn("orgId");		//组织机构ID
		// orgId, loginName and orgAdmId are all flagged as primary key, so the three together
		// identify a row.
		orgIdCol.setPrimaryKey(true);
		orgIdCol.setFieldLength(32);
		orgIdCol.setDescName("组织机构ID");
		eiMetadata.addMeta(orgIdCol);
		
		EiColumn loginNameCol = new EiColumn("loginName");		//分级管理员账号
		loginNameCol.setPrimaryKey(true);
		loginNameCol.setFieldLength(32);
		loginNameCol.setDescName("分级管理员账号");
		eiMetadata.addMeta(loginNameCol);
		
		
		EiColumn orgAdmIdCol = new EiColumn("orgAdmId");		//分级管理员ID
		orgAdmIdCol.setPrimaryKey(true);
		orgAdmIdCol.setFieldLength(32);
		orgAdmIdCol.setDescName("分级管理员ID");
		eiMetadata.addMeta(orgAdmIdCol);
		
		EiColumn orgPermManagerCol = new EiColumn("orgPermManager");		//维护分级管理员权限
		// Each permission flag is one character wide, which fits the "0" default.
		orgPermManagerCol.setFieldLength(1);
		orgPermManagerCol.setDescName("维护分级管理员权限");
		eiMetadata.addMeta(orgPermManagerCol);
		
		EiColumn orgPermResRangeCol = new EiColumn("orgPermResRange");		//分级资源授权范围管理权限
		orgPermResRangeCol.setFieldLength(1);
		orgPermResRangeCol.setDescName("分级资源授权范围管理权限");
		eiMetadata.addMeta(orgPermResRangeCol);
		
		EiColumn orgPermOrgMappingCol = new EiColumn("orgPermOrgMapping");		//组织机构映射权限
		orgPermOrgMappingCol.setFieldLength(1);
		orgPermOrgMappingCol.setDescName("组织机构映射权限");
		eiMetadata.addMeta(orgPermOrgMappingCol);
		
		EiColumn orgPermUserGroupCol = new EiColumn("orgPermUserGroup");		//用户组维护权限
		orgPermUserGroupCol.setFieldLength(1);
		orgPermUserGroupCol.setDescName("用户组维护权限");
		eiMetadata.addMeta(orgPermUserGroupCol);
		
		EiColumn orgPermUserGroupMembrerCol = new EiColumn("orgPermUserGroupMembrer");		//用户组成员维护权限
		orgPermUserGroupMembrerCol.setFieldLength(1);
		orgPermUserGroupMembrerCol.setDescName("用户组成员维护权限");
		eiMetadata.addMeta(orgPermUserGroupMembrerCol);
		
		EiColumn orgPermAuthCol = new EiColumn("orgPermAuth");		//授权关系维护权限
		orgPermAuthCol.setFieldLength(1);
		orgPermAuthCol.setDescName("授权关系维护权限");
		eiMetadata.addMeta(orgPermAuthCol);
		
		EiColumn orgPermOrgCol = new EiColumn("orgPermOrg");		//组织机构维护权限
		orgPermOrgCol.setFieldLength(1);
		orgPermOrgCol.setDescName("组织机构维护权限");
		eiMetadata.addMeta(orgPermOrgCol);
		
		// tenantId is 32 characters wide, the same as the three key columns.
		EiColumn tenantIdCol = new EiColumn("tenantId");		//租户ID
		tenantIdCol.setFieldLength(32);
		tenantIdCol.setDescName("租户ID");
		eiMetadata.addMeta(tenantIdCol);
	}
	   
	/**
	 * Metadata is registered at construction, so the descriptors exist before toMap or any other
	 * caller needs them.
	 */
	public XSLV01(){
		initMetaData();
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
	public String getArchiveFlag() {
		return archiveFlag;
	}
	public void setArchiveFlag(String archiveFlag) {
		this.archiveFlag = archiveFlag;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrgAdmId() {
		return orgAdmId;
	}
	public void setOrgAdmId(String orgAdmId) {
		this.orgAdmId = orgAdmId;
	}
	public String getOrgPermManager() {
		return orgPermManager;
	}
	public void setOrgPermManager(String orgPermManager) {
		this.orgPermManager = orgPermManager;
	}
	public String getOrgPermResRange() {
		return orgPermResRange;
	}
	public void setOrgPermResRange(String orgPermResRange) {
		this.orgPermResRange = orgPermResRange;
	}
	public String getOrgPermOrgMapping() {
		return orgPermOrgMapping;
	}
	public void setOrgPermOrgMapping(String orgPermOrgMapping) {
		this.orgPermOrgMapping = orgPermOrgMapping;
	}
	public String getOrgPermUserGroup() {
		return orgPermUserGroup;
	}
	public void setOrgPermUserGroup(String orgPermUserGroup) {
		this.orgPermUserGroup = orgPermUserGroup;
	}
	public String getOrgPermUserGroupMembrer() {
		return orgPermUserGroupMembrer;
	}
	public void setOrgPermUserGroupMembrer(String orgPermUserGroupMembrer) {
		this.orgPermUserGroupMembrer = orgPermUserGroupMembrer;
	}
	public String getOrgPermAuth() {
		return orgPermAuth;
	}
	public void setOrgPermAuth(String orgPermAuth) {
		this.orgPermAuth = orgPermAuth;
	}
	public String getOrgPermOrg() {
		return orgPermOrg;
	}
	public void setOrgPermOrg(String orgPermOrg) {
		this.orgPermOrg = orgPermOrg;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * 将Map转化为DO对象
	 * @param map
	 */
	public void fromMap(Map map) {		
		// Each map value is turned into a string and passed to defaultIfEmpty with the field's
		// current value as the fallback, so an empty or missing entry leaves the field unchanged.
		// For example, a map holding only orgId "A1" sets orgId and keeps orgPermAuth at "0". A
		// null map throws a NullPointerException on the first get.
		setRecCreator(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreator")), this.recCreator));
		setRecCreateTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreateTime")), this.recCreateTime));
		setRecRevisor(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recRevisor")), this.recRevisor));
		setRecReviseTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recReviseTime")), this.recReviseTime));
		setArchiveFlag(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("archiveFlag")), this.archiveFlag));
		setOrgId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgId")), this.orgId));		
		setLoginName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("loginName")), this.loginName));
		setOrgAdmId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgAdmId")), this.orgAdmId));
		setOrgPermManager(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermManager")), this.orgPermManager));
		setOrgPermResRange(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermResRange")), this.orgPermResRange));
		setOrgPermOrgMapping(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermOrgMapping")), this.orgPermOrgMapping));
		setOrgPermUserGroup(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermUserGroup")), this.orgPermUserGroup));
		setOrgPermUserGroupMembrer(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermUserGroupMembrer")), this.orgPermUserGroupMembrer));
		setOrgPermAuth(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermAuth")), this.orgPermAuth));
		setOrgPermOrg(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgPermOrg")), this.orgPermOrg));
		setTenantId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("tenantId")), this.tenantId));
	}
	/**
	 * 将DO对象转化为Map
	 */
	public Map toMap() {
		// A fresh HashMap is built on each call, so key order is not kept. Each field is formatted
		// through StringUtils.toString together with the descriptor registered under the same name
		// in initMetaData.
		Map map = new HashMap();
		map.put("recCreator", StringUtils.toString(this.recCreator, this.eiMetadata.getMeta("recCreator")));
		map.put("recCreateTime", StringUtils.toString(this.recCreateTime, this.eiMetadata.getMeta("recCreateTime")));
		map.put("recRevisor", StringUtils.toString(this.recRevisor, this.eiMetadata.getMeta("recRevisor")));
		map.put("recReviseTime", StringUtils.toString(this.recReviseTime, this.eiMetadata.getMeta("recReviseTime")));
		map.put("archiveFlag", StringUtils.toString(this.archiveFlag, this.eiMetadata.getMeta("archiveFlag")));
		map.put("orgId", StringUtils.toString(this.orgId, this.eiMetadata.getMeta("orgId")));
		map.put("loginName", StringUtils.toString(this.loginName, this.eiMetadata.getMeta("loginName")));
		map.put("orgAdmId", StringUtils.toString(this.orgAdmId, this.eiMetadata.getMeta("orgAdmId")));
		map.put("orgPermManager", StringUtils.toString(this.orgPermManager, this.eiMetadata.getMeta("orgPermManager")));
		map.put("orgPermResRange", StringUtils.toString(this.orgPermResRange, this.eiMetadata.getMeta("orgPermResRange")));
		map.put("orgPermOrgMapping", StringUtils.toString(this.orgPermOrgMapping, this.eiMetadata.getMeta("orgPermOrgMapping")));
		map.put("orgPermUserGroup", StringUtils.toString(this.orgPermUserGroup, this.eiMetadata.getMeta("orgPermUserGroup")));
		map.put("orgPermUserGroupMembrer", StringUtils.toString(this.orgPermUserGroupMembrer, this.eiMetadata.getMeta("orgPermUserGroupMembrer")));
		map.put("orgPermAuth", StringUtils.toString(this.orgPermAuth, this.eiMetadata.getMeta("orgPermAuth")));
		map.put("orgPermOrg", StringUtils.toString(this.orgPermOrg, this.eiMetadata.getMeta("orgPermOrg")));
		// The returned map always holds all sixteen keys, whatever their values, and later setter
		// calls do not change it.
		map.put("tenantId", StringUtils.toString(this.tenantId, this.eiMetadata.getMeta("tenantId")));
		return map;
	}
}
