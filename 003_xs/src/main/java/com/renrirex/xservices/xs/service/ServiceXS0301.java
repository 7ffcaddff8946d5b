/*
 * Manages user-group membership rows (a member linked to a parent group) and the groups
 * themselves. Plain insert and delete forward the page's result rows to the remote services
 * S_XS_21 and S_XS_22, while update, delete2 and insertUserGroup change the tables directly
 * through dao and re-read the rows they touched. Queries either page in memory
 * (queryForMemberGroups) or add an SQL condition built from the login user's data rights
 * (getFilterMemberUsers). deleteGroupFromTree collects a group's membership rows and hands them to
 * delete2, which unlinks each one and then deletes the group. The current user from UserSession
 * stamps creator or reviser fields and the XEye audit entries.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.common.AuthInfoManager;
import com.renrirex.xservices.xs.domain.XS01;
import com.renrirex.xservices.xs.domain.XS03;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0301 extends ServiceEPBase {
    private static Logger logger = LogManager.getLogger(ServiceXS0301.class);

    @Override
    public EiInfo initLoad(EiInfo inInfo){
        return super.initLoad(inInfo, new XS03());
    }

    /**
     * Stamps the current username as recCreator on every row of the result block, changing the
     * caller's rows in place, then sends the rows as "list" to S_XS_21.
     */
    public EiInfo insert(EiInfo inInfo){
        EiInfo call = new EiInfo();
        call.set(EiConstant.serviceId, "S_XS_21");
        for (Object row : inInfo.getBlock(EiConstant.resultBlock).getRows()) {
            ((Map) row).put("recCreator", UserSession.getUser().getUsername());
        }
        call.set("list", inInfo.getBlock(EiConstant.resultBlock).getRows());
        // The caller gets the remote service's EiInfo, not the incoming one, so blocks that were
        // only in the request are not returned.
        inInfo = XServiceManager.call(call);
        return inInfo;

    }
    public EiInfo query(EiInfo inInfo){
        return super.query(inInfo, "XS03.query", new XS03());
    }

    /**
     * 获取当前登录用户拥有 用户组成员 查询权限的用户
     */
    public EiInfo getFilterMemberUsers(EiInfo inInfo) {
        // 若无result块，按resultB的属性创建一个
        if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
            // The query below reads its paging and filter attributes from the "result" block, so
            // when the page sent only resultB, a result block carrying resultB's attributes is
            // created first.
            EiBlock inBlock = new EiBlock("result");
            inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
            inInfo.setBlock(inBlock);
        }
        String loginName = UserSession.getUser().getUsername();
        String resourceEname = "userGroupEname";// 表示查询所有用户组成员信息的权限资源。

        EiInfo eiInfo = new EiInfo();
        eiInfo.set("loginName", loginName);
        eiInfo.set("resourceEname", resourceEname);
        eiInfo.set(EiConstant.serviceName, "XSDatasManager");
        eiInfo.set(EiConstant.methodName, "hasDatasAccess");
        // Runs XSDatasManager.hasDatasAccess in-process for the resource userGroupEname; a status
        // of 1 means "result" holds rows with an sqlText fragment each.
        EiInfo outInfo = XLocalManager.call(eiInfo);
        if (outInfo.getStatus() == 1) {
            List resultList = (List) outInfo.get("result");
            String sqlCondition = "";
            if (resultList != null && resultList.size() > 0) {
                for (int i = 0; i < resultList.size(); i++) {
                    Map resultMap = (Map) resultList.get(i);
                    String sqlText = (String) resultMap.get("sqlText");
                    // The first fragment is used as it is and each later one is wrapped, so
                    // fragments A and B give "A or ( USER_GROUP_ENAME B )".
                    if (i == 0) {
                        sqlCondition = sqlCondition + sqlText;
                    } else {
                        sqlCondition = sqlCondition + " or ( USER_GROUP_ENAME " + sqlText + " )";
                    }
                }
            }
            // An empty or missing result list still sets an empty condition, the same as the
            // failed rights check below.
            inInfo.set("inqu_status-0-sqlCondition", sqlCondition);
        } else {
            inInfo.set("inqu_status-0-sqlCondition", "");
        }


        // Users are read into XS01 rows by XS03.queryForMemberUsers, which gets the sqlCondition
        // through inqu_status.
        EiInfo resultInfo = super.query(inInfo, "XS03.queryForMemberUsers", new XS01());

        // The rows are copied into a resultB block because the page reads members from resultB;
        // the result block also stays in the reply.
        EiBlock resultBBlock = new EiBlock("resultB");
        resultBBlock.setAttr(resultInfo.getBlock("result").getAttr());
        resultBBlock.setRows(resultInfo.getBlock("result").getRows());
        resultInfo.setBlock(resultBBlock);
        // Clears any message that super.query set.
        resultInfo.setMsg("");
        return resultInfo;
    }

    /**
     * 查询用户组列表，按resultA的offset和limit在内存中分页，非管理员用户带上登录名作为查询条件
     */
    @SuppressWarnings("rawtypes")
    public EiInfo queryForMemberGroups(EiInfo inInfo) {
        int count = 0;
        List resultList = new ArrayList();
        int offset = EiConstant.defaultOffset;
        int limit = EiConstant.defaultLimit;
        EiBlock resultABlock = null;
        if (inInfo.getBlock("resultA") == null) {
            resultABlock = new EiBlock("resultA");
            inInfo.setBlock(resultABlock);
        } else {
            resultABlock = inInfo.getBlock("resultA");
           // When resultA exists, a missing limit or offset becomes 0 rather than the default, so
           // a resultA without a limit returns no rows.
           limit  = null==resultABlock.get("limit")?0:(Integer) resultABlock.get("limit");
           offset =null==resultABlock.get("offset")?0: (Integer) resultABlock.get("offset");
        }

        // 根据用户角色判断
        String loginName = UserSession.getUser().getUsername();
        Map map = null;
        if( inInfo.getBlock("inqu_status") == null ){
            map = new HashMap();
        } else{
            // The first inqu_status row is used as the query parameters, so the loginName added
            // below is also written back into the request.
            map =inInfo.getBlock("inqu_status").getRow(0);
        }
        // Only non-admin users get loginName as a condition; for admins the map is sent without
        // it.
        if (!LoginUserDetails.isUserAdmin(loginName)) {
            map.put("loginName", loginName);
        }

        List countList = dao.query("XS03.countForMemberGroups", map);
        count = (Integer) countList.get(0);
        // All groups are fetched in one call, with 0 and -999999 given as offset and limit, and
        // paged in memory below.
        List groupList = dao.query("XS03.queryForMemberGroups", map, 0, -999999);

        resultABlock.set("count", count);

        // Example: count 25, offset 20, limit 10 gives groupOffset 20 and groupCount min(30, 25) =
        // 25, so rows 20 to 24 are returned.
        int groupOffset = offset > count ? 0 : offset;
        int groupCount = (offset + limit) > count ? count : (offset + limit);
        if (groupList != null && groupList.size() > 0) {
            for (int i = groupOffset; i < groupCount; i++) {
                Map resultMap = (Map) groupList.get(i);
                // Null entries are skipped, so a page can hold fewer rows than the limit.
                if (resultMap != null) {
                    resultList.add(resultMap);
                }
            }
        }
        resultABlock.setRows(resultList);

        return inInfo;
    }

    /**
     * 获取当前登录用户拥有 用户组成员 查询权限的用户
     */
    public EiInfo queryForMemberUsers(EiInfo inInfo) {
        return getFilterMemberUsers(inInfo);
    }

    /**
     * Updates each result row on its own; a failed row is reported and the loop goes on, so some
     * rows can be saved while others are not.
     */
    public EiInfo update(EiInfo inInfo){
        StringBuffer message = new StringBuffer();
        StringBuffer detailMessage = new StringBuffer();
        List updateRowList = new ArrayList();
        EiBlock resultBlock = inInfo.getBlock("result");
        int countForStatus = resultBlock.getRowCount();
        for( int i = 0; i < countForStatus; i++){
            Map inInfoRowMap = resultBlock.getRow(i);
            // Reviser and revise time are set on the caller's row map before the update, so they
            // go into XS03.update.
            inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
            inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
            try{
                dao.update("XS03.update", inInfoRowMap);
                message.append("更新成员:"+ inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:" + resultBlock.getCell(i, "parentName") + " 的记录成功\n");
                // 重新查询更新后的成员信息
                String memberId = inInfoRowMap.get("memberId").toString();
                String parentId = inInfoRowMap.get("parentId").toString();
                Map map = new HashMap();
                map.put("memberId", memberId);
                map.put("parentId", parentId);
                // Re-reads the member by memberId and parentId, so the page gets the stored values
                // after the update.
                List updateMemberList = dao.query("XS03.query", map);
                Map updateMemberMap = (Map) updateMemberList.get(0);
                updateRowList.add(updateMemberMap);
            }catch( Exception e){
                message.append("更新成员:"+ inInfo.getBlock("result").getCell(i, "memberName") + " 父节点:" + resultBlock.getCell(i, "parentName") + " 的记录失败\n");
                inInfo.setStatus(-1);
                // The cause is preferred over the wrapping exception for both the detail message
                // and the log.
                detailMessage.append((e.getCause() != null ? e.getCause() : e).toString());
                logger.error((e.getCause() != null ? e.getCause() : e).getMessage());
            }
        }
        // Status becomes 1 only when no row set -1.
        if( inInfo.getStatus() != -1){
            inInfo.setStatus(1);
        }
        inInfo.setMsg(message.toString());
        inInfo.setDetailMsg(detailMessage.toString());
        // When at least one row was re-read, the block holds only the re-read rows and failed rows
        // are dropped from it; when none were, the original rows are kept.
        if( updateRowList.size() > 0 ){
            resultBlock.setRows(updateRowList);
        }
        return inInfo;

    }

    /**
     * Sends the result rows unchanged to S_XS_22 and returns that service's reply in place of the
     * request.
     */
    public EiInfo delete(EiInfo inInfo){
        EiInfo call = new EiInfo();
        call.set(EiConstant.serviceId, "S_XS_22");
        call.set("list", inInfo.getBlock(EiConstant.resultBlock).getRows());
        inInfo = XServiceManager.call(call);
        return inInfo;
    }

    /**
     * 解除result块中所有行记录的成员关系，然后删除groupId对应的用户组
     */
    public EiInfo delete2(EiInfo inInfo) {
        StringBuffer message = new StringBuffer();
        StringBuffer detailMessage = new StringBuffer();

        EiBlock eiBlock = inInfo.getBlock("result");
        int countForStatus = eiBlock.getRowCount();

        for( int i  = 0; i < countForStatus; i++){
            Map inInfoRowMap = eiBlock.getRow(i);
            // memberId, parentId and memberType must be present: they are read outside the try, so
            // a missing key throws out of the method.
            String memberId = inInfoRowMap.get("memberId").toString();
            String parentId = inInfoRowMap.get("parentId").toString();
            String memberType = inInfoRowMap.get("memberType").toString();

            Map paramMap = new HashMap();
            paramMap.put("memberId", memberId);
            paramMap.put("parentId", parentId);

            try{
                //没有成员名时先确认该成员关系存在
                if(null==inInfoRowMap.get("memberName")){
                    List delUsers = dao.query("XS03.query", paramMap);
                    if(delUsers==null || delUsers.size()<1){
                        inInfo.setStatus(-1);
                        inInfo.setMsg("删除用户组成员信息失败，该用户组成员信息不存在");
                        return inInfo;
                    }
                }

                // After the link is deleted, the member's login name or group English name is
                // looked up and its auth info is cleared for that member type.
                dao.delete("XS03.delete", paramMap);

                String subjectName = getSubjectName(memberType, memberId );
                AuthInfoManager.removeAuthInfo(subjectName, memberType);

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("3304");
                xEyeEntity.setLogName("解除用户组与成员的关系");
                xEyeEntity.setInvokeInfo(
                        UserSession.getUser().getUsername() + "在"
                        + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "解除了 "
                        + inInfoRowMap.get("memberName") + "与" + inInfoRowMap.get("parentName") + " 用户组的成员关系");

                // The audit status is whatever status inInfo holds at this point, not the result
                // of this row.
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_mi", memberId);
                xEyeEntity.set("x_xs_pi", parentId);
                xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
                xEyeEntity.set("x_xs_mn", inInfoRowMap.get("memberName"));
                xEyeEntity.set("x_xs_pn", inInfoRowMap.get("parentName") );

                log(xEyeEntity);

            }catch(Exception e){
                // The first failing row ends the call with status -1; earlier rows stay unlinked
                // and the group is not deleted.
                message.append("解除用户组与成员的关系失败\n" + e.getMessage());
                inInfo.setStatus(-1);
                inInfo.setMsg(message.toString());
                detailMessage.append(e.getMessage());
                logger.error(e.getMessage());
                return inInfo;
            }

        }

        try{
            Map map = new HashMap();
            // groupId must be present; the group is read before it is deleted so its English name
            // can go into the audit entry, and an empty read throws into the catch below.
            String groupId = inInfo.get("groupId").toString();
            map.put("groupId", groupId);
            List groupList = dao.query("XS02.query", map);
            Map groupMap = (Map) groupList.get(0);
            dao.delete("XS02.delete", map);

            XEyeEntity xEyeEntity = new XEyeEntity();
            xEyeEntity.setLogId("3301");
            xEyeEntity.setLogName("删除用户组");
            xEyeEntity.setInvokeInfo(
                    UserSession.getUser().getUsername() + "在"
                    + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "删除了群组英文名为 "
                    + groupMap.get("groupEname") + " 的用户组信息");
            xEyeEntity.setStatus(inInfo.getStatus() + "");
            xEyeEntity.set("x_xs_gi", groupMap.get("groupId"));
            xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
            xEyeEntity.set("x_xs_ge", groupMap.get("groupEname"));
            log(xEyeEntity);

        }catch(Exception e){
            message.append("删除用户组失败\n" + e.getMessage());
            inInfo.setStatus(-1);
            inInfo.setMsg(message.toString());
            detailMessage.append(e.getMessage());
            logger.error(e.getMessage());
            return inInfo;
        }

        // Reached only when every row and the group deletion succeeded, so the count equals the
        // rows in the result block.
        message.append("删除" + countForStatus + "条记录成功\n");

        if( inInfo.getStatus() != -1){
            inInfo.setStatus(1);
        }
        inInfo.setMsg(message.toString());
        inInfo.setDetailMsg(detailMessage.toString());
        return inInfo;
    }

    /*
     * 参数是用户Id或者用户组Id
     * 从用户id获取用户名和从用户组id获取用户组英文名
     * */
    private String getSubjectName(String memberType, String memberId ) {
        // Any memberType other than USER or USER_GROUP returns null; a lookup that finds no row
        // throws from get(0).
        Map map = new HashMap();
        String subjectName = null;
        List member = null;
        if ("USER".equals(memberType)) {
            map.put("userId", memberId);
            member = dao.query("XS01.query", map);
            subjectName = ((Map) member.get(0)).get("loginName").toString();
        }

        else if ("USER_GROUP".equals(memberType)) {
            map.put("groupId", memberId);
            member = dao.query("XS02.query", map);
            subjectName = ((Map) member.get(0)).get("groupEname").toString();
        }

        return subjectName;
    }

    /**
     * 从树中删除用户组：解除其作为成员和作为父级的关系后删除该用户组
     */
    public EiInfo deleteGroupFromTree(EiInfo inInfo) {
        String groupId = (String) inInfo.get("groupId");
        String parentId = (String) inInfo.get("parentId");

        // 1、查询以groupId为成员ID的记录
        Map map = new HashMap();
        // First query: links where the group is a member under the given parent.
        map.put("memberId", groupId);
        map.put("parentId", parentId);
        List members = dao.query("XS03.query", map);

        // 2、查询以groupId为父级ID的记录
        map.put("memberId", "");
        map.put("parentId", groupId);
        List parents = dao.query("XS03.query", map);

        // 3、将两个查询结果合并为一个list。
        List resultList = new ArrayList();
        resultList.addAll(members);
        resultList.addAll(parents);

        EiBlock eiBlock = new EiBlock("result");
        eiBlock.setRows(resultList);
        EiInfo eiInfo = new EiInfo();
        eiInfo.setBlock(eiBlock);
        eiInfo.set("groupId", groupId);

        // delete2 unlinks each collected row and then deletes the group itself; an empty list goes
        // straight to deleting the group.
        EiInfo outInfo = delete2(eiInfo);
        // delete2 sets 1 on success and -1 on failure, so the success message replaces its text
        // only when nothing failed.
        if (outInfo.getStatus() >= 0) {
            outInfo.setMsg("删除成功！");
        }

        return outInfo;
    }

    /**
     * Returns the XS03.count total, or -1 with the exception message appended to the caller's
     * buffer when the query fails.
     */
    public int getAllRecordCount(StringBuffer message, Map map)
    {
        int count = -1;
        try
        {
            List countList = dao.query("XS03.count", map);
            count = ((Integer)countList.get(0)).intValue();

        }
        catch (Exception e)
        {
            message.append(e.getMessage()).append("\n");
            return count;
        }
        return count;
    }

    public EiInfo insertUserGroup( EiInfo inInfo ) {
        StringBuffer message = new StringBuffer();
        StringBuffer detailMessage = new StringBuffer();
        List insertedGroups = new ArrayList();
        // parentId is required: every new group is added as a member of this parent.
        String parentId = inInfo.get("parentId").toString();
        EiBlock eiBlock = inInfo.getBlock("inqu_status");
        int countForStatus = eiBlock.getRowCount();
        for( int i  = 0; i < countForStatus; i++){
            Map inInfoRowMap = eiBlock.getRow(i);
            // Input fields carry a "2" suffix and are copied to the unsuffixed column keys below;
            // a missing field throws before the try.
            String groupEname = inInfoRowMap.get("groupEname2").toString();
            String groupCname = inInfoRowMap.get("groupCname2").toString();
            // An empty name stops the call at once; groups inserted for earlier rows are kept.
            if( "".equals(groupEname) || "".equals(groupCname) ) {
                inInfo.setMsg("新增第" + (i + 1) + "条记录失败,群组英文名及中文名均不能为空\n");
                inInfo.setStatus(-1);
                return inInfo;
            }
            try {
                Map paramMap = new HashMap();
                paramMap.put("groupEname", groupEname);
                List existGroup = dao.query("XSUserManage.queryUserGroup", paramMap);

                // 如果用户组不存在，则新增
                if( null == existGroup || existGroup.size() <= 0 ){
                    inInfoRowMap.put("groupEname", groupEname);
                    inInfoRowMap.put("groupCname", groupCname);
                    String groupType = inInfoRowMap.get("groupType2").toString();
                    inInfoRowMap.put("groupType", groupType);
                    // The new id is a random UUID with its dashes removed, 32 hex characters.
                    String groupId  = UUID.randomUUID().toString().replaceAll("-", "");
                    inInfoRowMap.put("groupId", groupId);
                    inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
                    inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());

                    String recFlag = (String) inInfoRowMap.get("recFlag");
                    if( null == recFlag || "".equals(recFlag) ){
                        recFlag = "0";
                        inInfoRowMap.put("recFlag", recFlag);
                    }

                    String sortIndex = (String) inInfoRowMap.get("sortIndex");
                    // A blank sortIndex is stored as the integer 0.
                    if( StringUtils.isBlank(sortIndex) ){
                        inInfoRowMap.put("sortIndex" , 0);
                    }

                    String recRevisor = (String) inInfoRowMap.get("recRevisor");
                    String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
                    // Any reviser value other than an empty string, null included, is replaced by
                    // a single space; an empty string is kept.
                    if( !"".equals( recRevisor ) )
                        inInfoRowMap.put("recRevisor", " ");
                    if( !"".equals( recReviseTime ) )
                        inInfoRowMap.put("recReviseTime", " ");
                    dao.insert("XS02.insert", inInfoRowMap);

                    //查询新增的用户组，返回到页面
                    Map map = new HashMap();
                    map.put("groupId", groupId);
                    // The inserted group is re-read so the page gets the stored row.
                    List insertGroupList = dao.query("XS02.query", map);
                    Map groupMap = (Map) insertGroupList.get(0);
                    insertedGroups.add(groupMap);

                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("3300");
                    xEyeEntity.setLogName("新增用户组");
                    xEyeEntity.setInvokeInfo(
                            UserSession.getUser().getUsername() + "在"
                                    + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "新增了群组英文名为 "
                                    + groupEname + " 的用户组信息" );
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_gi", inInfoRowMap.get("groupId"));
                    xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
                    xEyeEntity.set("x_xs_ge",groupEname );

                    log(xEyeEntity);

                    Map map2 = new HashMap(); // 表示用户组成员信息表
                    map2.put("parentId",  parentId );
                    // 根据用户组英文名查询用户组ID号
                    List groupInfo = dao.query("XSUserManage.queryUserGroup", paramMap);
                    String memberId = ((Map)groupInfo.get(0)).get("groupId").toString();
                    map2.put("memberId", memberId);
                    map2.put("memberType", "USER_GROUP");
                    map2.put("recCreator",  UserSession.getUser().getUsername() );
                    map2.put("recCreateTime",  DateUtils.curDateTimeStr14());
                    map2.put("recFlag", "0");
                    map2.put("sortIndex", 0);
                    map2.put("recRevisor", "");
                    map2.put("recReviseTime", "");
                    map2.put("path", "");
                    // A failed membership insert marks the row failed and blanks its groupId, but
                    // the group row inserted above stays.
                    try {
                        // 将新建的用户组作为成员加入父用户组
                        dao.insert("XS03.insert", map2);
                    } catch( Exception e) {
                        message.append("新增第" + (i + 1) + "条记录失败\n");
                        inInfoRowMap.put("groupId", "");
                        inInfo.setStatus(-1);
                        detailMessage.append(e.getMessage());
                        logger.error(e.getMessage());
                    }

                } else {
                    // An existing English name ends the call with status -1; earlier rows keep
                    // their inserted groups.
                    inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该用户组已存在\n");
                    inInfoRowMap.put("groupId", "");
                    inInfo.setStatus(-1);
                    return inInfo;
                }

            } catch (Exception e) {
                message.append("新增第" + (i + 1) + "条记录失败\n");
                inInfoRowMap.put("groupId", "");
                inInfo.setStatus(-1);
                detailMessage.append(e.getMessage());
                logger.error(e.getMessage());
            }
        }

        // The success line uses the full row count; failures are listed in the lines before it and
        // shown by status -1.
        message.append("新增" + countForStatus + "条记录成功\n");

        if( inInfo.getStatus() != -1){
            inInfo.setStatus(1);
        }
        inInfo.setMsg(message.toString());
        inInfo.setDetailMsg(detailMessage.toString());
        // The inqu_status rows are replaced by the re-read group rows only when at least one group
        // was inserted.
        if( insertedGroups.size() > 0 ){
            eiBlock.setRows(insertedGroups);
        }
        return inInfo;
    }
}
