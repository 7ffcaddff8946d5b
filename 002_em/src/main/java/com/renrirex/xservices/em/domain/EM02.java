/*
 * Holds one REST message record as a DAO entity: the request and returned bodies as bytes, routing
 * text such as target, function id, source app code and remote IP, whole-number type, state,
 * count, status, depth and sequence values, timing strings, and five spare text columns. The
 * constructor fills the inherited eiMetadata with one column description per field, and toMap
 * reads those descriptions back by field name when it writes each scalar value out. fromMap copies
 * values in from a map keyed by the same field names, passing each scalar field's current value as
 * the fallback and substituting a fixed placeholder when a byte field is absent. The two byte
 * fields move in and out of the map without any metadata formatting.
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

/**
 * Every String field starts as a single space and every Integer as 0, and on a fresh instance
 * these starting values are what fromMap passes as fallbacks for keys the map lacks.
 */
public class EM02 extends DaoEPBase {
	// 主键，消息标识
	private String restMessageId = " ";
	// 传输消息
	private byte[] restMessageBody;
	// 目标路径
	private String restMessageRemoteTarget = " ";
	// 服务ID
	private String restMessageFuncId = " ";
	// 应用代码
	private String restMessageSourceAppCode = " ";
	// 消息类型
	private Integer restMessageType = new Integer(0);
	// 消息调用状态
	private Integer restMessageState = new Integer(0);
	// 接收时间
	private String restMessageRecTime = " ";
	// 调用开始时间
	private String restMessageOperateStart = " ";
	// 调用结束时间
	private String restMessageOperateEnd = " ";
	// 调用次数
	private Integer restMessageOperateCount = new Integer(0);
	// 调用结果
	private String restMessageOperateResult = " ";
	// 返回消息
	private byte[] restMessageReturnBody;
	// 调用返回状态
	private Integer restMessageReturnStatus = new Integer(0);
	// 调用层次
	private Integer restMessageDepth = new Integer(0);
	// 消息序号
	private Integer restMessageSeq = new Integer(0);
	// ip 地址
	private String restMessageRemoteIP = " ";
	// 扩展字段1
	private String restMessageExt1 = " ";
	// 扩展字段2
	private String restMessageExt2 = " ";
	// 扩展字段3
	private String restMessageExt3 = " ";
	// 扩展字段4
	private String restMessageExt4 = " ";
	// 扩展字段5
	private String restMessageExt5 = " ";
	
