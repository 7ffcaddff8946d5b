/*
 * Imports security and organization data from uploaded spreadsheets into the platform's tables,
 * with one public method per kind of record: users, user groups and their nesting, group members,
 * pages, buttons, resource groups and their members, authorizations, organizations and their links
 * to users and groups, rule-built groups, and organization administrators and grants. Each method
 * takes the upload from the request's "file" entry and turns it into a string grid with
 * XSExcelUtils. It checks the header row's width against a column-count field, then walks the data
 * rows, filling a map for each insert. Names in a row are resolved to ids through XSUPUtils
 * lookups backed by per-call caches, and records that already exist are logged and skipped. Most
 * methods stop at the first failing insert with status -1 and the root cause message. Otherwise
 * they return a summary of rows read and rows imported, and the page and button imports pass their
 * collected rows to another service in one batch call.
 */
package com.renrirex.xservices.xs.up.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;
import com.renrirex.xservices.xs.up.utils.ProjectUtils;
import com.renrirex.xservices.xs.up.utils.XSExcelUtils;
import com.renrirex.xservices.xs.up.utils.XSUPUtils;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every query and insert goes through dao, which is not declared in this class and comes from
 * ServiceBase. Every public method reads its input from inInfo and writes its status and message
 * back into the same object, which it returns.
 */
public class ServiceXSUP00 extends ServiceBase{
    private static final Logger logger = LoggerFactory.getLogger(ServiceXSUP00.class);
    /**
     * Minimum widths of the header row for each import; a file whose first row is narrower is
     * rejected before any data row is read. Each count is one more than the highest column index
     * its method reads unconditionally; for example, importUser reads indexes 0 to 9 and requires
     * 10. The authorization import reads index 8 only when a row is longer than 8 cells. Only the
     * header row is measured, so a short data row is not caught by this check.
     */
    private final int COLUMN_COUNT_USER = 10;
    private final int COLUMN_COUNT_USER_GROUP = 10;
    private final int COLUMN_COUNT_USER_GROUP_MEMBER = 8;
    private final int COLUMN_COUNT_FORM = 12;
    private final int COLUMN_COUNT_BUTTON = 13;
    private final int COLUMN_COUNT_RESOURCE = 7;
    private final int COLUMN_COUNT_RESOURCE_GROUP_MEMBER = 8;
    private final int COLUMN_COUNT_AUTHORIZATION = 8;
    private final int COLUMN_COUNT_ORGANIZATION = 10;
    private final int COLUMN_COUNT_USER_ORGANIZATION_MEMBER = 6;
    private final int COLUMN_COUNT_USERGROUP_ORGANIZATION_MEMBER = 6;
    private final int COLUMN_COUNT_USER_GROUP_RULE = 8;
    /**
     * These settings are read once, when the class is initialized, so later changes to the
     * properties are not seen here. The switch is compared with the exact text "on". The two day
     * counts are parsed with Integer.parseInt for every user row in importUser.
     */
    private static final String DEFAULT_PASSWORD_SWITCH = PlatApplicationContext.getProperty("xservices.security.default.password.switch");
    private static final String DEFAULT_PASSWORD = PlatApplicationContext.getProperty("xservices.security.default.password");
    private static final String ACCOUNT_EXPIRE_DAYS = PlatApplicationContext.getProperty("xservices.security.accountExpireDays");
    private static final String PWD_EXPIRE_DAYS = PlatApplicationContext.getProperty("xservices.security.pwdExpireDays");

    /**
     * Written as the revisor of every record these imports create, so imported rows carry this
     * value in their revisor column.
     */
    public static final String REC_REVISOR_SECURITY_IMPORT = "securityImport";

