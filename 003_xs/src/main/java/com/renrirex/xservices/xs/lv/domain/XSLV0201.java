/*
 * Holds a resource's English and Chinese name as a two-column record. The constructor registers
 * metadata for both columns, and fromMap and toMap convert the record to and from a map keyed by
 * "resourceEname" and "resourceCname".
 */
package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class XSLV0201 extends DaoEPBase{
	private String resourceEname = "";
	private String resourceCname = "";
	
	public void initMetaData(){
		//初始化列需要休要的属性   字段名、字段长度、字段解释（中文）
		EiColumn recCreatorCol = new EiColumn("resourceEname");		//资源英文名
		// The local names read like audit columns, but the column registered here is
		// resourceEname, with 256 characters; resourceCname below gets 14.
		recCreatorCol.setFieldLength(256);
		recCreatorCol.setDescName("资源英文名");
		eiMetadata.addMeta(recCreatorCol);

		EiColumn recCreateTimeCol = new EiColumn("resourceCname");	//资源中文名
		recCreateTimeCol.setFieldLength(14);
		recCreateTimeCol.setDescName("资源中文名");
		eiMetadata.addMeta(recCreateTimeCol);
		
		
	}
	   
	public XSLV0201(){
		initMetaData();
	}

	public String getResourceEname() {
		return resourceEname;
	}

	public void setResourceEname(String resourceEname) {
		this.resourceEname = resourceEname;
	}

	public String getResourceCname() {
		return resourceCname;
	}

	public void setResourceCname(String resourceCname) {
		this.resourceCname = resourceCname;
	}
	
	/**
	 * 将Map转化为DO对象
	 * @param map
	 */
	public void fromMap(Map map) {		
		// An empty or missing entry falls back to the current value, which starts as an empty
		// string; a null map throws a NullPointerException.
		setResourceEname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("resourceEname")), this.resourceEname));
		setResourceCname(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("resourceCname")), this.resourceCname));
	}
	/**
	 * 将DO对象转化为Map
	 */
	public Map toMap() {
		Map map = new HashMap();
		// Both values are formatted with the descriptor registered under the same key, so
		// initMetaData must already have added these names.
		map.put("resourceEname", StringUtils.toString(this.resourceEname, this.eiMetadata.getMeta("resourceEname")));
		map.put("resourceCname", StringUtils.toString(this.resourceCname, this.eiMetadata.getMeta("resourceCname")));
		return map;
	}
}
