/*
 * Looks up the resources a user is authorised for, and clears a user's cached authorisation. Both
 * query and refreshAuthCache resolve the login name through LoginUserDetails and return status -1
 * with a message when no user matches. query fetches every matching row, then cuts the requested
 * page out of that list in memory. refreshAuthCache calls AuthInfoManager.clearUserCache and
 * reports success as status 1, not 0.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.common.AuthInfoManager;
import com.renrirex.xservices.xs.domain.XS04;
import com.renrirex.xservices.xs.util.LoginUserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 用户资源权限查看服务.
 * @Class Name ServiceXS18
 *
 */
public class ServiceXS18 extends ServiceEPBase {

	/**
	 * 日志对象.
	 */
	private static Logger logger = LogManager.getLogger(ServiceXS18.class);
	
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS04());
	}
	
	/**
	 * 查询.
	 * @param inInfo
	 * 			- loginName: 登录名
	 * 			- resourceEname: 资源英文名
	 * 			- resourceCname: 资源中文名
	 * 
	 * @return status
	 * 				- 0 成功，-1 失败
	 * 		   msg 成功或错误信息
	 * 		   result 查询结果
	 */
	public EiInfo query(EiInfo inInfo){
		int status = 0;
		String msg = "";
		String loginName = (String) inInfo.get("inqu_status-0-loginName");
		String resourceEname = (String) inInfo.get("inqu_status-0-resourceEname");
		String resourceCname = (String) inInfo.get("inqu_status-0-resourceCname");
		
		int count = 0;
		EiBlock eiBlock = null;
		List resultList = new ArrayList();
		try{
			Map userMap = LoginUserDetails.getLoginUserDetails(loginName);
			if(userMap == null){
				inInfo.setMsg("该用户不存在,请重新输入!");
				inInfo.setStatus(-1);
				return inInfo;
			}
			Map map = new HashMap();
			// The SQL filters by subjectId, which is the userId of the resolved user rather than
			// the login name itself.
			map.put("subjectId", userMap.get("userId").toString());
			map.put("resourceEname", resourceEname);
			map.put("resourceCname", resourceCname);

			List countList = dao.query("XSAuthorization.countAllResourceAuthBySubjectId", map);
			// The count statement must return a single Integer row; an empty list or a failed cast
			// is caught below and reported as status -1.
			count = (Integer) countList.get(0);
			List authList = dao.query("XSAuthorization.queryAllResourceAuthBySubjectId", map, 0, -999999);
			int offset = EiConstant.defaultOffset;
			int limit = EiConstant.defaultLimit;
			// A request without a result block gets the default paging values in a new block;
			// otherwise the client's limit and offset are read, and a missing one becomes 0.
			if (inInfo.getBlock("result") == null) {
				eiBlock = new EiBlock("result");
				eiBlock.set("limit", limit);
				eiBlock.set("offset", offset);
			} else {
				eiBlock = inInfo.getBlock("result");
				limit = eiBlock.get("limit") == null ? 0 : (Integer)eiBlock.get("limit");
				offset = eiBlock.get("offset") == null ? 0 : (Integer)eiBlock.get("offset");
			}
			eiBlock.set("count", count);
			// The page is sliced from the full list: with offset 10, limit 10 and count 25, rows
			// 10 to 19 are copied; with offset 20 the end is capped at count, giving rows 20 to
			// 24.
			int authOffset = offset > count ? 0 : offset;
			int authCount = offset+limit > count ? count : offset+limit;
			if(authList != null && authList.size() > 0){
				for(int i=authOffset; i< authCount; i++){
					Map resultMap = (Map) authList.get(i);
					if(resultMap != null){
						resultList.add(resultMap);
					}
				}
			}

			msg = "查询成功!";
		}catch(Exception ex){
			logger.error(ex.getMessage());
			status = -1;
			msg = ex.getMessage();
		}
		
		// eiBlock is still null when an exception was thrown before the block was chosen, so an
		// empty result block is created here to carry the rows.
		if (eiBlock == null) {
			eiBlock = new EiBlock("result");
		}
		eiBlock.setRows(resultList);
		inInfo.setBlock(eiBlock);
		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		
		return inInfo;
	}
	
	/**
	 * 刷新用户权限信息.
	 * @param inInfo
	 * 			- loginName: 登录名
	 * @return status
	 * 				- 1 成功，否则失败
	 * 		   msg 成功或错误信息
	 */
	public EiInfo refreshAuthCache(EiInfo inInfo){
		int status = 0;
		String msg = "";
		String loginName = (String) inInfo.get("loginName");
		try{
			Map userMap = LoginUserDetails.getLoginUserDetails(loginName);
			if(userMap == null){
				inInfo.setMsg("该用户不存在,请重新输入!");
				inInfo.setStatus(-1);
				return inInfo;
			}
			AuthInfoManager.clearUserCache(loginName);
			status = 1;
			msg = "已刷新用户: "+loginName+" 的权限信息";
		}catch(Exception ex){
			status = -1; 
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		inInfo.setMsg(msg);
		inInfo.setStatus(status);
		return inInfo;
	}
	
}