    /**
     * 导入用户信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importUser(EiInfo inInfo) throws IOException {
        // Without an uploaded file the whole body is skipped, and the method returns status 0 with
        // an empty message.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        if(file != null) {
            InputStream in = file.getInputStream();
            // Row 0 of the grid is the header and is used only for its width; data rows start at
            // index 1, and that index is the row number printed in the log lines.
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // The check fails when the header is narrower than the template. The message reports
            // both counts, for example 8 columns found against 10 expected, and returns status -1
            // without reading any rows.
            if(data[0].length < COLUMN_COUNT_USER) {
                msg = "导入失败!当前导入文件的列数为:["+ data[0].length + "]列,模板中列数为["+COLUMN_COUNT_USER+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            // sum counts every data row read, and x counts only rows actually inserted. Because an
            // insert error returns at once, sum minus x on a normal run equals the number of
            // duplicate rows skipped.
            int sum = 0;
            int x = 0;
            // One map is reused for every row. It is cleared only after a successful insert, and
            // each row sets every key it uses again, so values from a skipped duplicate row never
            // reach the next insert.
            Map map = new HashMap();
            // The creator and create time are taken once per call, so every row in one import
            // shares the same values.
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                // A blank id in column 1 gets a fresh UUID; an id given in the file is stored as
                // is.
                map.put("userId", StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID());
                String loginName = data[i][0];
                map.put("loginName", loginName);
                // Duplicates are decided by the login name in column 0 alone. An existing user is
                // logged with its row index and skipped; it is never updated.
                if(XSUPUtils.userExists(loginName,dao)){
                    logger.info("第"+i+"条记录数据重复---用户["+loginName+"]已存在!");
                    continue;
                }else {
                    // When the switch property is exactly "on" and a non-blank default password is
                    // configured, every imported user gets that default. Otherwise the value from
                    // column 0 is kept.
                    String password = data[i][0];
                    if("on".equals(DEFAULT_PASSWORD_SWITCH) && org.apache.commons.lang.StringUtils.isNotBlank((DEFAULT_PASSWORD))){
                        password = DEFAULT_PASSWORD;
                    }

                    // Only the form produced by the security bridge's password encoder is put in
                    // the map.
                    map.put("password", SecurityBridgeFactory.getSecurityPasswordEncrypt().encode(password));
                    map.put("status", "1");
                    map.put("userName", data[i][2]);
                    // Optional text columns that are empty are replaced by a single space rather
                    // than an empty value, a pattern used throughout these imports.
                    map.put("mobile", StringUtils.defaultIfEmpty(data[i][6], " "));
                    map.put("email", StringUtils.defaultIfEmpty(data[i][7], " "));
                    // Enumerated columns are normalized. Only the exact text COMPANY stays
                    // COMPANY, and anything else, including blank, becomes USER.
                    map.put("userType", "COMPANY".equals(data[i][8])?"COMPANY":"USER");
                    // Both expiry dates are the current date plus a configured number of days. For
                    // example, with accountExpireDays set to 30 the account expires 30 days after
                    // the import runs. Integer.parseInt throws if a property is missing or not
                    // numeric, and because this happens outside the try the exception leaves the
                    // method.
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(new Date());
                    gc.add(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(ACCOUNT_EXPIRE_DAYS));
                   map.put("accountExpireDate", DateUtils.toDateStr8(gc.getTime()));
                    // The calendar is reset to the current time before the password days are
                    // added, so the two offsets do not add up.
                    gc.setTime(new Date());
                    gc.add(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(PWD_EXPIRE_DAYS));
                    map.put("pwdExpireDate", DateUtils.toDateStr8(gc.getTime()));
                    // Only "0" in column 3 leaves the account unlocked; a blank or any other value
                    // stores "1". Gender works the same way: "1" is kept and anything else becomes
                    // "2".
                    map.put("isLocked", "0".equals(data[i][3])?"0":"1");
                    map.put("sortIndex", 0);
                    map.put("gender", "1".equals(data[i][9])?"1":"2");
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("pwdReviseDate", " ");
                    map.put("pwdRevisor", " ");
                    map.put("archiveFlag", "0");
                    // Column 4 holds a group name stored with the user; a blank cell becomes a
                    // space.
                    map.put("userGroupEname", StringUtils.defaultIfEmpty(data[i][4], " "));
                    // An insert failure ends the whole import: later rows are not read, no summary
                    // is built, and the status is -1 with the root cause message.
                    try{
                        dao.insert("XS01.insert", map);
                        x = x + 1;
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                    map.clear();
                }
            }
            in.close();
            // The summary gives rows read and rows inserted, for example 12 read and 10 imported
            // when two login names already existed.
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        // Status 0 is returned both after a normal run and when no file was sent.
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入用户组信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importUserGroup(EiInfo inInfo) throws IOException {
        // Unlike importUser, the counters live outside the file check, so a call without a file
        // returns an empty message with status 0.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        int y = 0;
        if(file != null) {
            // Every group-name lookup in this call uses this cache, including the parent lookups
            // further down.
            Map<String, String> groupCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_USER_GROUP rejects the file with status -1
            // before any row is read.
            if(data[0].length < COLUMN_COUNT_USER_GROUP) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_USER_GROUP+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            // relationMap is reused for the parent links and cleared before each link is built;
            // map is cleared at the top of every row.
            Map map = new HashMap();
            Map relationMap = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                map.clear();
                sum = sum + 1;
                String groupEname = data[i][0];
                // The row's id in column 1 is used when present. Otherwise a UUID is generated,
                // which may be replaced below if the group turns out to exist.
                String groupId = StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID();
                map.put("groupId", groupId);
                map.put("groupEname", groupEname);
                map.put("groupCname", data[i][2]);
                map.put("manageGroupEname", StringUtils.defaultIfEmpty(data[i][3], " "));
                // Only the exact text MANAGERGROUP in column 5 keeps that type; everything else
                // becomes NORMAL. The sort index in column 6 is converted with a fallback of 0.
                map.put("groupType", "MANAGERGROUP".equals(data[i][5])?"MANAGERGROUP":"NORMAL");
                map.put("sortIndex", NumberUtils.toInteger(data[i][6], 0));
                map.put("recCreator", recCreator);
                map.put("recCreateTime", recCreateTime);
                map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("recReviseTime", " ");
                map.put("archiveFlag", "0");

                try{
                    // Existence is checked with both the name and the id. For an existing group
                    // whose row gave no id, the generated UUID is replaced by the id found by
                    // name, so the parent link below points at the stored group. A row that gave
                    // an id keeps that id.
                    if (XSUPUtils.userGroupExists(groupEname,groupId,dao)){
                        logger.info("第"+i+"条记录数据重复---用户组["+groupEname+"]已存在!");
                        if(!StringUtils.isNotEmpty(data[i][1])){
                            groupId = XSUPUtils.getUserGroupIdByGroupEname(groupEname,groupCache,dao);
                        }
                    }else{
                        dao.insert("XS02.insert", map);
                        x = x + 1;
                    }

                    // The parent link is handled even when the group itself already existed.
                    // Column 8 holds the parent id; when it is blank, the parent name in column 7
                    // is looked up instead.
                    String parentId = data[i][8];
                    if(!StringUtils.isNotEmpty(parentId)){
                        String parentEname = data[i][7];
                        parentId = XSUPUtils.getUserGroupIdByGroupEname(parentEname,groupCache,dao);
                    }
                    // A link is written only if a parent id was found and no USER_GROUP membership
                    // with the same parent and member exists yet, so importing the same file again
                    // adds no duplicate links.
                    if(StringUtils.isNotEmpty(parentId) && !checkUniquenessToUserGroupMember(parentId, groupId, "USER_GROUP")){
                        relationMap.clear();
                        relationMap.put("memberId", groupId);
                        relationMap.put("parentId", parentId);
                        relationMap.put("memberType", "USER_GROUP");
                        relationMap.put("sortIndex", 0);
                        relationMap.put("path", " ");
                        relationMap.put("recCreator", recCreator);
                        relationMap.put("recCreateTime", recCreateTime);
                        relationMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                        relationMap.put("recReviseTime", " ");
                        relationMap.put("archiveFlag", "0");
                        dao.insert("XS03.insert", relationMap);
                        // y counts parent links written, separately from x, which counts groups
                        // inserted.
                        y = y + 1;
                    }

                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }

            // For example, 5 rows where 2 groups already exist and every row names a resolvable
            // parent that is not yet linked give 3 groups and 5 links.
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条用户组记录导入成功。"+y+"条用户组关系记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入用户组与用户关系信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importUserGroupMember(EiInfo inInfo) throws IOException {
        // Each row links one user or user group under a parent user group. Column 0 is the member
        // name, 1 the member id, 3 the member type, 4 the parent name, 5 the parent id and 7 the
        // sort index.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // User and group name lookups each keep their own cache for the whole file.
            Map<String, String> groupCache = new HashMap<>();
            Map<String, String> userCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_USER_GROUP_MEMBER rejects the file with status
            // -1.
            if(data[0].length < COLUMN_COUNT_USER_GROUP_MEMBER) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_USER_GROUP_MEMBER+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                String memberId = data[i][1];
                String memberEname = data[i][0];
                String memberType = data[i][3];
                // The member type only decides which lookup resolves a blank id. When the row
                // gives an id, the type is not checked and is stored exactly as written.
                if(!StringUtils.isNotEmpty(memberId)){
                    if("USER".equals(memberType)){
                        memberId = XSUPUtils.getUserIdByUserEname(memberEname,userCache,dao);
                    }else if("USER_GROUP".equals(memberType)){
                        memberId = XSUPUtils.getUserGroupIdByGroupEname(memberEname,groupCache,dao);
                    }else{                          //如果类型不是用户或用户组的ID,默认做忽略处理
                        logger.info("第"+i+"条记录未找到数据---或成员["+memberEname+"]类型不存在!");
                        continue;
                    }
                }
                // The parent is always a user group: column 5's id is used when present, otherwise
                // the name in column 4 is resolved.
                String parentId = data[i][5];
                String parentEname = data[i][4];
                if(!StringUtils.isNotEmpty(parentId)){
                    parentId = XSUPUtils.getUserGroupIdByGroupEname(parentEname,groupCache,dao);
                }
                // If either id is still empty, the row is logged and skipped. It counts in sum but
                // not in x.
                if(StringUtils.isNotEmpty(memberId) && StringUtils.isNotEmpty(parentId)){
                    // An existing link with the same parent, member and type is logged and
                    // skipped.
                    if(checkUniquenessToUserGroupMember(parentId,memberId,memberType)){
                        logger.info("第"+i+"条记录数据重复---用户组["+parentEname+"]与成员["+memberEname+"]已存在!");
                        continue;
                    }

                    map.put("memberId", memberId);
                    map.put("parentId", parentId);
                    map.put("memberType", memberType);
                    // Column 7 is converted with a fallback of 0, so a non-numeric sort index
                    // becomes 0. The path is always a single space.
                    map.put("sortIndex", NumberUtils.toInteger(data[i][7], 0));
                    map.put("path", " ");
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("archiveFlag", "0");
                    // An insert exception ends the import with status -1 and the root cause
                    // message.
                    try {
                        dao.insert("XS03.insert", map);
                        x = x + 1;
                    } catch (Exception e) {
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }else{
                    logger.info("第"+i+"条记录未找到数据---用户组["+parentEname+"]或成员["+memberEname+"]不存在!");
                }
            }

            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 用户组与成员关系唯一性判断
     * @param parentId          父节点id
     * @param memberId          成员id
     * @param memberType        成员类型
     * @return
     */
    private boolean checkUniquenessToUserGroupMember(String parentId, String memberId, String memberType) {
        // Returns true when XS03.queryGroupMember finds at least one row for this parent, member
        // and member type. Callers treat true as "already present" and skip the insert, so true
        // means the membership exists, not that it is unique.
        Map groupMemberMap = new HashMap();
        groupMemberMap.put("memberId", memberId);
        groupMemberMap.put("parentId", parentId);
        groupMemberMap.put("memberType", memberType);
        List groupMemberList = dao.query("XS03.queryGroupMember", groupMemberMap);
        return !(groupMemberList.size() <= 0);    //true有，false没有
    }