	/**
	 * Registers one EiColumn per field in the inherited eiMetadata; toMap looks each one up by
	 * name with getMeta, so a column name here must match the field name exactly or toMap will ask
	 * for metadata that was never added.
	 */
	public void initMetaData() {
		EiColumn column = new EiColumn("restMessageId");
		// Both this column and restMessageSeq further down are flagged as primary key, so the
		// record's key is made of the id and the sequence number together.
		column.setPrimaryKey(true);
		column.setFieldLength(64);
		column.setDescName("REST消息标识");
		eiMetadata.addMeta(column);

		// The body column gets neither a type nor a length, unlike the text columns around it,
		// matching a field that holds raw bytes rather than bounded text.
		column = new EiColumn("restMessageBody");
		column.setDescName("REST消息内容");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageRemoteTarget");
		column.setFieldLength(255);
		column.setDescName("REST消息目标地址");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageRemoteIP");
		column.setFieldLength(255);
		column.setDescName("REST发送方地址");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageFuncId");
		column.setFieldLength(255);
		column.setDescName("REST消息方法名");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageSourceAppCode");
		column.setFieldLength(100);
		column.setDescName("REST消息应用名");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageType");
		// Numeric columns use type N with scale 0, so they carry no decimal digits; a length of 1
		// leaves room for exactly one digit, enough for the 0 or 1 named in the description.
		column.setType("N");
		column.setScaleLength(0);
		column.setFieldLength(1);
		column.setDescName("REST消息类型(0:同步/1:异步)");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageState");
		column.setType("N");
		column.setScaleLength(0);
		// The call state gets four digits, so values from 0 up to 9999 fit the column.
		column.setFieldLength(4);
		column.setDescName("REST消息调用状态");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageRecTime");
		column.setFieldLength(255);
		column.setDescName("REST消息接收时间");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageOperateStart");
		column.setFieldLength(255);
		column.setDescName("REST调用开始时间");
		eiMetadata.addMeta(column);
	
		column = new EiColumn("restMessageOperateEnd");
		column.setFieldLength(255);
		column.setDescName("REST调用结束时间");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageOperateCount");
		column.setType("N");
		column.setScaleLength(0);
		// Ten digits is the width of the largest int, 2147483647, so any non-negative Integer
		// count fits; the other Integer columns below use the same length.
		column.setFieldLength(10);
		column.setDescName("REST调用次数");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageOperateResult");
		// At 1000 characters the result text is the widest bounded column in this table.
		column.setFieldLength(1000);
		column.setDescName("REST调用结果");
		eiMetadata.addMeta(column);
			
		column = new EiColumn("restMessageReturnBody");
		column.setDescName("REST成功调用返回内容");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageReturnStatus");
		column.setType("N");
		column.setScaleLength(0);
		column.setFieldLength(10);
		column.setDescName("REST调用消息返回状态");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageDepth");
		column.setType("N");
		column.setScaleLength(0);
		column.setFieldLength(10);
		column.setDescName("REST调用层次");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageSeq");
		// Second half of the composite key begun by restMessageId.
		column.setPrimaryKey(true);
		column.setType("N");
		column.setScaleLength(0);
		column.setFieldLength(10);
		column.setDescName("REST消息序号");
		eiMetadata.addMeta(column);
		
		column = new EiColumn("restMessageRemoteIP");
		column.setFieldLength(20);
		column.setDescName("REST发起方IP");
		eiMetadata.addMeta(column);
		
		// The five extension columns share one shape, 255 characters of text with no fixed meaning
		// given here.
		column = new EiColumn("restMessageExt1");
		column.setFieldLength(255);
		column.setDescName("REST消息扩展字段1");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageExt2");
		column.setFieldLength(255);
		column.setDescName("REST消息扩展字段2");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageExt3");
		column.setFieldLength(255);
		column.setDescName("REST消息扩展字段3");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageExt4");
		column.setFieldLength(255);
		column.setDescName("REST消息扩展字段4");
		eiMetadata.addMeta(column);

		column = new EiColumn("restMessageExt5");
		column.setFieldLength(255);
		column.setDescName("REST消息扩展字段5");
		eiMetadata.addMeta(column);

	}

	public EM02() {
		// Building the metadata here means every instance can be passed to toMap straight away,
		// since each scalar entry there depends on eiMetadata.getMeta returning this instance's
		// column.
		this.initMetaData();
	}

	public String getRestMessageId() {
		return this.restMessageId;
	}

	public void setRestMessageId(String restMessageId) {
		this.restMessageId = restMessageId;
	}
	
	public String getRestMessageRemoteIP() {
		return this.restMessageRemoteIP;
	}

	public void setRestMessageRemoteIP(String restMessageRemoteIP) {
		this.restMessageRemoteIP= restMessageRemoteIP;
	}

	
	/**
	 * Returns the stored array itself, not a copy, so a caller that writes into it changes this
	 * record.
	 */
	public byte[] getRestMessageBody() {
		return this.restMessageBody;
	}

	/**
	 * Keeps the caller's array as given; later writes to that array show up in this record.
	 */
	public void setRestMessageBody(byte[] restMessageBody) {
		this.restMessageBody = restMessageBody;
	}

	public String getRestMessageRemoteTarget() {
		return this.restMessageRemoteTarget;
	}

	public void setRestMessageRemoteTarget(String restMessageRemoteTarget) {
		this.restMessageRemoteTarget = restMessageRemoteTarget;
	}

	public String getRestMessageFuncId() {
		return this.restMessageFuncId;
	}

