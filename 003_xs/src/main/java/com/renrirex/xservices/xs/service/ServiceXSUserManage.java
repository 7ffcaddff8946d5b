/*
 * Handles requests that create, update and delete users, user groups and group memberships, plus
 * three lookups by login name or group name. Each of the eight write methods first passes the
 * request through XSServiceUtils.apiDataHandleDecorator and stops if that left status -1. It then
 * walks the rows of the "result" block, validating each row, resolving ids through dao queries and
 * writing through dao. Changed records are gathered in a list and sent after the loop as one event
 * through XEventManager. Status -1 on the incoming EiInfo is the shared failure signal for
 * validation, per-row errors and event errors alike.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.xservices.xs.common.AuthInfoManager;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service methods read and mutate the caller's EiInfo in place and return that same object, so row
 * maps in the "result" block come back carrying generated ids and the defaults filled in here.
 */
public class ServiceXSUserManage extends ServiceEPBase {

    private static final Logger logger = LogManager.getLogger(ServiceXSUserManage.class);
    /**
     * Default password used when the password mode is SystemDefault.
     */
    private static final String defaultPassword = PlatApplicationContext.getProperty("xservices.security.default.password");


    /**
     * Insert user ei info.
     *
     * @param inInfo the in info
     * @return the ei info
     */
    public EiInfo insertUser(EiInfo inInfo) {

        // The decorator may reject the request by setting status -1; that is the only status
        // checked before any row is touched.
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        // Holds the stored user rows re-read after each insert; only these are sent to the E_XS_15
        // event after the loop.
        List insertedUser = new ArrayList();

        EiBlock eiBlock = inInfo.getBlock("result");
        String passwordMode = inInfo.getString("passwordMode");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            try {
                Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
                // A caller-supplied "uuid" becomes the new user's id; a missing or blank one gets
                // a freshly generated UUID. The id is written back into the row so the insert and
                // the later re-query use the same value.
                String userId = inInfoRowMap.get("uuid") != null ? inInfoRowMap.get("uuid").toString() : "";
                if (StringUtils.isBlank(userId)) {
                    userId = XSServiceUtils.getUUID();
                }
                inInfoRowMap.put("userId", userId);
                String password = (String) inInfoRowMap.get("password");
                String rePass = (String) inInfoRowMap.get("rePass");
                String loginName = (String) inInfoRowMap.get("loginName");

                // Sets the encoded password in the row as a side effect, or returns inInfo itself
                // with status -1 when the password checks fail. A null return means the row
                // passed.
                EiInfo xInfo = getEiInfo(inInfo, passwordMode, inInfoRowMap, password, rePass, loginName);
                // Returning here leaves rows inserted in earlier iterations in place, and the
                // E_XS_15 event is not sent for them.
                if (xInfo != null && xInfo.getStatus() < 0) return xInfo;
                String userName = (String) inInfoRowMap.get("userName");
                String recCreator = (String) inInfoRowMap.get("recCreator");
                String userGroupEname = (String) inInfoRowMap.get("userGroupEname");
                String isLocked = (String) inInfoRowMap.get("isLocked");
                String gender = (String) inInfoRowMap.get("gender");

                // Null values are tested on the next line, so this flag only covers the
                // empty-string case. For example, a loginName of "" yields true and rejects the
                // whole request.
                boolean flag = "".equals(userName) || "".equals(loginName) || "".equals(recCreator);

                if (null == loginName || null == userName || null == recCreator || flag) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("传入的登录账号，用户姓名，密码，确认密码及操作者不能为空");
                    return inInfo;
                }
                Map paramMap = new HashMap();
                paramMap.put("loginName", loginName);
                // Login names must be unique. A match stops the loop with break rather than
                // return, so users already inserted from earlier rows still reach the event call
                // after the loop.
                List existUser = dao.query("XSUser.query", paramMap);
                if (null != existUser && existUser.size() > 0) {
                    inInfo.setStatus(-1);
                    buffer.append("注册失败！该用户已经存在");
                    break;
                }
                if (null == userGroupEname) {
                    // A null group name is stored as a single space; an empty string is kept as
                    // sent.
                    inInfoRowMap.put("userGroupEname", " ");
                }
                // userType and status are always set by the service here, whatever the caller
                // sent; status is set again by the lock check below.
                inInfoRowMap.put("userType", "USER");
                inInfoRowMap.put("status", "1");
                if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(recCreator)) {
                    inInfoRowMap.put("recCreator", recCreator);
                } else {
                    inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
                }

                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(gender)) {
                    inInfoRowMap.put("gender", " ");
                }
                inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());

                // Both properties are read for every row and parsed with Integer.parseInt. A
                // missing or non-numeric value throws NumberFormatException, which the catch below
                // turns into a failed row while the loop moves on.
                String accountExpireDays = PlatApplicationContext.getProperty("xservices.security.accountExpireDays");
                String pwdExpireDays = PlatApplicationContext.getProperty("xservices.security.pwdExpireDays");
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(new Date());
                // With accountExpireDays set to "90", the stored accountExpireDate is ninety
                // calendar days after the current date, formatted by DateUtils.toDateStr8.
                gc.add(Calendar.DATE, Integer.parseInt(accountExpireDays));
                inInfoRowMap.put("accountExpireDate", DateUtils.toDateStr8(gc.getTime()));
                // The calendar is reset to now before the second add, so the password expiry
                // counts from today and not from the account expiry just computed.
                gc.setTime(new Date());
                gc.add(Calendar.DATE, Integer.parseInt(pwdExpireDays));
                inInfoRowMap.put("pwdExpireDate", DateUtils.toDateStr8(gc.getTime()));

                String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
                if (null == archiveFlag || "".equals(archiveFlag)) {
                    archiveFlag = "0";
                    inInfoRowMap.put("archiveFlag", archiveFlag);
                }
                // sortIndex may arrive as a number or a string, so toString is used rather than a
                // cast; blank or missing becomes the integer 0.
                String sortIndex = inInfoRowMap.get("sortIndex") == null ? null : inInfoRowMap.get("sortIndex").toString();
                if (StringUtils.isBlank(sortIndex)) {
                    inInfoRowMap.put("sortIndex", 0);
                }
                // Only the exact string "-1" locks the new account, setting both isLocked and
                // status to "-1". Any other value, including null or "0", stores "1" for both.
                if ("-1".equals(isLocked)) {
                    inInfoRowMap.put("isLocked", "-1");
                    inInfoRowMap.put("status", "-1");
                } else {
                    inInfoRowMap.put("isLocked", "1");
                    inInfoRowMap.put("status", "1");

                }
                String jobName = (String) inInfoRowMap.get("jobName");
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(jobName)) {
                    inInfoRowMap.put("jobName", " ");
                }

                // Revision and password-change fields always start as a single space on a new
                // user, overriding anything the caller sent.
                inInfoRowMap.put("recRevisor", " ");
                inInfoRowMap.put("recReviseTime", " ");
                inInfoRowMap.put("pwdReviseDate", " ");
                inInfoRowMap.put("pwdRevisor", " ");
                dao.insert("XS01.insert", inInfoRowMap);
                Map map = new HashMap();
                map.put("userId", userId);
                // The row is read back by userId so the event receives the stored record. If the
                // query returns nothing, get(0) throws and the catch marks this row failed.
                List insertUserList = dao.query("XS01.query", map);
                Map userMap = (Map) insertUserList.get(0);
                insertedUser.add(userMap);


                buffer.append("注册成功\n");
                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("1000");
                xEyeEntity.setLogName("新增用户");
                xEyeEntity.setInvokeInfo(recCreator + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口注册了登录名为 " + inInfoRowMap.get("loginName") + " 的用户信息");
                // Records the request status at this moment, which is already -1 if an earlier row
                // failed in the catch below.
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_id", inInfoRowMap.get("userId"));
                xEyeEntity.set("x_xs_on", recCreator);
                xEyeEntity.set("x_xs_ln", inInfoRowMap.get("loginName"));
                log(xEyeEntity);
            } catch (Exception ex) {
                // A failing row appends its message and root cause, sets status -1, and lets the
                // loop continue with the next row.
                buffer.append("注册失败\n").append(ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ExceptionUtil.getRootCauseMessage(ex));
                logger.error(ex);
            }
        }
        // Message and detail are set on inInfo before the event call; the event outcome can still
        // set status -1 below.
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        if (insertedUser.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", insertedUser);
            eiInfo.set(EiConstant.eventId, "E_XS_15");
            // The E_XS_15 event receives every user inserted in this call, including those
            // inserted before a later row failed.
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                buffer.append("注册失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        return inInfo;
    }

    /**
     * Applies the password rule chosen by passwordMode. It writes the final password into the row
     * map, and returns inInfo with status -1 and a message on failure or null on success.
     */
    private EiInfo getEiInfo(EiInfo inInfo, String passwordMode, Map<String, Object> inInfoRowMap, String password, String rePass, String loginName) {
        // A null mode becomes "", which matches no case label and so runs the default branch.
        if (passwordMode == null) passwordMode = "";
        switch(passwordMode){
            // SystemDefault ignores the password and rePass sent by the caller. It uses the
            // configured default password, or the login name when that property is blank, and
            // encodes it with XSServiceUtils.encodePassword.
            case"SystemDefault":
                if(StringUtils.isNotBlank(defaultPassword)){
                    password = defaultPassword;
                }else{
                    password = loginName;
                }
                inInfoRowMap.put("password", XSServiceUtils.encodePassword(password));
                break;
            // Java picks a case by label, not position, so this default runs for every mode other
            // than SystemDefault and BCryptEncoded. Both fields must be non-blank and equal before
            // the password is encoded.
            default:
                if (StringUtils.isBlank(password) || StringUtils.isBlank(rePass)) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("传入的登录账号，用户姓名，密码，确认密码及操作者不能为空");
                    return inInfo;
                }
                // Comparison is exact and case-sensitive. "abc" against "ABC" fails, while two
                // non-blank values that differ only in trailing spaces also count as different.
                if (!rePass.equals(password)) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("注册失败！两次输入的密码不一致");
                    return inInfo;
                }
                inInfoRowMap.put("password", XSServiceUtils.encodePassword(password));
                break;
            // BCryptEncoded takes the password as already encoded. It is only checked for
            // emptiness and left in the row unchanged, with no encoding and no rePass check.
            case "BCryptEncoded":
                if(!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(password)){
                    inInfo.setStatus(-1);
                    inInfo.setMsg("传入的加密后的密码参数不能为空");
                    return inInfo;
                }
                break;
        }
        return null;
    }


    /**
     * Update user ei info.
     *
     * @param inInfo the in info
     * @return the ei info
     */
    public EiInfo updateUser(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        List updatedUserList = new ArrayList();

        // Each row identifies the user by loginName; the stored userId is looked up and replaces
        // any id the caller put in the row.
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String loginName = (String) inInfoRowMap.get("loginName");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");
            String userGroupEname = (String) inInfoRowMap.get("userGroupEname");
            String isLocked = (String) inInfoRowMap.get("isLocked");

            // Missing loginName or recRevisor on any row returns at once. Rows updated earlier in
            // the loop stay updated, and no E_XS_17 event is sent for them.
            if (null == loginName || "".equals(loginName) || null == recRevisor || "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的用户登录账号与修改人均不能为空！");
                return inInfo;
            }
            Map paramMap = new HashMap();
            paramMap.put("loginName", loginName);
            try {
                List userList = dao.query("XSUser.query", paramMap);
                // An unknown login name also returns immediately rather than skipping the row,
                // with the same effect on earlier rows.
                if (userList.size() < 1) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("编辑用户信息失败，不存在登录账号: " + loginName + "的用户！");
                    return inInfo;
                }
                Map userMap = (Map) userList.get(0);
                String userId = (String) userMap.get("userId");
                inInfoRowMap.put("userId", userId);
                if (null == userGroupEname) {
                    // Unlike insertUser, which stores a single space, a null group name is stored
                    // here as an empty string.
                    inInfoRowMap.put("userGroupEname", "");
                }
                // Same lock rule as on insert: only "-1" locks; everything else, null included,
                // unlocks and sets status "1".
                if ("-1".equals(isLocked)) {
                    inInfoRowMap.put("isLocked", "-1");
                    inInfoRowMap.put("status", "-1");
                } else {
                    inInfoRowMap.put("isLocked", "1");
                    inInfoRowMap.put("status", "1");

                }
                String gender = (String) inInfoRowMap.get("gender");
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(gender)) {
                    inInfoRowMap.put("gender", " ");
                }

                String jobName = (String) inInfoRowMap.get("jobName");
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(jobName)) {
                    inInfoRowMap.put("jobName", " ");
                }
                inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
                dao.update("XS01.update", inInfoRowMap);
                Map map = new HashMap();
                map.put("userId", userId);
                // Re-reads the stored user so the E_XS_17 event carries the record as saved, not
                // the partial request row.
                List userMapList = dao.query("XS01.query", map);
                userMap = (Map) userMapList.get(0);
                updatedUserList.add(userMap);

                builder.append("编辑用户:" + loginName + "的信息成功！\n");

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("1002");
                xEyeEntity.setLogName("修改用户信息");
                xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口修改了登录名为 " + inInfoRowMap.get("loginName") + " 的用户信息");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_id", inInfoRowMap.get("userId"));
                xEyeEntity.set("x_xs_on", recRevisor);
                xEyeEntity.set("x_xs_ln", inInfoRowMap.get("loginName"));
                log(xEyeEntity);
            } catch (Exception ex) {
                builder.append("编辑用户:" + loginName + "的信息失败！\n" + ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }

        if (updatedUserList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", updatedUserList);
            eiInfo.set(EiConstant.eventId, "E_XS_17");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("修改用户失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        // The message is set after the event call here, so text from a failed event is included in
        // it.
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());

        return inInfo;
    }

    /**
     * Delete user ei info.
     *
     * @param inInfo the in info
     * @return the ei info
     */
    public EiInfo deleteUser(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();

        List deletedUserList = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String loginName = (String) inInfoRowMap.get("loginName");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");

            // Same validation as updateUser: login name and reviser are required, and an empty
            // value returns at once with status -1.
            if (null == loginName || "".equals(loginName) || null == recRevisor || "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的用户登录账号与修改人均不能为空！");
                return inInfo;
            }
            Map paramMap = new HashMap();
            paramMap.put("loginName", loginName);
            try {
                List userList = dao.query("XSUser.query", paramMap);
                if (userList.size() < 1) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("删除用户信息失败，不存在登录账号: " + loginName + "的用户！");
                    return inInfo;
                }
                Map userMap = (Map) userList.get(0);
                String userId = (String) userMap.get("userId");
                inInfoRowMap.put("userId", userId);


                EiInfo eiInfo = new EiInfo();
                eiInfo.set(EiConstant.serviceId, "S_XS_22");

                EiBlock block = new EiBlock("result");
                eiInfo.setBlock(block);
                Map map = new HashMap();

                map.put("memberId", userId);
                // A user who is still a member of any group cannot be deleted. The PlatException
                // is caught below, recorded as this row's failure, and the loop continues.
                List userAsMembers = dao.query("XS03.query", map);
                if (null != userAsMembers && userAsMembers.size() > 0) {
                    throw new PlatException("[" + loginName + "]用户有用户组成员关系，不能删除!");
                }
                // The map still carries memberId from the previous query, so the authorization
                // query receives both memberId and subjectId set to the user's id.
                map.put("subjectId", userId);
                List userAsSubjects = dao.query("XS07.query", map);
                eiInfo.set(EiConstant.serviceId, "S_XS_26");
                if (null != userAsSubjects && userAsSubjects.size() > 0) {
                    throw new PlatException("[" + loginName + "]用户存在资源授权关系，不能删除!");
                }

                // Deletion uses the request row, which now carries the resolved userId. Because
                // the record is gone, that request row, not a re-read one, goes to the E_XS_16
                // event.
                dao.delete("XS01.delete", inInfoRowMap);
                builder.append("删除用户:" + loginName + "的信息成功！\n");
                deletedUserList.add(inInfoRowMap);

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("1001");
                xEyeEntity.setLogName("删除用户");
                xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口删除了登录名为 " + inInfoRowMap.get("loginName") + " 的用户信息");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_id", inInfoRowMap.get("userId"));
                xEyeEntity.set("x_xs_on", recRevisor);
                xEyeEntity.set("x_xs_ln", inInfoRowMap.get("loginName"));
                log(xEyeEntity);
            } catch (Exception ex) {
                builder.append("删除用户:" + loginName + "的信息失败！\n" + ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }
        if (deletedUserList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", deletedUserList);
            eiInfo.set(EiConstant.eventId, "E_XS_16");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("修改用户失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());

        return inInfo;
    }

    /**
     * Creates user groups from the result rows, stopping at the first duplicate or error. It fills
     * in ids and defaults, re-reads each stored group, and sends the inserted groups to the
     * E_XS_18 event. On full success status is set to 1 and the message reports the row count.
     */
    public EiInfo insertUserGroup(EiInfo inInfo) {

        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        List insertedGroups = new ArrayList();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            // Names are read with toString, so non-string values are accepted. A null value stays
            // null and fails the required-field check below.
            String groupEname = inInfoRowMap.get("groupEname") != null ? inInfoRowMap.get("groupEname").toString() : null;
            String groupCname = inInfoRowMap.get("groupCname") != null ? inInfoRowMap.get("groupCname").toString() : null;
            String recCreator = (String) inInfoRowMap.get("recCreator");
            String manageGroupEname = (String) inInfoRowMap.get("manageGroupEname");
            if (null == groupEname || "".equals(groupEname) || null == groupCname || "".equals(groupCname)
                    || null == recCreator || "".equals(recCreator)) {
                inInfo.setMsg("传入的群组英文名，中文名及创建者均不能为空\n");
                inInfo.setStatus(-1);
                return inInfo;
            }

            try {
                Map paramMap = new HashMap();
                paramMap.put("groupEname", groupEname);
                List existGroup = dao.query("XSUserManage.queryUserGroup", paramMap);
                // A group name that already exists returns at once with status -1. Groups inserted
                // from earlier rows remain stored, and the E_XS_18 event is not sent for them.
                if (null != existGroup && existGroup.size() > 0) {
                    inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该用户组已存在");
                    inInfoRowMap.put("groupId", "");
                    inInfo.setStatus(-1);
                    return inInfo;
                }
                String groupId = (String) inInfoRowMap.get("groupId");
                // A caller-supplied groupId is kept. Only a blank or missing one is replaced with
                // a generated UUID, which is written back into the row.
                if (StringUtils.isBlank(groupId)) {
                    groupId = XSServiceUtils.getUUID();
                    inInfoRowMap.put("groupId", groupId);
                }
                inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());

                String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
                if (null == archiveFlag || "".equals(archiveFlag)) {
                    archiveFlag = "0";
                    inInfoRowMap.put("archiveFlag", archiveFlag);
                }
                String sortIndex = inInfoRowMap.get("sortIndex") == null ? null : inInfoRowMap.get("sortIndex").toString();
                if (StringUtils.isBlank(sortIndex)) {
                    inInfoRowMap.put("sortIndex", 0);
                }

                String recRevisor = (String) inInfoRowMap.get("recRevisor");
                String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
                // Any value other than exactly "", null included, is replaced with a single space;
                // only an empty string is left as sent. For example, "admin" becomes " " and ""
                // stays "".
                if (!"".equals(recRevisor)) inInfoRowMap.put("recRevisor", " ");
                if (!"".equals(recReviseTime)) inInfoRowMap.put("recReviseTime", " ");
                if (null == manageGroupEname) inInfoRowMap.put("manageGroupEname", " ");


                dao.insert("XS02.insert", inInfoRowMap);
                Map map = new HashMap();
                map.put("groupId", groupId);
                // Re-reads the stored group by id for the event list; an empty result makes get(0)
                // throw and ends the loop through the catch.
                List insertGroupList = dao.query("XS02.query", map);
                Map groupMap = (Map) insertGroupList.get(0);
                insertedGroups.add(groupMap);


                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("3300");
                xEyeEntity.setLogName("新增用户组");
                xEyeEntity.setInvokeInfo(recCreator + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口新增了群组英文名为 " + groupEname + " 的用户组信息");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_gi", inInfoRowMap.get("groupId"));
                xEyeEntity.set("x_xs_on", recCreator);
                xEyeEntity.set("x_xs_ge", groupEname);
                log(xEyeEntity);
            } catch (Exception ex) {
                // Unlike the user methods, a failure breaks out of the loop, so later rows are not
                // attempted. The row's groupId is cleared to "".
                buffer.append("新增第").append(i + 1).append("条记录失败\n").append(ex.getMessage());
                inInfo.setStatus(-1);
                inInfoRowMap.put("groupId", "");
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
                break;
            }
        }
        // The success text uses rowCount, so with three rows and no failure it reports three
        // records added. Status is then forced to 1.
        if (inInfo.getStatus() != -1) {
            buffer.append("新增").append(rowCount).append("条记录成功\n");
        }
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        // Message and detail are copied to inInfo before the event call. Text appended to buffer
        // after a failed E_XS_18 event does not reach the message, though status still becomes -1.
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        if (insertedGroups.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", insertedGroups);
            eiInfo.set(EiConstant.eventId, "E_XS_18");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                buffer.append("新增用户组失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }

        return inInfo;
    }


    public EiInfo updateUserGroup(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        List updatedGroupList = new ArrayList();

        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String groupEname = (String) inInfoRowMap.get("groupEname");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");
            String groupId = (String) inInfoRowMap.get("groupId");
            String manageGroupEname = (String) inInfoRowMap.get("manageGroupEname");

            if (null == groupEname || "".equals(groupEname) || null == recRevisor || "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的用户组英文名与修改人均不能为空！");
                return inInfo;
            }
            Map paramMap = new HashMap();
            paramMap.put("groupEname", groupEname);
            try {
                // A groupId from the caller is used as is, with no existence check. Otherwise the
                // group is looked up by groupEname, and an unknown name returns at once.
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(groupId)) {
                    List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
                    if (groupList.size() < 1) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("编辑用户组信息失败，不存在英文名: " + groupEname + "的用户组！");
                        return inInfo;
                    }
                    Map groupMap = (Map) groupList.get(0);
                    groupId = (String) groupMap.get("groupId");
                }
                inInfoRowMap.put("groupId", groupId);
                if (null == manageGroupEname) {
                    inInfoRowMap.put("manageGroupEname", " ");
                }
                // When the caller's groupId matches no group, the update changes nothing and the
                // re-read's get(0) throws, which the catch records as this row's failure.
                dao.update("XS02.update", inInfoRowMap);
                Map map = new HashMap();
                map.put("groupId", groupId);
                List groupMapList = dao.query("XS02.query", map);
                Map groupMap = (Map) groupMapList.get(0);
                updatedGroupList.add(groupMap);
                builder.append("编辑用户组:" + groupEname + "的信息成功！\n");

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("3302");
                xEyeEntity.setLogName("修改用户组");
                xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口修改了群组英文名为 " + inInfoRowMap.get("groupEname") + " 的用户组信息");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_gi", inInfoRowMap.get("groupId"));
                xEyeEntity.set("x_xs_on", recRevisor);
                xEyeEntity.set("x_xs_ge", inInfoRowMap.get("groupEname"));
                log(xEyeEntity);
            } catch (Exception ex) {
                builder.append("修改用户组:" + groupEname + "的信息失败！\n" + ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }

        if (updatedGroupList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", updatedGroupList);
            eiInfo.set(EiConstant.eventId, "E_XS_20");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("修改用户组失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());

        return inInfo;
    }

    /**
     * Deletes user groups identified by groupId or groupEname. It refuses any group that is still
     * a member, has members, or holds resource or data-set authorizations, and sends the deleted
     * request rows to the E_XS_19 event.
     */
    public EiInfo deleteUserGroup(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();

        List deletedList = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String groupEname = (String) inInfoRowMap.get("groupEname");
            String groupId = (String) inInfoRowMap.get("groupId");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");

            // Requires at least one of groupId or groupEname, plus recRevisor. With only groupId
            // given, groupEname stays null and appears as "null" in messages and the audit text.
            if (((null == groupId || "".equals(groupId)) && (null == groupEname || "".equals(groupEname))) || null == recRevisor || "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的用户组ID或英文名，与修改人均不能为空！");
                return inInfo;
            }
            Map paramMap = new HashMap();
            paramMap.put("groupEname", groupEname);
            try {
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(groupId)) {
                    List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
                    if (groupList.size() < 1) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("删除用户组信息失败，不存在英文名: " + groupEname + "的用户组！");
                        return inInfo;
                    }
                    Map groupMap = (Map) groupList.get(0);
                    groupId = (String) groupMap.get("groupId");
                }
                inInfoRowMap.put("groupId", groupId);

                EiInfo eiInfo = new EiInfo();
                EiBlock block = new EiBlock("result");
                eiInfo.set(EiConstant.serviceId, "S_XS_22");
                eiInfo.setBlock(block);

                Map map = new HashMap();
                map.put("memberId", groupId);
                // The checks run in a fixed order and the first match throws. The PlatException is
                // caught below, so the row fails with that message and the loop moves on.
                List groupAsMembers = dao.query("XS03.query", map);
                if (null != groupAsMembers && groupAsMembers.size() > 0) {
                    throw new PlatException("[" + groupEname + "]用户组是其他用户组的成员，不能删除!");
                }
                // memberId is overwritten with an empty string rather than removed. This query
                // therefore receives memberId "" alongside parentId set to the group's id.
                map.put("memberId", "");
                map.put("parentId", groupId);
                List groupAsParents = dao.query("XS03.query", map);
                if (null != groupAsParents && groupAsParents.size() > 0) {
                    throw new PlatException("[" + groupEname + "]用户组下存在成员关系，不能删除!");
                }
                // The map keeps accumulating keys: the authorization query gets memberId, parentId
                // and subjectId, and the XS10 query below also gets authGroupId.
                map.put("subjectId", groupId);
                List groupAsSubjects = dao.query("XS07.query", map);
                eiInfo.set(EiConstant.serviceId, "S_XS_26");
                if (null != groupAsSubjects && groupAsSubjects.size() > 0) {
                    throw new PlatException("[" + groupEname + "]用户组存在授权关系，不能删除!");
                }
                map.put("authGroupId", groupId);
                List groupDataAuth = dao.query("XS10.query", map);
                eiInfo.set(EiConstant.serviceId, "S_XS_31");
                if (null != groupDataAuth && groupDataAuth.size() > 0) {
                    throw new PlatException("[" + groupEname + "]用户组存在数据集授权关系，不能删除!");
                }

                // Deletes using the request row, which now carries the resolved groupId; that same
                // row is what the event receives.
                dao.delete("XS02.delete", inInfoRowMap);
                deletedList.add(inInfoRowMap);

                builder.append("删除用户组:" + groupEname + "的信息成功！\n");

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("3301");
                xEyeEntity.setLogName(" 删除用户组");
                xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口删除了群组英文名为 " + inInfoRowMap.get("groupEname") + " 的用户组信息");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_gi", inInfoRowMap.get("groupId"));
                xEyeEntity.set("x_xs_on", recRevisor);
                xEyeEntity.set("x_xs_ge", inInfoRowMap.get("groupEname"));
                log(xEyeEntity);
            } catch (Exception ex) {
                builder.append("删除用户组:" + groupEname + "的信息失败！\n" + ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }
        if (deletedList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", deletedList);
            eiInfo.set(EiConstant.eventId, "E_XS_19");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("删除用户组失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());

        return inInfo;
    }

    /**
     * Sets recRevisor on every element of the list in place. Each element must be a Map, or the
     * cast throws ClassCastException.
     */
    private void changeRecRevisor(List list, String recRevisor) {
        for (Object obj : list) {
            Map parent = (Map) obj;
            parent.put("recRevisor", recRevisor);
        }
    }

    /**
     * Adds members to user groups. Names are resolved to ids by member type, duplicate relations
     * are rejected, an E_XS_00 event gets to approve each pair, and the cached auth info for the
     * member is cleared. The loop stops at the first exception, and inserted relations go to the
     * E_XS_21 event.
     */
    public EiInfo insertGroupMember(EiInfo inInfo) {

        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        List memberList = new ArrayList();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            // recCreateTime is set before validation, so a rejected row still comes back carrying
            // it.
            inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
            String memberName = (String) inInfoRowMap.get("memberName");
            String parentName = (String) inInfoRowMap.get("parentName");
            String memberId = (String) inInfoRowMap.get("memberId");
            String parentId = (String) inInfoRowMap.get("parentId");
            String memberType = (String) inInfoRowMap.get("memberType");
            String recCreator = (String) inInfoRowMap.get("recCreator");
            if (((null == memberName || "".equals(memberName)) && (null == memberId || "".equals(memberId)))
                    || ((null == parentName || "".equals(parentName)) && (null == parentId || "".equals(parentId)))
                    || null == memberType || "".equals(memberType) || null == recCreator || "".equals(recCreator)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入成员ID或名称，父节点ID或名称,成员类别及创建人均不能为空！");
                return inInfo;
            }
            try {
                Map paramMap = new HashMap();
                List members = new ArrayList();
                String checkSqlId;
                String param;
                // memberType is known to be non-null here because validation rejected null, and a
                // switch on a null String would throw. Any unrecognised type falls into the
                // USER_GROUP defaults.
                switch (memberType) {
                    case "USER":
                        param = "userId";
                        checkSqlId = "XS03.query";
                        break;
                    case "POST":
                        param = "postId";
                        checkSqlId = "XSUserManage.queryUserGroupPost";
                        break;
                    case "USER_GROUP":
                    default:
                        param = "groupId";
                        checkSqlId = "XS03.query";
                        break;
                }
                // The member name is resolved to an id only when no memberId was sent. For a type
                // other than USER, USER_GROUP or POST no query runs, so members stays empty and
                // the row is rejected as not found.
                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(memberId)) {
                    if ("USER".equals(memberType)) {
                        paramMap.put("loginName", memberName);
                        members = dao.query("XSUser.query", paramMap);
                    } else if ("USER_GROUP".equals(memberType)) {
                        paramMap.put("groupEname", memberName);
                        members = dao.query("XSUserManage.queryUserGroup", paramMap);
                    } else if ("POST".equals(memberType)) {
                        paramMap.put("postEname", memberName);
                        members = dao.query("XSUserManage.queryPost", paramMap);
                    }

                    if (members.size() < 1) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("传入的成员用户/用户组/岗位的信息不存在！");
                        return inInfo;
                    }
                    // The id column read depends on type: for example, a USER member named by
                    // loginName takes its id from the "userId" column of the XSUser.query row.
                    memberId = ((Map) members.get(0)).get(param).toString();
                }

                if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(parentId)) {
                    // paramMap is reused, so a groupEname left from a USER_GROUP member lookup is
                    // overwritten with the parent name. Keys such as loginName or postEname stay
                    // in the map and go to this query too.
                    paramMap.put("groupEname", parentName);
                    List parents = dao.query("XSUserManage.queryUserGroup", paramMap);
                    if (parents.size() < 1) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("传入的父用户组的信息不存在！");
                        return inInfo;
                    }
                    parentId = ((Map) parents.get(0)).get("groupId").toString();
                }
                Map queryParam = new HashMap();
                queryParam.put("memberId", memberId);
                queryParam.put("parentId", parentId);
                // The duplicate check uses the type-specific query, and POST members are checked
                // with XSUserManage.queryUserGroupPost. Any existing match returns at once with
                // status -1.
                List list = dao.query(checkSqlId, queryParam);

                if (list != null && list.size() > 0) {
                    inInfo.setMsg("新增第" + (i + 1) + "条记录失败,已存在该记录\n");
                    inInfo.setStatus(-1);
                    return inInfo;
                }

                int groupStatus = 1;
                EiInfo eiInfo = new EiInfo();
                EiInfo groupInfo = null;
                eiInfo.set(EiConstant.eventId, "E_XS_00");
                eiInfo.set("groupId", parentId);
                eiInfo.set("memberId", memberId);
                // The E_XS_00 event is consulted before inserting. A negative status rejects the
                // whole request with the event's message, and relations added from earlier rows
                // are kept.
                groupInfo = XEventManager.call(eiInfo);
                groupStatus = groupInfo.getStatus();
                if (groupStatus < 0) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg(groupInfo.getMsg());
                    return inInfo;
                }
                String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
                if (null == archiveFlag || "".equals(archiveFlag)) {
                    archiveFlag = "0";
                    inInfoRowMap.put("archiveFlag", archiveFlag);
                }
                // sortIndex is cast to String here, unlike the toString used elsewhere. A numeric
                // value throws ClassCastException, which the catch treats as a failed row and
                // stops the loop.
                String sortIndex = (String) inInfoRowMap.get("sortIndex");
                if (StringUtils.isBlank(sortIndex)) {
                    inInfoRowMap.put("sortIndex", 0);
                }

                if (null == inInfoRowMap.get("path")) {
                    inInfoRowMap.put("path", " ");
                }
                String recRevisor = (String) inInfoRowMap.get("recRevisor");
                String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
                if (!"".equals(recRevisor)) {
                    inInfoRowMap.put("recRevisor", " ");
                }
                if (!"".equals(recReviseTime)) {
                    inInfoRowMap.put("recReviseTime", " ");
                }
                inInfoRowMap.put("memberId", memberId);
                inInfoRowMap.put("parentId", parentId);
                dao.insert("XS03.insert", inInfoRowMap);
                Map map = new HashMap();
                map.put("memberId", memberId);
                map.put("parentId", parentId);
                List insertMemberList = dao.query("XS03.query", map);
                Map insertMemberMap = (Map) insertMemberList.get(0);
                memberList.add(insertMemberMap);

                // Cache removal needs a member name. When the caller sent only an id, the
                // memberEname of the stored relation is used. A failure here is only logged as a
                // warning and does not fail the row.
                try {
                    if (memberName == null) {
                        memberName = (String) insertMemberMap.get("memberEname");
                    }
                    if (memberName != null) {
                        AuthInfoManager.removeAuthInfo(memberName, memberType);
                    }
                } catch (Exception e) {
                    logger.warn("刷新缓存出错！请注意手动刷新！原因：" + e.getMessage(), e);
                }

                XEyeEntity xEyeEntity = new XEyeEntity();
                xEyeEntity.setLogId("3303");
                xEyeEntity.setLogName("为用户组添加新的成员");
                // The audit text reads memberName and parentName from the request row, so these
                // show as null when the caller identified them only by id.
                xEyeEntity.setInvokeInfo(recCreator + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口将 " + inInfoRowMap.get("memberName") + "添加为" + inInfoRowMap.get("parentName") + " 用户组的成员");
                xEyeEntity.setStatus(inInfo.getStatus() + "");
                xEyeEntity.set("x_xs_mi", memberId);
                xEyeEntity.set("x_xs_pi", parentId);
                xEyeEntity.set("x_xs_on", recCreator);
                xEyeEntity.set("x_xs_mn", inInfoRowMap.get("memberName"));
                xEyeEntity.set("x_xs_pn", inInfoRowMap.get("parentName"));
                log(xEyeEntity);
            } catch (Exception ex) {
                // Clears the row's ids and breaks, so no later rows are attempted. Relations
                // already inserted remain in memberList for the event.
                buffer.append("新增第" + (i + 1) + "条记录失败\n" + ex.getMessage());
                inInfo.setStatus(-1);
                inInfoRowMap.put("memberId", "");
                inInfoRowMap.put("parentId", "");
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
                break;
            }
        }
        // Unlike insertUserGroup, status is not raised to 1 here; it stays whatever the decorator
        // left.
        if (inInfo.getStatus() != -1) {
            buffer.append("新增" + rowCount + "条记录成功\n");
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        if (memberList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", memberList);
            eiInfo.set(EiConstant.eventId, "E_XS_21");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                buffer.append("新增用户组成员失败\n" + outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        return inInfo;
    }

    /**
     * Removes group memberships. When either id is missing the row is resolved and verified inside
     * a try. When both ids are given the relation is looked up directly and the row is silently
     * skipped if it is absent. Cache entries are cleared and removed relations go to the E_XS_22
     * event.
     */
    public EiInfo deleteGroupMember(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);

        if (inInfo.getStatus() == -1) {
            return inInfo;
        }

        StringBuilder buffer = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        List deletedList = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            String memberName = (String) inInfoRowMap.get("memberName");
            String parentName = (String) inInfoRowMap.get("parentName");
            String memberType = (String) inInfoRowMap.get("memberType");
            String memberId = (String) inInfoRowMap.get("memberId");
            String parentId = (String) inInfoRowMap.get("parentId");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");
            if (((null == memberName || "".equals(memberName)) && (null == memberId || "".equals(memberId))) || ((null == parentName || "".equals(parentName)) && (null == parentId || "".equals(parentId)))
                    || null == memberType || "".equals(memberType) || null == recRevisor || "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入成员ID或名称，父节点ID或名称,成员类别及修改人均不能为空！");
                return inInfo;
            }

            String checkSqlId = null;
            // Resolution path: taken when memberId or parentId is missing. It uses the same type
            // switch as insertGroupMember to pick the id column and the check query.
            if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(memberId)
                    || !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(parentId)) {
                try {
                    Map paramMap = new HashMap();
                    List members = new ArrayList();
                    String param;
                    switch (memberType) {
                        case "USER":
                            param = "userId";
                            checkSqlId = "XS03.query";
                            break;
                        case "POST":
                            param = "postId";
                            checkSqlId = "XSUserManage.queryUserGroupPost";
                            break;
                        case "USER_GROUP":
                        default:
                            param = "groupId";
                            checkSqlId = "XS03.query";
                            break;
                    }
                    if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(memberId)) {
                        if ("USER".equals(memberType)) {
                            paramMap.put("loginName", memberName);
                            members = dao.query("XSUser.query", paramMap);
                        } else if ("USER_GROUP".equals(memberType)) {
                            paramMap.put("groupEname", memberName);
                            members = dao.query("XSUserManage.queryUserGroup", paramMap);
                        } else if ("POST".equals(memberType)) {
                            paramMap.put("postEname", memberName);
                            members = dao.query("XSUserManage.queryPost", paramMap);
                        }
                    }
                    List parents = new ArrayList();
                    if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(parentId)) {
                        paramMap.put("groupEname", parentName);
                        parents = dao.query("XSUserManage.queryUserGroup", paramMap);
                    }
                    // Rejects the row when a name needed for resolution matched nothing; for
                    // example, a USER member whose loginName is unknown returns at once with
                    // status -1.
                    if ((!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(memberId) && members.size() < 1)
                            || (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(parentId) && parents.size() < 1)) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("传入的成员，父节点没有对应的用户或用户组信息！");
                        return inInfo;
                    }
                    if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(memberId)) {
                        memberId = ((Map) members.get(0)).get(param).toString();
                    }
                    if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(parentId)) {
                        parentId = ((Map) parents.get(0)).get("groupId").toString();
                    }

                    Map queryMap = new HashMap();
                    queryMap.put("memberId", memberId);
                    queryMap.put("parentId", parentId);
                    // The relation must exist according to the type-specific query before anything
                    // is deleted. The first stored row is what goes into deletedList.
                    List queryList = dao.query(checkSqlId, queryMap);
                    if (queryList.size() < 1) {
                        inInfo.setStatus(-1);
                        inInfo.setMsg("删除失败，不存在的用户组成员关系！");
                        return inInfo;
                    }
                    // Writes the resolved ids into the request row, because XS03.delete takes that
                    // row as its parameter.
                    inInfoRowMap.put("memberId", memberId);
                    inInfoRowMap.put("parentId", parentId);
                    dao.delete("XS03.delete", inInfoRowMap);
                    deletedList.add(queryList.get(0));

                    try {
                        if (memberName == null) {
                            Map deleteMap = (Map) queryList.get(0);
                            memberName = (String) deleteMap.get("memberEname");
                        }
                        if (memberName != null) {
                            AuthInfoManager.removeAuthInfo(memberName, memberType);
                        }
                    } catch (Exception e) {
                        logger.warn("刷新缓存出错！请注意手动刷新！原因：" + e.getMessage(), e);
                    }
                    AuthInfoManager.removeAuthInfo(memberName, memberType);
                } catch (Exception ex) {
                    buffer.append("删除第" + (i + 1) + "条记录失败\n" + ex.getMessage());
                    inInfo.setStatus(-1);
                    detail.append(ex.getMessage());
                    logger.error(ex.getMessage());
                    break;
                }
            } else {
                // Direct path: both ids were supplied. It always uses XS03.query regardless of
                // member type, and it is not wrapped in a try, so a dao exception here leaves this
                // method.
                Map map = new HashMap();
                map.put("memberId", memberId);
                map.put("parentId", parentId);
                List deleteMemberList = dao.query("XS03.query", map);
                // A relation that does not exist is skipped without error, and the row still
                // counts toward the final success total.
                if (deleteMemberList.size() > 0) {
                    Map deleteMemberMap = (Map) deleteMemberList.get(0);
                    dao.delete("XS03.delete", inInfoRowMap);
                    deletedList.add(deleteMemberMap);
                    buffer.append("删除第" + (i + 1) + "条记录成功\n");

                    try {
                        if (memberName == null) {
                            memberName = (String) deleteMemberMap.get("memberEname");
                        }
                        if (memberName != null) {
                            AuthInfoManager.removeAuthInfo(memberName, memberType);
                        }
                    } catch (Exception e) {
                        logger.warn("刷新缓存出错！请注意手动刷新！原因：" + e.getMessage(), e);
                    }

                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("3304");
                    xEyeEntity.setLogName("解除用户组与成员的关系");
                    xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口解除了 " + inInfoRowMap.get("memberName") + "与" + inInfoRowMap.get("parentName") + " 用户组的成员关系");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_mi", memberId);
                    xEyeEntity.set("x_xs_pi", parentId);
                    xEyeEntity.set("x_xs_on", recRevisor);
                    xEyeEntity.set("x_xs_mn", inInfoRowMap.get("memberName"));
                    xEyeEntity.set("x_xs_pn", inInfoRowMap.get("parentName"));
                    log(xEyeEntity);
                }
            }
        }
        // The summary uses rowCount. With two rows where one was skipped as non-existent, it still
        // reports two records deleted.
        if (inInfo.getStatus() != -1) {
            buffer.append("删除").append(rowCount).append("条记录成功\n");
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        if (deletedList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", deletedList);
            eiInfo.set(EiConstant.eventId, "E_XS_22");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                buffer.append("新增用户组成员失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        return inInfo;
    }

    /**
     * Checks whether a login name exists: status 1 when found, 0 when not found or when the name
     * is empty, and -1 when the query throws. The message stays empty for an unknown name.
     */
    public EiInfo getUserInfoByLoginName(EiInfo inInfo) {
        String loginName = (String) inInfo.get("loginName");
        int status = 0;
        String msg = "";
        try {
            if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(loginName)) {
                Map map = new HashMap();
                map.put("loginName", loginName);
                List result = dao.query("XSUser.query", map);
                if (result != null && result.size() > 0) {
                    msg = "该账号存在";
                    status = 1;
                }
            } else {
                msg = "传入的登录账号不能为空";
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            status = -1;
        }
        inInfo.setMsg(msg);
        inInfo.setStatus(status);
        return inInfo;
    }

    /**
     * Reports whether an existing user is a system administrator, as decided by
     * LoginUserDetails.isUserAdmin: status 1 for admins, 0 for non-admins or unknown users. Status
     * stays -1 for an empty name or a query error.
     */
    public EiInfo isAdmin(EiInfo inInfo) {
        int status = -1;
        String msg = "";
        // This read happens outside the try, so a request without loginName throws
        // NullPointerException to the caller instead of returning a status.
        String loginName = inInfo.get("loginName").toString();
        try {
            if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(loginName)) {
                Map map = new HashMap();
                map.put("loginName", loginName);
                List result = dao.query("XSUser.query", map);
                if (result != null && result.size() > 0) {
                    boolean flag = LoginUserDetails.isUserAdmin(loginName);
                    if (flag) {
                        msg = "该用户是系统管理员";
                        status = 1;
                    } else {
                        msg = "该用户不是系统管理员";
                        status = 0;
                    }

                } else {
                    msg = "不存在该用户";
                    status = 0;
                }
            } else {
                msg = "登录账号不能为空";
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        inInfo.setMsg(msg);
        inInfo.setStatus(status);
        return inInfo;
    }

    /**
     * Lists resource authorizations of a user group found by English name, optionally filtered by
     * resourceType. Status is 1 with the list stored under "result", 0 when the group or its
     * authorizations are absent, and -1 for a blank name or a query error.
     */
    public EiInfo getResourceAuthByUserGroup(EiInfo eiInfo) {
        String msg = "";
        int status = 0;
        List subjectList = null;
        String subjectId = "";
        String groupEname = eiInfo.get("groupEname") != null ? eiInfo.get("groupEname").toString() : null;
        String resourceType = eiInfo.getString("resourceType");
        try {
            if (null != groupEname && !"".equals(groupEname)) {
                Map paramMap = new HashMap();
                paramMap.put("groupEname", groupEname);
                //找到用户组的ID
                subjectList = dao.query("XSUserManage.queryUserGroup", paramMap);
                // When the group name matches nothing, subjectId stays "" and the authorization
                // query is skipped. Status then stays 0 with an empty message.
                if (null != subjectList && subjectList.size() > 0) {
                    subjectId = ((Map) subjectList.get(0)).get("groupId").toString();
                }
                Map map = new HashMap();
                if (null != subjectId && !"".equals(subjectId)) {
                    map.put("subjectId", subjectId);
                    if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(resourceType)) {
                        map.put("resourceType", resourceType);
                    }
                    List list = dao.query("XS07.query", map);
                    if (list != null && list.size() > 0) {
                        status = 1;
                        msg = "该用户组下存在授权的资源权限信息！";
                        // The list is stored as an attribute named "result", not as an EiBlock,
                        // and this is the only case that sets status 1.
                        eiInfo.set("result", list);
                    } else {
                        msg = "该用户组下没有授权的资源权限信息！";
                    }
                }
            } else {
                msg = "传入的用户组英文名不能为空！";
                status = -1;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            status = -1;
            // The exception message becomes the reply message, replacing any text set before the
            // failure.
            msg = ex.getMessage();
        }
        eiInfo.setMsg(msg);
        eiInfo.setStatus(status);
        return eiInfo;
    }


}
