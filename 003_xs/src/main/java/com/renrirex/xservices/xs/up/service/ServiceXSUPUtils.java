/*
 * Provides five lookups that check whether a user group, resource group, resource, form or button
 * exists, all on one pattern. Each method reads its identifiers from the incoming EiInfo and
 * rejects the call when the required ones are empty. Otherwise it picks a named DAO statement and
 * parameter map, runs dao.query and builds a new EiInfo. The reply carries a message and a status
 * of -1 (input missing or query threw), 1 (at least one row) or 0 (no rows). The raw row list goes
 * under "result", and the group and resource lookups also copy the first row's id into the reply.
 */
package com.renrirex.xservices.xs.up.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.xs.up.utils.XSUPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 权限管理通用类
 *
 */
public class ServiceXSUPUtils extends ServiceBase {

	/**
	 * Per-instance logger: warnings record failures reading the first row, and errors record query
	 * failures.
	 */
	Logger logger = LoggerFactory.getLogger(ServiceXSUPUtils.class);
	/**
	 * 获取用户组通用接口
	 */
	public EiInfo getUserGroup(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		// The id is normalized by XSUPUtils.processId and the English name taken via toString.
		// Both are evaluated before the try, so an exception here leaves the method instead of
		// becoming a -1 reply.
		String groupId = inInfo.get("groupId") == null ? null : XSUPUtils.processId(inInfo.get("groupId"));
		String groupEname = inInfo.get("groupEname") == null ? null : inInfo.get("groupEname").toString();
		try {
			// 用户组ID、英文名不能都为空
			if (StringUtils.isEmpty(groupEname) && StringUtils.isEmpty(groupId)) {
				msg = "传入的用户组ID或者英文名不能为空";
			} else {
				String statement = "";
				// 如果用户组ID不为空，以用户组ID查询
				HashMap map = new HashMap();
				// The id wins when both are given. With a processed id "G1" and groupEname
				// "admins", the map holds only groupId and XSUser.queryUserGroup runs; with only
				// the name, XSUser.queryGroupByGroupEname runs on {groupEname: "admins"}.
				if (StringUtils.isNotEmpty(groupId)) {
					map.put("groupId", groupId);
					statement = "XSUser.queryUserGroup";
				} else {
					// 否则，以用户组英文名查询
					map.put("groupEname", groupEname);
					statement = "XSUser.queryGroupByGroupEname";
				}
				memberGroups = dao.query(statement, map);
				// 查询结果没有返回数据，表示该用户组不存在。
				if (memberGroups != null && memberGroups.size() > 0) {
					// 用户组存在
					status = 1;
					msg = " 该用户组存在";
					try {
						// Only the first row is read. If it is not a Map the cast fails, the
						// warning is logged and status drops to 0, while "result" still holds the
						// rows.
						Map row = (Map) memberGroups.get(0);
						outInfo.set("groupId", row.get("groupId"));
					} catch (Exception e) {
						logger.warn(e);
						status = 0;
						msg = " 传入的资源组ID或者英文名不存在";
					}
				} else {
					// 用户组不存在
					status = 0;
					msg = " 传入的用户组ID或者英文名不存在";
				}
			}
		} catch (Exception ex) {
			// A query failure leaves status at -1 and puts the exception message in the reply;
			// memberGroups stays null.
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		// result is null when input was missing or the query threw, and otherwise is the list as
		// returned, possibly empty.
		outInfo.set("result", memberGroups);
		return outInfo;
	}

	/**
	 * 获取资源组通用接口
	 */
	public EiInfo getResourceGroup(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String groupId = inInfo.get("resourceGroupId") == null ? null : XSUPUtils.processId(inInfo.get("resourceGroupId"));
		String groupEname = inInfo.get("resourceGroupEname") == null ? null : inInfo.get("resourceGroupEname").toString();
		try {
			// 资源组ID、英文名不能都为空
			if (StringUtils.isEmpty(groupEname) && StringUtils.isEmpty(groupId)) {
				msg = "传入的用户组ID或者英文名不能为空";
			} else {
				// Unlike getUserGroup, one statement serves both cases and only the parameter key
				// differs, with resourceGroupId taking precedence over resourceGroupEname.
				String statement = "XSResourceManage.queryResourceGroup";
				HashMap map = new HashMap();
				if (StringUtils.isNotEmpty(groupId)) {
					map.put("resourceGroupId", groupId);
				} else {
					map.put("resourceGroupEname", groupEname);
				}
				memberGroups = dao.query(statement, map);
				// 查询结果没有返回数据，表示该资源组不存在。
				if (memberGroups != null && memberGroups.size() > 0) {
					// 资源组存在
					status = 1;
					msg = " 该资源组存在";
					try {
						// Same first-row handling as getUserGroup: a non-Map row sets status to 0
						// and no id is copied.
						Map row = (Map) memberGroups.get(0);
						outInfo.set("resourceGroupId", row.get("resourceGroupId"));
					} catch (Exception e) {
						logger.warn(e);
						status = 0;
						msg = " 传入的资源组ID或者英文名不存在";
					}
				} else {
					// 资源组不存在
					status = 0;
					msg = " 传入的资源组ID或者英文名不存在";
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}

	/**
	 * 获取资源通用接口
	 */
	public EiInfo getResource(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String resourceId = inInfo.get("resourceId") == null ? null : XSUPUtils.processId(inInfo.get("resourceId"));
		String resourceEname = inInfo.get("resourceEname") == null ? null : inInfo.get("resourceEname").toString();
		try {
			// 资源ID、英文名不能都为空
			if (StringUtils.isEmpty(resourceId) && StringUtils.isEmpty(resourceEname)) {
				msg = "传入的资源ID或者英文名不能为空";
			} else {
				String statement = "XSResourceManage.queryResource";
				// 如果资源ID不为空，以资源ID查询
				HashMap map = new HashMap();
				// resourceId takes precedence; resourceEname is sent only when the id is empty.
				if (StringUtils.isNotEmpty(resourceId)) {
					map.put("resourceId", resourceId);
				} else {
					// 否则，以资源英文名查询
					map.put("resourceEname", resourceEname);
				}
				memberGroups = dao.query(statement, map);
				// 查询结果没有返回数据，表示该资源不存在。
				if (memberGroups != null && memberGroups.size() > 0) {
					// 资源存在
					status = 1;
					msg = " 该资源存在";
					try {
						Map row = (Map) memberGroups.get(0);
						outInfo.set("resourceId", row.get("resourceId"));
					} catch (Exception e) {
						logger.warn(e);
						status = 0;
						msg = " 传入的资源ID或者英文名不存在";
					}
				} else {
					// 资源不存在
					status = 0;
					msg = " 传入的资源ID或者英文名不存在";
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}

	/**
	 * 获取画面通用接口
	 */
	public EiInfo getForm(EiInfo inInfo) {

		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String formEname = inInfo.get("formEname") == null ? null : inInfo.get("formEname").toString();
		try {
			// 画面英文名不能为空
			if (StringUtils.isEmpty(formEname)) {
				msg = "传入的画面英文名不能为空";
			} else {
				String statement = "";
				// 以画面英文名查询
				HashMap map = new HashMap();
				// Matches on the form_ename_equals key only. No id is copied into the reply, so
				// callers read the rows from "result".
				map.put("form_ename_equals", formEname);
				statement = "EDFA00.query";
				memberGroups = dao.query(statement, map);
				// 查询结果没有返回数据，表示该画面不存在。
				if (memberGroups != null && memberGroups.size() > 0) {
					// 画面存在
					status = 1;
					msg = " 该画面存在";
				} else {
					// 画面不存在
					status = 0;
					msg = " 传入的画面英文名不存在";
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}

	/**
	 * 获取按钮通用接口
	 */
	public EiInfo getButton(EiInfo inInfo) {

		EiInfo outInfo = new EiInfo();
		String msg = "";
		int status = -1;
		List memberGroups = null;
		String formEname = inInfo.get("formEname") == null ? null : inInfo.get("formEname").toString();
		String buttonEname = inInfo.get("buttonEname") == null ? null : inInfo.get("buttonEname").toString();
		try {
			// 画面、按钮英文名不能都为空
			if (StringUtils.isEmpty(formEname) && StringUtils.isEmpty(buttonEname)) {
				msg = "传入的画面、按钮英文名不能为空";
			} else {
				String statement = "";
				// 以画面、按钮英文名查询
				HashMap map = new HashMap();
				map.put("form_ename_equals", formEname);
				map.put("button_ename_equals", buttonEname);
				// Both keys are always put, so the statement receives the form and button filters
				// together, and a status of 1 means at least one row matched them.
				statement = "EDFA01.query";
				memberGroups = dao.query(statement, map);
				// 查询结果没有返回数据，表示该按钮不存在。
				if (memberGroups != null && memberGroups.size() > 0) {
					// 按钮存在
					status = 1;
					msg = " 该按钮存在";
				} else {
					// 按钮不存在
					status = 0;
					msg = " 传入的按钮不存在";
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			msg = ex.getMessage();
		}
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", memberGroups);
		return outInfo;
	}
}
