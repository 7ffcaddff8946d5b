/*
 * Each method checks whether a user group, resource group, resource, form or form button exists.
 * It picks a named query from the keys present in the request EiInfo, runs it through dao.query
 * and returns a new EiInfo. That reply carries a status, a message and the raw row list under
 * "result". Status stays -1 when required input is empty or the query throws, becomes 1 when rows
 * come back and 0 when none do. The three group and resource lookups also copy the matched ID from
 * the first row onto the reply.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXSFAUtils extends ServiceEPBase {
    /**
     * Shared by all methods to log failures; exceptions are turned into messages on the reply
     * rather than rethrown, except those raised before each try block.
     */
    Logger logger = LoggerFactory.getLogger(ServiceXSFAUtils.class);

    /**
     * 依据用户组 ID 或者用户组英文名获取用户组对应的ID
     *
     * @param inInfo
     * @return
     */
    public EiInfo getUserGroup(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String msg = "";
        // -1 is only overwritten after a query has run, so it marks both the empty-input case and
        // the case where dao.query throws.
        int status = -1;
        List memberGroups = null;
        // processId runs outside the try, so anything it throws reaches the caller; a missing key
        // stays null, which StringUtils.isEmpty treats the same as "".
        String groupId = inInfo.get("groupId") == null ? null : XSFAUtils.processId(inInfo.get("groupId"));
        String groupEname = inInfo.get("groupEname") == null ? null : inInfo.get("groupEname").toString();
        try {
            // The lookup proceeds when at least one of the two identifiers is non-empty.
            if (StringUtils.isEmpty(groupEname) && StringUtils.isEmpty(groupId)) {
                msg = "传入的用户组ID或者英文名不能为空";
            } else {
                String statement = "";
                Map map = new HashMap();
                // The ID wins when both are supplied: groupId "G1" with groupEname "admin" runs
                // XSUser.queryUserGroup with only groupId in the map, and the name is ignored.
                if (StringUtils.isNotEmpty(groupId)) {
                    map.put("groupId", groupId);
                    statement = "XSUser.queryUserGroup";
                } else {
                    map.put("groupEname", groupEname);
                    statement = "XSUser.queryGroupByGroupEname";
                }
                memberGroups = dao.query(statement, map);
                // Only the first row is read, so with duplicate matches the reply's groupId comes
                // from whichever row the query returns first.
                if (memberGroups != null && memberGroups.size() > 0) {
                    status = 1;
                    msg = " 该用户组存在";
                    // A failure reading the first row is contained here: status drops back to 0,
                    // but the fetched rows are still returned under "result".
                    try {
                        Map row = (Map) memberGroups.get(0);
                        outInfo.set("groupId", row.get("groupId"));
                    } catch (Exception e) {
                        logger.warn(e);
                        status = 0;
                        msg = " 传入的资源组ID或者英文名不存在";
                    }

                } else {
                    status = 0;
                    msg = " 传入的用户组ID或者英文名不存在";
                }
            }
        } catch (Exception ex) {
            // The exception message becomes the reply message; status keeps its -1 because
            // dao.query is the last call before status is set.
            logger.error(ex.getMessage());
            msg = ex.getMessage();
        }
        outInfo.setMsg(msg);
        outInfo.setStatus(status);
        // Set on every path, so callers get null here when validation failed or the query threw.
        outInfo.set("result", memberGroups);
        return outInfo;
    }

    /**
     * 依据资源组 ID 或者资源组英文名称判断是否存在该资源组
     *
     * @param inInfo
     * @return
     */
    public EiInfo getResourceGroup(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String msg = "";
        int status = -1;
        List memberGroups = null;
        // Same pattern as getUserGroup, but reads the resourceGroupId and resourceGroupEname keys
        // from the request.
        String groupId = inInfo.get("resourceGroupId") == null ? null : XSFAUtils.processId(inInfo.get("resourceGroupId"));
        String groupEname = inInfo.get("resourceGroupEname") == null ? null : inInfo.get("resourceGroupEname").toString();
        try {
            if (StringUtils.isEmpty(groupEname) && StringUtils.isEmpty(groupId)) {
                msg = "传入的用户组ID或者英文名不能为空";
            } else {
                // Both branches use one statement; only the map key decides whether it filters by
                // ID or by English name.
                String statement = "XSResourceManage.queryResourceGroup";
                Map map = new HashMap();
                // ID takes precedence over the English name when both are given.
                if (StringUtils.isNotEmpty(groupId)) {
                    map.put("resourceGroupId", groupId);
                } else {
                    map.put("resourceGroupEname", groupEname);
                }
                memberGroups = dao.query(statement, map);
                if (memberGroups != null && memberGroups.size() > 0) {
                    status = 1;
                    msg = " 该资源组存在";
                    try {
                        Map row = (Map) memberGroups.get(0);
                        // Copies resourceGroupId from the first matching row so the caller can use
                        // the ID even if it looked the group up by name.
                        outInfo.set("resourceGroupId", row.get("resourceGroupId"));
                    } catch (Exception e) {
                        logger.warn(e);
                        status = 0;
                        msg = " 传入的资源组ID或者英文名不存在";
                    }

                } else {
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
     * 依据 资源 ID 或者资源英文名称判断是否存在该资源
     *
     * @param inInfo
     * @return
     */
    public EiInfo getResource(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String msg = "";
        int status = -1;
        List memberGroups = null;
        // The resource ID is normalised through processId like the group IDs; the English name is
        // taken as a plain string.
        String resourceId = inInfo.get("resourceId") == null ? null : XSFAUtils.processId(inInfo.get("resourceId"));
        String resourceEname = inInfo.get("resourceEname") == null ? null : inInfo.get("resourceEname").toString();
        try {
            if (StringUtils.isEmpty(resourceId) && StringUtils.isEmpty(resourceEname)) {
                msg = "传入的资源ID或者英文名不能为空";
            } else {
                String statement = "XSResourceManage.queryResource";
                Map map = new HashMap();
                // ID takes precedence; resourceEname is used only when resourceId is empty.
                if (StringUtils.isNotEmpty(resourceId)) {
                    map.put("resourceId", resourceId);
                } else {
                    map.put("resourceEname", resourceEname);
                }
                memberGroups = dao.query(statement, map);
                if (memberGroups != null && memberGroups.size() > 0) {
                    status = 1;
                    msg = " 该资源存在";
                    try {
                        Map row = (Map) memberGroups.get(0);
                        // Exposes the first row's resourceId on the reply, with the same fallback
                        // to status 0 if reading it fails.
                        outInfo.set("resourceId", row.get("resourceId"));
                    } catch (Exception e) {
                        logger.warn(e);
                        status = 0;
                        msg = " 传入的资源ID或者英文名不存在";
                    }

                } else {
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
     * 依据画面英文名判断 画面是否存在
     *
     * @param inInfo
     * @return
     */

    public EiInfo getForm(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String msg = "";
        int status = -1;
        List memberGroups = null;
        // Only an English name is accepted here; there is no ID path and no processId call.
        String formEname = inInfo.get("formEname") == null ? null : inInfo.get("formEname").toString();
        try {
            if (StringUtils.isEmpty(formEname)) {
                msg = "传入的画面英文名不能为空";
            } else {
                String statement = "";
                Map map = new HashMap();
                // The form name is passed under form_ename_equals to EDFA00.query.
                map.put("form_ename_equals", formEname);
                statement = "EDFA00.query";
                memberGroups = dao.query(statement, map);
                // Unlike the group and resource lookups, nothing is copied from the rows, so
                // callers read any form details from "result".
                if (memberGroups != null && memberGroups.size() > 0) {
                    status = 1;
                    msg = " 该画面存在";

                } else {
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
     * 依据画面英文名 和 按钮英文名判断 画面按钮是否存在
     *
     * @param inInfo
     * @return
     */

    public EiInfo getButton(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String msg = "";
        int status = -1;
        List memberGroups = null;
        String formEname = inInfo.get("formEname") == null ? null : inInfo.get("formEname").toString();
        String buttonEname = inInfo.get("buttonEname") == null ? null : inInfo.get("buttonEname").toString();
        try {
            // Validation passes when either name is present, so a request with only formEname
            // still runs the query.
            if (StringUtils.isEmpty(formEname) && StringUtils.isEmpty(buttonEname)) {
                msg = "传入的画面、按钮英文名不能为空";
            } else {
                String statement = "";
                Map map = new HashMap();
                // Both keys are always put into the map, one possibly null, and EDFA01.query
                // receives whatever was supplied.
                map.put("form_ename_equals", formEname);
                map.put("button_ename_equals", buttonEname);
                statement = "EDFA01.query";
                memberGroups = dao.query(statement, map);
                // Any non-empty result counts as existence; the number of matching buttons is not
                // checked.
                if (memberGroups != null && memberGroups.size() > 0) {
                    status = 1;
                    msg = " 该按钮存在";

                } else {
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
