/*
 * Grants a user group access to resources named on the page. insertAuth reads the group id and the
 * comma-separated resource English names from "newAuth". getAuthMap looks up each name and turns
 * it into an authorization row. All resolved rows go to insertAuthorization in one call through
 * XSServiceUtils, and names that are not registered are reported in the returned message.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA010101 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceXSBA010101.class);
	private static String groupId = null;
	
	public ServiceXSBA010101() {
	}
	
	/**
	 * 录入新资源的授权：
	 * 1，获取所有前台传送参数到集合
	 * 2,调用授权接口
	 */	
	public EiInfo insertAuth(EiInfo inInfo) {
		// The group id is a top-level attribute, not a block cell; when it is missing or empty,
		// the request returns with an empty message and its status unchanged.
		String groupIdFromPage =(String)inInfo.get("groupId");
		String exists="";
		String msg ="";
		//如果没有获得群组ID，则不进行下步授权操作
		if(groupIdFromPage == null|| "".equals(groupIdFromPage)){
			inInfo.setMsg(msg);
			return inInfo;
		}			
		try {
			//请求新授权的资源,并转换成需要的参数
			Map newAuthMap = getAuthMap(inInfo,"newAuth", groupIdFromPage);							
			List newAuthList = (List)newAuthMap.get("result");
			exists = (String)newAuthMap.get("noRegisterResInfo");
			//新资源执行新授权操作,注意权限格式
			//请求新授权
			if (newAuthList.size()>0){
				String serviceName="XSAuthorizationManage";
				String methodName="insertAuthorization";
				EiInfo resultInfo= XSServiceUtils.callAuthService(serviceName, methodName, newAuthList);
				if(resultInfo.getStatus() >= 0){
					msg +="新授权成功"+newAuthList.size()+"条数据\n";
				} else {
					logger.error(resultInfo .getMsg());
					// On failure the service message replaces the success text, and notices for
					// unregistered names are still appended after it.
					msg=resultInfo .getMsg();
					inInfo.setStatus(-1);	
				}
			}
			if(exists != null && !"".equals(exists)){
				msg +=exists;				
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			msg=e.getMessage();
			inInfo.setStatus(-1);
		}

		inInfo.setMsg(msg);
		return inInfo;
	}	
	/**
	 * 将待授权资源转换为授权参数集合
	 * 输入参数：inInfo:输入参数集合；propName：属性名，取决于前台页面输入，值为逗号分隔的资源英文名；subjectId：授权主体（群组）ID
	 * 处理成List返回，未注册的资源返回提示信息
	 */
	private Map getAuthMap(EiInfo inInfo,String propName,String subjectId){
		Map resultMap =  new HashMap();
		//执行授权成功后，返回提示信息（根据需要返回）
		StringBuilder noRegisterResInfo =new StringBuilder("");;
		//返回业务执行结果
		List resultList = new ArrayList();
		//存放key对应的所有值
		Set authSet = new HashSet();	
		String prop	= (String)inInfo.get(propName);
		if(prop !=null && !"".equals(prop)){
			//获取所有待授权资源的英文名
			String[] authStrings = prop.split(",");
			for(String authString :authStrings){
				authSet.add(authString);
			}
			//若果取到数据，开始处理数据
			if (authSet.size() > 0){
				//说明：（1）获取资源英文名->(2)遍历查询resourceId->(3)抽取公共字段->(4)拼装对应的数据
				for (Object obj : authSet) {
					String objectName = (String)obj;
					//准备查询资源对应id的条件					
					Map param = new HashMap();
					//根据资源英文名查询资源id
					param.put("resourceEname",objectName);
					List resList=dao.query("XSResourceManage.queryResource", param);
					if (null !=resList&& resList.size() > 0){
						//准备需要插入的参数，并将其存入集合
						String objectId =	 ((Map)resList.get(0)).get("resourceId").toString();
						Map map = new HashMap();
						map.put("subjectId", subjectId);
						map.put("subjectType", "USER_GROUP");
						map.put("objectId", objectId);
						map.put("objectType","RESOURCE");
						map.put("operationType", "ACCESS");
						map.put("recCreator",UserSession.getUser().getUsername() );						
						resultList.add(map);
					
					}else {
						noRegisterResInfo.append(objectName + " "+"的信息没有在安全中心注册,请先注册再授权"+"\n");						
					}
				}
			}
		}
		// Both keys are always present; with no input the list is empty and the notice text is "".
		resultMap.put("result",resultList);
		resultMap.put("noRegisterResInfo",noRegisterResInfo.toString());//执行授权成功后，返回提示信息（根据需要返回）
		return resultMap;
	}
		
}
