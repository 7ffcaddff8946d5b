/*
 * Maintains the membership records of users and groups in XS03. initLoad reports whether the
 * current user is an admin; when the manage switch property is "off", every user is reported as
 * admin. insert and delete stamp audit fields onto the caller's result rows and forward that same
 * block to services S_XS_21 and S_XS_22. update writes each row directly through the DAO and then
 * reloads it. getFilterMemberUsers picks its member-user SQL from the enableUserFilter property
 * and returns the rows in a resultB block.
 */
package com.renrirex.xservices.xs.lv.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS01;
import com.renrirex.xservices.xs.domain.XS03;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 维护XS03(用户组成员)
 */
public class ServiceXSLV05 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceXSLV05.class);
    /**
     * Same property key that getFilterMemberUsers reads as a literal string.
     */
    private final String KEY_ENABLE_USER_FILTER = "xservices.security.level.enableUserFilter";


    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        String manageSwitch = PlatApplicationContext.getProperty("xservices.security.manage.switch");
        String isAdmin = "admin";
        // Any value other than exactly "off", including a missing property, makes the admin check
        // run.
        if (!"off".equals(manageSwitch)) {
            String loginName = UserSession.getUser().getUsername();
            isAdmin = LoginUserDetails.isUserAdmin(loginName)?"admin":"notAdmin";
        }
        EiInfo outInfo = super.initLoad(inInfo, new XS03());
        outInfo.set("isAdmin", isAdmin);
        return outInfo;
    }

    /**
     * 新增单条记录或多条记录，调用服务S_XS_21
     *
     * @param inInfo result块中为待新增的成员记录
     * @return 服务调用结果
     */
    public EiInfo insert(EiInfo inInfo) {
        EiInfo eiInfo = new EiInfo();
        // The rows are stamped in place, and the same block object is then attached to the
        // outgoing request.
        EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
            inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
        }

        eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
        // Routed by service id through XServiceManager, not by service and method name.
        eiInfo.set(EiConstant.serviceId, "S_XS_21");
        return XServiceManager.call(eiInfo);
    }

    /**
     * 查询操作
     *
     * @param inInfo 查询条件
     * @return 用户组成员记录
     */
    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XS03.query", new XS03());
    }

    /**
     * 查询成员用户，结果放入resultB块
     */
    public EiInfo getFilterMemberUsers(EiInfo inInfo) {
        // 只有resultB块时，用其属性构造result块
        if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
            // Gives the base query a result block carrying resultB's attributes when the caller
            // only sent resultB.
            EiBlock inBlock = new EiBlock("result");
            inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
            inInfo.setBlock(inBlock);
        }
        EiInfo resultInfo = null;
        String enableUserFilter = PlatApplicationContext.getProperty("xservices.security.level.enableUserFilter");
        // Only the exact value "on" selects the filtered SQL; null or any other value falls back
        // to the XS03 query.
        if ("on".equals(enableUserFilter)) {
            resultInfo = super.query(inInfo, "XSLV05.queryForMemberUsers", new XS01());
        } else {
            // Clears any sqlCondition the caller put in inqu_status before the unfiltered query
            // runs.
            inInfo.set("inqu_status-0-sqlCondition", "");
            resultInfo = super.query(inInfo, "XS03.queryForMemberUsers", new XS01());
        }
        // 将查询结果转入resultB块
        EiBlock resultBBlock = new EiBlock("resultB");
        resultBBlock.setAttr(resultInfo.getBlock("result").getAttr());
        resultBBlock.setRows(resultInfo.getBlock("result").getRows());
        resultInfo.setBlock(resultBBlock);
        resultInfo.setMsg("");
        return resultInfo;
    }

    /**
     * Another entry point that runs the same logic as getFilterMemberUsers.
     */
    public EiInfo queryForMemberUsers(EiInfo inInfo) {
        return getFilterMemberUsers(inInfo);
    }

    /**
     * 逐条更新成员记录，并以更新后的记录替换result块的数据
     *
     * @param inInfo result块中为待更新的成员记录
     * @return 更新结果信息
     */
    public EiInfo update(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();// 正常返回的信息
        StringBuffer detail = new StringBuffer();// 异常返回的详细信息
        List updatedMemberList = new ArrayList();// 保存更新后的记录集合
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        // Each row is updated on its own, so a failure does not stop later rows; once set, status
        // -1 is kept.
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
            inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
            try {
                dao.update("XS03.update", inInfoRowMap);
                buffer.append("更新成员:" + inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:" + eiBlock.getCell(i, "parentName") + " 的记录成功" + "\n");
                String memberId = inInfoRowMap.get("memberId").toString();
                String parentId = inInfoRowMap.get("parentId").toString();
                Map map = new HashMap();
                map.put("memberId",memberId);
                map.put("parentId",parentId);
                // The row is reloaded by memberId and parentId, and the first match replaces it in
                // the reply.
                List updateMemberList = dao.query("XS03.query", map);
                Map updateMemberMap = (Map) updateMemberList.get(0);
                updatedMemberList.add(updateMemberMap);
            } catch (Exception ex) {
                // 出现异常输出
                buffer.append("更新成员:" + inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:" + eiBlock.getCell(i, "parentName") + " 的记录失败" + "\n");
                inInfo.setStatus(-1);
                // The underlying cause is recorded when there is one, otherwise the exception
                // itself.
                detail.append((ex.getCause() != null ? ex.getCause() : ex).toString());
                inInfo.setMsg(buffer.toString());
                inInfo.setDetailMsg(detail.toString());
                logger.error((ex.getCause() != null ? ex.getCause() : ex).getMessage());
            }
        }
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        // When some rows fail, the block keeps only the reloaded successful rows. For example, if
        // row 2 of 3 fails, the block returns 2 rows. If every row fails, the original rows stay.
        if (updatedMemberList.size() > 0) {
            eiBlock.setRows(updatedMemberList);
        }
        return inInfo;
    }

    /**
     * 删除成员记录，调用服务S_XS_22
     *
     * @param inInfo result块中为待删除的成员记录
     * @return 服务调用结果
     */
    public EiInfo delete(EiInfo inInfo) {
        EiInfo eiInfo = new EiInfo();
        EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
            inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
        }

        eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
        eiInfo.set(EiConstant.serviceId, "S_XS_22");
        return XServiceManager.call(eiInfo);
    }

    /**
     * 获取表中记录总数
     *
     * @param buffer 异常信息
     * @param param  条件参数
     * @return 记录总数，出错时返回-1
     */
    public int getAllRecordCount(StringBuffer buffer, Map param) {
        try {
            List countList = dao.query("XS03.count", param);
            // The first element of the count query is cast to Integer. On error the message is
            // appended to buffer and -1 is returned.
            return (Integer) countList.get(0);
        } catch (Exception ex) {
            buffer.append(ex.getMessage()).append("\n");
            return -1;
        }
    }

    /**
     * 根据类型和id，取得用户的登录名或用户组的英文名称
     *
     * @param memberType 成员类型
     * @param memberId 成员ID
     * @return  成员名称，String
     */
    private String getSubjectName(String memberType, String memberId) {
        Map map = new HashMap();
        String subjectName = null;
        List member = null;
        // USER reads loginName from XS01 and USER_GROUP reads groupEname from XS02. Any other type
        // yields null, and a lookup with no match throws when get(0) is called.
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

}
