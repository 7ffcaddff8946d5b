/*
 * Static helpers for the security services that hold no state apart from one compiled condition
 * pattern. They read a setting with a fallback, shape or build the result block that services
 * exchange, encode passwords through the security bridge's encoder, and record the caller's
 * address in audit entries. They also split a page's query-condition text into rows of join,
 * column, operator and value.
 */
package com.renrirex.xservices.xs.util;

import com.renrirex.iplat4j.core.data.id.UUIDHexIdGenerator;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 安全模块服务公用方法.
 */
public class XSServiceUtils {

	/** 32位无连字符的UUID */
	public static String getUUID() {
		return UUIDHexIdGenerator.generate();
	}

	/** 权限缓存方式：xservices.security.cacheType，缺省 local */
	public static String getSecurityCacheType() {
		String cacheType = PlatApplicationContext.getProperty("xservices.security.cacheType");
		// A missing property and an empty one both fall back to "local"; any other text is
		// returned unchanged.
		return cacheType == null || cacheType.isEmpty() ? "local" : cacheType;
	}

	/**
	 * 接口数据预处理：无 result 块时由属性 list(行列表) 生成 result 块；两者皆无时置状态 -1.
	 */
	public static void apiDataHandleDecorator(EiInfo inInfo) {
		// An existing result block wins, so a list attribute is ignored whenever both are present.
		if (inInfo.getBlock(EiConstant.resultBlock) != null) {
			return;
		}
		Object list = inInfo.get("list");
		// Only a List qualifies; null, or any other type such as an array, leaves no result block
		// and sets status -1.
		if (list instanceof List) {
			EiBlock block = new EiBlock(EiConstant.resultBlock);
			block.setRows((List) list);
			inInfo.setBlock(block);
		} else {
			inInfo.setStatus(-1);
			inInfo.setMsg("传入的数据不能为空，请在result块或list属性中传入数据");
		}
	}

	public static String encodePassword(String password) {
		return SecurityBridgeFactory.getSecurityPasswordEncrypt().encode(password);
	}

	/** 在审计日志中记下调用方IP(会话中的客户端地址) */
	public static void fillClientIp(EiInfo inInfo, XEyeEntity xEyeEntity) {
		xEyeEntity.set("x_ip", UserSession.getIpaddress());
	}

	/** 以 result 块传入行数据，本地调用服务 */
	public static EiInfo callAuthService(String serviceName, String methodName, List rows) {
		EiInfo eiInfo = new EiInfo();
		EiBlock block = new EiBlock(EiConstant.resultBlock);
		block.setRows(rows);
		eiInfo.setBlock(block);
		eiInfo.set(EiConstant.serviceName, serviceName);
		eiInfo.set(EiConstant.methodName, methodName);
		return XLocalManager.call(eiInfo);
	}

	/**
	 * Each match is one condition: an optional and/or join, a word-character column, an operator,
	 * and a single-quoted value in which '' stands for one quote. Matching ignores case, so AND
	 * and LIKE are accepted as written.
	 */
	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(?:(and|or)\\s+)?(\\w+)\\s*(=|<>|!=|>=|<=|>|<|not\\s+like|like)\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);

	/** 页面查询条件(字段 运算符 '值'，以 and/or 相连)拆成 join/column/op/value 行，值作参数绑定；不合此式则拒绝 */
	public static List getConditions(String sql) {
		List conditions = new ArrayList();
		Matcher matcher = CONDITION.matcher(sql);
		int end = 0;
		// The first condition must have no join and each later one must have one. For example
		// "name = 'a' and age > '3'" gives the rows {"", name, =, a} and {and, age, >, 3}. An
		// empty string skips the loop and yields an empty list.
		while (end < sql.length() && matcher.region(end, sql.length()).lookingAt()
				&& conditions.isEmpty() == (matcher.group(1) == null)) {
			Map condition = new HashMap();
			condition.put("join", matcher.group(1) == null ? "" : matcher.group(1));
			condition.put("column", matcher.group(2));
			condition.put("op", matcher.group(3));
			// A quoted 'it''s' is stored as it's.
			condition.put("value", matcher.group(4).replace("''", "'"));
			conditions.add(condition);
			end = matcher.end();
		}
		// Any text left unmatched rejects the whole string instead of returning a partial list,
		// for example a second condition without and/or.
		if (end < sql.length()) {
			throw new IllegalArgumentException("无效的查询条件: " + sql);
		}
		return conditions;
	}
}
