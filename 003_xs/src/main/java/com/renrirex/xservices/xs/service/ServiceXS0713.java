/*
 * Replaces a user group's resource management grants. initLoad records the group id and asks
 * ServiceXS0711 to prepare that group's temporary grant list. updateAuth turns the comma-separated
 * oldAuth and newAuth resource names into grant rows. It deletes the old rows and inserts the new
 * ones through the XS07 service, then reports the counts plus any names the resource query did not
 * find.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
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

public class ServiceXS0713 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0713.class);
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	
	/**
	 * Static, so the last group id loaded is shared by every instance and request.
	 */
	private static String groupId = null;

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String groupIdFromPage = (String) inInfo.get("groupId");
		if(groupIdFromPage != null) {
			groupId = groupIdFromPage;
			ServiceXS0711.setTempAuthList(groupIdFromPage);
		}
		return inInfo;
	}
	
	public EiInfo updateAuth(EiInfo inInfo) {
		String groupIdFromPage = (String) inInfo.get("groupId");
		String exists = "";
		String msg = "";
		// Without a group id nothing is changed and the returned message stays empty.
		if (groupIdFromPage != null && !"".equals(groupIdFromPage)) {
			try {
				
				// Old grants are deleted before new ones are inserted; a failure in either step
				// jumps to the catch and skips what follows.
				List oldAuthList = (List) getAuthMap(inInfo, "oldAuth", groupIdFromPage).get("result");
				if(oldAuthList.size() > 0) {
					callAuthService("XS07", "delete", oldAuthList);
					msg += "删除原授权"+oldAuthList.size()+"条数据"+"\n";
				}
				Map newAuthMap = getAuthMap(inInfo, "newAuth", groupIdFromPage);
				exists = (String) newAuthMap.get("noRegisterResInfo");
				List newAuthList = (List)newAuthMap.get("result");
				if(newAuthList.size() > 0) {
					callAuthService("XS07", "insert", newAuthList);
					msg += "新授权成功"+newAuthList.size()+"条数据"+"\n";
				}
				if(exists !=null && !"".equals(exists)) {
					msg+=exists;
				}
				
			}catch(Exception e) {
				logger.error(e.getMessage());
				msg = e.getMessage();
				inInfo.setStatus(-1);
			}
		}
		inInfo.setMsg(msg);
		return inInfo;
	}

	/**
	 * Returns grant rows under result and warning text for unknown names under noRegisterResInfo.
	 * A missing or empty property yields an empty list and an empty string.
	 */
	private Map getAuthMap(EiInfo inInfo, String propName, String subjectId) {
		Map resultMap = new HashMap();
		StringBuilder noRegisterResInfo = new StringBuilder("");
		List resultList = new ArrayList();
		Set authSet = new HashSet();
		String prop = (String) inInfo.get(propName);
		if (prop != null && !"".equals(prop)) {
			// Duplicates collapse in the set, e.g. "A,B,A" gives two lookups; the set's iteration
			// order need not match the input order.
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
						// When several resources match, only the first row's resourceId is used.
						String objectId = ((Map) resList.get(0)).get("resourceId").toString();
						Map map = new HashMap();
						map.put("subjectType", "USER_GROUP");
						map.put("subjectId", subjectId);
						map.put("objectId", objectId);
						map.put("objectType", "RESOURCE");
						map.put("operationType", "MANAGE");

						resultList.add(map);
					} else {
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
	 * Sends the rows as block result to the named service method and turns a negative status into
	 * a RuntimeException carrying the service's message.
	 */
	private void callAuthService(String serviceName, String methodName, List rows) {
		EiBlock block = new EiBlock("result");
		EiInfo eiInfo = new EiInfo();
		eiInfo.set(EiConstant.methodName, methodName);
		eiInfo.set(EiConstant.serviceName, serviceName);
		eiInfo.setBlock(block);
		block.setRows(rows);
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if (outInfo.getStatus() < 0) {
			throw new RuntimeException(outInfo.getMsg());
		}

	}
}
