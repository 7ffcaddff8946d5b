/*
 * Maintains user groups and the organizations they belong to. insertGroup creates a NORMAL group
 * through the in-process XSUserManage service, optionally adds it to a parent group, and only then
 * writes the organization link row through the XSLV03 DAO statements. delete works row by row: it
 * refuses a group that still appears as a subject in XS07, asks XSUserManage to delete the group,
 * and then removes the link row. processResultException turns a negative service status into a
 * PlatException, so a failed remote step skips every later step of insertGroup. Both write paths
 * clear the XSLVUtils cache only after every step has succeeded.
 */
package com.renrirex.xservices.xs.lv.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.lv.domain.XSLV03;
import com.renrirex.xservices.xs.lv.util.XSLVUtils;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 维护XS02(用户组)
 */
public class ServiceXSLV03 extends ServiceBase {

    private static Logger logger = LogManager.getLogger(ServiceXSLV03.class);

    /**
     * 页面初始化
     *
     * @param inInfo 输入信息
     * @return 初始化后的ei信息
     */
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo);
    }

    /**
     * 查询操作
     *
     * @param inInfo 查询条件
     * @return 查询用户组与组织的关联信息
     */
    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XSLV03.query");
    }

    /**
     * 查询基础用户组，结果放入bases块
     */
    public EiInfo queryBaseGroup(EiInfo inInfo) {
        // Overwrites any groupType the caller put in inqu_status, so this query only returns BASE
        // groups.
        inInfo.set("inqu_status-0-groupType", "BASE");
        EiInfo outInfo = super.query(inInfo, "XSLV03.queryUsersGroup");
        // The query result is moved into a block named "bases", with both its attributes and its
        // rows copied over.
        EiBlock resultBlock = new EiBlock("bases");
        resultBlock.setAttr(outInfo.getBlock("result").getAttr());
        resultBlock.setRows(outInfo.getBlock("result").getRows());
        outInfo.setBlock(resultBlock);
        // Clears the message set by the base query, so the page shows none.
        outInfo.setMsg("");
        return outInfo;
    }

    /**
     * 常规新增用户组操作
     *
     * @param inInfo 输入信息集合：groupEname 用户组英文名称;groupCname 用户组中文名称；parentId 父节点用户组；orgId 组织ID
     * @return 新增结果信息
     */
    public EiInfo insertGroup(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();// 正常返回的信息
        StringBuffer detail = new StringBuffer();// 异常返回的详细信息
        List groupList = new ArrayList();// 保存数据集合
        EiBlock resultBlock = inInfo.getBlock("result");
        // Only row 0 is read, and all four fields must be present: a missing key throws
        // NullPointerException here, before the try, so it never becomes a status -1 reply.
        Map<String, Object> groupMap = resultBlock.getRow(0);
        String groupEname = groupMap.get("groupEname").toString();
        String groupCname = groupMap.get("groupCname").toString();
        String parentId = groupMap.get("parentId").toString();
        String orgId = groupMap.get("orgId").toString();

        XSLV03 LV03DO = new XSLV03();
        try {

            // 调用XSUserManage服务的insertUserGroup方法(用于新增用户组)
            EiInfo info = new EiInfo();
            info.set(EiConstant.serviceName, "XSUserManage");
            info.set(EiConstant.methodName, "insertUserGroup");

            info.set("result-0-groupEname", groupEname);
            info.set("result-0-groupCname", groupCname);
            // A random UUID with its hyphens removed (32 hex characters). The same id is used for
            // the membership and for the organization link.
            String groupId = UUID.randomUUID().toString().replaceAll("-", "");
            info.set("result-0-groupId", groupId);
            // NORMAL keeps groups created here apart from the BASE groups that queryBaseGroup
            // lists.
            info.set("result-0-groupType", "NORMAL");
            info.set("result-0-manageGroupEname", " ");
            info.set("result-0-recCreator", UserSession.getUser().getUsername());
            info.set("result-0-recCreateTime", DateUtils.curDateTimeStr14());
            info.set("result-0-recRevisor", "");
            info.set("result-0-recReviseTime", "");
            info.set("result-0-archiveFlag", "0");
            info.set("result-0-sortIndex", "0");
            // A negative status from the service aborts the rest of the method through the
            // exception thrown by processResultException.
            EiInfo oInfo = XLocalManager.call(info);
            processResultException(oInfo);
            // 调用XSUserManage服务的insertGroupMember(用于将新增用户组放入父用户组中)
            if (parentId!=null && !"".equals(parentId.trim())){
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

            // The link row is written only after the remote group calls have succeeded.
            LV03DO.setOrgId(orgId);
            LV03DO.setUserGroupId(groupId);
            LV03DO.setRecCreator(UserSession.getUser().getUsername());
            LV03DO.setRecCreateTime(DateUtils.curDateTimeStr14());
            dao.insert("XSLV03.insert", LV03DO);
            XSLVUtils.clearCache();

        } catch (Exception ex) {
            // 出现异常输出
            buffer.append("新增记录失败" + "\n" + ex.getMessage());
            // On failure the groupId in row 0 is blanked, the status is set to -1 and the message
            // carries the exception text. The method returns before the cache is cleared.
            groupMap.put("groupId", "");
            inInfo.setStatus(-1);
            inInfo.setMsg(buffer.toString());
            detail.append(ex.getMessage());
            logger.error(ex.getMessage());
            return inInfo;
        }
        buffer.append("新增记录成功" + "\n");
        // A request that arrived without status -1 is marked 1 (success).
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        if (groupList.size() > 0) {
            resultBlock.setRows(groupList);
        }
        return inInfo;
    }

    /**
     * 调用服务的结果状态小于0时抛出异常
     *
     * @param oInfo 服务调用的返回信息
     * @throws PlatException 服务调用失败
     */
    private void processResultException(EiInfo oInfo) throws PlatException {
        // Only negative statuses count as failures; zero and positive values pass through.
        if (oInfo.getStatus() < 0) {
            throw new PlatException(oInfo.getMsg());
        }
    }

    /**
     * 删除用户组操作 调用XSUserManage删除用户组，并删除组织与用户组的关联数据
     * 删除用户组前会验证该用户组下是否有未清理的授权数据
     *
     * @param inInfo  存有删除的组的信息的对象
     * @return 删除结果信息
     */
    @SuppressWarnings("all")
    public EiInfo delete(EiInfo inInfo) {
        EiBlock block = inInfo.getBlock(EiConstant.resultBlock);
        EiInfo outInfo = inInfo;
        for (int i = 0; i < block.getRowCount(); i++) {
            Map row = block.getRow(i);
            String groupId= (String) row.get("userGroupId");
            // A null or empty id stops the whole batch, but rows handled earlier in the loop have
            // already been deleted.
            if (StringUtils.isEmpty(groupId)) {
                outInfo.setStatus(-1);
                outInfo.setMsg("用户组ID[" + groupId + "]为空，请重新查询");
                return outInfo;
            }
            String groupEname = (String) row.get("groupEname");
            Map map = new HashMap();
            map.put("subjectId", groupId);
            // Any XS07 row whose subjectId is this group blocks the deletion, and the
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
            // outInfo is replaced by each reply from the service, so after a fully successful run
            // the last row's reply is what gets returned.
            outInfo = XLocalManager.call(eiInfo);
            // A failed delete returns at once: earlier rows stay deleted and the cache is not
            // cleared.
            if (outInfo.getStatus() < 0) {
                return outInfo;
            }
            // The whole input row is passed as the SQL parameters for removing the organization
            // link.
            dao.delete("XSLV03.delete", row);
        }
        XSLVUtils.clearCache();
        return outInfo;
    }
}
