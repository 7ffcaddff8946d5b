/*
 * Holds one record of six string fields (group name and description, event id, uuid, return status
 * and end time) and registers a column description for each in the metadata during construction.
 * fromMap fills the fields from a map, and toMap rebuilds a new HashMap. Both use the same six
 * keys as the metadata, so initMetaData has to run before toMap can look up each column.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each field has a matching EiColumn whose name is also the key used by fromMap and toMap.
 */
public class EM08 extends DaoEPBase{

     /**
     * 执行Metedata的初始化
     */
    public void initMetaData(){
        // One EiColumn variable is reused. Each instance is configured fully before addMeta, then
        // the variable is replaced by a new one.
        EiColumn eiColumn ;
        //分组名称
		eiColumn = new EiColumn("groupName");
		eiColumn.setFieldLength(20);
		eiColumn.setDescName("分组名称");
        eiMetadata.addMeta(eiColumn);
        //分组描述
        eiColumn = new EiColumn("groupDesc");
		eiColumn.setFieldLength(250);
		eiColumn.setDescName("分组描述");
        eiMetadata.addMeta(eiColumn);
        
       	//电文号
        eiColumn = new EiColumn("eventId");
        // eventId and uuid are both marked as primary keys, so together they form a composite key.
        eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(128);
		eiColumn.setDescName("电文号");
        eiMetadata.addMeta(eiColumn);
        //unique uuid
        eiColumn = new EiColumn("uuid");
        eiColumn.setDescName("UUID");
        eiColumn.setMaxLength(32);
        eiColumn.setNullable(true);
		eiColumn.setAlign("right");
        // uuid is part of the key but is hidden and right-aligned.
        eiColumn.setVisible(false);
		eiColumn.setPrimaryKey(true);     
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("returnStatus");
        eiColumn.setDescName("调用消息返回状态");
        eiColumn.setMaxLength(10);
        eiColumn.setNullable(true);
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("operateEndTime");
        eiColumn.setDescName("结束调用时间");
        eiColumn.setMaxLength(14);
        eiColumn.setNullable(true);
        eiMetadata.addMeta(eiColumn);
    }
    //构造函数
    public EM08(){
      	//执行Metedata的初始化
        initMetaData();
    }
    //分组名称
    private String groupName = "" ;
    
    //分组描述
    private String groupDesc = "" ;
    
	/** 
	 * 电文号
	 */
    private String eventId ="" ;
    
    /**
     * 调用结束时间
     */
    private String operateEndTime =" ";
	
	/**
	 * uuid, returnStatus and operateEndTime start as a single space, unlike the empty strings
	 * above. fromMap uses the current value as its fallback, so on a new object these stay " "
	 * when the map has no value.
	 */
	private String uuid = " ";
	
	private String returnStatus = " ";


	/** 
	 * 分组名称 
	 */
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/** 
	 * 分组描述 
	 */
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	/** 
	 * 电文号 
	 */
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	/**
	 * @return the operateEndTime
	 */
	public String getOperateEndTime() {
		return operateEndTime;
	}
	/**
	 * @param operateEndTime the operateEndTime to set
	 */
	public void setOperateEndTime(String operateEndTime) {
		this.operateEndTime = operateEndTime;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * @return the returnStatus
	 */
	public String getReturnStatus() {
		return returnStatus;
	}
	/**
	 * @param returnStatus the returnStatus to set
	 */
	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	
	
	@Override
	public void fromMap(Map map) {
		// The fallback passed to defaultIfEmpty is the field's current value. An empty or missing
		// entry therefore leaves the field unchanged, and fromMap cannot clear a field. For
		// example, if groupName is "A" and the map has no groupName, groupName stays "A".
		this.setGroupName(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupName")),groupName));
		this.setGroupDesc(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("groupDesc")),groupDesc));
		this.setEventId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("eventId")),eventId));
		this.setOperateEndTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("operateEndTime")),operateEndTime));
		this.setUuid(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("uuid")),uuid));
		this.setReturnStatus(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("returnStatus")),returnStatus));
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		// getMeta finds each column by the same literal name used in initMetaData. Renaming a
		// column means changing the name in initMetaData, fromMap and toMap together.
		map.put("groupName", StringUtils.toString(groupName, eiMetadata.getMeta("groupName")));
		map.put("groupDesc", StringUtils.toString(groupDesc, eiMetadata.getMeta("groupDesc")));
		map.put("eventId", StringUtils.toString(eventId, eiMetadata.getMeta("eventId")));
		map.put("operateEndTime", StringUtils.toString(operateEndTime, eiMetadata.getMeta("operateEndTime")));
		map.put("uuid", StringUtils.toString(uuid, eiMetadata.getMeta("uuid")));
		map.put("returnStatus", StringUtils.toString(returnStatus, eiMetadata.getMeta("returnStatus")));
		return map;
	}
    
  
}
