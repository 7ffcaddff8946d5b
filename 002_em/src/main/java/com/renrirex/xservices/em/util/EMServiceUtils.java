/*
 * Helpers for the message service that trim strings, handle null values, stamp creator or reviser
 * fields on result rows, and persist EM01 or EM011 history rows through a platform service call in
 * a new transaction. They also convert between a raw message body and an EiInfo in both
 * directions. convertMsg2EiInfo and convertEiInfo2Msg work as a pair: a plain-text body travels in
 * the messageBody attribute and comes back out unchanged, while a JSON EiInfo is passed through
 * whole.
 */
package com.renrirex.xservices.em.util;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.data.id.UUIDHexIdGenerator;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EM011;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 消息服务工具: 履历主键、字段截取、履历读写, 以及消息体与 EiInfo 之间的转换
 */
public class EMServiceUtils {

	public static String getUUID() {
		return UUIDHexIdGenerator.generate();
	}

	/** s 的 [start, end) 段, 超出长度时截到末尾; s 为 null 时返回 null */
	public static String subStr(int start, int end, String s) {
		if (s == null) {
			return null;
		}
		// End is clamped first, so an end past the text is accepted: subStr(1, 10, "abc") gives
		// "bc". A start at or past the clamped end, as in subStr(4, 6, "abc"), gives an empty
		// string.
		end = Math.min(end, s.length());
		return start < end ? s.substring(start, end) : "";
	}

	/** 值的文本, null 时为 "" */
	public static String getString(Object value) {
		return value == null ? "" : value.toString();
	}

	/** 在新事务中新增或更新一条消息履历 (EM01.insertEM01 / updateEM01) */
	public static EiInfo doDao(boolean isInsert, EM01 bean) {
		return doDao(isInsert, bean, "EM01");
	}

	/** 在新事务中新增或更新一条消息履历 (EM011.insertEM011 / updateEM011) */
	public static EiInfo doDao(boolean isInsert, EM011 bean) {
		return doDao(isInsert, bean, "EM011");
	}

	private static EiInfo doDao(boolean isInsert, DaoEPBase bean, String serviceName) {
		EiInfo info = new EiInfo();
		info.addBlock(EiConstant.resultBlock).addRow(bean);
		info.set(EiConstant.serviceName, serviceName);
		// The method name is the verb followed by the service name, so insert with EM011 calls
		// insertEM011 and update with EM01 calls updateEM01.
		info.set(EiConstant.methodName, (isInsert ? "insert" : "update") + serviceName);
		return XLocalManager.callNewTx(info);
	}

	/**
	 * 把收到的消息体做成调用事件的 EiInfo: 消息体是 EiInfo 的 JSON 时即为该 EiInfo, 否则消息体放在 messageBody 中;
	 * 再带上 eventId、消息ID(_mid) 和超时时间
	 */
	public static EiInfo convertMsg2EiInfo(String eventId, String id, String messageBody, int soTimeout,
			int connectionTimeout) {
		EiInfo info = null;
		try {
			info = Json2EiInfo.parse(messageBody);
		} catch (RuntimeException e) {
			// 不是 JSON: 按普通电文处理
		}
		// A parse that throws and a parse that yields no attributes and no blocks both count as
		// plain text. && binds before ||, so the emptiness test runs only on a non-null info.
		if (info == null || info.getAttr().isEmpty() && info.getBlocks().isEmpty()) {
			info = new EiInfo();
			info.set("messageBody", messageBody);
		}
		// These four attributes are set after the branch, so they overwrite any attributes of the
		// same name that a JSON body carried.
		info.set(EiConstant.eventId, eventId);
		info.set("_mid", id);
		info.set("soTimeout", soTimeout);
		info.set("connectionTimeout", connectionTimeout);
		return info;
	}

	/** 要发出或回复的消息体: EiInfo 中有 messageBody 时即为它, 否则为整个 EiInfo 的 JSON */
	public static String convertEiInfo2Msg(EiInfo info) {
		String messageBody = info.getString("messageBody");
		return StringUtils.isNotEmpty(messageBody) ? messageBody : EiInfo2Json.toJsonString(info);
	}

	/** 把行中 key 列的 byte[] 值换成 UTF-8 字符串 */
	public static void getStringByByte(Object row, String key) {
		Map map = (Map) row;
		// Values that are not byte arrays, including a missing key, are left as they are.
		if (map.get(key) instanceof byte[]) {
			map.put(key, new String((byte[]) map.get(key), StandardCharsets.UTF_8));
		}
	}

	/** 每个 result 行记下创建人和创建时间 */
	public static void setInsertInfo(EiInfo info) {
		setRecInfo(info, "recCreator", "recCreateTime");
	}

	/** 每个 result 行记下修改人和修改时间 */
	public static void setUpdateInfo(EiInfo info) {
		setRecInfo(info, "recRevisor", "recReviseTime");
	}

	private static void setRecInfo(EiInfo info, String userKey, String timeKey) {
		for (Object row : info.getBlock(EiConstant.resultBlock).getRows()) {
			((Map) row).put(userKey, UserSession.getLoginName());
			((Map) row).put(timeKey, DateUtils.curDateTimeStr14());
		}
	}
}
