/*
 * EM03 holds one REST message record as a DaoEPBase data object with twenty-one columns: identity,
 * body, target, timing, call count, results and five extension strings. The constructor runs
 * initMetaData first, so eiMetadata is filled before any toMap call asks it for column metadata.
 * fromMap copies values from a map into the fields, falling back to each field's current value
 * when a key gives nothing usable. toMap writes the fields back out under the same key names. The
 * two byte-array bodies are converted to UTF-8 bytes on input and placed in the map unconverted on
 * output.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class EM03 extends DaoEPBase{

     /**
     * 执行Metedata的初始化
     */
    public void initMetaData(){
        EiColumn eiColumn ;
		// Each column name here must match the key used in fromMap and toMap, because toMap looks
		// up metadata with eiMetadata.getMeta using the same string.
		eiColumn = new EiColumn("restMessageId");
        // restMessageId is one of two columns flagged as primary key; restMessageSeq further down
        // is the other, so rows are identified by the id and sequence number together.
        eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(64);
		eiColumn.setDescName("REST消息标识");
        eiMetadata.addMeta(eiColumn);
        
        // No field length is set for the body column, unlike the string columns; its field is a
        // byte array rather than text.
        eiColumn = new EiColumn("restMessageBody");
		eiColumn.setDescName("REST消息内容");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageRemoteTarget");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息目标地址");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageFuncId");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息方法名");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageSourceAppCode");
		eiColumn.setFieldLength(100);
		eiColumn.setDescName("REST消息应用名");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageType");
		// Type "N" with scale 0 makes this a whole-number column, and the length of 1 fits the
		// single digit 0 or 1 named in the description.
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(1);
		eiColumn.setDescName("REST消息类型(0:同步/1:异步)");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageState");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(4);
		eiColumn.setDescName("REST消息调用状态");
        eiMetadata.addMeta(eiColumn);
        
        // The three time columns are kept as strings of up to 255 characters, not as numeric or
        // date columns, matching the String fields that hold them.
        eiColumn = new EiColumn("restMessageSendTime");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息生成时间");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageOperateStart");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST调用开始时间");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageOperateEnd");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST调用结束时间");
        eiMetadata.addMeta(eiColumn);
        
        // The call count, return status, depth and sequence columns all use the same numeric
        // setup: type "N", scale 0 and length 10.
        eiColumn = new EiColumn("restMessageOperateCount");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("REST调用次数");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageOperateResult");
		eiColumn.setFieldLength(1000);
		eiColumn.setDescName("REST调用结果");
        eiMetadata.addMeta(eiColumn);
        
        // Like the request body, the return body column has no field length and maps to a
        // byte-array field.
        eiColumn = new EiColumn("restMessageReturnBody");
		eiColumn.setDescName("REST成功调用返回内容");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageReturnStatus");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("REST调用消息返回状态");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageDepth");
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("REST调用层次");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageSeq");
        // Second half of the composite key together with restMessageId.
        eiColumn.setPrimaryKey(true);
		eiColumn.setType("N");
		eiColumn.setScaleLength(0);
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("REST消息序号");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageExt1");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息扩展字段1");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageExt2");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息扩展字段2");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageExt3");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息扩展字段3");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageExt4");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息扩展字段4");
        eiMetadata.addMeta(eiColumn);
        
        eiColumn = new EiColumn("restMessageExt5");
		eiColumn.setFieldLength(255);
		eiColumn.setDescName("REST消息扩展字段5");
        eiMetadata.addMeta(eiColumn);
    }
    //构造函数
    public EM03(){
      	//执行Metedata的初始化
        initMetaData();
    }
    
	/** 
	 * REST消息标识 
	 */
    private String restMessageId =" " ;
    
	/** 
	 * REST消息内容 
	 */
    private byte[] restMessageBody;
    
	/** 
	 * REST消息目标地址 
	 */
    private String restMessageRemoteTarget =" " ;
    
	/** 
	 * REST消息方法名 
	 */
    private String restMessageFuncId =" " ;
    
	/** 
	 * REST消息应用名 
	 */
    private String restMessageSourceAppCode =" " ;
    
	/** 
	 * 0:同步/1:异步 
	 */
    private Integer restMessageType =new Integer(0);
    
	/** 
	 * REST消息调用状态 
	 */
    private Integer restMessageState =new Integer(0);
    
	/** 
	 * REST消息生成时间 
	 */
    private String restMessageSendTime =" " ;
    
	/** 
	 * REST调用开始时间 
	 */
    private String restMessageOperateStart =" " ;
    
	/** 
	 * REST调用结束时间 
	 */
    private String restMessageOperateEnd =" " ;
    
	/** 
	 * REST调用次数 
	 */
    private Integer restMessageOperateCount =new Integer(0);
    
	/** 
	 * REST调用结果 
	 */
    private String restMessageOperateResult =" " ;
    
	/** 
	 * REST成功调用返回内容 
	 */
    private byte[] restMessageReturnBody;
    
	/** 
	 * REST调用消息返回状态 
	 */
    private Integer restMessageReturnStatus =new Integer(0);
    
	/** 
	 * REST调用层次 
	 */
    private Integer restMessageDepth =new Integer(0);
    
	/** 
	 * REST消息序号 
	 */
    private Integer restMessageSeq =new Integer(0);
    
	/** 
	 * REST消息扩展字段1 
	 */
    private String restMessageExt1 = " ";
    
	/** 
	 * REST消息扩展字段2 
	 */
    private String restMessageExt2 = " ";
    
	/** 
	 * REST消息扩展字段3 
	 */
    private String restMessageExt3 = " ";
    
	/** 
	 * REST消息扩展字段4 
	 */
    private String restMessageExt4 = " ";
    
	/** 
	 * REST消息扩展字段5 
	 */
    private String restMessageExt5 = " ";

	/** 
	 * REST消息标识 
	 */
	public String getRestMessageId() {
		return restMessageId;
	}
	public void setRestMessageId(String restMessageId) {
		this.restMessageId = restMessageId;
	}
	/** 
	 * REST消息内容 
	 */
	public byte[] getRestMessageBody() {
		// Returns the stored array itself, so changes made by the caller to its contents show up
		// in this object.
		return restMessageBody;
	}
	/**
	 * Stores the caller's array reference directly, with no copy; fromMap replaces it with newly
	 * encoded bytes or with the array found in the map.
	 */
	public void setRestMessageBody(byte[] restMessageBody) {
		this.restMessageBody = restMessageBody;
	}
	/** 
	 * REST消息目标地址 
	 */
	public String getRestMessageRemoteTarget() {
		return restMessageRemoteTarget;
	}
	public void setRestMessageRemoteTarget(String restMessageRemoteTarget) {
		this.restMessageRemoteTarget = restMessageRemoteTarget;
	}
	/** 
	 * REST消息方法名 
	 */
	public String getRestMessageFuncId() {
		return restMessageFuncId;
	}
	public void setRestMessageFuncId(String restMessageFuncId) {
		this.restMessageFuncId = restMessageFuncId;
	}
	/** 
	 * REST消息应用名 
	 */
	public String getRestMessageSourceAppCode() {
		return restMessageSourceAppCode;
	}
	public void setRestMessageSourceAppCode(String restMessageSourceAppCode) {
		this.restMessageSourceAppCode = restMessageSourceAppCode;
	}
	/** 
	 * 0:同步/1:异步 
	 */
	public Integer getRestMessageType() {
		// Per the column description, 0 means synchronous and 1 asynchronous; the setter does not
		// check the range.
		return restMessageType;
	}
	public void setRestMessageType(Integer restMessageType) {
		this.restMessageType = restMessageType;
	}
	/** 
	 * REST消息调用状态 
	 */
	public Integer getRestMessageState() {
		return restMessageState;
	}
	public void setRestMessageState(Integer restMessageState) {
		this.restMessageState = restMessageState;
	}
	/** 
	 * REST消息生成时间 
	 */
	public String getRestMessageSendTime() {
		return restMessageSendTime;
	}
	public void setRestMessageSendTime(String restMessageSendTime) {
		this.restMessageSendTime = restMessageSendTime;
	}
	/** 
	 * REST调用开始时间 
	 */
	public String getRestMessageOperateStart() {
		return restMessageOperateStart;
	}
	public void setRestMessageOperateStart(String restMessageOperateStart) {
		this.restMessageOperateStart = restMessageOperateStart;
	}
	/** 
	 * REST调用结束时间 
	 */
	public String getRestMessageOperateEnd() {
		return restMessageOperateEnd;
	}
	public void setRestMessageOperateEnd(String restMessageOperateEnd) {
		this.restMessageOperateEnd = restMessageOperateEnd;
	}
	/** 
	 * REST调用次数 
	 */
	public Integer getRestMessageOperateCount() {
		return restMessageOperateCount;
	}
	public void setRestMessageOperateCount(Integer restMessageOperateCount) {
		this.restMessageOperateCount = restMessageOperateCount;
	}
	/** 
	 * REST调用结果 
	 */
	public String getRestMessageOperateResult() {
		return restMessageOperateResult;
	}
	public void setRestMessageOperateResult(String restMessageOperateResult) {
		this.restMessageOperateResult = restMessageOperateResult;
	}
	/** 
	 * REST成功调用返回内容 
	 */
	public byte[] getRestMessageReturnBody() {
		return restMessageReturnBody;
	}
	public void setRestMessageReturnBody(byte[] restMessageReturnBody) {
		this.restMessageReturnBody = restMessageReturnBody;
	}
	/** 
	 * REST调用消息返回状态 
	 */
	public Integer getRestMessageReturnStatus() {
		return restMessageReturnStatus;
	}
	public void setRestMessageReturnStatus(Integer restMessageReturnStatus) {
		this.restMessageReturnStatus = restMessageReturnStatus;
	}
	/** 
	 * REST调用层次 
	 */
	public Integer getRestMessageDepth() {
		return restMessageDepth;
	}
	public void setRestMessageDepth(Integer restMessageDepth) {
		this.restMessageDepth = restMessageDepth;
	}
	/** 
	 * REST消息序号 
	 */
	public Integer getRestMessageSeq() {
		return restMessageSeq;
	}
	public void setRestMessageSeq(Integer restMessageSeq) {
		this.restMessageSeq = restMessageSeq;
	}
	/** 
	 * REST消息扩展字段1 
	 */
	public String getRestMessageExt1() {
		return restMessageExt1;
	}
	public void setRestMessageExt1(String restMessageExt1) {
		this.restMessageExt1 = restMessageExt1;
	}
	/** 
	 * REST消息扩展字段2 
	 */
	public String getRestMessageExt2() {
		return restMessageExt2;
	}
	public void setRestMessageExt2(String restMessageExt2) {
		this.restMessageExt2 = restMessageExt2;
	}
	/** 
	 * REST消息扩展字段3 
	 */
	public String getRestMessageExt3() {
		return restMessageExt3;
	}
	public void setRestMessageExt3(String restMessageExt3) {
		this.restMessageExt3 = restMessageExt3;
	}
	/** 
	 * REST消息扩展字段4 
	 */
	public String getRestMessageExt4() {
		return restMessageExt4;
	}
	public void setRestMessageExt4(String restMessageExt4) {
		this.restMessageExt4 = restMessageExt4;
	}
	/** 
	 * REST消息扩展字段5 
	 */
	public String getRestMessageExt5() {
		return restMessageExt5;
	}
	public void setRestMessageExt5(String restMessageExt5) {
		this.restMessageExt5 = restMessageExt5;
	}


	/**
	 * Each scalar key is read as a string and then given to a helper together with the field's
	 * current value as the fallback. On a fresh EM03 that fallback is a single space for strings
	 * and 0 for Integers. Calling fromMap on a populated object therefore keeps any value the map
	 * lacks.
	 */
	@Override
	public void fromMap(Map map) {
		// String fields use StringUtils.defaultIfEmpty with the current field value as the
		// default.
		this.setRestMessageId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageId")),restMessageId));
		// The body is treated differently from the other columns: it is parsed as JSON and stored
		// as UTF-8 bytes, and it never falls back to its previous value.
		if(null!= map.get("restMessageBody")){     //判断restMessageBody字段不为空时
			try {
				// The body's string form loses its first and last characters before parsing. For
				// example, a string value "[{"a":1}]" becomes {"a":1}, which JSONObject
				// re-serialises before it is encoded to UTF-8. A string form shorter than two
				// characters makes substring throw StringIndexOutOfBoundsException, which this
				// catch does not handle.
				this.setRestMessageBody(JSONObject.fromObject(map.get("restMessageBody").toString().substring(1, map.get("restMessageBody").toString().length()-1)).toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java requires every runtime to support UTF-8, so getBytes("UTF-8") does not
				// throw here in practice; the catch only satisfies the checked exception.
				e.printStackTrace();
			}
		}else{	//restMessageBody字段为空时
			//avoid of null values in restMessageBody
			try {
				// A missing key and a key mapped to null both lead here. The field then holds the
				// bytes of the literal "defaultBody" instead of null or its previous content.
				this.setRestMessageBody("defaultBody".getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Target, function id, source app code and the three time strings use the same
		// default-to-current-value pattern as restMessageId.
		this.setRestMessageRemoteTarget(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageRemoteTarget")),restMessageRemoteTarget));
		this.setRestMessageFuncId(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageFuncId")),restMessageFuncId));
		this.setRestMessageSourceAppCode(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageSourceAppCode")),restMessageSourceAppCode));
		// Integer fields go through NumberUtils.toInteger with the current field value as the
		// fallback argument; for a fresh object that is 0.
		this.setRestMessageType(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageType")),restMessageType));
		this.setRestMessageState(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageState")),restMessageState));
		this.setRestMessageSendTime(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageSendTime")),restMessageSendTime));
		this.setRestMessageOperateStart(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageOperateStart")),restMessageOperateStart));
		this.setRestMessageOperateEnd(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageOperateEnd")),restMessageOperateEnd));
		this.setRestMessageOperateCount(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageOperateCount")),restMessageOperateCount));
		this.setRestMessageOperateResult(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageOperateResult")),restMessageOperateResult));
		//avoid of null values in restMessageReturnBody		
		try {
			// The return body accepts three shapes, and unlike the request body it is never
			// JSON-parsed or trimmed.
			Object returnBody = map.get("restMessageReturnBody");
			// A byte array is stored as the same reference, not copied.
			if(returnBody instanceof byte[]){
				this.setRestMessageReturnBody((byte[]) returnBody);
			}else if(null != returnBody){
				// Any other non-null value is stored as the UTF-8 bytes of its toString; a String
				// "ok", for example, becomes the two bytes for o and k.
				this.setRestMessageReturnBody(returnBody.toString().getBytes("UTF-8"));
			}else{
				// The null case mirrors the request body: the field gets the bytes of
				// "defaultBody".
				this.setRestMessageReturnBody("defaultBody".getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Return status, depth and sequence follow the Integer pattern above, so the key column
		// restMessageSeq keeps its current value when the map lacks a usable number.
		this.setRestMessageReturnStatus(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageReturnStatus")),restMessageReturnStatus));
		this.setRestMessageDepth(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageDepth")),restMessageDepth));
		this.setRestMessageSeq(NumberUtils.toInteger(StringUtils.toString(map.get("restMessageSeq")),restMessageSeq));
		// The five extension strings default to their current values, which start as a single
		// space.
		this.setRestMessageExt1(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageExt1")),restMessageExt1));
		this.setRestMessageExt2(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageExt2")),restMessageExt2));
		this.setRestMessageExt3(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageExt3")),restMessageExt3));
		this.setRestMessageExt4(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageExt4")),restMessageExt4));
		this.setRestMessageExt5(StringUtils.defaultIfEmpty(StringUtils.toString(map.get("restMessageExt5")),restMessageExt5));
	}

	/**
	 * Builds a new map on each call, with keys that match fromMap.
	 */
	@Override
	public Map toMap() {
		// A raw, untyped HashMap is used, so values of different types (String from
		// StringUtils.toString, byte[] for the bodies) share one map and readers must cast.
		Map map = new HashMap();
		// Scalar fields are formatted by StringUtils.toString together with the column's metadata
		// from initMetaData.
		map.put("restMessageId", StringUtils.toString(restMessageId, eiMetadata.getMeta("restMessageId")));
		// The body goes in as the field's byte array reference, which is null if neither fromMap
		// nor the setter has assigned it.
		map.put("restMessageBody", restMessageBody);
		map.put("restMessageRemoteTarget", StringUtils.toString(restMessageRemoteTarget, eiMetadata.getMeta("restMessageRemoteTarget")));
		map.put("restMessageFuncId", StringUtils.toString(restMessageFuncId, eiMetadata.getMeta("restMessageFuncId")));
		map.put("restMessageSourceAppCode", StringUtils.toString(restMessageSourceAppCode, eiMetadata.getMeta("restMessageSourceAppCode")));
		map.put("restMessageType", StringUtils.toString(restMessageType, eiMetadata.getMeta("restMessageType")));
		map.put("restMessageState", StringUtils.toString(restMessageState, eiMetadata.getMeta("restMessageState")));
		map.put("restMessageSendTime", StringUtils.toString(restMessageSendTime, eiMetadata.getMeta("restMessageSendTime")));
		map.put("restMessageOperateStart", StringUtils.toString(restMessageOperateStart, eiMetadata.getMeta("restMessageOperateStart")));
		map.put("restMessageOperateEnd", StringUtils.toString(restMessageOperateEnd, eiMetadata.getMeta("restMessageOperateEnd")));
		map.put("restMessageOperateCount", StringUtils.toString(restMessageOperateCount, eiMetadata.getMeta("restMessageOperateCount")));
		map.put("restMessageOperateResult", StringUtils.toString(restMessageOperateResult, eiMetadata.getMeta("restMessageOperateResult")));
		// The return body is also passed through unformatted, as the field's own array reference.
		map.put("restMessageReturnBody", restMessageReturnBody);
		// Depth is put before return status here, the reverse of the metadata order; a HashMap
		// keeps no insertion order, so this has no effect.
		map.put("restMessageDepth", StringUtils.toString(restMessageDepth, eiMetadata.getMeta("restMessageDepth")));
		map.put("restMessageReturnStatus", StringUtils.toString(restMessageReturnStatus, eiMetadata.getMeta("restMessageReturnStatus")));
		// The sequence number, half of the primary key, is formatted as text like the other
		// Integer columns.
		map.put("restMessageSeq", StringUtils.toString(restMessageSeq, eiMetadata.getMeta("restMessageSeq")));
		map.put("restMessageExt1", StringUtils.toString(restMessageExt1, eiMetadata.getMeta("restMessageExt1")));
		map.put("restMessageExt2", StringUtils.toString(restMessageExt2, eiMetadata.getMeta("restMessageExt2")));
		map.put("restMessageExt3", StringUtils.toString(restMessageExt3, eiMetadata.getMeta("restMessageExt3")));
		map.put("restMessageExt4", StringUtils.toString(restMessageExt4, eiMetadata.getMeta("restMessageExt4")));
		map.put("restMessageExt5", StringUtils.toString(restMessageExt5, eiMetadata.getMeta("restMessageExt5")));
		// The caller receives a new map; changing its string entries does not change the fields,
		// but the two byte arrays are shared with this object.
		return map;
	}
    
  
}