	public void setRestMessageFuncId(String restMessageFuncId) {
		this.restMessageFuncId = restMessageFuncId;
	}

	public String getRestMessageSourceAppCode() {
		return this.restMessageSourceAppCode;
	}

	public void setRestMessageSourceAppCode(String restMessageSourceAppCode) {
		this.restMessageSourceAppCode = restMessageSourceAppCode;
	}

	public Integer getRestMessageType() {
		return this.restMessageType;
	}

	/**
	 * No range check is made, so values other than the 0 and 1 named in the column description are
	 * stored as given.
	 */
	public void setRestMessageType(Integer restMessageType) {
		this.restMessageType = restMessageType;
	}
	
	public Integer getRestMessageState() {
		return this.restMessageState;
	}

	public void setRestMessageState(Integer restMessageState) {
		this.restMessageState = restMessageState;
	}

	public String getRestMessageRecTime() {
		return this.restMessageRecTime;
	}

	public void setRestMessageRecTime(String restMessageRecTime) {
		this.restMessageRecTime = restMessageRecTime;
	}
	
	public String getRestMessageOperateStart() {
		return this.restMessageOperateStart;
	}

	public void setRestMessageOperateStart(String restMessageOperateStart) {
		this.restMessageOperateStart = restMessageOperateStart;
	}
	
	public String getRestMessageOperateEnd() {
		return this.restMessageOperateEnd;
	}
	
	public void setRestMessageOperateEnd(String restMessageOperateEnd) {
		this.restMessageOperateEnd = restMessageOperateEnd;
	}
		
	public Integer getRestMessageOperateCount() {
		return this.restMessageOperateCount;
	}
	
	public void setRestMessageOperateCount(Integer restMessageOperateCount) {
		this.restMessageOperateCount = restMessageOperateCount;
	}
	
	public String getRestMessageOperateResult() {
		return this.restMessageOperateResult;
	}
	
	public void setRestMessageOperateResult(String restMessageOperateResult) {
		this.restMessageOperateResult = restMessageOperateResult;
	}
	
	/**
	 * Like the request body, this hands out the internal array rather than a copy.
	 */
	public byte[] getRestMessageReturnBody() {
		return this.restMessageReturnBody;
	}
	
	public void setRestMessageReturnBody(byte[] restMessageReturnBody) {
		this.restMessageReturnBody = restMessageReturnBody;
	}
	
	public Integer getRestMessageReturnStatus() {
		return this.restMessageReturnStatus;
	}
	
	public void setRestMessageReturnStatus(Integer restMessageReturnStatus) {
		this.restMessageReturnStatus = restMessageReturnStatus;
	}
	
	public Integer getRestMessageDepth() {
		return this.restMessageDepth;
	}
	
	public void setRestMessageDepth(Integer restMessageDepth) {
		this.restMessageDepth = restMessageDepth;
	}
	
	public Integer getRestMessageSeq() {
		return this.restMessageSeq;
	}

	public void setRestMessageSeq(Integer restMessageSeq) {
		this.restMessageSeq = restMessageSeq;
	}
	
	public String getRestMessageExt1() {
		return this.restMessageExt1;
	}

	public void setRestMessageExt1(String restMessageExt1) {
		this.restMessageExt1 = restMessageExt1;
	}

	public String getRestMessageExt2() {
		return this.restMessageExt2;
	}

	public void setRestMessageExt2(String restMessageExt2) {
		this.restMessageExt2 = restMessageExt2;
	}

	public String getRestMessageExt3() {
		return this.restMessageExt3;
	}

	public void setRestMessageExt3(String restMessageExt3) {
		this.restMessageExt3 = restMessageExt3;
	}

	public String getRestMessageExt4() {
		return this.restMessageExt4;
	}

	public void setRestMessageExt4(String restMessageExt4) {
		this.restMessageExt4 = restMessageExt4;
	}

	public String getRestMessageExt5() {
		return this.restMessageExt5;
	}

	public void setRestMessageExt5(String restMessageExt5) {
		this.restMessageExt5 = restMessageExt5;
	}

