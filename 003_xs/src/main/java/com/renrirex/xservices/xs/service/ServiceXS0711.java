/*
 * Manages which resources a user group may administer. initLoad and getTempAuthList load a group's
 * existing management grants from the database into a shared cache keyed by group id. updateAuth
 * replaces grants with those sent from the page: getAuthMap turns each comma-separated name list
 * into grant rows, and callAuthService sends them to the XS07 service, first as a delete and then
 * as an insert.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0711 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0711.class);
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");

	/**
	 * Holds the last group id received by initLoad; being static, it is shared by every instance
	 * and request.
	 */
	private static String groupId = null;
	/**
	 * 初始化权限,存储于缓存所以采用static修饰符
	 */
	public static Map<String, List> haveAuthListMap = CacheManager.getCache("xservices.security.level.authList");

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String groupIdFromPage = (String) inInfo.get("groupId");
		if (groupIdFromPage != null) {
			groupId = groupIdFromPage;
			setTempAuthList(groupId);
		}
		return inInfo;
	}

	/**
	 * Always queries the database and overwrites the group's cache entry, so a call refreshes the
	 * cached grants; the fresh list is also returned.
	 */
	public static List setTempAuthList(String groupId) {
		Map map = new HashMap();
		map.put("groupId", groupId);
		List haveAuthList = dao.query("XS0711.queryManagerAuth", map);
		haveAuthListMap.put(groupId, haveAuthList);
		return haveAuthList;
	}

	/**
	 * Only a missing entry triggers a query; an empty list already in the cache counts as present
	 * and is returned as is.
	 */
	public static List getTempAuthList(String groupId) {
		List haveAuthList = haveAuthListMap.get(groupId);
		if (haveAuthList == null) {
			haveAuthList = setTempAuthList(groupId);
		}
		return haveAuthList;
	}

	public EiInfo updateAuth(EiInfo inInfo) {
		String groupIdFromPage = (String) inInfo.get("groupId");
		String exists = "";
		String msg = "";
		// A null or empty groupId skips all work, and the reply carries an empty message.
		if (groupIdFromPage != null && !"".equals(groupIdFromPage)) {
			try {

				// Old grants are removed before new ones are added, so a name in both lists is
				// deleted and then inserted again.
				List oldAuthList = (List) getAuthMap(inInfo, "oldAuth", groupIdFromPage).get("result");
				if (oldAuthList.size() > 0) {
					callAuthService("XS07", "delete", oldAuthList);
					msg += "删除原授权" + oldAuthList.size() + "条数据" + "\n";
				}
				Map newAuthMap = getAuthMap(inInfo, "newAuth", groupIdFromPage);
				List newAuthList = (List) newAuthMap.get("result");
				exists = (String) newAuthMap.get("noRegisterResInfo");
				if (newAuthList.size() > 0) {
					callAuthService("XS07", "insert", newAuthList);
					msg += "授权成功" + newAuthList.size() + "条数据" + "\n";
				}
				if (exists != null && !"".equals(exists)) {
					msg += exists;
				}
			} catch (Exception e) {
				// Any failure, including a negative status from the XS07 call, discards the
				// messages built so far and replies with the exception text and status -1.
				logger.error(e.getMessage());
				msg = e.getMessage();
				inInfo.setStatus(-1);
			}
		}
		inInfo.setMsg(msg);
		return inInfo;
	}

	/**
	 * Builds one MANAGE grant row for each distinct name in the request field. For example,
	 * "A,B,A" becomes the set {A,B}; if only A is registered, the result holds one row with A's
	 * resourceId and the message text names B. The set drops the input order.
	 */
	private Map getAuthMap(EiInfo inInfo, String propName, String subjectId) {
		Map resultMap = new HashMap();
		StringBuilder noRegisterResInfo = new StringBuilder("");
		List resultList = new ArrayList();
		Set authSet = new HashSet();
		String prop = (String) inInfo.get(propName);
		if (prop != null && !"".equals(prop)) {
			String[] authStrings = prop.split(",");
			for (String authString : authStrings) {
				authSet.add(authString);
			}
			if (authSet.size() > 0) {
				for (Object obj : authSet) {
					String objectName = (String) obj;
					Map param = new HashMap();
					param.put("resourceEname", objectName);
					List resList = dao.query("XSResourceManage.queryResource", param);
					if (resList != null && resList.size() > 0) {
						String objectId = ((Map) resList.get(0)).get("resourceId").toString();
						Map map = new HashMap();
						map.put("subjectId", subjectId);
						map.put("subjectType", "USER_GROUP");
						map.put("objectId", objectId);
						map.put("objectType", "RESOURCE");
						map.put("operationType", "MANAGE");

						resultList.add(map);
					}else {
						noRegisterResInfo.append(objectName + " 的信息没有在安全中心注册,请先注册再授权\n");
					}
				}
			}
		}
		resultMap.put("result", resultList);
		resultMap.put("noRegisterResInfo", noRegisterResInfo.toString());
		return resultMap;
	}

	/**
	 * Runs the named service method locally with the rows in a block named result; a negative
	 * returned status becomes a PlatException carrying the returned message.
	 */
	private void callAuthService(String serviceName, String methodName, List rows) throws PlatException {
		EiBlock block = new EiBlock("result");
		EiInfo eiInfo = new EiInfo();
		eiInfo.set(EiConstant.methodName, methodName);
		eiInfo.set(EiConstant.serviceName, serviceName);

		block.setRows(rows);
		eiInfo.setBlock(block);
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if (outInfo.getStatus() < 0) {
			throw new PlatException(outInfo.getMsg());
		}
	}
}
