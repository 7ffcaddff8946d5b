/*
 * Holds one job definition row (its English and Chinese names plus the service and method names it
 * calls) and describes those columns to the platform through eiMetadata, so the row can be moved
 * to and from a Map. The constructor fills the metadata first. toMap then looks up each column's
 * entry by name, so every key toMap uses must be registered in initMetaData.
 */
package com.renrirex.xservices.ej.ac.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业定义模型类.
 * 描述：业务定义模型类
 */
public class Tejac01 extends DaoEPBase { 
	/**
	 * Defaults to a single space, as do workCname and serviceEname, while methodEname defaults to
	 * an empty string; fromMap uses these as fallbacks.
	 */
	private String  workEname       = " ";   //作业英文名
	private String  workCname       = " ";  //作业中文名
	private String  serviceEname    = " ";   //业务逻辑服务信息
	private String  methodEname     = "";     //业务逻辑方法信息

    /**
     * Registers four columns in order, with workEname as the only primary key; their lengths are
     * 50, 100, 40 and 18.
     */
    public void  initMetaData() {
		EiColumn eiColumn = new EiColumn("workEname");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(50);
		eiColumn.setDescName("作业英文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("workCname");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("作业中文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("serviceEname");
		eiColumn.setFieldLength(40);
		eiColumn.setDescName("业务逻辑服务英文名");
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("methodEname");
		eiColumn.setFieldLength(18);
		eiColumn.setDescName("业务逻辑方法英文名");
		eiMetadata.addMeta(eiColumn);
	}
	 
    public Tejac01(){
		initMetaData();
	}

	public String getWorkEname() {
		return workEname;
	}

	public void setWorkEname(String workEname) {
		this.workEname = workEname;
	}

	public String getWorkCname() {
		return workCname;
	}

	public void setWorkCname(String workCname) {
		this.workCname = workCname;
	}

	public String getServiceEname() {
		return serviceEname;
	}

	public void setServiceEname(String serviceEname) {
		this.serviceEname = serviceEname;
	}

	public String getMethodEname() {
		return methodEname;
	}

	public void setMethodEname(String methodEname) {
		this.methodEname = methodEname;
	}

	
	/**
	 * Each key is converted with StringUtils.toString and passed to defaultIfEmpty with the
	 * field's current value as the fallback. On a freshly built object, for example, a map without
	 * methodEname leaves it as "".
	 */
	public void fromMap(Map map) {
		setWorkEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("workEname")),workEname ));
	    setWorkCname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("workCname")),workCname ));
	    setServiceEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("serviceEname")),serviceEname ));
	    setMethodEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("methodEname")),methodEname ));
	    
	}

	public Map toMap() {
		Map map = new HashMap();
	    // Passes the column's metadata along with the value; getMeta needs the same name that
	    // initMetaData registered.
	    map.put("workEname", StringUtils.toString(workEname,eiMetadata.getMeta("workEname")));
		map.put("workCname", StringUtils.toString(workCname,eiMetadata.getMeta("workCname")));
		map.put("serviceEname", StringUtils.toString(serviceEname,eiMetadata.getMeta("serviceEname")));
		map.put("methodEname", StringUtils.toString(methodEname,eiMetadata.getMeta("methodEname")));
		
	    return map;
	}


}
