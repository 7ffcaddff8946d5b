/*
 * Models an organization record with its ID, a second code column, full and short names, type,
 * registration number, and audit, tenant and archive columns. The constructor registers a column
 * descriptor for each of the twelve fields. toMap fetches those descriptors by name when it
 * formats values, so the names used in initMetaData, fromMap and toMap have to stay identical.
 * Unlike XSLV01, every field here starts as a single space rather than an empty string, and the
 * audit and tenant columns get different widths.
 */
package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

//组织机构
public class XSLV06 extends DaoEPBase {
	/**
	 * The single-space default is also what fromMap falls back to. A new object read from a map
	 * that lacks a key therefore keeps " " for that field, not an empty string.
	 */
	private String orgId = " ";
	private String hrogCode = " ";
	private String orgName = " ";
	private String orgBriefName = " ";
	private String orgTypeId = " ";
	private String registerNo = " ";
	private String recCreator = " ";
	private String recCreateTime = " ";
	private String recRevisor = " ";
	private String recReviseTime = " ";
	private String tenantId = " ";
	private String archiveFlag = " ";
	
	
	//初始化列需要休要的属性   字段名、字段长度、字段解释（中文）
	public void initMetaData(){
		// orgId and hrogCode are both flagged as primary key, so they identify a row together.
		EiColumn orgIdCol = new EiColumn("orgId");
		orgIdCol.setPrimaryKey(true);
		orgIdCol.setFieldLength(32);
		orgIdCol.setDescName("组织机构ID");
		eiMetadata.addMeta(orgIdCol);
		
		EiColumn orgHrCodeCol = new EiColumn("hrogCode");
		orgHrCodeCol.setPrimaryKey(true);
		orgHrCodeCol.setFieldLength(32);
		orgHrCodeCol.setDescName("映射EHR组织机构代码");
		eiMetadata.addMeta(orgHrCodeCol);

		
		EiColumn recCreatorCol = new EiColumn("recCreator");		//创建人
		// Here creator and revisor are 16 characters, both time columns are 17 and tenantId is 64.
		// These widths differ from the 256, 14 and 32 that XSLV01 registers for the same names.
		recCreatorCol.setFieldLength(16);
		recCreatorCol.setDescName("记录创建责任者");
		eiMetadata.addMeta(recCreatorCol);

		EiColumn recCreateTimeCol = new EiColumn("recCreateTime");	//创建时间
		recCreateTimeCol.setFieldLength(17);
		recCreateTimeCol.setDescName("记录创建时刻");
		eiMetadata.addMeta(recCreateTimeCol);
		
		EiColumn recRevisorCol = new EiColumn("recRevisor");		//修改人
		recRevisorCol.setFieldLength(16);
		recRevisorCol.setDescName("记录修改责任者");
		eiMetadata.addMeta(recRevisorCol);
		
		EiColumn recReviseTimeCol = new EiColumn("recReviseTime");	//修改时间
		recReviseTimeCol.setFieldLength(17);
		recReviseTimeCol.setDescName("记录修改时刻");
		eiMetadata.addMeta(recReviseTimeCol);
		
		EiColumn tenantIdCol = new EiColumn("tenantId");		//租户ID
		tenantIdCol.setFieldLength(64);
		tenantIdCol.setDescName("租户ID");
		eiMetadata.addMeta(tenantIdCol);
		
		EiColumn archiveFlagCol = new EiColumn("archiveFlag");		//归档标记
		archiveFlagCol.setFieldLength(1);
		archiveFlagCol.setDescName("归档标记");
		eiMetadata.addMeta(archiveFlagCol);
		
		// Columns are registered in a different order from the field declarations. toMap looks
		// them up by name, so this order does not change the map it returns.
		EiColumn orgNameCol = new EiColumn("orgName");		//机构名称
		orgNameCol.setFieldLength(100);
		orgNameCol.setDescName("机构名称");
		eiMetadata.addMeta(orgNameCol);
		
		EiColumn orgBriefNameCol = new EiColumn("orgBriefName");	//机构简称
		orgBriefNameCol.setFieldLength(80);
		orgBriefNameCol.setDescName("机构简称");
		eiMetadata.addMeta(orgBriefNameCol);
		
		EiColumn orgTypeIdCol = new EiColumn("orgTypeId");	//机构类型
		// orgTypeId is limited to two characters.
		orgTypeIdCol.setFieldLength(2);
		orgTypeIdCol.setDescName("机构类型");
		eiMetadata.addMeta(orgTypeIdCol);
		
		EiColumn registerNoCol = new EiColumn("registerNo");	//工商注册号
		registerNoCol.setFieldLength(40);
		registerNoCol.setDescName("工商注册号");
		eiMetadata.addMeta(registerNoCol);
	}
	
	
	/**
	 * Registers the descriptors before any toMap call looks them up.
	 */
	public XSLV06() {
		initMetaData(); //初始化属性
	}

	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getHrogCode() {
		return hrogCode;
	}
	public void setHrogCode(String hrogCode) {
		this.hrogCode = hrogCode;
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
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getArchiveFlag() {
		return archiveFlag;
	}
	public void setArchiveFlag(String archiveFlag) {
		this.archiveFlag = archiveFlag;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgBriefName() {
		return orgBriefName;
	}

	public void setOrgBriefName(String orgBriefName) {
		this.orgBriefName = orgBriefName;
	}

	public String getRegisterNo() {
		return registerNo;
	}

	public void setRegisterNo(String registerNo) {
		this.registerNo = registerNo;
	}

	public String getOrgTypeId() {
		return orgTypeId;
	}

	public void setOrgTypeId(String orgTypeId) {
		this.orgTypeId = orgTypeId;
	}

	/**
	 * 将Map转化为DO对象
	 * @param map
	 */
	public void fromMap(Map map) {
		 // Every value is read as a string and falls back to the current field value when empty,
		 // so repeated calls with partial maps merge. For example, {orgId:"A"} followed by
		 // {orgName:"N"} leaves both fields set. A null map throws a NullPointerException.
		 setOrgId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgId")),
				 this.orgId));
		 setHrogCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("hrogCode")),
				 this.hrogCode));
		 setOrgName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgName")),
				 this.orgName));
		 setOrgBriefName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgBriefName")),
				 this.orgBriefName));
		 setOrgTypeId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgTypeId")),
				 this.orgTypeId));
		 setRegisterNo(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("registerNo")),
				 this.registerNo));
		 setRecCreator(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreator")),
				 this.recCreator));
		 setRecCreateTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recCreateTime")),
				 this.recCreateTime));
		 setRecRevisor(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recRevisor")),
				 this.recRevisor));
		 setRecReviseTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("recReviseTime")),
				 this.recReviseTime));
		 setTenantId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("tenantId")),
				 this.tenantId));
		 setArchiveFlag(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("archiveFlag")),
				 this.archiveFlag));
	}
	/**
	 * 将DO对象转化为Map
	 */
	public Map toMap() {
		 // Each call builds a new HashMap holding all twelve keys. Each value passes through
		 // StringUtils.toString with its registered column descriptor, and key order is not
		 // preserved.
		 Map map = new HashMap();
		 map.put("orgId",StringUtils.toString(this.orgId,this.eiMetadata.getMeta("orgId")));
		 map.put("hrogCode",StringUtils.toString(this.hrogCode,this.eiMetadata.getMeta("hrogCode")));
		 map.put("orgName",StringUtils.toString(this.orgName,this.eiMetadata.getMeta("orgName")));
		 map.put("orgBriefName",StringUtils.toString(this.orgBriefName,this.eiMetadata.getMeta("orgBriefName")));
		 map.put("orgTypeId",StringUtils.toString(this.orgTypeId,this.eiMetadata.getMeta("orgTypeId")));
		 map.put("registerNo",StringUtils.toString(this.registerNo,this.eiMetadata.getMeta("registerNo")));
		 map.put("recCreator",StringUtils.toString(this.recCreator,this.eiMetadata.getMeta("recCreator")));
		 map.put("recCreateTime",StringUtils.toString(this.recCreateTime,this.eiMetadata.getMeta("recCreateTime")));
		 map.put("recRevisor",StringUtils.toString(this.recRevisor,this.eiMetadata.getMeta("recRevisor")));
		 map.put("recReviseTime",StringUtils.toString(this.recReviseTime,this.eiMetadata.getMeta("recReviseTime")));
		 map.put("tenantId",StringUtils.toString(this.tenantId,this.eiMetadata.getMeta("tenantId")));
		 map.put("archiveFlag",StringUtils.toString(this.archiveFlag,this.eiMetadata.getMeta("archiveFlag")));
	     // The caller receives a separate map, so later setter calls on this object do not alter
	     // it.
	     return map;
	}
}