    /**
     * 导入页面注册信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importForm(EiInfo inInfo) throws IOException {
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        // status holds the batch service's result. It stays 0 unless that service reports a
        // negative status.
        int status = 0;
        int sum = 0;
        int x = 0;
        if(file != null) {
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            if(data[0].length < COLUMN_COUNT_FORM) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_FORM+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map resourceMap = new HashMap();
            // Page rows are collected here and stored with one service call after the loop, not
            // inserted row by row.
            List<Map> edfa00List = new ArrayList<Map>();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                // A new map is created for each row because every map is kept in the list; reusing
                // one map would make every entry in the list the same object.
                Map map = new HashMap();
                resourceMap.clear();
                String formEname = data[i][0];
                // Names containing an underscore are split by ProjectUtils. Rows whose split is
                // not a project resource are skipped, and the rest keep only the resourceName part
                // of the split.
                if(formEname.contains("_")){
                    Map<String,String> formMap = ProjectUtils.spilterResource(formEname);
                    if(!ProjectUtils.isProjectResource(formMap)){       //项目资源进行拆分
                        continue;
                    }else{
                        formEname = formMap.get("resourceName");
                    }
                }
                // A page that already exists, checked by the possibly shortened name, is logged
                // and skipped.
                if(XSUPUtils.formExists(formEname,dao)){
                    logger.info("第"+i+"条记录数据重复---页面["+formEname+"]已存在!");
                    continue;
                }
                map.put("form_ename", formEname);
                map.put("form_cname", data[i][2]);
                map.put("form_load_path", StringUtils.defaultIfEmpty(data[i][4], " "));
                // The type in column 3 is converted with a fallback of 0 and stored as text, so a
                // value such as "abc" becomes "0".
                map.put("form_type", NumberUtils.toInteger(data[i][3], 0).toString());
                map.put("module_ename_1", data[i][5]);
                map.put("module_ename_2", data[i][6]);
                map.put("init_load_service_ename", StringUtils.defaultIfEmpty(data[i][7], " "));
                // Only "1" in column 10 turns authorization on; anything else stores "0".
                map.put("is_auth", "1".equals(data[i][10])?"1":"0");
                map.put("form_param", StringUtils.defaultIfEmpty(data[i][8], " "));
                map.put("rec_creator", recCreator);
                map.put("rec_create_time", recCreateTime);
                map.put("rec_revisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("rec_revise_time", " ");
                map.put("archive_flag", "0");
                map.put("subapp_code", StringUtils.defaultIfEmpty(data[i][11], " "));
                map.put("icon_info", StringUtils.defaultIfEmpty(data[i][9], " "));
                // The id key is added only when column 1 has a value, so a page row without one
                // carries no id.
                if(StringUtils.isNotEmpty(data[i][1])){
                    map.put("id", data[i][1]);
                }
                resourceMap.put("resourceId", StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID());
                resourceMap.put("resourceEname", map.get("form_ename"));
                resourceMap.put("type", "PAGE");
                resourceMap.put("isAuth", map.get("is_auth"));
                resourceMap.put("sortIndex", 0);
                resourceMap.put("recCreator", recCreator);
                resourceMap.put("recCreateTime", recCreateTime);
                resourceMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                resourceMap.put("recReviseTime", " ");
                resourceMap.put("archiveFlag", "0");

                try{
                    // x counts rows added to the batch, not rows the service actually stores.
                    edfa00List.add(map);
                    x = x + 1;
                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }

            // The block is sent even when no row qualified. A negative status from the service
            // replaces the local status and message, and the row counts are then appended to the
            // service's message.
            EiInfo adminInfo = new EiInfo();   //调用S_ED_40服务批量入库
            EiBlock block = adminInfo.addBlock(EiConstant.resultBlock);
            block.addRows(edfa00List);
            adminInfo.set(EiConstant.serviceId, "S_ED_40");
            EiInfo adminOutInfo = XServiceManager.call(adminInfo);
            if (adminOutInfo.getStatus()<0){
                status = adminOutInfo.getStatus();
                msg = adminOutInfo.getMsg();
            }

            // The counts are appended after a failed batch call too, so they report rows
            // collected, not rows saved.
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(status);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入页面按钮信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importButton(EiInfo inInfo) throws IOException {
        // Button rows are collected into a list and stored through service S_ED_43 in one call.
        // Column 0 is the page name, 1 the button name, 2 the id, 3 the region, 4 the display name
        // and 5 the description; columns 6 to 12 are read only for plain button names.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int status = 0;
        int sum = 0;
        int x = 0;
        if(file != null) {
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            if(data[0].length < COLUMN_COUNT_BUTTON) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_BUTTON+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map resourceMap = new HashMap();
            // A fresh map per row is required for the same reason as in importForm: each map stays
            // in the list.
            List<Map> edfa01List = new ArrayList<Map>();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                Map map = new HashMap();
                resourceMap.clear();
                // Page names with an underscore are reduced to their resourceName part, and rows
                // that are not project resources are skipped.
                String formEname = data[i][0];
                if(formEname.contains("_")){
                    Map<String,String> formMap = ProjectUtils.spilterResource(formEname);
                    if(!ProjectUtils.isProjectResource(formMap)){       //项目资源进行拆分
                        continue;
                    }else{
                        formEname = formMap.get("resourceName");
                    }
                }
                map.put("form_ename",formEname);
                String buttonEname = data[i][1];
                String regionId = data[i][3];
                // A button name containing "@" is parsed by XSUPUtils.formatButtonInfoFail into
                // the map. When that returns true the row is skipped; otherwise the map's
                // button_ename replaces the raw name. Only names without "@" take region, sort
                // order, authorization, uri, layout and position from their columns.
                if(buttonEname.contains("@") ){
                    if(XSUPUtils.formatButtonInfoFail(map,buttonEname)){
                        continue;
                    }
                    buttonEname = map.get("button_ename").toString();
                }else{
                    map.put("button_ename",buttonEname);
                    map.put("region_id",regionId);
                    map.put("node_sort_id", NumberUtils.toInteger(data[i][6], 0).toString());
                    // Numeric columns use a fallback of 0 and are stored as text; authorization is
                    // "1" only for exactly "1".
                    map.put("is_auth", "1".equals(data[i][7])?"1":"0");
                    map.put("uri", StringUtils.defaultIfEmpty(data[i][10], " "));
                    map.put("layout", NumberUtils.toInteger(data[i][11], 0).toString());
                    map.put("position", NumberUtils.toInteger(data[i][12], 0).toString());
                }
                map.put("button_cname", data[i][4]);
                map.put("button_desc", StringUtils.defaultIfEmpty(data[i][5], " "));
                map.put("rec_creator", recCreator);
                map.put("rec_create_time", recCreateTime);
                map.put("rec_revisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("rec_revise_time", " ");
                map.put("archive_flag", "0");
                // The id comes from column 2 here, not column 1 as on the page import, and is
                // added only when present.
                if(StringUtils.isNotEmpty(data[i][2])){
                    map.put("id", data[i][2]);
                }
                resourceMap.put("resourceEname", map.get("form_ename") + "." + map.get("button_ename"));
                resourceMap.put("type", "BUTTON");
                resourceMap.put("isAuth", map.get("is_auth"));
                resourceMap.put("sortIndex", 0);
                resourceMap.put("recCreator", recCreator);
                resourceMap.put("recCreateTime", recCreateTime);
                resourceMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                resourceMap.put("recReviseTime", " ");
                resourceMap.put("archiveFlag", "0");

                try{
                    // No existence check is made before a button row is added to the batch.
                    edfa01List.add(map);
                    x = x + 1;
                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }

            // A negative status from S_ED_43 replaces the local status and message; the counts are
            // appended either way.
            EiInfo adminInfo = new EiInfo();   //调用S_ED_43服务批量入库
            EiBlock block = adminInfo.addBlock(EiConstant.resultBlock);
            block.addRows(edfa01List);
            adminInfo.set(EiConstant.serviceId, "S_ED_43");
            EiInfo adminOutInfo = XServiceManager.call(adminInfo);
            if (adminOutInfo.getStatus()<0){
                status = adminOutInfo.getStatus();
                msg = adminOutInfo.getMsg();
            }

            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(status);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入资源信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importResource(EiInfo inInfo) throws IOException {
        // Each row creates a resource group and, when a parent can be resolved, links it under
        // that parent group. Column 0 is the name, 1 the id, 2 the display name, 3 the sort index,
        // 4 the parent name and 5 the parent id.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // Parent-name lookups share this cache for the whole file.
            Map<String, String> groupCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_RESOURCE rejects the file with status -1.
            if(data[0].length < COLUMN_COUNT_RESOURCE) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_RESOURCE+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            Map relationMap = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                map.clear();
                sum = sum + 1;
                // A row without an id gets a fresh UUID, so in practice only rows that give an id
                // can match an existing group in the check below.
                map.put("resourceGroupId", StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID());
                map.put("resourceGroupEname", data[i][0]);
                map.put("resourceGroupCname", data[i][2]);
                // Every group created here has type GROUP.
                map.put("resourceGroupType", "GROUP");
                map.put("sortIndex", NumberUtils.toInteger(data[i][3], 0));
                map.put("recCreator", recCreator);
                map.put("recCreateTime", recCreateTime);
                map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("recReviseTime", " ");
                map.put("archiveFlag", "0");
                try{
                    // Existence is checked by id only. An existing group is logged and skipped,
                    // and no parent link is written for it.
                    if(XSUPUtils.resourceGroupExists(map.get("resourceGroupId").toString(),dao)){
                        logger.info("第"+i+"条记录数据重复---资源组["+data[i][0]+"]已存在!");
                    }else{
                        // The parent link is written only for a newly inserted group, and no check
                        // for an existing link is made.
                        dao.insert("XS05.insert", map);
                        String parentId = data[i][5];
                        // A blank parent id in column 5 is resolved from the parent name in column
                        // 4. If neither yields an id, the group is stored without a parent link.
                        if(!StringUtils.isNotEmpty(parentId)){
                            String parentEname = data[i][4];
                            parentId = XSUPUtils.getResourceGroupIdByGroupEname(parentEname,groupCache,dao);
                        }
                        if(StringUtils.isNotEmpty(parentId)){
                            relationMap.clear();
                            relationMap.put("resourceMemberId", map.get("resourceGroupId"));
                            relationMap.put("resourceParentId", parentId);
                            relationMap.put("memberType", "RESOURCE_GROUP");
                            relationMap.put("sortIndex", 0);
                            relationMap.put("path", " ");
                            relationMap.put("recCreator", recCreator);
                            relationMap.put("recCreateTime", recCreateTime);
                            relationMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                            relationMap.put("recReviseTime", " ");
                            relationMap.put("archiveFlag", "0");
                            dao.insert("XS06.insert", relationMap);
                        }
                        // x counts inserted groups; the parent links are not counted separately.
                        x = x + 1;
                    }
                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入资源组与资源关系信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importResourceGroupMember(EiInfo inInfo) throws IOException {
        // Each row links a resource or a resource group under a parent resource group. Column 0 is
        // the member name, 1 the member id, 3 the type, 4 the sort index, 5 the parent name and 6
        // the parent id.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // Group and resource name lookups keep separate caches for the whole file.
            Map<String, String> groupCache = new HashMap<>();
            Map<String, String> resourceCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_RESOURCE_GROUP_MEMBER rejects the file with
            // status -1.
            if (data[0].length < COLUMN_COUNT_RESOURCE_GROUP_MEMBER) {
                msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列,模板中列数为[" + COLUMN_COUNT_RESOURCE_GROUP_MEMBER + "]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                String memberId = data[i][1];
                String memberEname = data[i][0];
                String memberType = data[i][3];
                // The type only matters for a blank id. RESOURCE and RESOURCE_GROUP pick the
                // lookup, and any other type skips the row; a given id is accepted with whatever
                // type the row states.
                if(!StringUtils.isNotEmpty(memberId)){
                    if("RESOURCE".equals(memberType)){
                        memberId = XSUPUtils.getResourceIdByResourceEname(memberEname,resourceCache,dao);
                    }else if("RESOURCE_GROUP".equals(memberType)){
                        memberId = XSUPUtils.getResourceGroupIdByGroupEname(memberEname,groupCache,dao);
                    }else {
                        logger.info("第"+i+"条记录未找到---资源类型不存在!");
                        continue;
                    }
                }
                // The parent is always a resource group, taken from column 6 or resolved from the
                // name in column 5.
                String parentId = data[i][6];
                String parentEname = data[i][5];
                if(!StringUtils.isNotEmpty(parentId)){
                    parentId = XSUPUtils.getResourceGroupIdByGroupEname(parentEname,groupCache,dao);
                }
                if(StringUtils.isNotEmpty(memberId) && StringUtils.isNotEmpty(parentId)){
                    // The duplicate check uses the member and parent ids only, so the same pair is
                    // not linked twice even under a different type.
                    if(XSUPUtils.resourceGroupMemberExists(memberId,parentId,dao)){
                        logger.info("第"+i+"条记录数据重复---资源["+memberEname+"]与资源["+memberEname+"]关系已存在!");
                        continue;
                    }
                    map.put("resourceMemberId", memberId);
                    map.put("resourceParentId", parentId);
                    map.put("memberType", memberType);
                    // The sort index comes from column 4, with a fallback of 0.
                    map.put("sortIndex", NumberUtils.toInteger(data[i][4], 0));
                    map.put("path", " ");
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("archiveFlag", "0");
                    // An insert exception ends the import with status -1 and the root cause
                    // message.
                    try{
                        dao.insert("XS06.insert", map);
                        x = x + 1;
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }else{
                    logger.info("第"+i+"条记录未找到---资源["+memberEname+"]或资源["+memberEname+"]不存在!");
                }
            }
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入授权信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importAuthorization(EiInfo inInfo) throws IOException {
        // Each row grants a subject (a user or user group) an operation on an object (a resource
        // or resource group). Columns 0, 1 and 3 are the subject's name, id and type; 4, 5 and 7
        // are the object's name, id and type; 8 is the operation.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // Each kind of name lookup keeps its own cache for the whole file.
            Map<String, String> userGroupCache = new HashMap<>();
            Map<String, String> resourceGroupCache = new HashMap<>();
            Map<String, String> userCache = new HashMap<>();
            Map<String, String> resourceCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_AUTHORIZATION rejects the file with status -1.
            if (data[0].length < COLUMN_COUNT_AUTHORIZATION) {
                msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列,模板中列数为[" + COLUMN_COUNT_AUTHORIZATION + "]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                String subjectId = data[i][1];
                String subjectEname = data[i][0];
                String subjectType = data[i][3];
                // A blank subject id is resolved by type: USER by user name, USER_GROUP by group
                // name. Any other type skips the row, but only when the id is blank.
                if(!StringUtils.isNotEmpty(subjectId)){
                    if("USER".equals(subjectType)){
                        subjectId = XSUPUtils.getUserIdByUserEname(subjectEname,userCache,dao);
                    }else if("USER_GROUP".equals(subjectType)){
                        subjectId = XSUPUtils.getUserGroupIdByGroupEname(subjectEname,userGroupCache,dao);
                    }else {
                        logger.info("第"+i+"条记录未找到---授权主体类型不存在!");
                        continue;
                    }
                }
                String objectId = data[i][5];
                String objectEname = data[i][4];
                String objectType = data[i][7];
                // The object side follows the same rule: RESOURCE and RESOURCE_GROUP choose the
                // lookup, other types skip the row when no id is given.
                if(!StringUtils.isNotEmpty(objectId)){
                    if("RESOURCE".equals(objectType)){
                        objectId = XSUPUtils.getResourceIdByResourceEname(objectEname,resourceCache,dao);
                    }else if("RESOURCE_GROUP".equals(objectType)){
                        objectId = XSUPUtils.getResourceGroupIdByGroupEname(objectEname,resourceGroupCache,dao);
                    }else {
                        logger.info("第"+i+"条记录未找到---授权客体类型不存在!");
                        continue;
                    }
                }
                // Both ids must be non-empty, otherwise the row is logged and skipped.
                if(StringUtils.isNotEmpty(objectId) && StringUtils.isNotEmpty(subjectId)){
                    map.put("subjectId", subjectId);
                    map.put("subjectType", subjectType);
                    map.put("objectId", objectId);
                    map.put("objectType", objectType);
                    // Column 8 is read only when the row has more than 8 cells. Anything other
                    // than MANAGE, including a missing cell, becomes ACCESS; an 8-cell row
                    // therefore always stores ACCESS.
                    map.put("operationType", data[i].length > 8 && "MANAGE".equals(data[i][8])?"MANAGE":"ACCESS");
                    map.put("sortIndex", 0);
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("archiveFlag", "0");
                    try{
                        // The duplicate check includes the operation type, so a row that differs
                        // from an existing grant only in its operation is not treated as a
                        // duplicate.
                        if(XSUPUtils.authorizationExists(subjectId,objectId,map.get("operationType").toString(),dao)){
                            logger.info("第"+i+"条记录重复数据--授权关系已存在!");
                        }else{
                            // Only new grants count in x; duplicates are logged and the loop
                            // continues.
                            dao.insert("XS07.insert", map);
                            x = x + 1;
                        }
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }else{
                    logger.info("第"+i+"条记录未找到---授权主体或授权客体不存在!");
                }
            }
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入组织机构信息
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importOrganization(EiInfo inInfo) throws IOException {
        // Each row creates one organization under an existing parent organization. Column 0 is the
        // name, 1 the id, 2 the display name, 3 the short name, 4 the type, 5 the establish date,
        // 6 the sort index, 7 the parent name and 8 the parent id.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // orgCache serves parent lookups by name and orgIdCache serves checks of a given
            // parent id; both last for the whole file.
            Map<String, String> orgCache = new HashMap<>();
            Map<String, String> orgIdCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_ORGANIZATION rejects the file with status -1.
            if (data[0].length < COLUMN_COUNT_ORGANIZATION) {
                msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列,模板中列数为[" + COLUMN_COUNT_ORGANIZATION + "]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                map.clear();
                sum = sum + 1;
                // A blank id in column 1 gets a fresh UUID.
                map.put("orgId", StringUtils.isNotEmpty(data[i][1])?data[i][1]:XSServiceUtils.getUUID());
                String orgEname = data[i][0];
                map.put("orgEname", orgEname);
                // Duplicates are decided by the name in column 0 alone; an existing name is logged
                // and skipped.
                if(XSUPUtils.orgExists(orgEname,dao)){
                    logger.info("第"+i+"条记录重复数据--["+orgEname+"]该组织机构英文名已存在!");
                    continue;
                }
                map.put("orgCname", StringUtils.defaultIfEmpty(data[i][2], " "));
                map.put("orgBriefName", StringUtils.defaultIfEmpty(data[i][3], " "));
                // Only the exact text "dept" keeps that type; anything else, including blank,
                // becomes company.
                map.put("orgType", "dept".equals(data[i][4])?"dept":"company");
                // The establish date is stored as the raw cell text, or a space when empty.
                map.put("establishDate", StringUtils.defaultIfEmpty(data[i][5], " "));
                map.put("sortIndex", NumberUtils.toInteger(data[i][6], 0));
                map.put("recCreator", recCreator);
                map.put("recCreateTime", recCreateTime);
                map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("recReviseTime", " ");
                map.put("archiveFlag", "0");
                // Deleted, level and node-type fields get fixed defaults rather than values from
                // the file.
                map.put("isDeleted", "0");
                map.put("orgLevel", " ");
                map.put("orgNodeType", " ");

                //获取父组织机构Id
                String parentOrgId = data[i][8];
                // A parent is required. A parent id in column 8 must pass hasOrgByOrgId; when it
                // is blank, the name in column 7 must resolve to an id. A row with neither, or
                // with a parent that cannot be found, is logged and skipped, so every organization
                // imported here sits under an existing one.
                if(org.apache.commons.lang.StringUtils.isBlank(parentOrgId)){
                    if(org.apache.commons.lang.StringUtils.isBlank(data[i][7])){
                        logger.info("第"+i+"条记录未找到---该组织机构的父组织机构信息不存在!");
                        continue;
                    }

                    parentOrgId = XSUPUtils.getOrgIdByOrgEname(data[i][7],orgCache,dao);
                    if(org.apache.commons.lang.StringUtils.isBlank(parentOrgId)){
                        logger.info("第"+i+"条记录未找到---该组织机构的父组织机构英文名["+data[i][7]+"]不存在!");
                        continue;
                    }

                }else{
                    if(!XSUPUtils.hasOrgByOrgId(parentOrgId,orgIdCache,dao)){
                        logger.info("第"+i+"条记录未找到---该组织机构的父组织ID["+parentOrgId+"]不存在!");
                        continue;
                    }
                }
                map.put("parentOrgId",parentOrgId);

                try{
                    // An insert exception ends the import with status -1 and the root cause
                    // message.
                    dao.insert("XSOG01.insert", map);
                    x = x + 1;
                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入组织机构与用户关系
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importOrganizationUserMember(EiInfo inInfo) throws IOException {
        // Each row links a user to an organization. Column 0 is the login name, 1 the user id, 3
        // the organization name and 4 the organization id.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            // Organization and user lookups keep separate caches for the whole file.
            Map<String, String> orgCache = new HashMap<>();
            Map<String, String> userCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_USER_ORGANIZATION_MEMBER rejects the file with
            // status -1.
            if(data[0].length < COLUMN_COUNT_USER_ORGANIZATION_MEMBER) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_USER_ORGANIZATION_MEMBER+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                String memberId = data[i][1];
                String memberEname = data[i][0];
                if(!StringUtils.isNotEmpty(memberId)){   //如果id为空从英文名中寻找memberId
                    memberId = XSUPUtils.getUserIdByUserEname(memberEname,userCache,dao);
                }

                String parentId = data[i][4];
                String parentEname = data[i][3];
                if(!StringUtils.isNotEmpty(parentId)){   //如果父id为空
                    parentId = XSUPUtils.getOrgIdByOrgEname(parentEname,orgCache,dao);
                }
                // Rows where either id stays empty are logged and skipped; they count in sum only.
                if(StringUtils.isNotEmpty(memberId) && StringUtils.isNotEmpty(parentId)){
                    // An existing link for this organization and user is logged and skipped.
                    if(checkUniquenessToOrgAndUser(parentId,memberId)){
                        logger.info("第"+i+"条记录重复数据---该组织机构英文名["+parentEname+"]与用户登录名["+memberEname+"]关系已存在!");
                        continue;
                    }

                    map.put("userId", memberId);
                    map.put("orgId", parentId);
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("archiveFlag", "0");
                    // An insert exception ends the import with status -1.
                    try{
                        dao.insert("XSOG02.insert", map);
                        x = x + 1;
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }else{
                    logger.info("第"+i+"条记录未找到--未找到组织机构英文名["+parentEname+"]或用户登录名["+memberEname+"]信息!");
                }
            }

            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 组织机构与用户关系唯一性判断
     * @param orgId             组织机构id
     * @param userId            用户id
     * @return
     */
    private boolean checkUniquenessToOrgAndUser(String orgId, String userId) {
        // Returns true when XSOG02.queryByOrgIdAndUserId finds at least one row for the pair. The
        // caller skips the insert on true.
        Map orgAndUserMap = new HashMap();
        orgAndUserMap.put("orgId", orgId);
        orgAndUserMap.put("userId", userId);
        List orgAndUserList = dao.query("XSOG02.queryByOrgIdAndUserId", orgAndUserMap);
        return !(orgAndUserList.size() <= 0);    //true有，false没有
    }

