/*
 * Holds one parameter definition of a job: its English and Chinese names, display type, the owning
 * job's English name and a validation regex. As in the job definition model, the constructor
 * registers column metadata that toMap later looks up by name. fromMap copies values from a Map
 * keyed by the same field names. ServiceEJAC02 reads these rows through the EJAC02.queryByWork
 * query keyed by workEname and turns each one into a row of its "param" block.
 */
package com.renrirex.xservices.ej.ac.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业参数模型类.
 * 描述：业务参数模型类
 */
public class Tejac02 extends DaoEPBase { 
	/**
	 * paramEname, paramCname and paramType default to a single space; workEname and regex default
	 * to an empty string.
	 */
	private String  paramEname           = " ";   //参数英文名
	private String  paramCname         = " ";   //参数中文名
	/**
	 * ServiceEJAC02 compares this value with "D" to mark the parameter read-only.
	 */
	private String  paramType         = " ";   //参数方式
	private String  workEname      = "";   //工作英文名
	private String  regex      = "";   //正则表达式

    /**
     * Only paramEname is flagged as primary key; workEname here is a plain 50-character column,
     * the same length as the primary key of the job definition model.
     */
    public void  initMetaData() {
		EiColumn eiColumn = new EiColumn("paramEname");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("参数英文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("paramCname");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("参数中文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("paramType");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("参数类型");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("workEname");
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业英文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("regex");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("正则表达式");
		eiMetadata.addMeta(eiColumn);
	}

	public Tejac02(){
		initMetaData();
	}

	public String getParamEname() {
		return paramEname;
	}

	public void setParamEname(String paramEname) {
		this.paramEname = paramEname;
	}

	public String getParamCname() {
		return paramCname;
	}

	public void setParamCname(String paramCname) {
		this.paramCname = paramCname;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getWorkEname() {
		return workEname;
	}

	public void setWorkEname(String workEname) {
		this.workEname = workEname;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}
	
	public String getRegex() {
		return regex;
	}

	/**
	 * Each value falls back through defaultIfEmpty to the field's current value, so keys absent
	 * from the map leave the defaults in place.
	 */
	public void fromMap(Map map) {
		setParamEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("paramEname")),paramEname ));
	    setParamCname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("paramCname")),paramCname ));
	    setParamType(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("paramType")),paramType ));
	    setWorkEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("workEname")),workEname ));
	    setRegex(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("regex")),regex ));
	}

	public Map toMap() {
		Map map = new HashMap();
	    map.put("paramEname", StringUtils.toString(paramEname,eiMetadata.getMeta("paramEname")));
		map.put("paramCname", StringUtils.toString(paramCname,eiMetadata.getMeta("paramCname")));
		map.put("paramType", StringUtils.toString(paramType,eiMetadata.getMeta("paramType")));
		map.put("workEname", StringUtils.toString(workEname,eiMetadata.getMeta("workEname")));
		// The map carries exactly the five keys registered in initMetaData.
		map.put("regex", StringUtils.toString(regex,eiMetadata.getMeta("regex")));
	    return map;
	}


}
