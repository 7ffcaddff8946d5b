/*
 * Serves manager-group screens: it lists user-to-manager-group relations, pages the manager groups
 * a login user may see, searches groups under a parent's managing group, and lists member users.
 * queryForMemberGroups and queryForSearchGroups follow the same flow: read offset and limit from a
 * result block, run a count query and a full query, then copy one page of rows into that block.
 * update and delete pass the request on to the XS03 service through XLocalManager.
 * deleteGroupFromTree collects a group's relation rows and removes them through delete.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.domain.XS02;
import com.renrirex.xservices.xs.domain.XS03;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS13 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS13.class);

	/**
	 * 初始化加载执行条件
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS03());
	}

	/**
	 * 查询管理组参数
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo query(EiInfo inInfo) {
		// 查询管理组的类型（用户和组），返回的列有参数有groupType和memberType,这两个字段针对不同的表有不同的含义
		inInfo.set("inqu_status-0-groupType", "MANAGERGROUP");
		// These fixed filters overwrite any groupType or memberType the caller sent in
		// inqu_status.
		inInfo.set("inqu_status-0-memberType", "USER");
		return super.query(inInfo, "XS13.queryManagerRel", new XS03());
	}

	/**
	 * 获取管理组的分配管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo queryForMemberGroups(EiInfo inInfo) {

		int count = 0;
		List resultList = new ArrayList();
		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;
		EiBlock resultABlock = null;

		// 设置分页多出来的代码目的是为了获取limit和offset这两个参数
		if (inInfo.getBlock("resultA") == null) {
			resultABlock = new EiBlock("resultA");
			inInfo.setBlock(resultABlock);
		} else {
			resultABlock = inInfo.getBlock("resultA");
			// When resultA exists but has no limit, limit becomes 0, so no rows are returned while
			// count is still set.
			limit = resultABlock.get("limit") == null ? 0 : (Integer) resultABlock.get("limit");
			offset = resultABlock.get("offset") == null ? 0 : (Integer) resultABlock.get("offset");
		}

		String loginName = UserSession.getUser().getUsername();

		Map map = null;
		if (inInfo.getBlock("inqu_status") == null) {
			map = new HashMap();
		} else {
			map = inInfo.getBlock("inqu_status").getRow(0);
		}

		// Non-admin users are filtered by their own login name; admins instead see every group of
		// type MANAGERGROUP.
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			map.put("loginName", loginName);
		} else {
			map.put("groupType", "MANAGERGROUP");
		}

		List countList = dao.query("XS13.countManagerGroups", map);
		count = (Integer) countList.get(0);
		// The query is given 0 and -999999 as its paging arguments, and the page is then cut from
		// the returned list by the loop below, not by the query.
		List groupList = dao.query("XS13.queryManagerGroups", map, 0, -999999);
		resultABlock.set("count", count);

		// Worked example: with count 25, offset 20 and limit 10, groupOffset is 20 and groupCount
		// is 25, so rows 20 to 24 are returned. With offset 30, the offset is past the end, so it
		// resets to 0 and the first 10 rows are returned.
		int groupOffset = offset > count ? 0 : offset;
		int groupCount = groupOffset + limit > count ? count : groupOffset + limit;
		if (groupList != null && groupList.size() > 0) {
			for (int i = groupOffset; i < groupCount; i++) {
				Map resultMap = (Map) groupList.get(i);
				if (resultMap != null) {
					resultList.add(resultMap);
				}
			}
		}
		resultABlock.setRows(resultList);
		return inInfo;
	}

	/**
	 * 获取可检索分配的管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getSearchGroups(EiInfo inInfo) {
		// The parent group's groupEname is taken from the first row of XS02.query, so at least one
		// row must match parentId.
		String parentId = (String) inInfo.get("parentId");
		Map map = new HashMap();
		map.put("groupId", parentId);
		List groupList = dao.query("XS02.query", map);
		Map groupMap = (Map) groupList.get(0);
		String manageGroupEname = (String) groupMap.get("groupEname");
		inInfo.set("inqu_status-0-manageGroupEname", manageGroupEname);

		EiInfo outInfo = super.query(inInfo, "XS02.queryByManageGroupEname", new XS02());
		EiBlock resultCBlock = new EiBlock("resultC");
		// The result rows and attributes are copied into a resultC block so that the search grid
		// gets them. The original result block is left in outInfo.
		resultCBlock.setRows(outInfo.getBlock("result").getRows());
		resultCBlock.setAttr(outInfo.getBlock("result").getAttr());
		outInfo.setBlock(resultCBlock);
		outInfo.set("manageGroupEname", manageGroupEname);
		return outInfo;
	}

	/**
	 * 获取分配管理组的成员
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo queryForMemberUsers(EiInfo inInfo) {
		// When only resultB came in, its attributes (such as paging) are copied into a new result
		// block so that super.query uses them.
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
			inInfo.setBlock(inBlock);
		}
		EiInfo outInfo = super.query(inInfo, "XS01.query", new XS02());
		EiBlock eiBlock = new EiBlock("resultB");
		eiBlock.setRows(outInfo.getBlock("result").getRows());
		// Paging attributes from the request take priority over those returned by the query.
		if (null != inInfo.getBlock("resultB")) {
			eiBlock.setAttr(inInfo.getBlock("resultB").getAttr());
		} else {
			eiBlock.setAttr(outInfo.getBlock("result").getAttr());
		}
		outInfo.setBlock(eiBlock);
		return outInfo;
	}

	/**
	 * 获取检索到的管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo queryForSearchGroups(EiInfo inInfo) {
		int count = 0;
		List resultList = new ArrayList();
		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;
		EiBlock resultCBlock = null;
		if (inInfo.getBlock("resultC") == null) {
			resultCBlock = new EiBlock("resultC");
			inInfo.setBlock(resultCBlock);
		} else {
			resultCBlock = inInfo.getBlock("resultC");
			limit = resultCBlock.get("limit") == null ? 0 : (Integer) resultCBlock.get("limit");
			offset = resultCBlock.get("offset") == null ? 0 : (Integer) resultCBlock.get("offset");
		}
		Map map = null;
		if (inInfo.getBlock("inqu_status") == null) {
			map = new HashMap();
		} else {
			map = inInfo.getBlock("inqu_status").getRow(0);
			// The value of the search field manageGroupEnameForSearch is copied into the
			// manageGroupEname key that the count and list statements read.
			map.put("manageGroupEname", map.get("manageGroupEnameForSearch"));
		}

		List countList = dao.query("XS02.countByManageGroupEname", map);
		count = (Integer) countList.get(0);
		List groupList = dao.query("XS02.queryByManageGroupEname", map, 0, -999999);
		resultCBlock.set("count", count);
		int groupOffset = offset > count ? 0 : offset;
		int groupCount = groupOffset + limit > count ? count : groupOffset + limit;
		if (groupList != null && groupList.size() > 0) {
			for (int i = groupOffset; i < groupCount; i++) {
				Map resultMap = (Map) groupList.get(i);
				if (resultMap != null) {
					resultList.add(resultMap);
				}
			}
		}
		resultCBlock.setRows(resultList);
		return inInfo;
	}

	/**
	 * 修改删除组员和分配管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo update(EiInfo inInfo) {
		// Sets the service and method names so that XLocalManager runs XS03.update on the same
		// inInfo.
		inInfo.set(EiConstant.serviceName, "XS03");
		inInfo.set(EiConstant.methodName, "update");
		return XLocalManager.call(inInfo);
	}

	/**
	 * 修改删除组员和分配管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo delete(EiInfo inInfo) {
		inInfo.set(EiConstant.serviceName, "XS03");
		inInfo.set(EiConstant.methodName, "delete");
		return XLocalManager.call(inInfo);
	}

	/**
	 * 从组织树中删除管理组
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo deleteGroupFromTree(EiInfo inInfo) {
		String groupId = (String) inInfo.get("groupId");
		Map map = new HashMap();
		// 分配组员的条数
		map.put("memberId", groupId);
		// First finds the rows where the group is a member, then reuses the same map to find the
		// rows where it is the parent.
		List members = dao.query("XS03.query", map);
		// memberId is reset before the second query so that it filters by parentId instead of
		// groupId.
		map.put("memberId", "");
		// 分配管理组的条数
		map.put("parentId", groupId);
		List parents = dao.query("XS03.query", map);
		List resultList = new ArrayList();
		resultList.addAll(members);
		resultList.addAll(parents);
		EiBlock eiBlock = new EiBlock("result");
		eiBlock.setRows(resultList);
		EiInfo eiInfo = new EiInfo();
		eiInfo.setBlock(eiBlock);
		// Both row sets go in one result block to delete, which forwards them to XS03.delete.
		EiInfo outInfo = delete(eiInfo);
		// The success message is set only when the returned status is zero or more.
		if (outInfo.getStatus() >= 0) {
			outInfo.setMsg("删除成功！");
		}
		return outInfo;
	}

}