    /**
     * 导入组织机构与用户组关系
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importOrganizationUserGroupMember(EiInfo inInfo) throws IOException {
        // Each row links a user group to an organization. Column 0 is the group name, 1 the group
        // id, 3 the organization name and 4 the organization id.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        if(file != null) {
            Map<String, String> orgCache = new HashMap<>();
            Map<String, String> userGroupCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_USERGROUP_ORGANIZATION_MEMBER rejects the file
            // with status -1.
            if(data[0].length < COLUMN_COUNT_USERGROUP_ORGANIZATION_MEMBER) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_USERGROUP_ORGANIZATION_MEMBER+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                String memberId = data[i][1];
                String memberEname = data[i][0];
                // A blank group id is resolved from the group name in column 0.
                if(!StringUtils.isNotEmpty(memberId)){
                    memberId = XSUPUtils.getUserGroupIdByGroupEname(memberEname,userGroupCache,dao);
                }
                String parentId = data[i][4];
                String parentEname = data[i][3];
                if(!StringUtils.isNotEmpty(parentId)){   //如果父id为空
                    parentId = XSUPUtils.getOrgIdByOrgEname(parentEname,orgCache,dao);
                }
                if(StringUtils.isNotEmpty(memberId) && StringUtils.isNotEmpty(parentId)){
                    // A true result from XSUPUtils.checkUniquenessToOrgGroup is treated as an
                    // existing link: the row is logged and skipped.
                    if(XSUPUtils.checkUniquenessToOrgGroup(parentId,memberId,dao)){
                        logger.info("第"+i+"条记录重复数据---该组织机构英文名["+parentEname+"]与用户组英文名["+memberEname+"]关系已存在!");
                        continue;
                    }
                    map.put("userGroupId", memberId);
                    map.put("orgId", parentId);
                    map.put("recCreator", recCreator);
                    map.put("recCreateTime", recCreateTime);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", " ");
                    map.put("archiveFlag", "0");
                    // An insert exception ends the import with status -1.
                    try{
                        dao.insert("XSOG03.insert", map);
                        x = x + 1;
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }else{
                    logger.info("第"+i+"条记录未找到--未找到组织机构["+parentEname+"]或用户组["+memberEname+"]!");
                }
            }
            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(0);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入用户组(规则导入)
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importUserGroupByRule(EiInfo inInfo) throws IOException {
        // Builds one combined group per row, named after a base group and an organization, then
        // links it under the base group, to the organization and to listed users. Columns: 0 group
        // name, 1 group display name, 2 organization name, 3 organization display name, 4 type, 5
        // sort index, 6 login names separated by semicolons, 7 user sort index.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int sum = 0;
        int x = 0;
        // Three separate counters feed the summary: group-to-group links, organization-to-group
        // links and group-to-user links.
        int groupRelationNum = 0;
        int groupOrgRelationNum = 0;
        int groupUserRelationNum = 0;
        if(file != null) {
            // Every lookup of a group id by name in this call shares this cache, for both the
            // combined and the base names.
            Map<String, String> groupCache = new HashMap<>();
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_USER_GROUP_RULE rejects the file with status -1.
            if(data[0].length < COLUMN_COUNT_USER_GROUP_RULE) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_USER_GROUP_RULE+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            Map map = new HashMap<>();
            // These holders are declared outside the loop and reset or reassigned on every row;
            // the buffers are emptied with setLength(0) before each use.
            StringBuffer userGrupEnameStrBuf = new StringBuffer();      //用户组英文名拼接字符串
            StringBuffer userGrupCnameStrBuf = new StringBuffer();      //用户组中文名拼接字符串
            String userGrupEnameStr = "";                               //用户组英文名字符串
            String userGrupCnameStr = "";                               //用户组中文名字符串
            String userGroupCname = "";                                 //用户组中文名
            String parentOrgCname = "";                                 //父组织机构中文名
            String recCreatorSecurityImport = UserSession.getLoginName();
            String recCreateTimeSecurityImport = DateUtils.curDateTimeStr14();
            String groupId = "";
            String memberId = "";
            String parentOrgId = "";
            String loginName = "";
            String userId = "";
            int sortIndex = 0;                                                       //用户组排序索引
            int userSortIndex = 0;                                                  //用户组与用户关系排序索引

            for(int i=1;i<data.length;i++){
                //用户组信息
                map.clear();
                sum = sum + 1;
                userGrupEnameStrBuf.setLength(0);
                userGrupEnameStrBuf.append(data[i][0]);                                     //用户组英文名
                userGrupEnameStrBuf.append("@");
                userGrupEnameStrBuf.append(data[i][2]);                                     //父组织机构英文名
                // The combined name is group name, "@", organization name; for example "sales" and
                // "east" give "sales@east". Because "@" is always appended, the result is never
                // empty, even for blank cells.
                userGrupEnameStr = userGrupEnameStrBuf.toString();
                // A blank display name is filled from the database by name, but only when the
                // matching name column is not empty.
                userGroupCname = data[i][1];                                                //用户组中文名
                parentOrgCname = data[i][3];                                                //父组织机构中文名

                //如果Excel中用户组中文名或父组织机构中文名无数据，就从数据库中获取
                if(!org.apache.commons.lang.StringUtils.isNotEmpty(userGroupCname) && org.apache.commons.lang.StringUtils.isNotEmpty(data[i][0])){
                    userGroupCname = XSUPUtils.getUserGroupCnameByGroupEname(data[i][0],dao);             //通过用户组英文名查询用户组中文名
                }

                if(!org.apache.commons.lang.StringUtils.isNotEmpty(parentOrgCname) && org.apache.commons.lang.StringUtils.isNotEmpty(data[i][2])){
                    parentOrgCname = XSUPUtils.getOrgCnameByOrgEname(data[i][2],dao);                 //通过组织机构英文名查询组织机构中文名
                }

                // The display name is the organization's display name in brackets followed by the
                // group's, for example "[East]Sales".
                userGrupCnameStrBuf.setLength(0);
                userGrupCnameStrBuf.append("[");
                userGrupCnameStrBuf.append(parentOrgCname);
                userGrupCnameStrBuf.append("]");
                userGrupCnameStrBuf.append(userGroupCname);
                userGrupCnameStr = userGrupCnameStrBuf.toString();
                map.put("groupEname", userGrupEnameStr);
                map.put("groupCname", userGrupCnameStr);

                //先查询该用户组是否存在
                if(StringUtils.isNotEmpty(userGrupEnameStr) && org.apache.commons.lang.StringUtils.isNotBlank((groupId = XSUPUtils.getUserGroupIdByGroupEname(userGrupEnameStr,groupCache,dao)))){
                    // The existence test above also stores the found id in groupId. An existing
                    // combined group only receives the row's user links; the group itself and its
                    // group and organization links are left untouched.
                    logger.info("第"+i+"条记录重复数据--该用户组英文名["+userGrupEnameStr+"]已存在!");
                    loginName = data[i][6];
                    if(org.apache.commons.lang.StringUtils.isNotEmpty(loginName)){
                        // Here the helper runs outside any try, so an exception from its insert
                        // leaves the method instead of setting status -1.
                        userSortIndex = NumberUtils.toInteger(data[i][7], 0);
                        groupUserRelationNum += importUserGroupMemberByRule(loginName,groupId,userGrupEnameStr,userSortIndex,i);
                    }

                    continue;
                }else{
                    // memberId becomes the new combined group's id. groupId is reused to hold the
                    // id of the base group named by column 0 alone, which becomes the new group's
                    // parent; for example, "sales@east" goes under "sales".
                    memberId = XSServiceUtils.getUUID();
                    sortIndex = NumberUtils.toInteger(data[i][5], 0);
                    groupId = XSUPUtils.getUserGroupIdByGroupEname(data[i][0],groupCache,dao);
                    map.put("groupId", memberId);
                    // Rule-built groups have no managing group. The revise time is set to the
                    // create time here rather than to a space.
                    map.put("manageGroupEname", " ");
                    map.put("groupType", "MANAGERGROUP".equals(data[i][4])?"MANAGERGROUP":"NORMAL");
                    map.put("sortIndex", sortIndex);
                    map.put("recCreator", recCreatorSecurityImport);
                    map.put("recCreateTime", recCreateTimeSecurityImport);
                    map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                    map.put("recReviseTime", recCreateTimeSecurityImport);
                    map.put("archiveFlag", "0");

                    try{
                        // Inside this try, an exception from any of the inserts, the service call
                        // or the helper ends the import with status -1.
                        dao.insert("XS02.insert", map);                                                //保存用户组信息
                        x = x + 1;

                        //用户组关系信息
                        if(org.apache.commons.lang.StringUtils.isNotEmpty(groupId)){
                            // The new group is linked under the base group only when a base group
                            // with the column 0 name exists. The link's path is the literal
                            // securityImport rather than a space.
                            map.clear();
                            map.put("memberId", memberId);                                            //成员ID
                            map.put("parentId", groupId);                                           //父id
                            map.put("memberType", "USER_GROUP");
                            map.put("sortIndex", sortIndex);
                            map.put("path", "securityImport");
                            map.put("recCreator", recCreatorSecurityImport);
                            map.put("recCreateTime", recCreateTimeSecurityImport);
                            map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                            map.put("recReviseTime", recCreateTimeSecurityImport);
                            map.put("archiveFlag", "0");
                            dao.insert("XS03.insert", map);
                            groupRelationNum += 1;
                        }

                        //查询父组织机构ID
                        parentOrgId = "";
                        // The organization id is fetched by name through service S_XS_57.
                        // parentOrgId was reset just before, so a value from an earlier row is
                        // never reused. An empty or missing result map leaves it empty, and then
                        // no organization link is written.
                        EiInfo eiInfo = new EiInfo();
                        eiInfo.set("orgEname",data[i][2]);
                        eiInfo.set(EiConstant.serviceId, "S_XS_57");
                        EiInfo outInfo = XServiceManager.call(eiInfo);
                        Map orgInfoMap = (Map) outInfo.get("result");
                        if(MapUtils.isNotEmpty(orgInfoMap)) {
                            parentOrgId = orgInfoMap.get("orgId").toString();
                        }

                        //组织机构与用户组关系
                        if(org.apache.commons.lang.StringUtils.isNotEmpty(parentOrgId)){
                            // This links the new combined group, not the base group, to the
                            // organization.
                            map.clear();
                            map.put("orgId", parentOrgId);
                            map.put("userGroupId", memberId);
                            map.put("recCreator", recCreatorSecurityImport);
                            map.put("recCreateTime", recCreateTimeSecurityImport);
                            map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                            map.put("recReviseTime", recCreateTimeSecurityImport);
                            map.put("archiveFlag", "0");
                            dao.insert("XSOG03.insert", map);
                            groupOrgRelationNum += 1;
                        }

                        //用户与用户组关系
                        loginName = data[i][6];
                        // User links go to the new combined group, using the user sort index from
                        // column 7 with a fallback of 0.
                        if(org.apache.commons.lang.StringUtils.isNotEmpty(loginName)){
                            userSortIndex = NumberUtils.toInteger(data[i][7], 0);
                            groupUserRelationNum += importUserGroupMemberByRule(loginName,memberId,userGrupEnameStr,userSortIndex,i);
                        }
                    }catch (Exception e){
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }
            }
            // The summary lists rows read, groups created, group links, organization links and
            // user links; user links are counted for existing groups too.
            msg = msg + "共读取"+sum+"条记录,其中维护用户组"+x+"条记录。维护用户组之间的关系"+groupRelationNum+"条记录。维护组织机构与用户组关系"+groupOrgRelationNum+"条记录。维护用户组与用户之间关系"+groupUserRelationNum+"条记录";
        }
        // This method returns status 1, not 0, after a normal run and also when no file was sent.
        inInfo.setStatus(1);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入用户组成员(规则导入中专用)
     * @param loginName                 登录名，多个以分号分隔
     * @param groupId                   用户组id
     * @param groupEname                用户组英文名
     * @param userSortIndex             用户与用户组关系排序索引
     * @param num                       第多少条记录
     * @return                          新增的用户与用户组关系条数
     */
    private int importUserGroupMemberByRule(String loginName, String groupId, String groupEname, int userSortIndex, int num){
        // Splits the login-name text on ";" and links each user found to the group as a USER
        // member; for example "a;b;c" gives three lookups. Unknown login names and existing links
        // are logged with the caller's row number num and skipped. Inserts are not guarded here,
        // so a failure propagates to the caller. The return value is the number of links inserted.
        Map map = new HashMap();
        int groupUserRelationNum = 0;
        // String.split drops trailing empty pieces, so "a;b;" yields two names. An inner gap such
        // as "a;;b" yields an empty name, which is looked up like any other.
        String[] loginNameList = loginName.split(";");
        // The creator and time are taken on every call, so they can differ slightly from the
        // caller's own time values.
        String recCreator = UserSession.getLoginName();
        String recCreateTime = DateUtils.curDateTimeStr14();
        for(int j = 0; j< loginNameList.length; j++){
            String userId = XSUPUtils.getUserIdByLoginName(loginNameList[j], dao);            //通过登录名获取对应用户的id
            // A blank result means no user id was found for that login name; only that name is
            // skipped and the rest of the list continues.
            if(org.apache.commons.lang.StringUtils.isEmpty(userId)){
                logger.info("第"+num+"条记录未找到--["+loginNameList[j]+"]该用户登录名不存在!");
                continue;
            }

            //判断该用户是否己经拥有父节点用户组
            if(checkUniquenessToUserGroupMember(groupId, userId, "USER")){
                logger.info("第"+num+"条记录数据重复---该用户登录名["+loginNameList[j]+"]与用户组英文名["+groupEname+"]的关系已存在!");
                continue;
            }

            map.clear();
            map.put("memberId", userId);
            map.put("parentId", groupId);
            map.put("memberType", "USER");
            map.put("sortIndex", userSortIndex);
            map.put("path", " ");
            map.put("recCreator", recCreator);
            map.put("recCreateTime", recCreateTime);
            map.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
            map.put("recReviseTime", " ");
            map.put("archiveFlag", "0");
            dao.insert("XS03.insert", map);
            groupUserRelationNum += 1;
        }
        return groupUserRelationNum;
    }

