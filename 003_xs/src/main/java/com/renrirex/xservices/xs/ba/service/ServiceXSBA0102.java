/*
 * Lists resource groups and grants user groups access to them. insertAuth fills the fixed
 * authorization fields into each submitted result row and sends all rows in one
 * insertAuthorization call. It reports either the count granted or the failure message.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.ba.domain.ResourceGroup;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA0102 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceXSBA0103.class);	
	@Override
	public EiInfo initLoad(final EiInfo inInfo) {
		return super.initLoad(inInfo, new ResourceGroup());
	}
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XSBA0102.query", new ResourceGroup());
	}	
	/**
	 * 录入新资源组的授权：
	 */	
	public EiInfo insertAuth(EiInfo inInfo) {	
		String msg ="";
		try {						
			//新资源执行新授权操作,注意权限格式
			List rows = inInfo.getBlock(EiConstant.resultBlock).getRows();
			//请求新授权
			if (rows .size()>0){
				for( int i = 0 ; i < rows.size() ; i ++){
					Map row = (Map)rows.get(i);
					//补充传入的参数；
					row.put("subjectType","USER_GROUP");
					// RESOURCE_GROUP is what separates these grants from the single-resource ones,
					// which use RESOURCE.
					row.put("objectType","RESOURCE_GROUP");
					row.put("operationType","ACCESS");
					row.put("recCreator",UserSession.getUser().getUsername());
				}
				// The submitted rows, with the added fields, are passed to the service as they
				// are.
				EiInfo resultInfo= XSServiceUtils.callAuthService("XSAuthorizationManage", "insertAuthorization", rows);				
				if(resultInfo.getStatus() >= 0){
					msg +="新授权成功"+rows.size()+"条数据\n";
				} else {
					logger.error(resultInfo .getMsg());
					msg=resultInfo .getMsg();
					inInfo.setStatus(-1);	
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			msg=e.getMessage();
			inInfo.setStatus(-1);
		}
		inInfo.setMsg(msg);
		return inInfo;
	}
}
