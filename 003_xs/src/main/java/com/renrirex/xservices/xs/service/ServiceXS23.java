/*
 * Shows the user groups linked to a login name, and the direct member users of a group. queryA,
 * queryB and queryAllParentGroups all read the login name from inqu_status-0-loginName2. Each
 * returns status -1 with an empty block when LoginUserDetails finds no such user, and otherwise
 * fills resultA, resultB or resultC respectively. queryA passes paging to the database, while
 * queryB and queryAllParentGroups fetch the full list and slice the page in memory. queryUser
 * leaves the work to ServiceEPBase.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.domain.XS01;
import com.renrirex.xservices.xs.domain.XS03;
import com.renrirex.xservices.xs.util.LoginUserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 用户组组成员查看服务.
 * @Class Name ServiceXS23
 *
 */
public class ServiceXS23 extends ServiceEPBase {

	/**
	 * 日志对象.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXS23.class);
	
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS03());
	}
	
	/**
	 * 该用户所属的用户组.
	 * @param inInfo
	 * 			- loginName2: 登录名
	 * 
	 * @return status
	 * 				- 0 成功，-1 失败
	 * 		   msg 成功或错误信息
	 *		   resultA 查询结果（用户组）
	 */
	public EiInfo queryA(EiInfo inInfo){
		int status = 0;
		String msg = "";
		String loginName = (String) inInfo.get("inqu_status-0-loginName2");
		int count = 0;
		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;
		// The block is created before the try so the failure path always has a block to fill; if
		// the failure comes before the paging step, that block carries no count.
		EiBlock eiBlock = new EiBlock("resultA");
		List groupList = new ArrayList();
		try{
			Map userMap = LoginUserDetails.getLoginUserDetails(loginName);
			// An unknown user returns at once with an empty resultA block, status -1 and an error
			// message, so no count or rows are sent.
			if(userMap == null){
				eiBlock = new EiBlock("resultA");
				inInfo.setBlock(eiBlock);
				inInfo.setMsg("该用户不存在,请重新输入!");
				inInfo.setStatus(-1);
				return inInfo;
			}
			Map map = new HashMap();
			map.put("loginName", loginName);
			List countList = dao.query("XS23.countUserGroup", map);
			// count comes from a separate statement and is the total across all pages; it is set
			// on the block even though only one page of rows is fetched.
			count = (Integer) countList.get(0);
			
			if (inInfo.getBlock("resultA") == null) {
				eiBlock = new EiBlock("resultA");
				eiBlock.set("limit", limit);
				eiBlock.set("offset", offset);
			} else {
				eiBlock = inInfo.getBlock("resultA");
				// The client's paging values are used as sent, and a missing limit or offset
				// becomes 0.
				limit = eiBlock.get("limit") == null ? 0 : (Integer)eiBlock.get("limit");
				offset = eiBlock.get("offset") == null ? 0 : (Integer)eiBlock.get("offset");
			}
			
			// Here offset and limit are passed to dao.query, and its result is used as the rows
			// without any further slicing.
			groupList = dao.query("XS23.queryUserGroup", map, offset, limit);
			
			eiBlock.set("count", count);
			
			msg = "查询成功!";
		}catch(Exception ex){
			logger.error(ex.getMessage());
			status = -1;
			msg = ex.getMessage();
		}
		
		eiBlock.setRows(groupList);
		inInfo.setBlock(eiBlock);
		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		
		return inInfo;
	}
	