    /**
     * 导入页面注册信息并写入资源表
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importFormWithResId(EiInfo inInfo) throws IOException {
        // Same row format and checks as importForm, but each page and its resource record are
        // inserted right away, one pair per row, instead of through a batch service.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int status = 0;
        int sum = 0;
        int x = 0;
        if(file != null) {
            InputStream in = file.getInputStream();
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_FORM rejects the file with status -1.
            if (data[0].length < COLUMN_COUNT_FORM) {
                msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列,模板中列数为[" + COLUMN_COUNT_FORM + "]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            // One map and one resourceMap are reused, which is sound here because each is inserted
            // and then cleared at the start of the next row.
            Map map = new HashMap();
            Map resourceMap = new HashMap();
            List<Map> edfa00List = new ArrayList<Map>();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for (int i = 1; i < data.length; i++) {
                sum = sum + 1;
                map.clear();
                resourceMap.clear();
                String formEname = data[i][0];
                // Underscore names are reduced to their resourceName part; non-project resources
                // are skipped.
                if (formEname.contains("_")) {
                    Map<String, String> formMap = ProjectUtils.spilterResource(formEname);
                    if (!ProjectUtils.isProjectResource(formMap)) {       //项目资源进行拆分
                        continue;
                    } else {
                        formEname = formMap.get("resourceName");
                    }
                }
                // An existing page name is logged and skipped, so neither the page nor its
                // resource is written.
                if (XSUPUtils.formExists(formEname, dao)) {
                    logger.info("第" + i + "条记录数据重复---页面[" + formEname + "]已存在!");
                    continue;
                }
                map.put("form_ename", formEname);
                map.put("form_cname", data[i][2]);
                map.put("form_load_path", StringUtils.defaultIfEmpty(data[i][4], " "));
                map.put("form_type", NumberUtils.toInteger(data[i][3], 0).toString());
                map.put("module_ename_1", data[i][5]);
                map.put("module_ename_2", data[i][6]);
                map.put("init_load_service_ename", StringUtils.defaultIfEmpty(data[i][7], " "));
                map.put("is_auth", "1".equals(data[i][10]) ? "1" : "0");
                map.put("form_param", StringUtils.defaultIfEmpty(data[i][8], " "));
                map.put("rec_creator", recCreator);
                map.put("rec_create_time", recCreateTime);
                map.put("rec_revisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("rec_revise_time", " ");
                map.put("archive_flag", "0");
                map.put("subapp_code", StringUtils.defaultIfEmpty(data[i][11], " "));
                map.put("icon_info", StringUtils.defaultIfEmpty(data[i][9], " "));
                // Two extra keys, absent from importForm, are filled with a space for this insert
                // statement.
                map.put("businessCategory", " ");
                map.put("operateType", " ");
                // Column 1's id, or a fresh UUID, goes only to the resource record; unlike
                // importForm, the page map gets no id key.
                resourceMap.put("resourceId", StringUtils.isNotEmpty(data[i][1]) ? data[i][1] : XSServiceUtils.getUUID());
                resourceMap.put("resourceEname", map.get("form_ename"));
                resourceMap.put("type", "PAGE");
                resourceMap.put("isAuth", map.get("is_auth"));
                resourceMap.put("sortIndex", 0);
                resourceMap.put("recCreator", recCreator);
                resourceMap.put("recCreateTime", recCreateTime);
                resourceMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                resourceMap.put("recReviseTime", " ");
                resourceMap.put("archiveFlag", "0");
                try {
                    // The page is inserted first, then its resource. An exception from either ends
                    // the import with status -1; if the resource insert fails, the page insert has
                    // already been issued.
                    dao.insert("XSUPResource.insertForm", map);
                    dao.insert("XS04.insert", resourceMap);
                    x = x + 1;
                } catch (Exception e) {
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }
            msg = msg + "共读取" + sum + "条记录,其中" + x + "条记录导入成功。";
        }
        // status stays 0 here, since no downstream service is called.
        inInfo.setStatus(status);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 解析页面按钮信息导入文件
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo importButtonWithResId(EiInfo inInfo) throws IOException {
        // Same row format as importButton, but each button and its resource record are inserted
        // right away instead of collected for a batch call.
        MultipartFile file =  (MultipartFile)inInfo.get("file");
        String msg = "";
        int status = 0;
        int sum = 0;
        int x = 0;
        if(file != null) {
            InputStream in = file.getInputStream();
            //将excel表格中的数据转化成二维数组
            String[][] data = XSExcelUtils.getDataByInputStream(in, 0);
            // A header narrower than COLUMN_COUNT_BUTTON rejects the file with status -1.
            if(data[0].length < COLUMN_COUNT_BUTTON) {
                msg = "导入失败!当前导入文件的列数为:["+data[0].length+"]列,模板中列数为["+COLUMN_COUNT_BUTTON+"]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            // The two maps are reused across rows and cleared at the top of each row, before any
            // key is set.
            Map map = new HashMap();
            Map resourceMap = new HashMap();
            String recCreator = UserSession.getLoginName();
            String recCreateTime = DateUtils.curDateTimeStr14();

            for(int i=1;i<data.length;i++){
                sum = sum + 1;
                map.clear();
                resourceMap.clear();
                //第一列为页面英文名
                String formEname = data[i][0];
                // Underscore page names are reduced to their resourceName part; non-project
                // resources are skipped.
                if(formEname.contains("_")){
                    Map<String,String> formMap = ProjectUtils.spilterResource(formEname);
                    if(!ProjectUtils.isProjectResource(formMap)){       //项目资源进行拆分
                        continue;
                    }else{
                        formEname = formMap.get("resourceName");
                    }
                }
                map.put("form_ename",formEname);
                //第二列为按钮英文名
                String buttonEname = data[i][1];
                //第四列为区域ID
                String regionId = data[i][3];
                //按钮英文名中包含@时按格式解析按钮信息
                if(buttonEname.contains("@") ){
                    // A true return means the "@" name could not be parsed and the row is skipped.
                    // Otherwise the helper's button_ename replaces the raw text, and the other
                    // columns are not read for these fields.
                    if(XSUPUtils.formatButtonInfoFail(map,buttonEname)){
                        continue;
                    }
                    buttonEname = map.get("button_ename").toString();
                }else{
                    map.put("button_ename",buttonEname);
                    map.put("region_id",regionId);
                    map.put("node_sort_id", NumberUtils.toInteger(data[i][6], 0).toString());
                    //是否授权
                    map.put("is_auth", "1".equals(data[i][7])?"1":"0");
                    map.put("uri", StringUtils.defaultIfEmpty(data[i][10], " "));
                    map.put("layout", NumberUtils.toInteger(data[i][11], 0).toString());
                    map.put("position", NumberUtils.toInteger(data[i][12], 0).toString());
                }
                map.put("button_cname", data[i][4]);
                map.put("button_desc", StringUtils.defaultIfEmpty(data[i][5], " "));
                map.put("rec_creator", recCreator);
                map.put("rec_create_time", recCreateTime);
                map.put("rec_revisor", REC_REVISOR_SECURITY_IMPORT);
                map.put("rec_revise_time", " ");
                map.put("archive_flag", "0");
                // The id in column 2 is used for the button row only when present.
                if(StringUtils.isNotEmpty(data[i][2])){
                    map.put("id", data[i][2]);
                }
                // The same column 2 id, when given, serves as the resource id, so the button and
                // its resource share one id. Without it, the button row has no id and the resource
                // gets a UUID.
                resourceMap.put("resourceId", StringUtils.isNotEmpty(data[i][2]) ? data[i][2] : XSServiceUtils.getUUID());
                // The resource name joins page and button with a dot; for example page "PAGEA" and
                // button "save" give "PAGEA.save".
                resourceMap.put("resourceEname", map.get("form_ename") + "." + map.get("button_ename"));
                resourceMap.put("type", "BUTTON");
                resourceMap.put("isAuth", map.get("is_auth"));
                resourceMap.put("sortIndex", 0);
                resourceMap.put("recCreator", recCreator);
                resourceMap.put("recCreateTime", recCreateTime);
                resourceMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                resourceMap.put("recReviseTime", " ");
                resourceMap.put("archiveFlag", "0");

                try{
                    // No existence check is made first. The button is inserted before its
                    // resource, and an exception from either ends the import with status -1.
                    dao.insert("tedfa01.insert", map);
                    dao.insert("XS04.insert", resourceMap);
                    x = x + 1;
                }catch (Exception e){
                    logger.error(e);
                    inInfo.setStatus(-1);
                    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                    return inInfo;
                }
            }

            msg = msg + "共读取"+sum+"条记录,其中"+x+"条记录导入成功。";
        }
        inInfo.setStatus(status);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 导入组织机构管理员数据
     * @param inInfo 输入的eiinfo对象
     * @return 返回的eiinfo对象，内含导入组织机构管理员的信息
     * @throws IOException 读取excel时发生异常则抛错
     */
    public EiInfo importLvAdmin(EiInfo inInfo) throws IOException {
        // Each row gives an organization, an administrator's login name and seven permission
        // flags, and inserts one administrator record. Invalid rows and failed inserts are
        // recorded by row number, and the loop goes on instead of stopping.
        MultipartFile file = (MultipartFile) inInfo.get("file");
        int rowSum = 0;
        StringBuilder sb = new StringBuilder("共读取");
        // The first list holds 1-based row numbers rejected by validation, the second those whose
        // insert threw. Both feed the summary and the success count.
        List<Integer> unsuccessful1 = new ArrayList<>();
        List<Integer> unsuccessful2 = new ArrayList<>();
        if (file != null) {
            // excelMap is reused across rows, but every one of its keys is overwritten on each
            // row.
            Map<String, String> excelMap = new HashMap<>();
            // try-with-resources closes the stream on every path; an IOException while reading
            // still leaves the method.
            try (InputStream in = file.getInputStream()) {
                Map<String, String> insertMap = new HashMap<>();
                // Unlike the other imports, the reader is called with 1 instead of 0 and the loop
                // starts at index 0, and there is no header width check.
                String[][] data = XSExcelUtils.getDataByInputStream(in, 1);
                String recCreator = UserSession.getLoginName();
                String recCreateTime = DateUtils.curDateTimeStr14();
                for (int i = 0; i < data.length; i++) {
                    rowSum++;
                    // Column positions map to keys in this order: index 0 is orgEname, 2 is
                    // loginName, and 4 to 10 are the permission flags. A row with fewer than 11
                    // cells makes data[i][j] throw, and nothing in this method catches that.
                    String column[] = {
                            "orgEname", "orgCname", "loginName", "userName", "orgPermManager",
                            "orgPermResRange", "orgPermOrgMapping", "orgPermUserGroup", "orgPermUserGroupMembrer",
                            "orgPermAuth", "orgPermOrg"
                    };
                    for (int j = 0; j < column.length; j++) {
                        // Empty cells become a single space, which isBlank still treats as
                        // missing.
                        excelMap.put(column[j], StringUtils.defaultIfEmpty(data[i][j], " "));
                    }
                    // Validation runs in order: the organization name must be present and found,
                    // then the login name must be present and found. Failing any step adds the row
                    // number to the first list.
                    if (org.apache.commons.lang.StringUtils.isBlank(excelMap.get("orgEname"))) {
                        unsuccessful1.add(i + 1);
                        continue;
                    } else {
                        Map qm = new HashMap<>();
                        qm.put("orgEname", excelMap.get("orgEname"));
                        List orgInfo = dao.query("XSOG01.queryOrgInfo", qm);
                        if (orgInfo.size() == 0) {
                            unsuccessful1.add(i + 1);
                            continue;
                        } else {
                            // The first row of the organization query supplies orgId. insertMap is
                            // reused, and each key it uses is set again for every row that reaches
                            // the insert.
                            insertMap.put("orgId", (String) ((Map) orgInfo.get(0)).get("orgId"));
                            if (org.apache.commons.lang.StringUtils.isBlank(excelMap.get("loginName"))) {
                                unsuccessful1.add(i + 1);
                                continue;
                            } else {
                                Map qm1 = new HashMap<>();
                                qm1.put("loginName", excelMap.get("loginName"));
                                List userInfo = dao.query("XSUser.query", qm1);
                                if (userInfo.size() == 0) {
                                    unsuccessful1.add(i + 1);
                                    continue;
                                } else {
                                    // The first matching user's userId becomes the administrator
                                    // id.
                                    insertMap.put("orgAdmId", (String) ((Map) userInfo.get(0)).get("userId"));
                                    // Each permission flag is "1" only when the cell is exactly
                                    // "1"; a blank (space) or any other text stores "0".
                                    insertMap.put("orgPermManager", "1".equals(excelMap.get("orgPermManager")) ? "1" : "0");
                                    insertMap.put("orgPermResRange", "1".equals(excelMap.get("orgPermResRange")) ? "1" : "0");
                                    insertMap.put("orgPermOrgMapping", "1".equals(excelMap.get("orgPermOrgMapping")) ? "1" : "0");
                                    insertMap.put("orgPermUserGroup", "1".equals(excelMap.get("orgPermUserGroup")) ? "1" : "0");
                                    insertMap.put("orgPermUserGroupMembrer", "1".equals(excelMap.get("orgPermUserGroupMembrer")) ? "1" : "0");
                                    insertMap.put("orgPermAuth", "1".equals(excelMap.get("orgPermAuth")) ? "1" : "0");
                                    insertMap.put("orgPermOrg", "1".equals(excelMap.get("orgPermOrg")) ? "1" : "0");
                                    insertMap.put("recCreator", recCreator);
                                    insertMap.put("recCreateTime", recCreateTime);
                                    insertMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                                    insertMap.put("recReviseTime", recCreateTime);
                                    insertMap.put("archiveFlag", "0");
                                    insertMap.put("tenantId", " ");
                                    // A failed insert only records the row number; the loop
                                    // continues with the next row.
                                    try {
                                        dao.insert("XSLV01.insert", insertMap);
                                    } catch (Exception e) {
                                        unsuccessful2.add(i + 1);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The success count is rows read minus both failure lists; for example, 10 rows with 2
        // rejected and 1 failed insert report 7.
        sb.append(rowSum).append("条记录,共成功插入").append(rowSum - (unsuccessful1.size() + unsuccessful2.size())).append("条记录");
        if (unsuccessful1.size() != 0) {
            sb.append(",其中第");
            // Arrays.toString prints the row numbers in brackets, for example "[2, 5]".
            sb.append(Arrays.toString(unsuccessful1.toArray()));
            sb.append("因必填项缺失或必填项数据未经过验证失败");
        }
        if (unsuccessful2.size() != 0) {
            sb.append(",其中第");
            sb.append(Arrays.toString(unsuccessful2.toArray()));
            sb.append("因其他原因插入失败");
        }
        inInfo.setMsg(sb.toString());
        // Status is always 1, even when rows failed or no file was sent.
        inInfo.setStatus(1);
        return inInfo;
    }

    /**
     * 导入机构授权表
     * @param inInfo 输入的eiinfo对象
     * @return 返回的eiinfo对象，内含导入结果信息
     * @throws IOException 读取excel时发生异常则抛错
     */
    public EiInfo importLvResource(EiInfo inInfo) throws IOException {
        // Each row grants an organization access to a resource or resource group, found by name,
        // and inserts one grant record. Rejected rows and failed inserts are collected by row
        // number, and the loop goes on.
        MultipartFile file = (MultipartFile) inInfo.get("file");
        int rowSum = 0;
        StringBuilder sb = new StringBuilder("共读取");
        List<Integer> unsuccessful1 = new ArrayList<>();
        List<Integer> unsuccessful2 = new ArrayList<>();
        if (file != null) {
            Map<String, String> excelMap = new HashMap<>();
            try (InputStream in = file.getInputStream()) {
                Map<String, String> insertMap = new HashMap<>();
                // As in importLvAdmin, the reader is called with 1, rows are read from index 0,
                // and no header width check is made.
                String[][] data = XSExcelUtils.getDataByInputStream(in, 1);
                String recCreator = UserSession.getLoginName();
                String recCreateTime = DateUtils.curDateTimeStr14();
                for (int i = 0; i < data.length; i++) {
                    rowSum++;
                    // Columns are read by position: 0 the organization name, 2 the object name, 4
                    // the object type. A row with fewer than 5 cells makes the read throw,
                    // uncaught.
                    String column[] = {
                            "orgEname", "orgCname", "authorizedObjEname", "authorizedObjCname", "authorizedObjType"
                    };
                    for (int j = 0; j < column.length; j++) {
                        // Unlike importLvAdmin, cells are stored without the space default;
                        // isBlank treats null, empty and whitespace alike.
                        excelMap.put(column[j], data[i][j]);
                    }
                    if (org.apache.commons.lang.StringUtils.isBlank(excelMap.get("orgEname"))) {
                        unsuccessful1.add(i + 1);
                        continue;
                    } else {
                        Map qm = new HashMap<>();
                        qm.put("orgEname", excelMap.get("orgEname"));
                        List orgInfo = dao.query("XSOG01.queryOrgInfo", qm);
                        // The organization name must be present and found; the first matching row
                        // supplies orgId.
                        if (orgInfo.size() == 0) {
                            unsuccessful1.add(i + 1);
                            continue;
                        } else {
                            insertMap.put("orgId", (String) ((Map) orgInfo.get(0)).get("orgId"));
                            // The type must be exactly RESOURCE or RESOURCE_GROUP; any other
                            // value, or a blank one, rejects the row.
                            if (org.apache.commons.lang.StringUtils.isBlank(excelMap.get("authorizedObjType")) || !("RESOURCE".equals(excelMap.get("authorizedObjType")) || "RESOURCE_GROUP".equals(excelMap.get("authorizedObjType")))) {
                                unsuccessful1.add(i + 1);
                                continue;
                            } else {
                                insertMap.put("objectType", excelMap.get("authorizedObjType"));
                                if (org.apache.commons.lang.StringUtils.isBlank(excelMap.get("authorizedObjEname"))) {
                                    unsuccessful1.add(i + 1);
                                    continue;
                                } else {
                                    Map qm1 = new HashMap<>();
                                    List resource = null;
                                    // Because the type was validated above, one of the two cases
                                    // always runs. The null check below still covers a query that
                                    // returns nothing.
                                    switch (excelMap.get("authorizedObjType")) {
                                        case "RESOURCE":
                                            qm1.put("resourceEname", excelMap.get("authorizedObjEname"));
                                            resource = dao.query("XSResourceManage.queryResource", qm1);
                                            break;
                                        case "RESOURCE_GROUP":
                                            qm1.put("resourceGroupEname", excelMap.get("authorizedObjEname"));
                                            resource = dao.query("XSResourceManage.queryResourceGroup", qm1);
                                            break;
                                    }
                                    if (resource == null || resource.size() == 0) {
                                        unsuccessful1.add(i + 1);
                                        continue;
                                    }
                                    // The id key read from the first result depends on the type:
                                    // resourceId for RESOURCE and resourceGroupId for
                                    // RESOURCE_GROUP.
                                    insertMap.put("objectId", (String) ((Map) resource.get(0)).get("RESOURCE".equals(excelMap.get("authorizedObjType"))?"resourceId":"resourceGroupId"));
                                    insertMap.put("recCreator", recCreator);
                                    insertMap.put("recCreateTime", recCreateTime);
                                    insertMap.put("recRevisor", REC_REVISOR_SECURITY_IMPORT);
                                    insertMap.put("recReviseTime", recCreateTime);
                                    insertMap.put("archiveFlag", "0");
                                    insertMap.put("tenantId", " ");
                                    // A failed insert records the row number in the second list,
                                    // and the loop continues.
                                    try {
                                        dao.insert("XSLV02.insert", insertMap);
                                    } catch (Exception e) {
                                        unsuccessful2.add(i + 1);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The summary works as in importLvAdmin: rows read, rows read minus both failure lists,
        // then the bracketed row numbers of each failure kind.
        sb.append(rowSum).append("条记录,共成功插入").append(rowSum - (unsuccessful1.size() + unsuccessful2.size())).append("条记录");
        if (unsuccessful1.size() != 0) {
            sb.append(",其中第");
            sb.append(Arrays.toString(unsuccessful1.toArray()));
            sb.append("因必填项缺失或必填项数据未经过验证失败");
        }
        if (unsuccessful2.size() != 0) {
            sb.append(",其中第");
            sb.append(Arrays.toString(unsuccessful2.toArray()));
            sb.append("因其他原因插入失败");
        }
        inInfo.setMsg(sb.toString());
        // Status is always 1, whatever the outcome.
        inInfo.setStatus(1);
        return inInfo;
    }
}
