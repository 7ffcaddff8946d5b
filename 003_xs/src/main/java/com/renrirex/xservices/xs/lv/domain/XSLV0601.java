/*
 * Holds one organisation record as thirty string fields and converts it to and from a plain Map
 * keyed by the field names. The constructor registers one EiColumn per field in the inherited
 * eiMetadata, each with a display name and a maximum length. toMap later looks those columns up by
 * the same names when it builds its values. fromMap reads entries from a map, passing each field's
 * current value as the fallback, and plain getters and setters sit in between. Each field name is
 * spelled out in three places, initMetaData, fromMap and toMap, and all three must stay in step.
 */
package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
*  XSLV0601 机构信息
*	字段： 机构ID、机构编码、机构名称、机构简称、机构类型、设立日期、撤销日期、生效日期、失效日期、有效标志、显示顺序
*	地址、机构职能、机构纬度、行政纬度上级、资产维度上级、党群维度上级、工会维度上级
*	层级码、行业分类、行业分类(内部)、公司活动状态、工商注册号、注册日期、组织机构代码证、法定代表人(负责人)、
*	统计登记号、主营单位代码、税务登记号、备注
*
*/


public class XSLV0601 extends DaoEPBase{
    /**
	* 机构ID
	*/ 
	private String orgId = " ";  // 20
	/**
	* 机构编码 
	*/ 
	private String orgCode = " ";  // 16
	/**
	* 机构名称 
	*/ 
	private String orgName = " ";  // 100
	/**
	* 机构简称 
	*/ 
	private String orgBriefName = " ";  // 80
	/**
	* 机构类型
	*/ 
	private String orgTypeId = " ";  // 2
	/**
	* 设立日期 
	*/ 
	private String establishDate = " ";  // 8
	/**
	* 撤销日期 
	*/ 
	private String repealDate = " ";  // 8
	/**
	* 生效日期 
	*/ 
	private String fromDate = " ";  // 8
	/**
	* 失效日期 
	*/ 
	private String toDate = " ";  // 8
	/**
	* 有效标志
	*/ 
	private String aliveFlag = " ";  // 1
	/**
	* 显示顺序 
	*/ 
	private String displayOrder = " ";  // 16
	/**
	* 地址 
	*/ 
	private String address = " ";  // 200
	/**
	* 机构职能 
	*/ 
	private String orgFunction = " ";  // 200
	/**
	* 机构纬度
	*/ 
	private String orgDimensionId = " ";  // 20
	/**
	* 行政纬度上级 
	*/ 
	private String targetOrgMgCode = " ";  // 16
	/**
	* 资产维度上级 
	*/ 
	private String targetOrgFnCode = " ";  // 16
	/**
	* 党群维度上级 
	*/ 
	private String targetOrgPtCode = " ";  // 16
	/**
	* 工会维度上级 
	*/ 
	private String targetOrgGhCode = " ";  // 16
	/**
	* 层级码
	*/ 
	private String orgLevelCode = " ";  // 2
	/**
	* 行业分类
	*/ 
	private String industryClassifyCode = " ";  // 16
	/**
	* 行业分类(内部)
	*/ 
	private String industryClassifyCode2 = " ";  // 16
	
	/**
	*   公司活动状态
	*/
	private String activeStatus=" ";//16
	/**
	*  工商注册号
	*/
	private String registerNo=" ";//40
	/**
	* 注册日期
	*/
	private String registerDate=" ";//8
	/**
	*  组织机构代码证
	*/
	private String orgCertificateCode=" ";//30
	/**
	*  法定代表人(负责人)
	*/
	private String legalRepresent=" ";//30
	/**
	*  统计登记号
	*/
	private String statRegisterNo=" ";//30
	/**
	*  主营单位代码
	*/
	private String chargeUnitCode=" ";//30
	/**
	*  税务登记号
	*/
	private String taxRegisterNo=" ";//30
	/**
	*  备注
	*/
	private String remark=" ";//512
	
