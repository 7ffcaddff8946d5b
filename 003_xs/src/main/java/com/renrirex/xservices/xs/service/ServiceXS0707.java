/*
 * Updates a resource's ACCESS grants for user groups from comma-separated lists of group ids.
 * initLoad stores the resource name and its granted groups in static fields, so the last loaded
 * value is shared by every instance and request. updateAuth resolves the resource id and builds
 * grant records for the "oldAuth" and "newAuth" ids through getAuthList. It then sends those
 * records to the local XS07 service as a delete followed by an insert.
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

public class ServiceXS0707 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0707.class);
	/**
	 * The data access object is fetched from the Spring context once, when the class loads.
	 */
	private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
	private static String objectName = null;
	
	public static List haveAuthList = null;
	
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		String objectNameT = (String) inInfo.get("objectName");
		if (objectNameT != null) {
			objectName = objectNameT;
			Map map1 = new HashMap();
			map1.put("objectName", objectName);
			haveAuthList = dao.query("XS0702.queryAuthUserGroups", map1);
		}
		return inInfo;
	}

	// 设置权限管理
	public EiInfo updateAuth(EiInfo info) {
		String objectNameT = (String)info.get("objectName");
		// A missing or blank resource name ends the call with status -1 before any query runs.
		if(objectNameT==null||"".equals(objectNameT)){
			info.setMsg("授权失败，您未选择需要授权的资源信息");
			info.setStatus(-1);
			return info;
		}
		Map paramMap = new HashMap();
		paramMap.put("resourceEname", objectNameT);
		try {
			List objectIdList = dao.query("XSResourceManage.queryResource",paramMap);
			
			if(null != objectIdList&&objectIdList.size()>0){
				String objectId = ((Map)(objectIdList.get(0))).get("resourceId").toString();
				// Old grants are removed before new ones are added, so ids present in both lists
				// stay granted.
				List oldList = getAuthList(info, "oldAuth", objectId);
				if(oldList.size()>0){
					callAuthService("XS07", "delete", oldList);
				}
				List newList = getAuthList(info, "newAuth", objectId);
				if(newList.size()>0){
					callAuthService("XS07", "insert", newList);
				}
				info.setMsg("授权成功");
			}
			else{
				info.setMsg("该资源还未在安全中心资源管理中注册，请前往XS04页面注册");
				info.setStatus(-1);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			info.setMsg(e.getMessage());
			info.setStatus(-1);
		}
		return info;
	}
	private List getAuthList(EiInfo info,String authName,String objectId){
		List result = new ArrayList();
		Set set = new HashSet();
		// The value is a comma-separated id list, and the set drops repeats, so "g1,g2,g1" yields
		// two records, one for g1 and one for g2. A null or empty value yields an empty list,
		// which the caller skips.
		String auth = (String)info.get(authName);
		if(auth!=null&&!"".equals(auth)){
			String[] auths = auth.split(",");
			for(String str : auths){
				set.add(str);
			}
			if(set.size()>0){
				for(Object obj : set){
					String groupId = (String)obj;
					Map paramMap = new HashMap();
					paramMap.put("subjectId", groupId);
					paramMap.put("subjectType", "USER_GROUP");
					paramMap.put("objectId", objectId);
					paramMap.put("objectType", "RESOURCE");
					paramMap.put("operationType", "ACCESS");
					result.add(paramMap);
				}
			}
		}
		return result;
	}

	/**
	 * A negative status from the XS07 call is rethrown with its message, so the catch in
	 * updateAuth sets status -1.
	 */
	private void callAuthService(String serviceName,String methodName,List calllist) {
		
		EiBlock eiBlock = new EiBlock("result");
		EiInfo eiInfo = new EiInfo();
		eiInfo.set(EiConstant.serviceName, serviceName);
		eiInfo.set(EiConstant.methodName, methodName);
		eiBlock.setRows(calllist);
		eiInfo.setBlock(eiBlock);
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if (outInfo.getStatus() < 0) {
			throw new RuntimeException(outInfo.getMsg());
		}
	}
}
