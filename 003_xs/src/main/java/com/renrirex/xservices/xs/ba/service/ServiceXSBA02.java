/*
 * Manages user groups: it lists groups, creates a group together with its organization link, and
 * deletes groups. insertGroup sends one or two requests to the XSUserManage service through
 * XLocalManager.call: insertUserGroup, then insertGroupMember when a parent is given. Only after
 * those succeed does it write the local organization-to-group row through dao.
 * processResultException turns a negative returned status into a PlatException, so every failed
 * step lands in one catch block. delete handles rows one at a time in this order: check the id,
 * check for authorization data, delete remotely, then delete locally. It stops at the first row
 * that fails.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.ba.domain.OrgUserGroupRela;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA02 extends ServiceBase {
    // 日志
    private static Logger logger = LogManager.getLogger(ServiceXSBA02.class);

    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo);
    }

    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XSBA02.query");
    }

    // 查询基本用户组
    public EiInfo queryBaseGroup(EiInfo inInfo) {
        // 这里设置基础用户组的检索条件
        inInfo.set("inqu_status-0-groupType", "BASE");
        EiInfo outInfo = super.query(inInfo, "XSBA02.queryUsersGroup");
        // The query rows are copied into a block named "bases", which keeps the result block's
        // attributes and rows, so the caller finds base groups under that name.
        EiBlock bases = new EiBlock("bases");
        bases.setAttr(outInfo.getBlock("result").getAttr());
        bases.setRows(outInfo.getBlock("result").getRows());
        outInfo.setBlock(bases);
        // Clears whatever message the query left in outInfo.
        outInfo.setMsg("");
        return outInfo;
    }

    public EiInfo insertGroup(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        List insertedGroups = new ArrayList();
        EiBlock eiBlock = inInfo.getBlock("result");
        // Only the first row is read. All four keys must be present, because toString on a missing
        // value throws a NullPointerException before the try block is entered.
        Map<String, Object> infoToGroup = eiBlock.getRow(0);
        String groupEname = infoToGroup.get("groupEname").toString();
        String groupCname = infoToGroup.get("groupCname").toString();
        String parentId = infoToGroup.get("parentId").toString();
        String orgId = infoToGroup.get("orgId").toString();
        OrgUserGroupRela orgGroupRela = new OrgUserGroupRela();

        try {
            EiInfo info = new EiInfo();
            info.set(EiConstant.serviceName, "XSUserManage");
            info.set(EiConstant.methodName, "insertUserGroup");
            info.set("result-0-groupEname", groupEname);
            info.set("result-0-groupCname", groupCname);
            // A random UUID with its four hyphens removed gives a 32-character id. The same id is
            // used for the group, for the parent membership and for the organization link.
            String groupId = UUID.randomUUID().toString().replaceAll("-", "");
            info.set("result-0-groupId", groupId);
            info.set("result-0-groupType", "NORMAL");
            info.set("result-0-manageGroupEname", " ");
            info.set("result-0-recCreator", UserSession.getUser().getUsername());
            info.set("result-0-recCreateTime", DateUtils.curDateTimeStr14());
            info.set("result-0-recRevisor", "");
            info.set("result-0-recReviseTime", "");
            info.set("result-0-archiveFlag", "0");
            info.set("result-0-sortIndex", "0");
            EiInfo oInfo = XLocalManager.call(info);
            // A negative status from insertUserGroup becomes a PlatException here, which skips the
            // rest and goes to the catch block.
            processResultException(oInfo);
            // A null, empty or whitespace-only parentId makes this a root group, so no membership
            // row is requested.
            if (parentId != null && !"".equals(parentId.trim())) {            // 非根节点,需关联与父节点的关系
                info = new EiInfo();
                info.set(EiConstant.serviceName, "XSUserManage");
                info.set(EiConstant.methodName, "insertGroupMember");
                info.set("result-0-memberId", groupId);
                info.set("result-0-parentId", parentId);
                info.set("result-0-memberType", "USER_GROUP");
                info.set("result-0-recCreator", UserSession.getUser().getUsername());
                oInfo = XLocalManager.call(info);
                processResultException(oInfo);
            }
            orgGroupRela.setOrgId(orgId);
            orgGroupRela.setUserGroupId(groupId);
            orgGroupRela.setRecCreator(UserSession.getUser().getUsername());
            orgGroupRela.setRecCreateTime(DateUtils.curDateTimeStr14());
            // The local link row is written last, so it is only inserted when every remote call
            // before it has succeeded.
            dao.insert("XSBA02.insert", orgGroupRela);

        } catch (Exception ex) {
            buffer.append("新增记录失败\n" + ex.getMessage());
            // On failure the request row's groupId is cleared and status -1 is returned, with the
            // message prefixed by the failure text.
            infoToGroup.put("groupId", "");
            inInfo.setStatus(-1);
            inInfo.setMsg(buffer.toString());
            detail.append(ex.getMessage());
            logger.error(ex.getMessage());
            return inInfo;
        }

        buffer.append("新增记录成功\n");
        // Status 1 is set unless the incoming status is already -1.
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        if (insertedGroups.size() > 0) {
            eiBlock.setRows(insertedGroups);
        }
        return inInfo;
    }

    /**
     * 调用后台处理结果
     *
     * @param oInfo eiInfo结果
     * @throws com.renrirex.iplat4j.core.exception.PlatException
     *
     */
    private void processResultException(EiInfo oInfo) throws PlatException {
        // Only a negative status counts as failure; zero and positive statuses pass through.
        if (oInfo.getStatus() < 0) {
            throw new PlatException(oInfo.getMsg());
        }
    }

    public EiInfo delete(EiInfo inInfo) {
        EiBlock block = inInfo.getBlock(EiConstant.resultBlock);
        EiInfo outInfo = inInfo;
        // Rows are processed in order and nothing is rolled back. If row 3 fails, rows 1 and 2
        // stay deleted both remotely and locally. With no rows at all, inInfo comes back
        // unchanged.
        for (int i = 0; i < block.getRowCount(); i++) {
            Map row = block.getRow(i);
            String groupId = (String) row.get("userGroupId");
            // An empty id aborts the whole loop. The message then shows the empty id inside the
            // brackets.
            if (StringUtils.isEmpty(groupId)) {
                outInfo.setStatus(-1);
                outInfo.setMsg("用户组ID[" + groupId + "]为空，请重新查询");
                return outInfo;
            }
            String groupEname = (String) row.get("groupEname");
            Map map = new HashMap();
            map.put("subjectId", groupId);
            // Any row returned for subjectId equal to this group id blocks deletion, so
            // authorizations must be removed first.
            List groupAsSubjects = dao.query("XS07.query", map);
            if (null != groupAsSubjects && groupAsSubjects.size() > 0) {
                outInfo.setStatus(-1);
                outInfo.setMsg("用户组[" + groupEname + "]下有未清理的授权数据，请先清理");
                return outInfo;
            }
            EiInfo eiInfo = new EiInfo();
            EiBlock resultBlock = new EiBlock("result");
            eiInfo.setBlock(resultBlock);
            eiInfo.set(EiConstant.serviceName, "XSUserManage");
            eiInfo.set(EiConstant.methodName, "deleteUserGroup");
            eiInfo.set("result-0-groupId", groupId);
            eiInfo.set("result-0-groupEname", groupEname);
            eiInfo.set("result-0-recRevisor", UserSession.getUser().getUsername());

            // outInfo is replaced by the remote reply. After a fully successful loop, the reply
            // for the last row is what gets returned.
            outInfo = XLocalManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                return outInfo;
            }
            // The local row is deleted only after the remote deleteUserGroup call succeeds, and
            // the whole request row is passed as the parameter map.
            dao.delete("XSBA02.delete", row);
        }
        return outInfo;
    }
}