	/**
	 * 获得该用所属组的所有父级用户组.
	 * @param inInfo
	 * 			- loginName2: 登录名
	 * 
	 * @return status
	 * 				- 0 成功，-1 失败
	 * 		   msg 成功或错误信息
	 *		   resultB 查询结果
	 */
	public EiInfo queryB(EiInfo inInfo){
		int status = 0;
		String msg = "";
		String loginName = (String) inInfo.get("inqu_status-0-loginName2");
		int count = 0;
		EiBlock eiBlock = new EiBlock("resultB");
		List resultList = new ArrayList();
		try{
			Map userMap = LoginUserDetails.getLoginUserDetails(loginName);
			if(userMap == null){
				eiBlock = new EiBlock("resultB");
				inInfo.setBlock(eiBlock);
				inInfo.setMsg("该用户不存在,请重新输入!");
				inInfo.setStatus(-1);
				return inInfo;
			}
			Map map = new HashMap();
			map.put("loginName", loginName);
			List countList = dao.query("XS23.countUserGroup2", map);
			count = (Integer) countList.get(0);
			// The whole group list is fetched without paging; the loop below copies out the
			// requested page.
			List groupList = dao.query("XS23.queryUserGroup2", map);
			
			int offset = EiConstant.defaultOffset;
			int limit = EiConstant.defaultLimit;
			if (inInfo.getBlock("resultB") == null) {
				eiBlock = new EiBlock("resultB");
				eiBlock.set("limit", limit);
				eiBlock.set("offset", offset);
			} else {
				eiBlock = inInfo.getBlock("resultB");
				limit = eiBlock.get("limit") == null ? 0 : (Integer)eiBlock.get("limit");
				offset = eiBlock.get("offset") == null ? 0 : (Integer)eiBlock.get("offset");
			}
			
			eiBlock.set("count", count);
			// With offset 0, limit 10 and count 4, the end is capped at 4 and rows 0 to 3 are
			// copied; null entries in the list are skipped.
			int groupOffset = offset > count ? 0 : offset;
			int groupCount = offset+limit > count ? count : offset+limit;
			if(groupList != null && groupList.size() > 0){
				for(int i=groupOffset; i< groupCount; i++){
					Map resultMap = (Map) groupList.get(i);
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
		eiBlock.setRows(resultList);
		inInfo.setBlock(eiBlock);
		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		
		return inInfo;
	}
	
	/**
	 * 获得该用所属的所有用户组.
	 * @param inInfo
	 * 			- loginName2: 登录名
	 * 
	 * @return status
	 * 				- 0 成功，-1 失败
	 * 		   msg 成功或错误信息
	 *		   resultC 查询结果
	 */
	public EiInfo queryAllParentGroups(EiInfo inInfo){
		int status = 0;
		String msg = "";
		String loginName = (String) inInfo.get("inqu_status-0-loginName2");
		int count = 0;
		EiBlock eiBlock = new EiBlock("resultC");
		List resultList = new ArrayList();
		try{
			Map userMap = LoginUserDetails.getLoginUserDetails(loginName);
			if(userMap == null){
				eiBlock = new EiBlock("resultC");
				inInfo.setBlock(eiBlock);
				inInfo.setMsg("该用户不存在,请重新输入!");
				inInfo.setStatus(-1);
				return inInfo;
			}
			Map map = new HashMap();
			map.put("loginName", loginName);
			List countList = dao.query("XS23.countAllUserGroups", map);
			count = (Integer) countList.get(0);
			// Every group is fetched from XS23.queryAllUserGroups, and the page is then sliced as
			// in queryB, using the count from XS23.countAllUserGroups.
			List groupList = dao.query("XS23.queryAllUserGroups", map);
			
			int offset = EiConstant.defaultOffset;
			int limit = EiConstant.defaultLimit;
			if (inInfo.getBlock("resultC") == null) {
				eiBlock = new EiBlock("resultC");
				eiBlock.set("limit", limit);
				eiBlock.set("offset", offset);
			} else {
				eiBlock = inInfo.getBlock("resultC");
				limit = eiBlock.get("limit") == null ? 0 : (Integer)eiBlock.get("limit");
				offset = eiBlock.get("offset") == null ? 0 : (Integer)eiBlock.get("offset");
			}
			
			eiBlock.set("count", count);
			int groupOffset = offset > count ? 0 : offset;
			int groupCount = offset+limit > count ? count : offset+limit;
			if(groupList != null && groupList.size() > 0){
				for(int i=groupOffset; i< groupCount; i++){
					Map resultMap = (Map) groupList.get(i);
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
		// Rows are set on both the success and the failure path, together with status and msg.
		eiBlock.setRows(resultList);
		inInfo.setBlock(eiBlock);
		inInfo.setStatus(status);
		inInfo.setMsg(msg);
		
		return inInfo;
	}
	
	/**
	 * 获得该用组的直接成员用户.
	 * @param inInfo
	 * 
	 * @return EiInfo
	 * 			block- result 查询结果
	 */
	public EiInfo queryUser(EiInfo inInfo){
		// Any sqlCondition from the client is replaced by an empty string before the base query
		// runs XS03.queryForMemberUsers with a fresh XS01.
		inInfo.set("inqu_status-0-sqlCondition", "");
		return super.query(inInfo, "XS03.queryForMemberUsers", new XS01());
	}
	
}