    /**
     * Adds one EiColumn for each of the thirty fields, in field declaration order. Each column's
     * length matches the trailing comment on its field, and its display name is the Chinese label.
     * It is called from the constructor, so every instance has these columns before fromMap or
     * toMap runs.
     */
    public void initMetaData(){

    	// One EiColumn variable is reused throughout. Each block assigns it a new column before
    	// setting the length and name, so each addMeta call receives a separate object.
    	EiColumn eiColumn = new EiColumn("orgId");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("机构ID");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("机构编码");
        eiMetadata.addMeta(eiColumn);
        
    	// orgName allows 100 and orgBriefName 80. These and the other limits live only in this
    	// metadata, because the setters store values of any length.
    	eiColumn = new EiColumn("orgName");
        eiColumn.setFieldLength(100);
        eiColumn.setDescName("机构名称");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgBriefName");
        eiColumn.setFieldLength(80);
        eiColumn.setDescName("机构简称");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgTypeId");
        eiColumn.setFieldLength(2);
        eiColumn.setDescName("机构类型");
        eiMetadata.addMeta(eiColumn);
        
    	// The four date columns here and registerDate further down all take length 8.
    	eiColumn = new EiColumn("establishDate");
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("设立日期");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("repealDate");
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("撤销日期");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("fromDate");
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("生效日期");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("toDate");
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("失效日期");
        eiMetadata.addMeta(eiColumn);
        
    	// aliveFlag is the only column with length 1. orgTypeId and orgLevelCode, at length 2, are
    	// the next shortest.
    	eiColumn = new EiColumn("aliveFlag");
        eiColumn.setFieldLength(1);
        eiColumn.setDescName("有效标志");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("displayOrder");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("显示顺序");
        eiMetadata.addMeta(eiColumn);
        
    	// address and orgFunction share the length 200, the largest after remark.
    	eiColumn = new EiColumn("address");
        eiColumn.setFieldLength(200);
        eiColumn.setDescName("地址");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgFunction");
        eiColumn.setFieldLength(200);
        eiColumn.setDescName("机构职能");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgDimensionId");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("机构纬度");
        eiMetadata.addMeta(eiColumn);
        
    	// The display name registered here for targetOrgMgCode ends in 代码, unlike the field's own
    	// comment. The descName set on the column is what this metadata carries.
    	eiColumn = new EiColumn("targetOrgMgCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("行政纬度上级代码");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("targetOrgFnCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("资产维度上级");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("targetOrgPtCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("党群维度上级");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("targetOrgGhCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("工会维度上级");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgLevelCode");
        eiColumn.setFieldLength(2);
        eiColumn.setDescName("层级码");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("industryClassifyCode");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("行业分类");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("industryClassifyCode2");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("行业分类(内部)");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("activeStatus");
        eiColumn.setFieldLength(16);
        eiColumn.setDescName("公司活动状态");
        eiMetadata.addMeta(eiColumn);
        
    	// registerNo takes 40, while the certificate, representative, statistics, charge unit and
    	// tax columns below all take 30.
    	eiColumn = new EiColumn("registerNo");
        eiColumn.setFieldLength(40);
        eiColumn.setDescName("工商注册号");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("registerDate");
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("注册日期");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("orgCertificateCode");
        eiColumn.setFieldLength(30);
        eiColumn.setDescName("组织机构代码证代码");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("legalRepresent");
        eiColumn.setFieldLength(30);
        eiColumn.setDescName("法定代表人(负责人)");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("statRegisterNo");
        eiColumn.setFieldLength(30);
        eiColumn.setDescName("统计登记号");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("chargeUnitCode");
        eiColumn.setFieldLength(30);
        eiColumn.setDescName("主营单位代码");
        eiMetadata.addMeta(eiColumn);
        
    	eiColumn = new EiColumn("taxRegisterNo");
        eiColumn.setFieldLength(30);
        eiColumn.setDescName("税务登记号");
        eiMetadata.addMeta(eiColumn);
        
    	// remark is registered last and has the largest length, 512.
    	eiColumn = new EiColumn("remark");
        eiColumn.setFieldLength(512);
        eiColumn.setDescName("备注");
        eiMetadata.addMeta(eiColumn);
    }
        
    /**
     * Metadata is built on every instantiation, after super() has completed, so the inherited
     * eiMetadata is in place when initMetaData writes to it. The columns therefore exist before
     * toMap looks them up.
     */
    public XSLV0601() {
		super();
		initMetaData();
		
	}

	/**
	 * Getters return the stored reference unchanged. On a fresh instance that is the single-space
	 * initial value, and after a setter has been given null it is null.
	 */
	public String getOrgId() {
		return this.orgId;
	}
	
	/**
	 * Setters store the argument as given, with no trimming, null check or length check against
	 * the lengths declared in initMetaData.
	 */
	public void setOrgId(String orgId) {
		this.orgId=orgId;
	}

	
	public String getOrgCode() {
		return this.orgCode;
	}
	
	public void setOrgCode(String orgCode) {
		this.orgCode=orgCode;
	}

	
	public String getOrgName() {
		return this.orgName;
	}
	
	public void setOrgName(String orgName) {
		this.orgName=orgName;
	}

	
	public String getOrgBriefName() {
		return this.orgBriefName;
	}
	
	public void setOrgBriefName(String orgBriefName) {
		this.orgBriefName=orgBriefName;
	}

	
	public String getOrgTypeId() {
		return this.orgTypeId;
	}
	
	public void setOrgTypeId(String orgTypeId) {
		this.orgTypeId=orgTypeId;
	}

	
	public String getEstablishDate() {
		return this.establishDate;
	}
	
	public void setEstablishDate(String establishDate) {
		this.establishDate=establishDate;
	}

	
	public String getRepealDate() {
		return this.repealDate;
	}
	
	public void setRepealDate(String repealDate) {
		this.repealDate=repealDate;
	}

	
	public String getFromDate() {
		return this.fromDate;
	}
	
	public void setFromDate(String fromDate) {
		this.fromDate=fromDate;
	}

	
	public String getToDate() {
		return this.toDate;
	}
	
	public void setToDate(String toDate) {
		this.toDate=toDate;
	}

	
	public String getAliveFlag() {
		return this.aliveFlag;
	}
	
	public void setAliveFlag(String aliveFlag) {
		this.aliveFlag=aliveFlag;
	}

	
	public String getDisplayOrder() {
		return this.displayOrder;
	}
	
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder=displayOrder;
	}

	
	public String getAddress() {
		return this.address;
	}
	
	public void setAddress(String address) {
		this.address=address;
	}

	
	public String getOrgFunction() {
		return this.orgFunction;
	}
	
	public void setOrgFunction(String orgFunction) {
		this.orgFunction=orgFunction;
	}

	
	public String getOrgDimensionId() {
		return this.orgDimensionId;
	}
	
	public void setOrgDimensionId(String orgDimensionId) {
		this.orgDimensionId=orgDimensionId;
	}

	
	public String getTargetOrgMgCode() {
		return this.targetOrgMgCode;
	}
	
	public void setTargetOrgMgCode(String targetOrgMgCode) {
		this.targetOrgMgCode=targetOrgMgCode;
	}

	
	public String getTargetOrgFnCode() {
		return this.targetOrgFnCode;
	}
	
	public void setTargetOrgFnCode(String targetOrgFnCode) {
		this.targetOrgFnCode=targetOrgFnCode;
	}

	
	public String getTargetOrgPtCode() {
		return this.targetOrgPtCode;
	}
	
	public void setTargetOrgPtCode(String targetOrgPtCode) {
		this.targetOrgPtCode=targetOrgPtCode;
	}

	
	public String getTargetOrgGhCode() {
		return this.targetOrgGhCode;
	}
	
	public void setTargetOrgGhCode(String targetOrgGhCode) {
		this.targetOrgGhCode=targetOrgGhCode;
	}

	
	public String getOrgLevelCode() {
		return this.orgLevelCode;
	}
	
	public void setOrgLevelCode(String orgLevelCode) {
		this.orgLevelCode=orgLevelCode;
	}

	
	public String getIndustryClassifyCode() {
		return industryClassifyCode;
	}

	public void setIndustryClassifyCode(String industryClassifyCode) {
		this.industryClassifyCode = industryClassifyCode;
	}

	public String getIndustryClassifyCode2() {
		return industryClassifyCode2;
	}

	public void setIndustryClassifyCode2(String industryClassifyCode2) {
		this.industryClassifyCode2 = industryClassifyCode2;
	}

	public String getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(String activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getRegisterNo() {
		return registerNo;
	}

	public void setRegisterNo(String registerNo) {
		this.registerNo = registerNo;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getOrgCertificateCode() {
		return orgCertificateCode;
	}

	public void setOrgCertificateCode(String orgCertificateCode) {
		this.orgCertificateCode = orgCertificateCode;
	}

	public String getLegalRepresent() {
		return legalRepresent;
	}

	public void setLegalRepresent(String legalRepresent) {
		this.legalRepresent = legalRepresent;
	}

	public String getStatRegisterNo() {
		return statRegisterNo;
	}

	public void setStatRegisterNo(String statRegisterNo) {
		this.statRegisterNo = statRegisterNo;
	}

	public String getChargeUnitCode() {
		return chargeUnitCode;
	}

	public void setChargeUnitCode(String chargeUnitCode) {
		this.chargeUnitCode = chargeUnitCode;
	}

	public String getTaxRegisterNo() {
		return taxRegisterNo;
	}

	public void setTaxRegisterNo(String taxRegisterNo) {
		this.taxRegisterNo = taxRegisterNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
     * form转换
     */
    public void fromMap(Map map) {
		//基本字段赋值
		setOrgId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgId")), orgId));
		// Each line in this method follows the same pattern as the unnumbered orgId line above.
		// The map value is converted with StringUtils.toString and passed to defaultIfEmpty, with
		// the field's current value as the fallback, and the result is stored through the setter.
		// A map holding only orgCode still gets thirty lookups, and twenty-nine of them return
		// null from get. Only these exact key names are read, and other entries are ignored. A
		// null map throws NullPointerException at the first get.
		setOrgCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgCode")), orgCode));
		setOrgName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgName")), orgName));
		setOrgBriefName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgBriefName")), orgBriefName));
		setOrgTypeId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgTypeId")), orgTypeId));
		setEstablishDate(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("establishDate")), establishDate));
		setRepealDate(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("repealDate")), repealDate));
		setFromDate(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("fromDate")), fromDate));
		setToDate(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("toDate")), toDate));
		// Because the fallback is the current field value and not a fixed default, repeated
		// fromMap calls layer onto each other instead of resetting the object.
		setAliveFlag(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("aliveFlag")), aliveFlag));
		setDisplayOrder(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("displayOrder")), displayOrder));
		setAddress(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("address")), address));
		setOrgFunction(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgFunction")), orgFunction));
		setOrgDimensionId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgDimensionId")), orgDimensionId));
		// The four target*Code fields are read from their own keys, and none is derived from
		// another or from orgDimensionId.
		setTargetOrgMgCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("targetOrgMgCode")), targetOrgMgCode));
		setTargetOrgFnCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("targetOrgFnCode")), targetOrgFnCode));
		setTargetOrgPtCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("targetOrgPtCode")), targetOrgPtCode));
		setTargetOrgGhCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("targetOrgGhCode")), targetOrgGhCode));
		setOrgLevelCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgLevelCode")), orgLevelCode));
		setIndustryClassifyCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("industryClassifyCode")), industryClassifyCode));
		setIndustryClassifyCode2(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("industryClassifyCode2")), industryClassifyCode2));
		setActiveStatus(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("activeStatus")), activeStatus));
		setRegisterNo(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("registerNo")), registerNo));
		// Each value goes through a setter, so a subclass that overrides a setter also changes
		// what fromMap stores.
		setRegisterDate(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("registerDate")), registerDate));
		setOrgCertificateCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("orgCertificateCode")), orgCertificateCode));
		setLegalRepresent(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("legalRepresent")), legalRepresent));
		setStatRegisterNo(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("statRegisterNo")), statRegisterNo));
		setChargeUnitCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("chargeUnitCode")), chargeUnitCode));
		setTaxRegisterNo(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("taxRegisterNo")), taxRegisterNo));
		// remark is the last of the thirty keys. A new field needs a matching line here, in toMap,
		// and a column in initMetaData.
		setRemark(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("remark")), remark));
    }

    /**
     * Map 转换
     */
    public Map toMap() {
    	// A new raw HashMap is built on every call. Changing the returned map does not alter this
    	// object's fields.
    	Map map = new HashMap();
    	// Each value is produced by StringUtils.toString together with the EiColumn registered
    	// under the same name. The output therefore depends on the column set up in initMetaData,
    	// and the name passed to getMeta must match the one used there exactly.
    	map.put("orgId",StringUtils.toString(orgId, eiMetadata.getMeta("orgId")));
    	map.put("orgCode",StringUtils.toString(orgCode, eiMetadata.getMeta("orgCode")));
    	map.put("orgName",StringUtils.toString(orgName, eiMetadata.getMeta("orgName")));
    	map.put("orgBriefName",StringUtils.toString(orgBriefName, eiMetadata.getMeta("orgBriefName")));
    	map.put("orgTypeId",StringUtils.toString(orgTypeId, eiMetadata.getMeta("orgTypeId")));
    	map.put("establishDate",StringUtils.toString(establishDate, eiMetadata.getMeta("establishDate")));
    	map.put("repealDate",StringUtils.toString(repealDate, eiMetadata.getMeta("repealDate")));
    	map.put("fromDate",StringUtils.toString(fromDate, eiMetadata.getMeta("fromDate")));
    	map.put("toDate",StringUtils.toString(toDate, eiMetadata.getMeta("toDate")));
    	// The result does not keep this insertion order, because HashMap iteration order is
    	// unrelated to the order of put calls.
    	map.put("aliveFlag",StringUtils.toString(aliveFlag, eiMetadata.getMeta("aliveFlag")));
    	map.put("displayOrder",StringUtils.toString(displayOrder, eiMetadata.getMeta("displayOrder")));
    	map.put("address",StringUtils.toString(address, eiMetadata.getMeta("address")));
    	map.put("orgFunction",StringUtils.toString(orgFunction, eiMetadata.getMeta("orgFunction")));
    	map.put("orgDimensionId",StringUtils.toString(orgDimensionId, eiMetadata.getMeta("orgDimensionId")));
    	map.put("targetOrgMgCode",StringUtils.toString(targetOrgMgCode, eiMetadata.getMeta("targetOrgMgCode")));
    	map.put("targetOrgFnCode",StringUtils.toString(targetOrgFnCode, eiMetadata.getMeta("targetOrgFnCode")));
    	map.put("targetOrgPtCode",StringUtils.toString(targetOrgPtCode, eiMetadata.getMeta("targetOrgPtCode")));
    	map.put("targetOrgGhCode",StringUtils.toString(targetOrgGhCode, eiMetadata.getMeta("targetOrgGhCode")));
    	map.put("orgLevelCode",StringUtils.toString(orgLevelCode, eiMetadata.getMeta("orgLevelCode")));

    	// The two industry classification keys follow the same pattern, each paired with its own
    	// column name.
    	map.put("industryClassifyCode",StringUtils.toString(industryClassifyCode, eiMetadata.getMeta("industryClassifyCode")));
    	map.put("industryClassifyCode2",StringUtils.toString(industryClassifyCode2, eiMetadata.getMeta("industryClassifyCode2")));    	
    	
    	// toMap writes the same thirty key names that fromMap reads, so the result of toMap can be
    	// passed to fromMap on another instance.
    	map.put("activeStatus",StringUtils.toString(activeStatus, eiMetadata.getMeta("activeStatus")));
    	map.put("registerNo",StringUtils.toString(registerNo, eiMetadata.getMeta("registerNo")));
    	map.put("registerDate",StringUtils.toString(registerDate, eiMetadata.getMeta("registerDate")));
    	map.put("orgCertificateCode",StringUtils.toString(orgCertificateCode, eiMetadata.getMeta("orgCertificateCode")));
    	map.put("legalRepresent",StringUtils.toString(legalRepresent, eiMetadata.getMeta("legalRepresent")));
    	map.put("statRegisterNo",StringUtils.toString(statRegisterNo, eiMetadata.getMeta("statRegisterNo")));
    	map.put("chargeUnitCode",StringUtils.toString(chargeUnitCode, eiMetadata.getMeta("chargeUnitCode")));
    	map.put("taxRegisterNo",StringUtils.toString(taxRegisterNo, eiMetadata.getMeta("taxRegisterNo")));
    	map.put("remark",StringUtils.toString(remark, eiMetadata.getMeta("remark")));
    	// The map is untyped, so callers receive Object values and must cast them.
    	return map;
    }

}
