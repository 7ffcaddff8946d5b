/*
 * Backs a group-membership page: it lists, adds, edits and removes the relations that place users
 * or groups under parent groups, and feeds three side grids (resultA, resultB, resultC). Inserts
 * and deletes stamp audit fields on every row of the result block and forward that block to the
 * XServices services S_XS_21 and S_XS_22; updates and lookups go straight through dao. Group lists
 * for non-admin users are filtered by login name, either behind the
 * xservices.security.manage.switch property or always, and are paged in memory from offset and
 * limit on resultA. The resultB and resultC grids are mapped onto a temporary result block so the
 * base query can read their paging, then copied back under their own names.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.domain.XS01;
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

public class ServiceXS03 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceXS03.class);

	/**
	 * 初始化页面，并返回登录用户是否是管理员
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo initLoad(EiInfo inInfo) {
		// 返回登录用户是否是管理员；权限开关关闭时视为管理员
			String manageSwitch = PlatApplicationContext.getProperty("xservices.security.manage.switch");
			// Defaults to "admin" so that a switch value of "off" skips the user lookup; a missing
			// property is not "off", so the admin check still runs.
			String isAdmin="admin";
			if(!"off".equals(manageSwitch)){
				String loginName = UserSession.getUser().getUsername();
				isAdmin = LoginUserDetails.isUserAdmin(loginName)?"admin":"notAdmin";
			}		
	     EiInfo outInfo = super.initLoad(inInfo, new XS03());
	     outInfo.set("isAdmin",isAdmin);
	     return outInfo;
	}

	/**
	 * 新增方法，调用XServices底层的服务:S_XS_21
	 * @param inInfo
	 * @return
	 */
	public EiInfo insert(EiInfo inInfo) {
		// Only the stamped result block and the service id are forwarded; other blocks of inInfo
		// do not reach S_XS_21.
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		// The request must carry a result block; without one the loop dereferences null.
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
			// Rows are modified in place, so the block added below already carries the creator and
			// creation time.
			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
		}

		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_21");// call xservices服务
		return XServiceManager.call(eiInfo);
	}

	/**
	 * 查询群组成员关系
	 *
	 * @param inInfo
	 * @return
	 */
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS03.query", new XS03());
	}

	/**
	 * 表格右侧获取成员用户
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getFilterMemberUsers(EiInfo inInfo) {
		// When the grid sends only resultB, an empty result block takes resultB's attributes, so
		// the base query reads its paging from "result".
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
			inInfo.setBlock(inBlock);
		}
		
		String loginName = UserSession.getUser().getUsername();
		// 权限验证:当前登录用户只能看到有权限的用户
		String resourceEname = "userGroupEname";
		EiInfo eiInfo = new EiInfo();
		eiInfo.set("loginName", loginName);
		eiInfo.set("resourceEname", resourceEname);
		eiInfo.set(EiConstant.serviceName, "XSDatasManager");
		eiInfo.set(EiConstant.methodName, "hasDatasAccess");
		// The local hasDatasAccess call returns, under "result", a list of maps whose sqlText
		// entries build the visibility condition.
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if (outInfo.getStatus() == 1) {// 表示调用方法执行成功
			List resultList = (List) outInfo.get("result");
			String sqlCondition = "";
			if (resultList != null && resultList.size() > 0) {
				for (int i = 0; i < resultList.size(); i++) {
					Map resultMap = (Map) resultList.get(i);
					String sqlText = (String) resultMap.get("sqlText");
					// The first sqlText is used as is, and later ones follow the column name:
					// texts A and B give "A or ( USER_GROUP_ENAME B )".
					if (i == 0) {
						sqlCondition = sqlCondition + sqlText;
					} else {
						sqlCondition = sqlCondition + " or ( USER_GROUP_ENAME " + sqlText + " )";
					}

				}

			}
			inInfo.set("inqu_status-0-sqlCondition", sqlCondition);
		} else {
			inInfo.set("inqu_status-0-sqlCondition", "");
		}
		EiInfo resultInfo = super.query(inInfo, "XS03.queryForMemberUsers", new XS01());
		// Rows are copied into resultB for the right-hand grid; the base "result" block is still
		// in resultInfo.
		EiBlock resultBBlock = new EiBlock("resultB");
		resultBBlock.setAttr(resultInfo.getBlock("result").getAttr());
		resultBBlock.setRows(resultInfo.getBlock("result").getRows());
		resultInfo.setBlock(resultBBlock);
		resultInfo.setMsg("");
		return resultInfo;
	}

	/**
	 * 获取可用群组
	 * @param inInfo
	 * @return
	 */
	public EiInfo queryForMemberGroups(EiInfo inInfo) {
		int count = 0;
		List<Map> resultList = new ArrayList<Map>();

		// The defaults apply only when resultA is absent; a resultA without limit gives limit 0
		// and so an empty page.
		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;

		EiBlock resultABlock = null;
		if (inInfo.getBlock("resultA") == null) {
			resultABlock = new EiBlock("resultA");
			inInfo.setBlock(resultABlock);
		} else {
			resultABlock = inInfo.getBlock("resultA");
			limit = resultABlock.get("limit") == null ? 0 : (Integer) resultABlock.get("limit");
			offset = resultABlock.get("offset") == null ? 0 : (Integer) resultABlock.get("offset");
		}

		// 获取登录用户
		String loginName = UserSession.getUser().getUsername();


		// 获取查询条件
		Map map = null;
		if (inInfo.getBlock("inqu_status") == null) {
			map = new HashMap<String, Object>();
		} else {
			// This is the request's own inqu_status row, so the loginName added below stays in
			// inInfo.
			map = inInfo.getBlock("inqu_status").getRow(0);
		}

		String manageSwitch = PlatApplicationContext.getProperty("xservices.security.manage.switch");
		// Non-admins are restricted to their own groups unless the switch is "off".
		if (!"off".equals(manageSwitch)) {
			if (!LoginUserDetails.isUserAdmin(loginName)) {
				map.put("loginName", loginName);
			}
		}

		List countList = dao.query("XS03.countForMemberGroups", map);
		count = (Integer) countList.get(0);
		// The list query is called with offset 0 and limit -999999, and the result is paged in
		// memory below.
		List<Map> groupList = dao.query("XS03.queryForMemberGroups", map, 0, -999999);
		resultABlock.set("count", count);

		// With count 25, offset 20 and limit 10, rows 20 to 24 are returned. With offset 30,
		// groupOffset falls back to 0 and groupCount to 25, so every row is returned. The loop
		// reads groupList up to index count - 1, so the list must hold at least count rows.
		int groupOffset = offset > count ? 0 : offset;
		int groupCount = (offset + limit) > count ? count : (offset + limit);

		if (groupList != null && groupList.size() > 0) {
			for (int i = groupOffset; i < groupCount; i++) {
				Map resultMap = groupList.get(i);
				if (resultMap != null) {
					resultList.add(resultMap);
				}
			}
		}

		// The page goes back in inInfo itself, with resultA carrying both the rows and the total
		// count.
		resultABlock.setRows(resultList);

		return inInfo;
	}

	/**
	 * Same data as getFilterMemberUsers, including the resultB mapping and the access condition.
	 */
	public EiInfo queryForMemberUsers(EiInfo inInfo) {

		return getFilterMemberUsers(inInfo);
	}

	/**
	 * 更新成员记录，并按memberId和parentId重新查询更新后的记录
	 * 
	 * @param inInfo
	 * @return
	 */

	public EiInfo update(EiInfo inInfo) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List<Map> updatedMemberList = new ArrayList<Map>();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		// Each row is updated in its own try, so one failing row does not stop the others.
		for (int i = 0; i < rowCount; i++) {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
			try {
				dao.update("XS03.update", inInfoRowMap);

				buffer.append("更新成员:" + inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:"
						+ eiBlock.getCell(i, "parentName") + " 的记录成功" + "\n");

				// The reload is inside the same try, so an exception here reports the row as
				// failed even though dao.update already ran.
				String memberId = inInfoRowMap.get("memberId").toString();
				String parentId = inInfoRowMap.get("parentId").toString();
				Map map = new HashMap();
				map.put("memberId", memberId);
				map.put("parentId", parentId);
				List<Map> updateMemberList = dao.query("XS03.query", map);
				// Only the first matching row is kept as the refreshed copy.
				Map updateMemberMap = updateMemberList.get(0);
				updatedMemberList.add(updateMemberMap);

			} catch (Exception ex) {

				buffer.append("更新成员:" + inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:"
						+ eiBlock.getCell(i, "parentName") + " 的记录失败" + "\n");
				inInfo.setStatus(-1);
				// The wrapped cause is preferred, so the detail shows the underlying database
				// error rather than the DAO wrapper.
				Throwable cause = ex.getCause() == null ? ex : ex.getCause();
				detail.append(cause.toString());
				inInfo.setMsg(buffer.toString());
				inInfo.setDetailMsg(detail.toString());
				logger.error(cause.getMessage());
			}
		}

		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		// This overwrites the message set inside the catch with the full per-row log for every
		// row.
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		
		// With mixed results the block holds only the reloaded successful rows; when all rows
		// fail, the submitted rows stay.
		if(updatedMemberList.size() > 0){
			eiBlock.setRows(updatedMemberList);
		}

		return inInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		// Same flow as insert: audit fields are stamped in place and the block is forwarded to
		// S_XS_22.
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
		}

		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_22");// call xservices服务
		return XServiceManager.call(eiInfo);
	}

	/**
	 * 树中右键删除子群组
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo deleteGroupFromTree(EiInfo inInfo) {
		String groupId = (String) inInfo.get("groupId");
		String parentId = (String) inInfo.get("parentId");
		Map map = new HashMap();
		map.put("memberId", groupId);
		map.put("parentId", parentId);
		// First the relation of the group under its given parent is collected, then, reusing the
		// map, every relation that has the group as parent.
		List<Map> members = dao.query("XS03.query", map);

		// memberId must be overwritten here, or the reused map would still filter on groupId.
		map.put("memberId", "");
		map.put("parentId", groupId);
		List<Map> parents = dao.query("XS03.query", map);
		List<Map> resultList = new ArrayList<Map>();
		resultList.addAll(members);
		resultList.addAll(parents);

		EiBlock eiBlock = new EiBlock("result");
		eiBlock.setRows(resultList);
		EiInfo eiInfo = new EiInfo();
		eiInfo.setBlock(eiBlock);
		// Both sets of relations are removed in one call through delete, so they carry the same
		// revisor stamping.
		EiInfo outInfo = delete(eiInfo);
		// Any status of 0 or more counts as success, and the service message is replaced.
		if (outInfo.getStatus() >= 0) {// 此处是删除成功
			outInfo.setMsg("删除成功！");
		}
		return outInfo;
	}

	/**
	 * Returns -1 on failure so the caller can tell it apart from a real count of 0; the error text
	 * goes into the caller's buffer.
	 */
	public int getAllRecordCount(StringBuffer buffer, Map param) {

		try {
			List countList = dao.query("XS03.count", param);
			return (Integer) countList.get(0);
		} catch (Exception ex) {
			buffer.append(ex.getMessage()).append("\n");
			return -1;
		}
	}

	/**
	 * USER resolves to the login name from XS01, USER_GROUP to the group name from XS02, and any
	 * other type to null. An empty lookup makes get(0) throw.
	 */
	private String getSubjectName(String memberType, String memberId) {
		Map map = new HashMap();
		String subjectName = null;
		List member = null;
		if ("USER".equals(memberType)) {
			map.put("userId", memberId);
			member = dao.query("XS01.query", map);
			subjectName = ((Map) member.get(0)).get("loginName").toString();
		} else if ("USER_GROUP".equals(memberType)) {
			map.put("groupId", memberId);
			member = dao.query("XS02.query", map);
			subjectName = ((Map) member.get(0)).get("groupEname").toString();
		}
		return subjectName;
	}

	/**
	 * 查询所在用户组是其他哪些组的子组
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo queryParentGroups(EiInfo inInfo) {
		StringBuffer buffer = new StringBuffer();
		String groupId = inInfo.get("groupId").toString();
		Map map = new HashMap();
		List parentList = new ArrayList();

		map.put("groupId", groupId);
		try {
			List list = dao.query("XS03.queryParent", map);
			int count = list.size();
			// A message is built only when there are two or more parents. Parents A(a) and B(b)
			// give "该组同时是[A(a), B(b)]的子组,"; a single parent leaves the message empty.
			if (count > 1) {
				for (int i = 0; i < count; i++) {
					Map resultMap = (Map) list.get(i);
					String parentEname = resultMap.get("parentEname").toString();
					String parentCname = resultMap.get("parentCname").toString();
					String parent = parentCname + "(" + parentEname + ")";
					parentList.add(parent);
				}
				buffer.append("该组同时是" + parentList + "的子组,");
			}
		} catch (Exception ex) {
			// The buffer is filled only after the loop ends, so on failure the message is empty or
			// partial.
			inInfo.setStatus(-1);
			inInfo.setMsg(buffer.toString());
		}
		inInfo.setMsg(buffer.toString());
		return inInfo;
	}

	/**
	 * 查询树中选中的群组，并将群组信息放入返回属性
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo checkGroupFromTree(EiInfo inInfo) {
		String msg = "";
		// Status stays -1 unless at least one group is found.
		int status = -1;
		String groupId = (String) inInfo.get("groupId");
		Map map = new HashMap();
		map.put("groupId", groupId);
		List groupList = null;
		Map groupMap = null;
		try {
			groupList = dao.query("XS02.query", map);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		// After an exception groupList is still null, so the exception text in msg is replaced by
		// the not-found message and survives only in the log.
		if (groupList != null && groupList.size() > 0) {
			groupMap = (Map) groupList.get(0);
			msg = "查询成功";
			status = 1;
		} else {
			msg = "未查找到对应群组!";
		}

		inInfo.setMsg(msg);
		inInfo.setStatus(status);
		// When no group is found, the attributes are set to null.
		inInfo.setAttr(groupMap);
		return inInfo;
	}

	/**
	 * 获取待选群组列表
	 * @param inInfo
	 * @return
	 */
	public EiInfo getMemberGroups(EiInfo inInfo) {
		// Same block mapping as getFilterMemberUsers, here for the resultC grid.
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultC")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultC").getAttr());
			inInfo.setBlock(inBlock);
		}
		String groupId = (String) inInfo.get("inqu_status-0-groupId");
		// An empty or missing groupId is replaced by a single space before the query runs.
		if (!StringUtils.isNotEmpty(groupId)) {
			inInfo.set("inqu_status-0-groupId", " ");
		}
		EiInfo resultInfo = super.query(inInfo, "XS03.queryMemberGroups", new XS02());
		EiBlock resultCBlock = new EiBlock("resultC");
		resultCBlock.setAttr(resultInfo.getBlock("result").getAttr());
		resultCBlock.setRows(resultInfo.getBlock("result").getRows());
		resultInfo.setBlock(resultCBlock);
		resultInfo.setMsg("");
		return resultInfo;
	}

	/**
	 * 获取用于管理员查询授权待选群组范围群组
	 * @param inInfo
	 * @return
	 */
	public EiInfo queryForMemberGroupsForAuth(EiInfo inInfo) {
		int count = 0;
		List<Map> resultList = new ArrayList<Map>();

		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;

		EiBlock resultABlock = null;
		if (inInfo.getBlock("resultA") == null) {
			resultABlock = new EiBlock("resultA");
			inInfo.setBlock(resultABlock);
		} else {
			resultABlock = inInfo.getBlock("resultA");
			limit = resultABlock.get("limit") == null ? 0 : (Integer) resultABlock.get("limit");
			offset = resultABlock.get("offset") == null ? 0 : (Integer) resultABlock.get("offset");
		}

		// 获取登录用户
		String loginName = UserSession.getUser().getUsername();

		// 获取查询条件
		Map map = null;
		if (inInfo.getBlock("inqu_status") == null) {
			map = new HashMap<String, Object>();
		} else {
			map = inInfo.getBlock("inqu_status").getRow(0);
		}

		// 非管理员按登录用户过滤群组
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			map.put("loginName", loginName);
		}

		List countList = dao.query("XS03.countForMemberGroupsForAuth", map);
		count = (Integer) countList.get(0);
		List<Map> groupList = dao.query("XS03.queryForMemberGroupsForAuth", map, 0, -999999);
		resultABlock.set("count", count);

		// Paging works as in queryForMemberGroups: an offset past count restarts at row 0, and the
		// end is capped at count.
		int groupOffset = offset > count ? 0 : offset;
		int groupCount = (offset + limit) > count ? count : (offset + limit);

		if (groupList != null && groupList.size() > 0) {
			for (int i = groupOffset; i < groupCount; i++) {
				Map resultMap = groupList.get(i);
				if (resultMap != null) {
					resultList.add(resultMap);
				}
			}
		}

		resultABlock.setRows(resultList);

		return inInfo;
	}
	
	/**
	 * 获取用于管理员查询模块授权待选群组范围群组
	 * @param inInfo
	 * @return
	 */
	public EiInfo queryForMemberGroupsForModuleAuth(EiInfo inInfo) {
		int count = 0;
		List<Map> resultList = new ArrayList<Map>();

		int offset = EiConstant.defaultOffset;
		int limit = EiConstant.defaultLimit;

		EiBlock resultABlock = null;
		if (inInfo.getBlock("resultA") == null) {
			resultABlock = new EiBlock("resultA");
			inInfo.setBlock(resultABlock);
		} else {
			resultABlock = inInfo.getBlock("resultA");
			limit = resultABlock.get("limit") == null ? 0 : (Integer) resultABlock.get("limit");
			offset = resultABlock.get("offset") == null ? 0 : (Integer) resultABlock.get("offset");
		}

		// 获取登录用户
		String loginName = UserSession.getUser().getUsername();

		// 获取查询条件
		Map map = null;
		if (inInfo.getBlock("inqu_status") == null) {
			map = new HashMap<String, Object>();
		} else {
			map = inInfo.getBlock("inqu_status").getRow(0);
		}

		// 非管理员按登录用户过滤群组
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			map.put("loginName", loginName);
		}

		List countList = dao.query("XS03.countForMemberGroupsForModuleAuth", map);
		count = (Integer) countList.get(0);
		List<Map> groupList = dao.query("XS03.queryForMemberGroupsForModuleAuth", map, 0, -999999);
		resultABlock.set("count", count);

		// The same in-memory paging, so the module-auth list query must also return at least count
		// rows.
		int groupOffset = offset > count ? 0 : offset;
		int groupCount = (offset + limit) > count ? count : (offset + limit);

		if (groupList != null && groupList.size() > 0) {
			for (int i = groupOffset; i < groupCount; i++) {
				Map resultMap = groupList.get(i);
				if (resultMap != null) {
					resultList.add(resultMap);
				}
			}
		}

		resultABlock.setRows(resultList);

		return inInfo;
	}
}
