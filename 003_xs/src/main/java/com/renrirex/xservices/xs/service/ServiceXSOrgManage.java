/*
 * Exposes organization lookups and organization maintenance as service methods that each take an
 * EiInfo and answer with an EiInfo. Most query methods read string parameters into a HashMap, run
 * a named statement through the inherited dao (often a list query followed by a count of the same
 * statement), and report status 1 when rows came back, 0 when none did, and -1 on invalid input or
 * failure, with rows under "result" and a total under "size". Several methods chain other services
 * through XServiceManager.call and merge rows with repeatData. Apart from a static logger the
 * class holds no fields, so each call's state is local.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSOrgManage extends ServiceEPBase {
	/**
	 * Used to log the failure in getOrgInfoByParentOrgId and the invalid-parameter branches of
	 * getOrgByClassLoginName and getOrgByClassParentUser.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXSOrgManage.class);
	
	/**
	 * 根据父组织id查询下级的组织信息列表
	 *
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgInfoByParentOrgId(EiInfo inInfo) {
		// Unlike most methods here, this one writes its answer back into the request EiInfo and
		// returns it, so the caller's other attributes travel through. Status starts at 0, and an
		// empty parentOrgId leaves it there together with the message.
		String parentOrgId = inInfo.getString("parentOrgId");
		String deletedQuery = inInfo.getString("deletedQuery");
		int status = 0;
		String msg = "";
		List<Map> result;
		int size = 0;
		try {
			if (StringUtils.isNotEmpty(parentOrgId)) {
				Map map = new HashMap();
				// The parent id reaches the statement under the key "node", and deletedQuery is
				// forwarded unchanged, including null when the caller omitted it.
				map.put("node", parentOrgId);
				map.put("deletedQuery", deletedQuery);
				result = this.dao.query("XSOG01.queryOrganiation", map);
				// count runs the same statement as the list query, so "size" is the statement's
				// total while "result" holds the returned rows; if count throws, "result" has
				// already been set on the request.
				size = this.dao.count("XSOG01.queryOrganiation", map);
				inInfo.set("result", result);
				status = 1;
			} else {
				msg = "传入的父组织机构ID不能为空";
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			status = -1;
			msg = ex.getMessage();
		}
		inInfo.setMsg(msg);
		inInfo.setStatus(status);
		// size is written on every path, so callers see 0 for an empty parent id or a failure.
		inInfo.set("size", size);
		return inInfo;
	}

	/**
	 * 根据组织id查询属于此组织的用户信息列表
	 * 
	 * @param eiInfo
	 * @return
	 */
	public EiInfo getUserInfoByOrgId(EiInfo eiInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		// offset and limit fall back to the platform defaults when absent. A present value must
		// already be an Integer because it is cast, not parsed, so a string such as "10" raises
		// ClassCastException before the try block is reached.
		Integer offSet = eiInfo.get("offset") == null ? EiConstant.defaultOffset : (Integer) eiInfo.get("offset");
		Integer limit = eiInfo.get("limit") == null ? EiConstant.defaultLimit : (Integer) eiInfo.get("limit");
		// Filters stay null when absent rather than becoming empty strings, so the statement
		// receives null for every filter the caller did not send.
		String loginName = eiInfo.get("loginName") == null ? null : eiInfo.get("loginName").toString();
		String userName = eiInfo.get("userName") == null ? null : eiInfo.get("userName").toString();
		String orgId = eiInfo.get("orgId") == null ? null : eiInfo.get("orgId").toString();
		Map map = new HashMap();
		List userList = null;
		int userListCount = 0;
		try {
			map.put("loginName", loginName);
			map.put("userName", userName);
			map.put("orgId", orgId);
			// The list query is paged by offset and limit while count uses the same parameters
			// without paging, so "size" is the total match count: 45 matches with limit 20 give 20
			// rows in "result" and size 45.
			userList = this.dao.query("XSOG02.query", map, offSet.intValue(), limit.intValue());
			userListCount = this.dao.count("XSOG02.query", map);
		} catch (Exception e) {
			msg = e.getCause().toString();
			outInfo.setMsg(msg);
			outInfo.setStatus(status);
			return outInfo;
		}
		// Status follows only the returned page, so 0 is reported both when nothing matches and
		// when the offset lies past the last match.
		if (null != userList && userList.size() > 0) {
			msg = "存在用户信息";
			status = 1;
		} else {
			msg = "当前没有用户存在";
			status = 0;
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", Integer.valueOf(userListCount));
		return outInfo;
	}

	/**
	 * 根据组织id查询属于此组织的用户组信息列表
	 * 
	 * @param eiInfo
	 * @return
	 */
	public EiInfo getUserGroupInfoByOrgId(EiInfo eiInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		// Same paging contract as getUserInfoByOrgId: absent offset and limit use the platform
		// defaults and present ones must be Integer objects.
		Integer offSet = eiInfo.get("offset") == null ? EiConstant.defaultOffset : (Integer) eiInfo.get("offset");
		Integer limit = eiInfo.get("limit") == null ? EiConstant.defaultLimit : (Integer) eiInfo.get("limit");
		String groupEname = eiInfo.get("groupEname") == null ? null : eiInfo.get("groupEname").toString();
		String groupCname = eiInfo.get("groupCname") == null ? null : eiInfo.get("groupCname").toString();
		String orgId = eiInfo.get("orgId") == null ? null : eiInfo.get("orgId").toString();
		Map map = new HashMap();
		List userGroupList = null;
		int userGroupListCount = 0;
		try {
			map.put("groupEname", groupEname);
			map.put("groupCname", groupCname);
			map.put("orgId", orgId);
			// Rows come from the paged XSOG03.query while size comes from an unpaged count of the
			// same statement with the same three filters.
			userGroupList = this.dao.query("XSOG03.query", map, offSet.intValue(), limit.intValue());
			userGroupListCount = this.dao.count("XSOG03.query", map);
		} catch (Exception e) {
			msg = e.getCause().toString();
			outInfo.setMsg(msg);
			outInfo.setStatus(status);
			return outInfo;
		}
		// An offset beyond the matches yields status 0 here even though size may be positive,
		// because only the page is tested.
		if ((null != userGroupList) && (userGroupList.size() > 0)) {
			msg = "存在用户组信息";
			status = 1;
		} else {
			msg = "当前没有用户组存在";
			status = 0;
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userGroupList);
		outInfo.set("size", Integer.valueOf(userGroupListCount));
		return outInfo;
	}

	/**
	 * 查询属于某个用户(登录名)的所有组织单位
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgInfoByLoginName(EiInfo inInfo) {
		String msg = "";
		// Status starts at -1 so a blank login name or a failure keeps it; only a completed query
		// sets 1 or 0.
		int status = -1;
		String loginName = inInfo.getString("loginName");
		List orgList = null;
		Integer size = 0;
		try {
			// isNotBlank rejects whitespace-only names as well as null and empty ones, and no
			// query runs for them.
			if (StringUtils.isNotBlank(loginName)) {
				Map map = new HashMap();
				map.put("loginName", loginName);
				orgList = this.dao.query("XSOG02.queryOrgInfoByLoginName", map);
				// size comes from a separate count of the same statement, not from the list
				// length.
				size = this.dao.count("XSOG02.queryOrgInfoByLoginName", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的用户登录名不能为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		// The answer is a new EiInfo, so none of the caller's attributes are echoed back.
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 查询属于某个用户(登录名)的所有组织单位,联结用户组
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgInfoByLoginNameAssociateUserGroup(EiInfo inInfo) {
		// Follows the same steps and status rules as getOrgInfoByLoginName but runs an XSOG03
		// statement; getUserGroupOrgByUser calls that same statement with userId added.
		String msg = "";
		int status = -1;
		String loginName = inInfo.getString("loginName");
		List orgList = null;
		Integer size = 0;
		try {
			if (StringUtils.isNotBlank(loginName)) {
				Map map = new HashMap();
				map.put("loginName", loginName);
				orgList = this.dao.query("XSOG03.queryOrgInfoByLoginNameAssociateUserGroup", map);
				size = this.dao.count("XSOG03.queryOrgInfoByLoginNameAssociateUserGroup", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的用户登录名不能为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过组织机构id或者组织机构名查询组织机构信息
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgInfoByOrgIdOrOrgEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String orgId = inInfo.getString("orgId");
		String orgEname = inInfo.getString("orgEname");
		Map orgInfo = null;
		try {
			// Either identifier is enough; both are put in the map, the missing one as null.
			if ((StringUtils.isNotBlank(orgId)) || (StringUtils.isNotBlank(orgEname))) {
				Map map = new HashMap();
				map.put("orgId", orgId);
				map.put("orgEname", orgEname);
				// isDeleted is turned into a ready-made condition string: "1" gives IS_DELETED =
				// '1'; "0", null or "" give IS_DELETED = '0'; any other value, such as "2", leaves
				// isDeletedSQL null, so the statement gets no condition text from here.
				String isDeleted = inInfo.getString("isDeleted");
				String isDeletedSQL;
				if ("1".equals(isDeleted)) {
					isDeletedSQL = "IS_DELETED = '1'";
				} else {
					if (("0".equals(isDeleted)) || (isDeleted == null) || ("".equals(isDeleted))) {
						isDeletedSQL = "IS_DELETED = '0'";
					} else {
						isDeletedSQL = null;
					}
				}
				map.put("isDeletedSQL", isDeletedSQL);
				// Only the first row is kept, so when the id and code match several rows the
				// statement's order decides which one is returned; this answer has no "size".
				List orgList = this.dao.query("XSOG01.queryOrgInfo", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					orgInfo = (Map) orgList.get(0);
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的组织机构ID和组织机构代码不能同时为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgInfo);
		return outInfo;
	}
	/**
	 * 通过组织机构代码查询当前组织的所有下级组织（包括下级组织）
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getSubOrgInfoByOrgEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String orgEname = inInfo.getString("orgEname");
		String orgId = inInfo.getString("orgId");
		List orgList = null;
		Integer size = 0;
		try {
			// Either the code or the id starts the lookup; both go into the map even when one is
			// null.
			if ((StringUtils.isNotBlank(orgEname)) || (StringUtils.isNotBlank(orgId))) {
				Map map = new HashMap();
				map.put("orgEname", orgEname);
				map.put("orgId", orgId);
				// A missing or empty isDeleted defaults to "0"; any non-empty value, for example
				// "1", is forwarded unchanged.
				if (StringUtils.isNotEmpty(inInfo.getString("isDeleted"))) {
					map.put("isDeleted", inInfo.getString("isDeleted"));
				}else{
					map.put("isDeleted", "0");
				}
				orgList = this.dao.query("XSOG01.querySubOrgInfoByOrgEname", map);
				size = this.dao.count("XSOG01.querySubOrgInfoByOrgEname", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的组织机构代码/id不能为全为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过群组代码查询当前群组属于那个组织单位
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgInfoByGroupEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String groupEname = inInfo.getString("groupEname");
		List orgList = null;
		Integer size = 0;
		try {
			if (StringUtils.isNotBlank(groupEname)) {
				Map map = new HashMap();
				map.put("groupEname", groupEname);
				// Unlike getSubOrgInfoByOrgEname there is no default here, so an absent isDeleted
				// reaches the statement as null.
				map.put("isDeleted", inInfo.getString("isDeleted"));
				orgList = this.dao.query("XSOG03.queryOrgInfoByGroupEname", map);
				size = this.dao.count("XSOG03.queryOrgInfoByGroupEname", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的群组代码不能为空";
			}
		}catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过组织机构代码查询属于这个组织的所有用户
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getUserInfoByOrgEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String orgEname = inInfo.getString("orgEname");
		List userList = null;
		Integer size = 0;

		try {
			// A non-blank organization code is required; otherwise status stays -1 with a message
			// and no query runs.
			if (StringUtils.isNotBlank(orgEname)) {
				Map map = new HashMap();
				map.put("orgEname", orgEname);
				userList = this.dao.query("XSOG02.queryUserInfoByOrgEname", map);
				// The count is a second statement call, so "size" may differ from the list length
				// if the statement pages or the data changes between calls.
				size = this.dao.count("XSOG02.queryUserInfoByOrgEname", map);
				if (CollectionUtils.isNotEmpty(userList)) {
					status = 1;
					msg = "当前存在用户信息";
				} else {
					msg = "当前不存在用户信息";
					status = 0;
				}
			} else {
				msg = "传入的组织机构代码不能为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过组织机构代码查询属于这个组织的所有群组
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getGroupInfoByOrgEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String orgEname = inInfo.getString("orgEname");
		List groupList = null;
		Integer size = 0;

		try {
			// Same validation, count and status rules as getUserInfoByOrgEname, applied to the
			// XSOG03 group statement.
			if (StringUtils.isNotBlank(orgEname)) {
				Map map = new HashMap();
				map.put("orgEname", orgEname);
				groupList = this.dao.query("XSOG03.queryGroupInfoByOrgEname", map);
				size = this.dao.count("XSOG03.queryGroupInfoByOrgEname", map);
				if (CollectionUtils.isNotEmpty(groupList)) {
					status = 1;
					msg = "当前存在群组信息";
				} else {
					msg = "当前不存在群组信息";
					status = 0;
				}
			} else {
				msg = "传入的组织机构代码不能为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", groupList);
		outInfo.set("size", size);
		return outInfo;
	}
	
	/**
	 * 通过组织机构代码查询用户组和组员信息
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getGroupUserByOrgEname(EiInfo inInfo){
		String msg = "";
		int status = -1;
		String orgEname = inInfo.getString("orgEname");
		List userList = null;
		Integer size = 0;
		try{
			// Same pattern again: a blank code returns status -1 without querying, otherwise list
			// plus count of XSOG03.queryGroupUserByOrgEname.
			if(StringUtils.isNotBlank(orgEname)){
				Map map = new HashMap();
				map.put("orgEname", orgEname);
				userList= this.dao.query("XSOG03.queryGroupUserByOrgEname", map);
				size = this.dao.count("XSOG03.queryGroupUserByOrgEname", map);
				if(CollectionUtils.isNotEmpty(userList)){
					status=1;
					msg = "当前存在群组及成员信息";
				}else{
					msg = "当前不存在群组及成员信息";
					status = 0;
				}
			}else{
				msg = "传入的组织机构代码不能为空";
			}
		}catch(Exception e){
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过群组代码或群组id查询属于此群组人员所在的组织机构信息
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getUserAndOrgInfoByGroupIdOrGroupEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		String groupId = inInfo.getString("groupId");
		String groupEname = inInfo.getString("groupEname");
		List userList = null;
		Integer size = 0;
		try {
			// Either the group id or the group code is enough, and both are sent with the missing
			// one as null.
			if ((StringUtils.isNotBlank(groupId)) || (StringUtils.isNotBlank(groupEname))) {
				Map map = new HashMap();
				map.put("groupId", groupId);
				map.put("groupEname", groupEname);
				userList = this.dao.query("XSOG02.queryUserAndOrgInfoByGroupIdOrGroupEname", map);
				size = this.dao.count("XSOG02.queryUserAndOrgInfoByGroupIdOrGroupEname", map);
				if (CollectionUtils.isNotEmpty(userList)) {
					status = 1;
					msg = "当前存在用户信息";
				} else {
					msg = "当前不存在用户信息";
					status = 0;
				}
			} else {
				msg = "传入的群组ID和群组代码不能同时为空";
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 根据一个组织机构根据code和类型查询 父级 组织机构。
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getParentOrgByOrgEnameAndOrgType(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = null;
		Integer size = 0;
		try {
			String orgEname = inInfo.getString("orgEname");
			// orgType is lower-cased before both the check and the query, so "Company" and
			// "company" send the same value; a null orgType stays null and fails the check.
			String orgType = StringUtils.lowerCase(inInfo.getString("orgType"));

			if ((StringUtils.isNotEmpty(orgEname)) && (StringUtils.isNotEmpty(orgType))) {
				Map map = new HashMap();
				map.put("orgEname", orgEname);
				map.put("orgType", orgType);
				orgList = this.dao.query("XSOG01.getParentOrgByOrgEnameAndOrgType", map);
				// size is the length of the returned list rather than a count query, so it always
				// equals the rows in "result".
				size = Integer.valueOf(orgList.size());
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "组织机构英文名或组织机构类型不能为空!";
				status = -1;
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 根据业务属性得到相应的组织机构
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgByClassification(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = null;
		Integer size = 0;
		try {
			String value = inInfo.getString("orgClassification");
			String companyEname = inInfo.getString("companyEname");
			String accountSetEname = inInfo.getString("accountSetEname");
			if (StringUtils.isNotEmpty(value)) {
				// A classification of "istrativeOrg" is answered with status 0 and a message
				// without querying, so "result" stays null and "size" stays 0.
				if ("istrativeOrg".equals(value)) {
					msg = "行政组织请前往组织机构维护查看!";
					status = 0;
				} else {
					Map map = new HashMap();
					// companyEname and accountSetEname are optional and pass through as null when
					// absent.
					map.put("value", value);
					map.put("companyEname", companyEname);
					map.put("accountSetEname", accountSetEname);
					orgList = this.dao.query("XSOG0501.getOrgByClassification", map);
					size = this.dao.count("XSOG0501.getOrgByClassification", map);
					if (CollectionUtils.isNotEmpty(orgList)) {
						status = 1;
						msg = "当前存在组织机构信息";
					} else {
						msg = "当前不存在组织机构信息";
						status = 0;
					}
				}
			} else {
				msg = "传入的组织机构的业务属性值不能为空!";
				status = -1;
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}
	/**
	 * 根据用户id或者用户名所指定的组织机构 查询组织机构的某个属性
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgByUserAndClassification(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = null;
		Integer size = 0;
		try {
			String loginName = inInfo.getString("loginName");
			String userId = inInfo.getString("userId");
			String value = inInfo.getString("orgClassification");
			// A classification plus at least one of loginName or userId is required: loginName
			// "u1" with classification "x" passes, userId alone without a classification does not.
			if ((StringUtils.isNotEmpty(value)) && ((StringUtils.isNotEmpty(loginName)) || (StringUtils.isNotEmpty(userId)))) {
				// For "istrativeOrg" the statement receives a null classification instead of the
				// string, whereas getOrgByClassification refuses that value outright.
				if ("istrativeOrg".equals(value)) {
					value = null;
				}
				Map map = new HashMap();
				map.put("loginName", loginName);
				map.put("userId", userId);
				map.put("value", value);
				orgList = this.dao.query("XSOG01.getOrgByUserAndClassification", map);
				size = this.dao.count("XSOG01.getOrgByUserAndClassification", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的值不能为空!组织机构业务属性-必填，用户id和用户名不能同时为空。";
				status = -1;
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过用户登录名或用户ID获取用户所属的业务组织机构和行政组织，并根据账套公司筛选出业务组织机构
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getOrgByUserClassAccountSet(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = null;
		Integer size = 0;
		try {
			String loginName = inInfo.getString("loginName");
			String userId = inInfo.getString("userId");
			String value = inInfo.getString("orgClassification");
			String companyEname = inInfo.getString("companyEname");
			String accountSetEname = inInfo.getString("accountSetEname");
			// Adds a third requirement to the rules of getOrgByUserAndClassification: at least one
			// of companyEname or accountSetEname must also be non-empty.
			if ((StringUtils.isNotEmpty(value)) && ((StringUtils.isNotEmpty(loginName)) || (StringUtils.isNotEmpty(userId))) && ((StringUtils.isNotEmpty(companyEname))||(StringUtils.isNotEmpty(accountSetEname)))) {
				// As in getOrgByUserAndClassification, "istrativeOrg" is sent to the statement as
				// null.
				if ("istrativeOrg".equals(value)) {
					value = null;
				}
				Map map = new HashMap();
				map.put("loginName", loginName);
				map.put("userId", userId);
				map.put("value", value);
				map.put("companyEname", companyEname);
				map.put("accountSetEname", accountSetEname);
				orgList = this.dao.query("XSOG01.queryOrgByUserClassAccountSet", map);
				size = this.dao.count("XSOG01.queryOrgByUserClassAccountSet", map);
				if (CollectionUtils.isNotEmpty(orgList)) {
					status = 1;
					msg = "当前存在组织机构信息";
				} else {
					msg = "当前不存在组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的值不能为空!组织机构业务属性-必填，用户id和用户名不能同时为空。";
				status = -1;
			}
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}
	
	
	/**
	 * 根据机构名和组织机构类型，查询该组织机构下所有人员和该组织机构信息
	 *
	 */
	public EiInfo getUserAndOrgByOrgEnameAndClassification(EiInfo inInfo){
				String msg= "";
				int status = -1;
				List userOrgList = null;
				Integer size = 0;
				try{
					String orgEname = inInfo.getString("orgEname");
					String value = inInfo.getString("orgClassification");
				// Both the organization code and the classification are required; "istrativeOrg"
				// is then replaced with null before the query, as in the other classification
				// lookups that take a user.
				if (StringUtils.isNotEmpty(orgEname) && StringUtils.isNotEmpty(value)) {
					if ("istrativeOrg".equals(value)) {
						value = null;
					}
					Map map = new HashMap();
					map.put("orgEname", orgEname);
					map.put("value", value);
					userOrgList = this.dao.query("XSOG02.getUserAndOrgByOrgEnameAndClassification", map);
					size = this.dao.count("XSOG02.getUserAndOrgByOrgEnameAndClassification", map);
						if (CollectionUtils.isNotEmpty(userOrgList)) {
							status = 1;
							msg = "当前存在人员信息";
						} else {
							msg = "当前不存在人员信息";
							status = 0;
						}
					} else {
						msg= "传入的值不能为空!";
						status = -1;
					}
				}catch (Exception e) {
					msg= e.getCause().toString();
				}
				
				EiInfo outInfo = new EiInfo();
				outInfo.setMsg(msg);
				outInfo.setStatus(status);
				outInfo.set("result", userOrgList);	
				outInfo.set("size", size);	
				return outInfo;
	}

	/**根据用户Id、用户登陆名、组织机构id和组织机构编码查询该人员在该组织下的信息
	 *
	 */
	public EiInfo getUserOrgByUserIdALoginNameAOrgIdAOrgEname(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List userOrgList = null;
		Integer size = 0;
		try {
			String userId = inInfo.getString("userId");
			String loginName =inInfo.getString("loginName");
			String orgId =inInfo.getString("orgId");
			String orgEname =inInfo.getString("orgEname");
			// No parameter is checked: all four go into the map as received, null included, so
			// filtering is left to the statement and even an empty request runs the query.
			Map map = new HashMap();
			map.put("userId", userId);
			map.put("loginName",loginName);
			map.put("orgId",orgId);
			map.put("orgEname",orgEname);
			userOrgList = this.dao.query("XSOG02.getUserOrgByUserIdALoginNameAOrgIdAOrgEname", map);
			size = this.dao.count("XSOG02.getUserOrgByUserIdALoginNameAOrgIdAOrgEname", map);
			if (CollectionUtils.isNotEmpty(userOrgList)) {
				status = 1;
				msg = "当前存在人员组织机构信息";
			} else {
				msg = "当前不存在人员组织机构信息";
				status = 0;
			}
		}catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userOrgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 通过loginName 获取用户所属的用户组，然后通过用户组获取用户组下的父子组织机构
	 */
	public EiInfo getUserGroupOrgByUser(EiInfo inInfo) {

		String msg = "";
		int status = -1;
		List userOrgList = null;
		Integer size = 0;
		try {
			String userId = inInfo.getString("userId");
			String loginName =inInfo.getString("loginName");
			// Either identifier suffices; both are sent, with the absent one as null.
			if (StringUtils.isNotEmpty(userId)||StringUtils.isNotEmpty(loginName)) {
				Map map = new HashMap();
				map.put("userId", userId);
				map.put("loginName", loginName);
				// Reuses the statement that getOrgInfoByLoginNameAssociateUserGroup runs, here
				// with userId as an extra parameter; "size" is taken from this list, not from a
				// count.
				userOrgList = this.dao.query("XSOG03.queryOrgInfoByLoginNameAssociateUserGroup", map);

				for (int i = 0; i < userOrgList.size(); i++) {
					Map userOrgMap = (Map) userOrgList.get(i);
					// A row whose organization is marked deleted ("1") is kept, so the row itself
					// still appears, but its organization fields are set to null in the row map.
					if ("1".equals(userOrgMap.get("isDeleted"))) {
						userOrgMap.put("orgId", null);
						userOrgMap.put("orgEname", null);
						userOrgMap.put("orgCname", null);
						userOrgMap.put("orgType", null);
						userOrgMap.put("parentOrgId", null);
						userOrgMap.put("establishDate", null);
						userOrgList.set(i,userOrgMap);
					}
				}
				// size is the list length after blanking, so blanked rows count: two live rows and
				// one deleted give size 3.
				size = userOrgList.size();
				if (CollectionUtils.isNotEmpty(userOrgList)) {
					status = 1;
					msg = "当前存在人员组织机构信息";
				} else {
					msg = "当前不存在人员组织机构信息";
					status = 0;
				}
			} else {
				msg = "传入的值不能为空!";
				status = -1;
			}
		}catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userOrgList);
		outInfo.set("size", size);
		return outInfo;
	}


	/**通过用户ID或者用户登陆名，查询该用户所在群组所属的公司别和账套
	 *
	 */
	public EiInfo getSobByUserGroup(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List sobList = new ArrayList();
		Integer size = 0;
		try {
			String userId = inInfo.getString("userId");
			String loginName = inInfo.getString("loginName");
			// The inputs are forwarded without checks to the service S_XS_70, whose "result" list
			// drives the loop; if that service returns no list, size() throws and the catch below
			// reports it.
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("loginName", loginName);
			eiInfo.set("userId", userId);
			eiInfo.set(EiConstant.serviceId, "S_XS_70");
			EiInfo orgOutInfo = XServiceManager.call(eiInfo);
			List<Map> list = (List) orgOutInfo.get("result");
			for (int i = 0; i < list.size(); i++) {
				Map orgMap = list.get(i);
				// Rows with a null orgId are skipped; for every other row the service S_XS_50 is
				// called once with that orgId alone.
				if (orgMap.get("orgId") != null) {
					String orgId = orgMap.get("orgId").toString();
					eiInfo = new EiInfo();
					eiInfo.set("orgId", orgId);
					eiInfo.set(EiConstant.serviceId, "S_XS_50");
					EiInfo sobOutInfo = XServiceManager.call(eiInfo);
					List<Map> sobOutList = (List) sobOutInfo.get("result");
					// Returned rows are appended without de-duplication, so an orgId that appears
					// twice in the first result adds its rows twice.
					for (int j = 0; j < sobOutList.size(); j++) {
						sobList.add(sobOutList.get(j));
					}
				}
			}
			if (CollectionUtils.isNotEmpty(sobList)) {
				status = 1;
				msg = "当前存在人员所属群组所属组织的公司别和账套信息";
				// size is set only when rows were collected; otherwise it stays 0 with status 0.
				size = sobList.size();
			} else {
				msg = "当前不存在人员所属群组所属组织的公司别和账套信息";
				status = 0;
			}
		}catch (Exception e) {
			// A missing cause falls back to the exception's own text, so the message is built even
			// for exceptions without a cause.
			msg = e.getCause() == null ? e.toString() : e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", sobList);
		outInfo.set("size", size);
		return outInfo;
	}
	/**通过用户名获取该用户所属组织和账套
	 *
	 */
	public EiInfo getUserOrgAndaccountSet(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgAccountSetList = new ArrayList();
		Integer size = 0;
		try {
			String loginName = inInfo.getString("loginName");
			String userName = inInfo.getString("userName");
			// Keys are added only for non-empty inputs, so the statement sees an absent key rather
			// than null; with neither input the map is empty.
			Map parameter = new HashMap();
			if (StringUtils.isNotEmpty(loginName)) {
				parameter.put("loginName", loginName);
			}
			if (StringUtils.isNotEmpty(userName)){
				parameter.put("userName", userName);
			}
			orgAccountSetList = this.dao.query("XSOG01.queryUserOrgAndaccountSet",parameter);
			size = this.dao.count("XSOG01.queryUserOrgAndaccountSet", parameter);
			// Status is 1 whenever both calls succeed, including when no rows match, so callers
			// must read "size" to tell an empty answer.
			status = 1;
			msg = "查询成功!";
		} catch (Exception e) {
			msg = e.getCause().toString();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgAccountSetList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**通过用户登陆名、组织机构业务属性，和所属公司或账套查询该用户所在的一级组织
	 *
	 */
	public EiInfo getOneLevelOrgByLoginNameAndAccountSet(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List OneLevelOrg = new ArrayList();
		Integer size = 0;
		// This method has no try block, so a failing query or a row lacking orgId, orgCname or
		// orgEname propagates to the caller instead of producing a status -1 answer.
		String value = inInfo.getString("orgClassification");
		String loginName = inInfo.getString("loginName");
		String accountSet = inInfo.getString("accountSet");
		String companyEname = inInfo.getString("companyEname");
		// loginName and classification are required plus an account set or a company code;
		// "istrativeOrg" is not special-cased here.
		if (StringUtils.isNotEmpty(loginName) && StringUtils.isNotEmpty(value) &&
				(StringUtils.isNotEmpty(accountSet)||StringUtils.isNotEmpty(companyEname))) {
			Map parameter = new HashMap();
			parameter.put("value",value);
			parameter.put("loginName",loginName);
			parameter.put("accountSet",accountSet);
			parameter.put("companyEname",companyEname);
			List orgIdList = this.dao.query("XSOG01.queryOrgByLoginNameAndAccountSet",parameter);
			// One parameter map is reused for every organization; its orgId is overwritten on each
			// pass.
			Map orgMap = new HashMap();
			for (int i=0; i< orgIdList.size();i++){
				String orgId = ((Map) orgIdList.get(i)).get("orgId").toString();
				orgMap.put("orgId",orgId);
				List oneLevelList = this.dao.query("XSOG01.queryOneLevelOrgByOrgId", orgMap);
				if (oneLevelList.size() > 0) {
					// The last row of XSOG01.queryOneLevelOrgByOrgId supplies orgId, orgCname and
					// orgEname for the entry, so that statement's row order decides which row is
					// chosen.
					String OneLevelOrgId = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgId").toString();
					String OneLevelOrgCname = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgCname").toString();
					String OneLevelOrgEname = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgEname").toString();
					Map oneLevelMap = new HashMap();
					oneLevelMap.put("OneLevelOrgId", OneLevelOrgId);
					oneLevelMap.put("OneLevelOrgCname", OneLevelOrgCname);
					oneLevelMap.put("OneLevelOrgEname", OneLevelOrgEname);
					// repeatData returns true only when no collected entry has the same
					// OneLevelOrgId and OneLevelOrgCname, so organizations A and B whose last rows
					// are both X give a list with X once.
					if (repeatData(OneLevelOrg, oneLevelMap, "OneLevelOrgId", "OneLevelOrgCname")) {
						OneLevelOrg.add(oneLevelMap);
					}
				}
			}
			if (CollectionUtils.isNotEmpty(OneLevelOrg)) {
				status = 1;
				msg = "组织机构查询成功!";
				size = OneLevelOrg.size();
			}else {
				msg = "当前不存在一级组织机构信息";
				status = 0;
			}
		} else {
			msg = "用户登录名、账套信息、业务组织机构均不能为空";
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", OneLevelOrg);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 判断两条记录是否重复
	 * */
	public boolean repeatData(List list,Map map,String key1,String key2){
		// Returns true when the candidate is new: it scans the list from the start and returns
		// false at the first element whose key1 and key2 values both equal the candidate's by
		// string comparison. An empty list gives true. Both keys must be non-null in every list
		// element and in the candidate, because toString is called on each.
		boolean tag =true;
		for (int i=0;i<list.size();i++){
			String listValue1 = ((Map)list.get(i)).get(key1).toString();
			String listValue2 = ((Map)list.get(i)).get(key2).toString();

			// Matching on one key alone is not enough: {id 1, name A} and {id 1, name B} are both
			// kept.
			if (listValue1.equals(map.get(key1).toString()) &&
					listValue2.equals(map.get(key2).toString())){
				tag = false;
				break;
			}
		}
		return tag;
	}
	/**根据传入的父级（org或者loginName）、用户登陆名、组织机构业务属性，查找他的子级组织机构
	 *
	 */
	public EiInfo getChildNodesByParentLevelAndLoginNameAndCla(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		Integer size = 0;
		boolean isNull =false;
		String value = inInfo.getString("orgClassification");
		String loginName = inInfo.getString("loginName");
		String parentOrgId = inInfo.getString("parentOrgId");
		String parentOrgEname =inInfo.getString("parentOrgEname");
		// loginName, classification and at least one of parentOrgId or parentOrgEname are
		// required.
		if (StringUtils.isNotEmpty(loginName) &&
				(StringUtils.isNotEmpty(parentOrgId)||StringUtils.isNotEmpty(parentOrgEname)) &&
				StringUtils.isNotEmpty(value)) {
			try {
				Map parameter = new HashMap();
				// When a parent code is given it wins: the service S_XS_57 is called with that
				// code and the orgId of its "result" map replaces any parentOrgId the caller sent.
				if (StringUtils.isNotEmpty(parentOrgEname)){
					EiInfo orgEiInfo = new EiInfo();
					orgEiInfo.set("orgEname", parentOrgEname);
					orgEiInfo.set(EiConstant.serviceId, "S_XS_57");
					EiInfo orgOutInfo = XServiceManager.call(orgEiInfo);
					Map map = (Map)orgOutInfo.get("result");
					if (MapUtils.isNotEmpty(map)){
						parentOrgId = ((Map)orgOutInfo.get("result")).get("orgId").toString();
					}else {
						msg ="当前不存在组织机构信息";
						status = 0;
						isNull =true;
					}
				}
				if(!isNull) {
					parameter.put("value", value);
					parameter.put("loginName", loginName);
					parameter.put("parentOrgId", parentOrgId);
					orgList = this.dao.query("XSOG01.queryOrgIdByParentOrgIdloginNameCla", parameter);
					if (CollectionUtils.isNotEmpty(orgList)) {
						status = 1;
						msg = "组织机构查询成功!";
						size = orgList.size();
					} else {
						msg = "当前不存在组织机构信息";
						status = 0;
					}
				}
			} catch (PlatException e) {
				msg = "报错!" + e.getMessage();
				status = -1;
			}
		}else {
			msg = "用户登录名、业务组织机构、上级组织均不能为空";
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据公司别和账套查询业务组织机构
	 *
	 */
	public EiInfo getOrgByAccountSetAndCompany(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		Integer size = 0;
		String accountSet = inInfo.getString("accountSetEname");
		String company = inInfo.getString("companyEname");
		try {
			if (StringUtils.isNotEmpty(accountSet) || StringUtils.isNotEmpty(company)) {
				Map parameter = new HashMap();
				// The request keys accountSetEname and companyEname are renamed to accountSet and
				// company for the statement.
				parameter.put("accountSet", accountSet);
				parameter.put("company", company);
				orgList = this.dao.query("XSOG01.queryOrgByAccountSetAndCompany", parameter);
				size = this.dao.count("XSOG01.queryOrgByAccountSetAndCompany", parameter);
				// Status is 1 even when nothing matches; "size" tells the caller whether rows came
				// back.
				status = 1;
				msg = "组织机构查询成功!";
			}else {
				msg = "入参错误:账套和或公司别不能同时为空!";
				status = -1;
			}
		} catch (PlatException e) {
			msg = e.getMessage();
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据组织机构英文名和查找的层级，查询该节点的父级（递归查询）
	 *
	 */
	public EiInfo getOrgByOrgEnameAndLevel(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		// size starts at 1 because a successful answer is a single map, not a list; it drops to 0
		// only when the level is out of range and stays 1 on invalid input.
		Integer size = 1;
		Map resultMap = new HashMap();
		String orgEname = inInfo.getString("orgEname");
		// parentLevel is read before the try block, and only orgEname is checked below.
		int parentLevel = inInfo.getInt("parentLevel");
		try {
			if (StringUtils.isNotEmpty(orgEname)) {
				Map parameter = new HashMap();
				parameter.put("orgEname", orgEname);
				orgList = this.dao.query("XSOG01.queryOrgByOrgEnameAndLevel", parameter);
				// parentLevel indexes the statement's rows directly: with 3 rows, level 0, 1 or 2
				// returns that row, while level 3 returns an empty map with status 0.
				if (orgList.size() > parentLevel) {
					resultMap = (Map) orgList.get(parentLevel);
					status = 1;
					msg = "组织机构查询成功!";
				}else {
					size =0;
					status = 0;
					msg = "组织机构查询成功!无数据";
				}

			} else {
				msg = "入参错误:组织机构编码、组织机构层级不能为空!";
				status = -1;
			}
		} catch (PlatException e) {
			msg = e.getMessage();
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultMap);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据属性和人员查询业务组织机构下级名称和编码
	 *
	 */
	public EiInfo getLevelOrgByClassificationAndloginName(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		// size starts at 1 and keeps that value when the classification is missing, where status
		// also stays -1.
		Integer size = 1;
		String loginName = inInfo.getString("loginName");
		String orgClassification = inInfo.getString("orgClassification");
		if (StringUtils.isNotEmpty(orgClassification)) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("orgClassification", orgClassification);
			eiInfo.set("loginName", loginName);
			// The service S_XS_65 provides the user's organizations, with loginName forwarded even
			// when null. This branch has no try block, so failures from the called services or
			// queries propagate.
			eiInfo.set(EiConstant.serviceId, "S_XS_65");
			EiInfo outInfo = XServiceManager.call(eiInfo);
			List userOrgList = (List) outInfo.get("result");
			for (int i = 0; i < userOrgList.size(); i++) {
				Map userOrgMap = (Map) userOrgList.get(i);
				String orgIdStr = userOrgMap.get("orgId").toString();
				Map orgIdMap = new HashMap();
				orgIdMap.put("orgId", orgIdStr);
				orgIdMap.put("orgClassification", orgClassification);
				// The statement must return at least one row for each organization, since the row
				// at size() - 1 is the one used.
				List LovelOrgList = this.dao.query("XSOG01.queryOrgByOrgIdAndClas", orgIdMap);
				Map LovelOrgMap = (Map) LovelOrgList.get(LovelOrgList.size()-1);
				eiInfo = new EiInfo();
				eiInfo.set("orgId", LovelOrgMap.get("orgId").toString());
				// The chosen orgId is resolved to a full organization map through S_XS_57, and an
				// empty map is not added.
				eiInfo.set(EiConstant.serviceId, "S_XS_57");
				outInfo = XServiceManager.call(eiInfo);
				Map orgMap = outInfo.getMap("result");
				// Duplicates by orgId and orgCname are dropped, so several user organizations that
				// lead to the same one add it once.
				if (orgMap.size() > 0 && repeatData(orgList, orgMap, "orgId", "orgCname"))
					orgList.add(orgMap);
			}
			if (CollectionUtils.isNotEmpty(orgList)) {
				msg = "查询成功!";
				size = orgList.size();
				status = 1;
			} else {
				// Both outcomes use the same message; only status and size differ.
				msg = "查询成功!";
				size = 0;
				status = 0;
			}
		} else {
			msg = "参入业务组织参数不能为空!";
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据业务属性查询业务组织机构
	 *
	 */
	public EiInfo getClassOrgByClass(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		Integer size = 1;
		String orgClassification = inInfo.getString("orgClassification");
		// There is no try block: status 1 is set whenever the query and count complete, and size
		// keeps its starting 1 on invalid input.
		if (StringUtils.isNotEmpty(orgClassification)) {
			Map parameter = new HashMap();
			parameter.put("value", orgClassification);
			orgList = this.dao.query("XSOG0501.queryClassOrgByClass", parameter);
			size = this.dao.count("XSOG0501.queryClassOrgByClass", parameter);
			msg = "查询成功！";
			status = 1;
		} else {
				status = -1;
				msg = "入参错误! 组织机构属性不能为空/";
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据业务属性和上级组织机构，查询下级组织机构
	 *
	 */
	public EiInfo getClassOrgByParentClassOrgId(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		boolean isNull = false;
		List orgList = new ArrayList();
		Integer size = 1;
		String orgClassification = inInfo.getString("orgClassification");
		String parentOrgId = inInfo.getString("parentOrgId");
		String parentOrgEname =inInfo.getString("parentOrgEname");
		if (StringUtils.isNotEmpty(orgClassification) &&
				(StringUtils.isNotEmpty(parentOrgId)||StringUtils.isNotEmpty(parentOrgEname))) {
			// As in getChildNodesByParentLevelAndLoginNameAndCla, a parent code is resolved to an
			// orgId through S_XS_57 and takes precedence over a passed parentOrgId.
			if (StringUtils.isNotEmpty(parentOrgEname)){
				EiInfo orgEiInfo = new EiInfo();
				orgEiInfo.set("orgEname", parentOrgEname);
				orgEiInfo.set(EiConstant.serviceId, "S_XS_57");
				EiInfo orgOutInfo = XServiceManager.call(orgEiInfo);
				Map map = (Map)orgOutInfo.get("result");
				if (MapUtils.isNotEmpty(map)){
					parentOrgId = ((Map)orgOutInfo.get("result")).get("orgId").toString();
				}else {
					msg ="当前不存在组织机构信息";
					status = 0;
					isNull =true;
				}
			}
			// isNull skips the query when the code did not resolve, leaving status 0, an empty
			// result and size at its starting 1.
			if(!isNull) {
				Map parameter = new HashMap();
				parameter.put("value", orgClassification);
				parameter.put("parentOrgId", parentOrgId);
				orgList = this.dao.query("XSOG0501.queryClassOrgByClassParentOrgId", parameter);
				size = this.dao.count("XSOG0501.queryClassOrgByClassParentOrgId", parameter);
				msg = "查询成功！";
				status = 1;
			}
		} else {
			status = -1;
			msg = "入参错误! 组织机构属性不能为空/";
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据一级组织机构（可递归查询下级组织机构）和用户组名，查询下级组织机构所有用户组内的人员
	 *
	 */
	public EiInfo getUserByOrgUserGroup(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List userList = new ArrayList();
		List userLists = new ArrayList();
		Integer size = 0;
		String orgEname = inInfo.getString("orgEname");
		String userGroupEname = inInfo.getString("userGroupEname");
		String userGroupEnameStr = "";
		if (StringUtils.isNotEmpty(orgEname) && StringUtils.isNotEmpty(userGroupEname)) {
			Map orgEnameMap = new HashMap();
			orgEnameMap.put("orgEname", orgEname);
			// Each row returned here, read below under the upper-case key ORG_ENAME, becomes one
			// organization to search for group members.
			List orgEnameList = this.dao.query("XSOG01.queryOrgChildByOrgEname", orgEnameMap);
			int count = orgEnameList.size();
			for (int i=0; i<count;i++) {
				Map parameter = new HashMap();
				// orgEname is overwritten with each row's code, so after the loop it no longer
				// holds the request value.
				orgEname = ((Map) orgEnameList.get(i)).get("ORG_ENAME").toString();
				// The group code is qualified per organization by joining with "@": group "mgr"
				// and organization "D01" query the group "mgr@D01".
				userGroupEnameStr = userGroupEname + "@" + orgEname;
				parameter.put("orgEname", orgEname);
				parameter.put("userGroupEname", userGroupEnameStr);
				userList = this.dao.query("XSOG01.queryUserByOrgUserGroup", parameter);
				for (int j = 0; j < userList.size(); j++) {
					Map loginNameMap = (Map) userList.get(j);
					// Users are merged across organizations and kept once per loginName and
					// userName pair; size counts only added users, so it equals the list length.
					if (repeatData(userLists, loginNameMap, "loginName", "userName")) {
					userLists.add(loginNameMap);
					size++;}
				}
			}
			// Status 1 is set whenever the inputs are present, even if no organization or user was
			// found; there is no try block.
			msg = "查询成功！";
			status = 1;
		} else {
			status = -1;
			msg = "入参错误! 组织机构编码、用户组编码不能为空/";
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userLists);
		outInfo.set("size", size);
		return outInfo;
	}
	/**查询所有的用户和组织机构
	 *
	 */
	public EiInfo getUserOrg(EiInfo inInfo) {
		String msg= "";
		int status = -1;
		List userList = new ArrayList();
		Integer size =0;
		try{
			String orgEname = inInfo.getString("orgEname");
			String orgCname = inInfo.getString("orgCname");
			String loginName = inInfo.getString("loginName");
			String userName = inInfo.getString("userName");
			Map parameter = new HashMap();
			parameter.put("orgEname",orgEname);
			parameter.put("orgCname",orgCname);
			parameter.put("loginName",loginName);
			parameter.put("userName",userName);
			// The list query passes offset 0 with the fixed negative limit shown, and size comes
			// from a separate count over the same four filters, each of which may be null.
			userList = this.dao.query("XSOG01.queryUserOrg",parameter,0,-999999);
			size = this.dao.count("XSOG01.queryUserOrg", parameter);
			msg = "查询成功!";
			status = 1;
		}catch (Exception e){
			// On failure status stays -1 and size is set to -1; this is the only method here that
			// also signals failure through size.
			msg = "查询失败!"+ e.getMessage();
			size = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 新增组织机构
	 */
	public EiInfo insertOrg(EiInfo inInfo) {
		// 获取新增的机构
		List list = (List) inInfo.get("list");
		// Rows are validated and inserted one at a time, so the first invalid row returns the
		// request with status -1 and a message naming its 1-based position after earlier rows have
		// already been passed to dao.insert.
		Map<String, Object> inInfoRowMap = new HashMap<String, Object>();
		// A result block is added to the request, which is returned on success with status and
		// message left untouched by this method.
		inInfo.addBlock(EiConstant.resultBlock);
		Map orgEnameMap = new HashMap();
		Map orgCnameMap = new HashMap();
		Map parentOrgMap = new HashMap();
		Map insertMap = new HashMap();
		// "list" must be present in the request, since size() is called on it directly.
		for (int i = 0; i < list.size(); i++) {
			inInfoRowMap = (Map) list.get(i);
			String orgEname=inInfoRowMap.get("orgEname") == null ? "" : inInfoRowMap.get("orgEname").toString();
			String orgCname=inInfoRowMap.get("orgCname") == null ? "" : inInfoRowMap.get("orgCname").toString();
			String orgType=inInfoRowMap.get("orgType") == null ? "" :inInfoRowMap.get("orgType").toString();
			// The parent fields are cast rather than converted, so they must be strings or null.
			String parentOrgId=(String)inInfoRowMap.get("parentOrgId");
			String parentOrgEname=(String)inInfoRowMap.get("parentOrgEname");
			String establishDate=inInfoRowMap.get("establishDate")== null ? "" :inInfoRowMap.get("establishDate").toString();
			String orgBriefName=inInfoRowMap.get("orgBriefName") == null ? "" :inInfoRowMap.get("orgBriefName").toString();
			// A missing sortIndex defaults to "0"; the other missing text fields default to "",
			// and an establishDate of "" is stored as such.
			String sortIndex=inInfoRowMap.get("sortIndex") == null ? "0" :inInfoRowMap.get("sortIndex").toString();
			// 判断所传参数非空
			if (StringUtils.isBlank(orgEname.trim()) || StringUtils.isBlank(orgCname.trim())) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,组织机构英文名及中文名均不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			// The code must be unique: any existing row for this orgEname rejects the row.
			orgEnameMap.put("orgEname", orgEname);
			// 查询该组织机构是否存在相同名称
			List queryByOrgEnameList = dao.query("XSOG01.queryByOrgName", orgEnameMap);
			if (queryByOrgEnameList != null && queryByOrgEnameList.size() > 0) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该组织机构编码已存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			orgCnameMap.put("orgCname", orgCname);
			// 判断组织机构类型非空
			if (StringUtils.isBlank(orgType.trim())) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,组织机构类型不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			// With neither parent id nor code, both default to the literal "root", so the lookup
			// below must find that row for a top-level insert to succeed.
			if (StringUtils.isEmpty(parentOrgId) && StringUtils.isEmpty(parentOrgEname)){
				parentOrgId = "root";
				parentOrgEname = "root";
			}
			// parentOrgMap is reused across rows, and both keys are overwritten each time, with
			// null when only one of id or code was given.
			parentOrgMap.put("orgId", parentOrgId);
			parentOrgMap.put("orgEname", parentOrgEname);
			// 查询父组织机构是否存在
			List<Map> queryOrgTypeByOrgId = dao.query("XSOG01.queryByOrgName", parentOrgMap);
			// The first matching parent row drives both the type rule and the stored parent id;
			// only a company under a dept parent is rejected.
			if (queryOrgTypeByOrgId.size() > 0) {
				// 部门下不能新增机构类型为公司的组织机构
				if ("dept".equals(queryOrgTypeByOrgId.get(0).get("orgType"))
						&& "company".equals(orgType)) {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,部门类型下不允许新增公司类型的组织机构!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
			}else {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,父组织不存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			insertMap.put("orgEname", orgEname);
			insertMap.put("orgCname", orgCname);
			insertMap.put("establishDate", establishDate);
			insertMap.put("orgBriefName", orgBriefName);
			insertMap.put("orgType", orgType);
			// The stored parent id comes from the lookup row, not the request, so a parent given
			// only by code is stored as its id.
			insertMap.put("parentOrgId", queryOrgTypeByOrgId.get(0).get("orgId"));
			insertMap.put("sortIndex", sortIndex);
			// The new id is generated here and reused below for the XSOG07 row of a dept.
			String orgId= XSServiceUtils.getUUID();
			insertMap.put("orgId", orgId);
			insertMap.put("recCreator", "admin");
			insertMap.put("recCreateTime", DateUtils.curDateTimeStr14());
			insertMap.put("orgNodeType", " ");
			insertMap.put("orgLevel", " ");
			insertMap.put("recRevisor", " ");
			insertMap.put("recReviseTime", " ");
			insertMap.put("archiveFlag", " ");
			insertMap.put("isDeleted", "0");
			dao.insert("XSOG01.insert", insertMap);
			// insertMap is shared across rows, so it is cleared after each insert to keep one
			// row's values out of the next.
			insertMap.clear();
			// 新增部门时，添加部门与账套公司别中间表
			if ("dept".equals(orgType)){
				String orgParentId = (String) queryOrgTypeByOrgId.get(0).get("orgId");
				Map orgParentIdMap = new HashMap();
				orgParentIdMap.put("orgId",orgParentId);
				List<Map> sobList = dao.query("XSOG07.query",orgParentIdMap);
				if (sobList.size()>0){
					sobList.get(0).put("id",XSServiceUtils.getUUID());
					sobList.get(0).put("orgId", orgId);
					// The creator here is the session login name, whereas the organization row
					// above records "admin".
					sobList.get(0).put("recCreator", UserSession.getLoginName());
					sobList.get(0).put("recCreateTime", DateUtils.curDateTimeStr14());
					sobList.get(0).put("recRevisor", " ");
					sobList.get(0).put("recReviseTime", " ");
					sobList.get(0).put("recFlag", " ");
					dao.insert("XSOG07.insert", sobList.get(0));
				}
			}
		}
		return inInfo;
	}

	/**
	 * 删除组织机构信息（逻辑删除）
	 */
	public EiInfo deleteOrg(EiInfo inInfo) {

		// Nothing is written until every row passes: each check returns the request with status
		// -1, and only after the loop is the block handed to the base-class update with
		// XSOG01.update.
		List list = (List) inInfo.get("list");
		EiInfo delInfo = new EiInfo();
		// The block sits on a fresh EiInfo so the request's own blocks are not sent to the update.
		EiBlock resultBlock = new EiBlock(EiConstant.resultBlock);
		delInfo.addBlock(resultBlock);
		Map<String, Object> inInfoRowMap = new HashMap<String, Object>();
		for (int i = 0; i < list.size(); i++) {
			inInfoRowMap = (Map) list.get(i);
			String orgEname=inInfoRowMap.get("orgEname") == null ? "" : inInfoRowMap.get("orgEname").toString();
			if (StringUtils.isBlank(orgEname.trim())) {
				inInfo.setMsg("删除第" + (i + 1) + "条记录失败,组织机构英文名不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			Map orgEnameMap = new HashMap();
			orgEnameMap.put("orgEname", orgEname);
			// 通过组织机构英文名查询组织机构是否存在
			List<Map> queryByOrgEname = dao.query("XSOG01.queryByOrgName", orgEnameMap);
			// An unknown code stops the whole batch; no row is marked deleted.
			if (queryByOrgEname.size() == 0) {
				inInfo.setMsg("删除第" + (i + 1) + "条记录失败,组织机构不存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			// 通过父组织机构英文名查询下级有无其他组织
			List queryByParentOrgEnameList = dao.query("XSOG01.queryChildOrgInfoByOrgEname", orgEnameMap);
			// orgCname is read from the first match before the child check so the message can name
			// the blocking organization; a null orgCname would throw here.
			String orgCname=queryByOrgEname.get(0).get("orgCname").toString();
			// Children are checked in the stored data, so a batch listing a parent and its child
			// still fails on the parent, because the child is not yet marked deleted when the
			// check runs.
			if (queryByParentOrgEnameList.size() > 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("组织机构【"+orgCname+"】下级有其他组织，请先删除下级组织!");
				return inInfo;
			}
			orgEnameMap.remove("orgEname");
			// 将查询到的组织机构信息放入更新通道
			resultBlock.addRows(queryByOrgEname);
			// 更新修改者、修改时间字段
			resultBlock.setCell(i,"recRevisor", UserSession.getLoginName());
			// setCell uses the input index i, which addresses the row just added only while each
			// earlier lookup returned exactly one row; updateOrg relies on the same alignment.
			resultBlock.setCell(i,"recReviseTime", DateUtils.curDateTimeStr14());
			// 设置逻辑删除标记为1即删除
			resultBlock.setCell(i,"isDeleted","1");
		}
		// 更新数据库，逻辑删除
		return super.update(delInfo,"XSOG01.update");
	}

	/**
	 * 修改组织机构信息
	 */
	public EiInfo updateOrg(EiInfo inInfo) {

		// Like deleteOrg, every row is checked before the single base-class update; each block row
		// starts from the stored record and only the fields the caller sent are overwritten.
		List list = (List) inInfo.get("list");
		EiInfo updateInfo = new EiInfo();
		EiBlock block = new EiBlock(EiConstant.resultBlock);
		updateInfo.addBlock(block);
		Map<String, Object> inInfoRowMap = new HashMap<String, Object>();
		Map orgEnameMap = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			inInfoRowMap = (Map) list.get(i);
			String orgEname=inInfoRowMap.get("orgEname") == null ? "" : inInfoRowMap.get("orgEname").toString();
			if (StringUtils.isBlank(orgEname.trim())) {
				inInfo.setMsg("修改第" + (i + 1) + "条记录失败,组织机构英文名不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			orgEnameMap.put("orgEname", orgEname);
			List<Map> queryByOrgEname = dao.query("XSOG01.queryByOrgName", orgEnameMap);
			if (queryByOrgEname.size() == 0) {
				inInfo.setMsg("修改第" + (i + 1) + "条记录失败,组织机构不存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			block.addRows(queryByOrgEname);
			orgEnameMap.remove("orgEname");

			// Absent fields keep their stored value; a field present but blank, such as orgCname "
			// ", rejects the whole batch.
			if (inInfoRowMap.get("orgCname") != null) {
				// 判断传入的值是否为空
				if ("".equals(inInfoRowMap.get("orgCname").toString().trim())) {
					inInfo.setMsg("修改第" + (i + 1) + "条记录失败,组织机构中文名不能为空!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
				block.setCell(i,"orgCname", inInfoRowMap.get("orgCname").toString());
			}
			if (inInfoRowMap.get("orgType") != null) {
				// 判断传入值是否为空
				if ("".equals(inInfoRowMap.get("orgType").toString().trim())) {
					inInfo.setMsg("修改第" + (i + 1) + "条记录失败,组织机构类型不能为空!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
				block.setCell(i,"orgType", inInfoRowMap.get("orgType").toString());
			}
			// sortIndex and orgBriefName are written as strings without validation, so an empty
			// value is accepted.
			if (inInfoRowMap.get("sortIndex") != null) {
				block.setCell(i,"sortIndex", inInfoRowMap.get("sortIndex").toString());
			}
			// The parent check runs after orgType has been applied, so the dept/company rule sees
			// the new type when both change together and the stored type otherwise.
			if (inInfoRowMap.get("parentOrgEname") != null) {
				Map parentOrgEnameMap = new HashMap();
				parentOrgEnameMap.put("orgEname",inInfoRowMap.get("parentOrgEname"));
				// 查询父组织机构信息是否存在
				List<Map> queryOrgTypeByOrgId = dao.query("XSOG01.queryByOrgName", parentOrgEnameMap);
				if (queryOrgTypeByOrgId.size() > 0) {
					// 部门下不能新增机构类型为公司的组织机构
					if ("dept".equals(queryOrgTypeByOrgId.get(0).get("orgType"))
							&& "company".equals(block.getCellStr(i,"orgType"))) {
						inInfo.setMsg("新增第" + (i + 1) + "条记录失败,部门类型下不允许新增公司类型的组织机构!\n");
						inInfo.setStatus(-1);
						return inInfo;
					}
				}else {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,父组织不存在!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
				// A parent given by code is stored as the found row's orgId.
				block.setCell(i,"parentOrgId", queryOrgTypeByOrgId.get(0).get("orgId"));
			}
			if (inInfoRowMap.get("orgBriefName") != null) {
				block.setCell(i,"orgBriefName", inInfoRowMap.get("orgBriefName").toString());
			}
			// Every updated row records "admin" as reviser, whereas deleteOrg uses the session
			// login name.
			block.setCell(i,"recRevisor", "admin");
			block.setCell(i,"recReviseTime", DateUtils.curDateTimeStr14());
		}
		// 更新数据库
		return super.update(updateInfo, "XSOG01.update");
	}
	/**
	 * 新增用户与组织机构之间的关系
	 */
	public EiInfo insertRelationBetweenUserAndOrg(EiInfo inInfo) {
		EiBlock block = new EiBlock(EiConstant.resultBlock);
		EiInfo insertInfo = new EiInfo();
		insertInfo.addBlock(block);
		List list = (List) inInfo.get("list");
		Map loginNameMap = new HashMap();
		Map orgEnameMap = new HashMap();
		Map relationMap = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> inInfoRowMap = (Map) list.get(i);
			String loginName=inInfoRowMap.get("loginName") == null ? "" : inInfoRowMap.get("loginName").toString();
			String orgEname=inInfoRowMap.get("orgEname") == null ? "" : inInfoRowMap.get("orgEname").toString();
			String userId = (String) inInfoRowMap.get("userId");
			String orgId = (String) inInfoRowMap.get("orgId");
			// recCreator defaults to "admin" only when the key is absent; a key present with a
			// null value keeps null.
			String creator = (String) inInfoRowMap.getOrDefault("recCreator","admin");
			// A row is rejected only when it lacks a full id pair and also lacks a full name pair:
			// userId "u1" with orgId "o1" passes with blank names, while loginName "a" with an
			// empty orgEname and no ids fails.
			if ((!StringUtils.isNotEmpty(userId) || !StringUtils.isNotEmpty(orgId)) && (StringUtils.isBlank(orgEname.trim()) || StringUtils.isBlank(loginName.trim()))) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,组织机构英文名和用户名均不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			// Both lookup maps carry the name and the id, so whichever the caller supplied reaches
			// the query; the id keys are overwritten on each row.
			loginNameMap.put("loginName", loginName);
			loginNameMap.put("userId",userId);
			orgEnameMap.put("orgEname", orgEname);
			orgEnameMap.put("orgId", orgId);
			List<Map> queryByLoginName = dao.query("XSUser.query", loginNameMap);
			List<Map> queryByOrgEname = dao.query("XSOG01.queryByOrgName", orgEnameMap);
			if (queryByLoginName.size() > 0) {
				if (queryByOrgEname.size() > 0) {
					// The ids from the first lookup rows replace the request ids, and the pair is
					// checked against stored relations only, so the same pair listed twice in one
					// batch is not caught by this check.
					userId=queryByLoginName.get(0).get("userId").toString();
					orgId=queryByOrgEname.get(0).get("orgId").toString();
					String orgCname=queryByOrgEname.get(0).get("orgCname").toString();
					String userName=queryByLoginName.get(0).get("userName").toString();
					relationMap.put("userId", userId);
					relationMap.put("orgId", orgId);
					List relationList=this.dao.query("XSOG02.queryByOrgIdAndUserId", relationMap);
					if(relationList.size()>0){
						inInfo.setMsg("新增第" + (i + 1) + "条记录失败,"+"【"+orgCname+"】"+"组织机构下已存在用户"+userName+"!");
						inInfo.setStatus(-1);
						return inInfo;
					}
					// The name keys are removed so a later row that sends ids only does not
					// inherit them; the id keys are reset by put on the next pass.
					loginNameMap.remove("loginName");
					orgEnameMap.remove("orgEname");
					block.setCell(i,"orgId",orgId);
					block.setCell(i,"userId",userId);
					block.setCell(i,"recCreator",creator);
					block.setCell(i,"recCreateTime", DateUtils.curDateTimeStr14());
					block.setCell(i,"recRevisor"," ");
					block.setCell(i,"recReviseTime"," ");
					// archiveFlag is stored as the integer 1 while the other audit fields are
					// strings.
					block.setCell(i,"archiveFlag", 1);
				}else {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,组织机构不存在!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
			}else {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,用户名不存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
		}
		// Rows reach the database only after all have passed; the method returns the EiInfo it
		// built, not the one from super.insert.
		super.insert(insertInfo,"XSOG02.insert");
		return insertInfo;
	}
	/**组织机构信息下面删除用户,用户名必传
	 * 删除用户、组织机构之间的关系
	 */
	public EiInfo deleteRelationBetweenUserAndOrg(EiInfo inInfo) {

		EiBlock block = new EiBlock(EiConstant.resultBlock);
		EiInfo delInfo = new EiInfo();
		delInfo.addBlock(block);

		List list = (List) inInfo.get("list");
		Map<String,Object> inInfoRowMap=new HashMap<String,Object>();
		Map loginNameMap = new HashMap();
		Map orgEnameMap = new HashMap();
		// userId persists across rows but is reassigned from the user lookup before each use.
		String userId = "";
		for (int i = 0; i < list.size(); i++) {
			inInfoRowMap = (Map) list.get(i);
			String loginName=inInfoRowMap.get("loginName") == null ? "" : inInfoRowMap.get("loginName").toString();
			String orgEname=inInfoRowMap.get("orgEname") == null ? "" : inInfoRowMap.get("orgEname").toString();

			// Only loginName is required; orgEname decides whether one relation or all of the
			// user's relations are removed.
			if (StringUtils.isBlank(loginName.trim())) {
				inInfo.setMsg("删除第" + (i + 1) + "条记录失败,用户名不能为空!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			loginNameMap.put("loginName",loginName);
			List<Map> queryByLoginName = dao.query("XSUser.query", loginNameMap);
			if (queryByLoginName.size() > 0) {
				userId = queryByLoginName.get(0).get("userId").toString();
			}else {
				inInfo.setMsg("删除第" + (i + 1) + "条记录失败,用户名不存在!\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			if (!StringUtils.isBlank(orgEname.trim())) {
				orgEnameMap.put("orgEname", orgEname);
				List<Map> queryByOrgEname = dao.query("XSOG01.queryByOrgName", orgEnameMap);
				if (queryByOrgEname.size() > 0) {
					String orgId=queryByOrgEname.get(0).get("orgId").toString();
					loginNameMap.remove("loginName");
					orgEnameMap.remove("orgEname");
					// New rows are appended at getRowCount() rather than at i, because a row
					// without orgEname can add any number of block rows, zero included.
					int row = block.getRowCount();
					block.setCell(row,"userId",userId);
					block.setCell(row,"orgId",orgId);
				}else {
					inInfo.setMsg("删除第" + (i + 1) + "条记录失败,组织机构不存在!\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
			} else {
				// This query runs while loginNameMap still holds loginName; the key is removed
				// afterwards so the next row starts from an empty map.
				List<Map> queryOrgInfo = this.dao.query("XSOG02.queryOrgInfoByLoginName", loginNameMap);
				loginNameMap.remove("loginName");
				int start = block.getRowCount();
				block.addRows(queryOrgInfo);
				// Only the newly appended rows get the userId: with 2 rows already in the block
				// and 3 organizations found, rows 2 to 4 are set.
				for (int j=start;j<block.getRowCount();j++){
					block.setCell(j,"userId",userId);
				}

			}
		}
		// All delete rows go out in one base-class delete after every input row has passed its
		// checks.
		return super.delete(delInfo,"XSOG02.delete");
	}
	/**根据用户组、公司别查询所有用户
	 *
	 */
	public EiInfo getUserByGroupAndCompany(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List userList = null;
		Integer size =0;
		try {
			String usergoupEname = inInfo.getString("usergoupEname");
			String companyEname = inInfo.getString("companyEname");
			String accountSet = inInfo.getString("accountSet");
			// The group code usergoupEname is required together with a company code or an account
			// set; invalid input yields status 0, not -1 as in most methods here.
			if (StringUtils.isNotBlank(usergoupEname) && (StringUtils.isNotBlank(companyEname) || StringUtils.isNotBlank(accountSet))) {
				Map map = new HashMap();
				map.put("usergoupEname", usergoupEname);
				map.put("companyEname", companyEname);
				map.put("accountSet", accountSet);
				userList = this.dao.query("XSOG01.queryUserByGroupAndCompany", map);
				size = this.dao.count("XSOG01.queryUserByGroupAndCompany", map);
				msg = "查询成功!";
				status = 1;
			} else {
				msg = "参数错误!";
				status = 0;
			}
		} catch (PlatException e) {
			msg = "查询失败!" + e.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", userList);
		outInfo.set("size", size);
		return outInfo;
	}
	/**根据用户登陆名，递归向上查找用户自己的组织机构。
	 * 并根据指定的上几级（递归层数）  显示下级机构。
	 *
	 */
	public EiInfo getOrgByOrgEnameAndChildLevel(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		Integer size = 0;
		try{
			String loginName = inInfo.getString("loginName");
			// childLevel is read through getInt; only values greater than 0 pass the check below.
			Integer childLevel = inInfo.getInt("childLevel");

			if (StringUtils.isNotBlank(loginName) && childLevel>0) {
				Map map = new HashMap();
				map.put("loginName", loginName);
				// The starting points are the user's organizations returned here, and each
				// returned row map is passed unchanged as the parameters of
				// XSOG02.queryOrgByWithUpOrg.
				List userOrgList = this.dao.query("XSOG02.queryistrativeOrgByUser", map);
				for (int i=0;i<userOrgList.size();i++){
					 Map orgidMap =(Map) userOrgList.get(i);
					 List lvelList = this.dao.query("XSOG02.queryOrgByWithUpOrg",orgidMap);
					 // The last row's num, which must be an Integer, is counted back by childLevel
					 // to pick a row: num 4 with childLevel 1 selects index 3, while num 2 with
					 // childLevel 3 adds nothing.
					 int num =  (Integer) ((Map)lvelList.get(lvelList.size()-1)).get("num");
					 if (num>=childLevel){
					 	num = num-childLevel;
					 	Map orgMap = (Map)lvelList.get(num);
					 	// Duplicates by orgEname and orgId are dropped across the user's
					 	// organizations.
					 	if (repeatData(orgList, orgMap, "orgEname", "orgId")) {
							orgList.add(orgMap);
						}
					 }
				}
				// Status 1 is set after the loop even when nothing was added.
				size = orgList.size();
				msg = "查询成功!";
				status = 1;
			 }else {
				msg = "参数有误! 用户登录名或层级数不正确!";
			 }
		}catch (PlatException e){
			msg = "查询失败!"+e.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**
	 * 根据父级（org或者loginname）、用户登陆名、组织机构业务属性、账套/公司别，查找该用户下一级组织机构。
	 * （该用户或者循环查询的组织机构的子级有多个归属组织且与该用户有数据权限，则只显示展示多个归属组织的父级）
	 */
	public EiInfo getOneLevelOrgByLoginNameAndAccountSetAndParent(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List OneLevelOrg = new ArrayList();
		Integer size = 0;
		String value = inInfo.getString("orgClassification");
		String loginName = inInfo.getString("loginName");
		String accountSet = inInfo.getString("accountSet");
		String companyEname = inInfo.getString("companyEname");
		if (StringUtils.isNotEmpty(loginName) && StringUtils.isNotEmpty(value) &&
				(StringUtils.isNotEmpty(accountSet)||StringUtils.isNotEmpty(companyEname))) {
			Map parameter = new HashMap();
			parameter.put("value",value);
			parameter.put("loginName",loginName);
			parameter.put("accountSet",accountSet);
			parameter.put("companyEname",companyEname);
			// Same inputs and first query as getOneLevelOrgByLoginNameAndAccountSet, also without
			// a try block, but each organization is handled according to its orgType, which must
			// be non-null.
			List orgIdList = this.dao.query("XSOG01.queryOrgByLoginNameAndAccountSet",parameter);
			Map orgMap = new HashMap();
			for (int i=0; i< orgIdList.size();i++){
				// clear is needed because the company branch adds "value" and then reassigns
				// orgMap to result rows; clearing keeps a later non-company query from receiving
				// value, and it also empties the last row assigned there after its values were
				// copied.
				orgMap.clear();
				String orgId = ((Map) orgIdList.get(i)).get("orgId").toString();
				String orgType = ((Map) orgIdList.get(i)).get("orgType").toString();
				orgMap.put("orgId",orgId);
				// A non-company organization contributes the last row of
				// XSOG01.queryOneLevelOrgByOrgId, exactly as in the sibling method.
				if (!"company".equals(orgType)) {
					List oneLevelList = this.dao.query("XSOG01.queryOneLevelOrgByOrgId", orgMap);
					if (oneLevelList.size() > 0) {
						String OneLevelOrgId = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgId").toString();
						String OneLevelOrgCname = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgCname").toString();
						String OneLevelOrgEname = ((Map) oneLevelList.get(oneLevelList.size() - 1)).get("orgEname").toString();
						Map oneLevelMap = new HashMap();
						oneLevelMap.put("OneLevelOrgId", OneLevelOrgId);
						oneLevelMap.put("OneLevelOrgCname", OneLevelOrgCname);
						oneLevelMap.put("OneLevelOrgEname", OneLevelOrgEname);
						if (repeatData(OneLevelOrg, oneLevelMap, "OneLevelOrgId", "OneLevelOrgCname")) {
							OneLevelOrg.add(oneLevelMap);
						}
					}
				}else{
					// A company contributes every row of XSOG0501.queryOrgByParentOrgAndClass for
					// its id and the classification, each copied into the OneLevelOrg keys and
					// de-duplicated on id and orgCname.
					orgMap.put("value",value);
					List oneLevelList = this.dao.query("XSOG0501.queryOrgByParentOrgAndClass", orgMap);
					for (int j=0;j<oneLevelList.size();j++){
						orgMap = (Map) oneLevelList.get(j);
						Map oneLevelMap = new HashMap();
						oneLevelMap.put("OneLevelOrgId",orgMap.get("orgId").toString());
						oneLevelMap.put("OneLevelOrgCname",orgMap.get("orgCname").toString());
						oneLevelMap.put("OneLevelOrgEname",orgMap.get("orgEname").toString());
						if (repeatData(OneLevelOrg, oneLevelMap, "OneLevelOrgId", "OneLevelOrgCname")) {
							OneLevelOrg.add(oneLevelMap);
						}
					}
				}
			}
			if (CollectionUtils.isNotEmpty(OneLevelOrg)) {
				status = 1;
				msg = "组织机构查询成功!";
				size = OneLevelOrg.size();
			}else {
				msg = "当前不存在一级组织机构信息";
				status = 0;
			}
		} else {
			msg = "用户登录名、账套信息、业务组织机构均不能为空";
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", OneLevelOrg);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据传入的父级（org或者loginName）、用户登陆名、组织机构业务属性，查找他的子级组织机构
	 * （若子级为多个父级，即多归属，则只显示父级。若其他父子级，为单归属则显示子级）
	 */
	public EiInfo getChildOrgByParentLevelAndLoginNameAndCla(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List orgList = new ArrayList();
		Integer size = 0;
		boolean isNull =false;
		String value = inInfo.getString("orgClassification");
		String loginName = inInfo.getString("loginName");
		String parentOrgId = inInfo.getString("parentOrgId");
		String parentOrgEname =inInfo.getString("parentOrgEname");
		if (StringUtils.isNotEmpty(loginName) &&
				(StringUtils.isNotEmpty(parentOrgId)||StringUtils.isNotEmpty(parentOrgEname)) &&
				StringUtils.isNotEmpty(value)) {
			try {
				Map parameter = new HashMap();
				// As in the sibling method, a parent code is resolved through S_XS_57 and replaces
				// any passed parentOrgId; an empty answer sets isNull and status 0.
				if (StringUtils.isNotEmpty(parentOrgEname)){
					EiInfo orgEiInfo = new EiInfo();
					orgEiInfo.set("orgEname", parentOrgEname);
					orgEiInfo.set(EiConstant.serviceId, "S_XS_57");
					EiInfo orgOutInfo = XServiceManager.call(orgEiInfo);
					Map map = (Map)orgOutInfo.get("result");
					if (MapUtils.isNotEmpty(map)){
						parentOrgId = ((Map)orgOutInfo.get("result")).get("orgId").toString();
					}else {
						msg ="当前不存在组织机构信息";
						status = 0;
						isNull =true;
					}
				}
				if(!isNull) {
					parameter.put("value", value);
					parameter.put("loginName", loginName);
					parameter.put("parentOrgId", parentOrgId);
					// A non-empty XSOG0501.queryListUserOrg result switches to
					// XSOG0501.queryOrgByParentOrgAndClass1; otherwise the statement of
					// getChildNodesByParentLevelAndLoginNameAndCla is used. Both receive the same
					// three parameters.
					List list = this.dao.query("XSOG0501.queryListUserOrg", parameter);
					if (list.size() > 0) {
						orgList = this.dao.query("XSOG0501.queryOrgByParentOrgAndClass1", parameter);
					} else {
						orgList = this.dao.query("XSOG01.queryOrgIdByParentOrgIdloginNameCla", parameter);
					}
					if (CollectionUtils.isNotEmpty(orgList)) {
						status = 1;
						msg = "组织机构查询成功!";
						size = orgList.size();
					} else {
						msg = "当前不存在组织机构信息";
						status = 0;
					}
				}
			} catch (PlatException e) {
				msg = "报错!" + e.getMessage();
				status = -1;
			}
		}else {
			msg = "用户登录名、业务组织机构、上级组织均不能为空";
			status = -1;
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**查询所有的账套信息
	 *
	 */
	public EiInfo getAccountSet(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List resultList = new ArrayList();
		Integer size = 0;
		try {
				// Takes no input; the list and the count both run with an empty parameter map.
				resultList = this.dao.query("XSOG07.queryAccountSet", new HashMap());
				size = this.dao.count("XSOG07.queryAccountSet", new HashMap());
				status = 1;
				msg = "查询成功!";
		} catch (PlatException e) {
			msg = e.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultList);
		outInfo.set("size", size);
		return outInfo;
	}

	/**根据组织机构业务属性和登录名，查询业务组织机构
	 *
	 */
	public EiInfo getOrgByClassLoginName(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List resultList = new ArrayList();
		Integer size = 0;
		String value = inInfo.getString("orgClassification");
		String loginName = inInfo.getString("loginName");
		try {
			if (StringUtils.isNotBlank(value)) {
				Map map = new HashMap();
				map.put("value", value);
				// loginName is optional and sent as null when absent.
				map.put("loginName", loginName);
				resultList = this.dao.query("XSOG01.queryOrgByClassLoginName", map);
				size = resultList.size();
				status = 1;
				// The message carries the row count, for example 3 rows give "查询3条记录成功!"; status
				// is 1 even for 0 rows.
				msg = "查询" + size + "条记录成功!";
			} else {
				// A blank classification is logged as an error and answered with status -1 and
				// size 0.
				msg = "报错:业务组织属性参数错误!";
				logger.error(msg);
			}
		} catch (PlatException e) {
			msg = e.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultList);
		outInfo.set("size", size);
		return outInfo;
	}
	/**
	通过用户登录名、业务组织机构属性、递归查找父级Org或者父级id,返回在父级组织机构中有数据权限的组织机构的子级。
	 *
	 */
	public EiInfo getOrgByClassParentUser(EiInfo inInfo) {
		String msg = "";
		int status = -1;
		List resultList = new ArrayList();
		Integer size = 0;
		String value = inInfo.getString("orgClassification");
		String orgEname = inInfo.getString("orgEname");
		String orgId = inInfo.getString("orgId");
		String loginName = inInfo.getString("loginName");
		try {
			// A classification and either an organization code or id are required; loginName is
			// optional, and all four go to the statement as received.
			if (StringUtils.isNotBlank(value) && (StringUtils.isNotBlank(orgEname) || StringUtils.isNotBlank(orgId))) {
				Map map = new HashMap();
				map.put("value", value);
				map.put("orgEname", orgEname);
				map.put("orgId", orgId);
				map.put("loginName", loginName);
				resultList = this.dao.query("XSOG01.queryOrgByClassParentUser", map);
				// size is the list length, with no separate count query.
				size = resultList.size();
				status = 1;
				msg = "查询" + size + "条记录成功!";
			} else {
				msg = "报错:业务组织属性参数错误!";
				logger.error(msg);
			}
		} catch (PlatException e) {
			msg = e.getMessage();
		}
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", resultList);
		outInfo.set("size", size);
		return outInfo;
	}
}