	/**
	 * Reads every field from the map by its own name; each line touches only its own key, so their
	 * order does not matter and a map holding only some keys leaves the rest at their fallbacks.
	 */
	@Override
	public void fromMap(Map map) {
		// The current field value is passed as the fallback argument, so on a fresh object an
		// absent id keeps its single-space start value.
		this.setRestMessageId(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageId")), restMessageId));
		// Unlike the scalar fields, an absent body does not keep the current value: the else
		// branch below always overwrites it with a placeholder.
		if(null!=map.get("restMessageBody")){
			try {
				// The value's text has its first and last characters cut off, is parsed as a JSON
				// object and re-serialised as UTF-8 bytes; for example the text [{"a":1}] becomes
				// {"a":1} and then its bytes. Text shorter than two characters makes substring
				// throw StringIndexOutOfBoundsException, and text that is not a JSON object makes
				// fromObject throw; neither is caught by the encoding catch.
				this.setRestMessageBody(JSONObject.fromObject(map.get("restMessageBody").toString().substring(1, map.get("restMessageBody").toString().length()-1)).toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java requires every platform to support UTF-8, so this branch cannot be reached
				// in practice.
				e.printStackTrace();
			}
		}else{
			try {
				// The fixed text defaultBody, as UTF-8 bytes, stands in for a missing body.
				this.setRestMessageBody("defaultBody".getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}		
		// Integer fields go through NumberUtils.toInteger with the current value as fallback, so
		// on a fresh object an absent status stays 0.
		this.setRestMessageReturnStatus(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageReturnStatus")), restMessageReturnStatus));
		this.setRestMessageRemoteTarget(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageRemoteTarget")), restMessageRemoteTarget));
		this.setRestMessageFuncId(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageFuncId")), restMessageFuncId));
		this.setRestMessageSourceAppCode(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageSourceAppCode")), restMessageSourceAppCode));
		this.setRestMessageType(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageType")), restMessageType));
		this.setRestMessageState(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageState")), restMessageState));
		this.setRestMessageRecTime(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageRecTime")), restMessageRecTime));	
		this.setRestMessageOperateStart(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageOperateStart")), restMessageOperateStart));
		this.setRestMessageOperateEnd(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageOperateEnd")), restMessageOperateEnd));
		this.setRestMessageOperateCount(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageOperateCount")), restMessageOperateCount));
		this.setRestMessageOperateResult(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageOperateResult")), restMessageOperateResult));
		// One try block covers both branches, since each calls getBytes with a charset name that
		// can, by signature, throw UnsupportedEncodingException.
		try {
			Object returnBody = map.get("restMessageReturnBody");
			if (null != returnBody) {
				// A byte array is kept as the same array with no copy, so the map and this record
				// share it; anything else is turned into text and encoded, for example the Integer
				// 200 becomes the three bytes of "200".
				this.setRestMessageReturnBody(returnBody instanceof byte[] ? (byte[]) returnBody : returnBody.toString().getBytes("UTF-8"));
			} else {
				// As with the request body, an absent return body replaces whatever was stored
				// with the defaultBody placeholder.
				this.setRestMessageReturnBody("defaultBody".getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.setRestMessageDepth(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageDepth")), restMessageDepth));
		// The sequence is half of the primary key, so a map without it leaves the key at the
		// current value, 0 on a fresh object.
		this.setRestMessageSeq(NumberUtils.toInteger(StringUtils
				.toString(map.get("restMessageSeq")), restMessageSeq));
		this.setRestMessageRemoteIP(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageRemoteIP")), restMessageRemoteIP));
		this.setRestMessageExt1(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageExt1")), restMessageExt1));
		this.setRestMessageExt2(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageExt2")), restMessageExt2));
		this.setRestMessageExt3(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageExt3")), restMessageExt3));
		this.setRestMessageExt4(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageExt4")), restMessageExt4));
		this.setRestMessageExt5(StringUtils.defaultIfEmpty(StringUtils
				.toString(map.get("restMessageExt5")), restMessageExt5));
	}

	/**
	 * Builds a new HashMap keyed by field name; every scalar value is passed through
	 * StringUtils.toString together with its column from eiMetadata, so the metadata set up by the
	 * constructor must be in place first.
	 */
	@SuppressWarnings("rawtypes")
	public Map toMap() {
		Map map = new HashMap();

		map.put("restMessageId", StringUtils.toString(this.restMessageId,
				eiMetadata.getMeta("restMessageId")));
		// The byte array goes in as is, with no formatting and no copy, so the map and this record
		// share the same array.
		map.put("restMessageBody", this.restMessageBody);
		map.put("restMessageRemoteTarget", StringUtils.toString(this.restMessageRemoteTarget,
				eiMetadata.getMeta("restMessageRemoteTarget")));
		map
				.put("restMessageFuncId", StringUtils.toString(this.restMessageFuncId, eiMetadata
						.getMeta("restMessageFuncId")));
		map.put("restMessageSourceAppCode", StringUtils.toString(
				this.restMessageSourceAppCode, eiMetadata
						.getMeta("restMessageSourceAppCode")));
		// Integer fields use the same StringUtils.toString call with their numeric column metadata
		// as the text fields use with theirs.
		map.put("restMessageType", StringUtils.toString(
				this.restMessageType, eiMetadata.getMeta("restMessageType")));
		map.put("restMessageState", StringUtils.toString(
				this.restMessageState, eiMetadata.getMeta("restMessageState")));
		map.put("restMessageRecTime", StringUtils.toString(
				this.restMessageRecTime, eiMetadata
						.getMeta("restMessageRecTime")));
		map.put("restMessageOperateStart", StringUtils.toString(
				this.restMessageOperateStart, eiMetadata
						.getMeta("restMessageOperateStart")));
		map.put("restMessageOperateEnd", StringUtils.toString(
				this.restMessageOperateEnd, eiMetadata
						.getMeta("restMessageOperateEnd")));
		map.put("restMessageOperateCount", StringUtils.toString(
				this.restMessageOperateCount, eiMetadata
						.getMeta("restMessageOperateCount")));
		map.put("restMessageOperateResult", StringUtils.toString(
				this.restMessageOperateResult, eiMetadata
						.getMeta("restMessageOperateResult")));
		// fromMap takes a byte array under this key unchanged, so a return body written here reads
		// back as the same bytes.
		map.put("restMessageReturnBody", this.restMessageReturnBody);
		map.put("restMessageReturnStatus", StringUtils.toString(
				this.restMessageReturnStatus, eiMetadata
						.getMeta("restMessageReturnStatus")));
		map
				.put("restMessageDepth", StringUtils.toString(this.restMessageDepth, eiMetadata
						.getMeta("restMessageDepth")));
		map
				.put("restMessageSeq", StringUtils.toString(this.restMessageSeq, eiMetadata
						.getMeta("restMessageSeq")));
		// The remote IP is looked up by its field name; its column was registered more than once
		// in initMetaData, under the same name each time.
		map
				.put("restMessageRemoteIP", StringUtils.toString(this.restMessageRemoteIP, eiMetadata
						.getMeta("restMessageRemoteIP")));

		map
				.put("restMessageExt1", StringUtils.toString(this.restMessageExt1, eiMetadata
						.getMeta("restMessageExt1")));

		map
				.put("restMessageExt2", StringUtils.toString(this.restMessageExt2, eiMetadata
						.getMeta("restMessageExt2")));

		map
				.put("restMessageExt3", StringUtils.toString(this.restMessageExt3, eiMetadata
						.getMeta("restMessageExt3")));

		map
				.put("restMessageExt4", StringUtils.toString(this.restMessageExt4, eiMetadata
						.getMeta("restMessageExt4")));

		map
				.put("restMessageExt5", StringUtils.toString(this.restMessageExt5, eiMetadata
						.getMeta("restMessageExt5")));

		// Each call returns a fresh map, so changes to its entries do not reach this record,
		// except by writing into one of the two shared byte arrays.
		return map;
	}
}
