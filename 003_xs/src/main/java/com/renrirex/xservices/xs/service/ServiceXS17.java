/*
 * Manages membership of the ADMIN group, that is, which users are system administrators. insert,
 * query and delete each first look up the groupId of the group whose groupEname is ADMIN and use
 * it as parentId. insert adds a row only if no matching admin link exists, echoes back the stored
 * rows and writes an audit entry. delete removes each member link and audits it too. Both insert
 * and delete stop at the first duplicate or failing row and return status -1 with a message naming
 * that row.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS03;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXS17 extends ServiceEPBase {
    private static final Logger logger = LoggerFactory.getLogger(ServiceXS17.class);

    /**
     * 初始化加载执行条件
     * @param inInfo
     * @return EiInfo
     */
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo, new XS03());
    }
    /**
     * 新增系统管理员
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo insert(EiInfo inInfo){
        StringBuffer buffer = new StringBuffer();
        //返回结果
        List memberList= new ArrayList();
        //查询出管理员GroupId列作为插入的parentId
        Map map = new HashMap ();
        map.put("groupEname","ADMIN");
        // Only the first row of the group lookup is read, and its groupId becomes parentId for
        // every inserted row.
        List resultList = dao.query("XSUser.queryGroupByGroupEname", map);
        Map resultMap = (Map) resultList.get(0);
        String groupId = resultMap.get("groupId").toString();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        // Rows are handled one at a time. A duplicate or an exception returns at once, and the
        // message uses the 1-based row number, so a failure on index 2 reports 第3条.
        for (int i = 0; i < rowCount; i++) {
            try {
                Map<String, Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
                inInfoRowMap.put("parentId",groupId);
                //先去数据库里面查询，如果存在就不允许插入
                List list = dao.query("XS03.queryAdmin", inInfoRowMap);
                if (null == list || list.size() <=0){
                    // A missing or empty archiveFlag defaults to the string "0", a blank sortIndex
                    // to the number 0, and a null path to an empty string, so the insert statement
                    // gets a value for each.
                    String archiveFlag = inInfoRowMap.get("archiveFlag")==null?null:inInfoRowMap.get("archiveFlag").toString();
                    if (null == archiveFlag|| "".equals(archiveFlag)){
                        archiveFlag="0";
                        inInfoRowMap.put("archiveFlag",archiveFlag);
                    }
                    String sortIndex = inInfoRowMap.get("sortIndex")==null?null:inInfoRowMap.get("sortIndex").toString();
                    if (StringUtils.isBlank(sortIndex)){
                        inInfoRowMap.put("sortIndex",0);
                    }
                    if ( null ==inInfoRowMap.get("path")) {
                        inInfoRowMap.put("path", "");
                    }
                    // Every row is stored as a USER member. The creator fields hold the current
                    // user and DateUtils.curDateTimeStr14, and the revision fields are empty.
                    inInfoRowMap.put("memberType","USER");
                    inInfoRowMap.put("recCreator",UserSession.getUser().getUsername());
                    inInfoRowMap.put("recCreateTime",DateUtils.curDateTimeStr14());
                    inInfoRowMap.put("recRevisor","");
                    inInfoRowMap.put("recReviseTime","");
                    dao.insert("XS03.insertAdmin", inInfoRowMap);
                    // 操作成功后将所插入的数据查询出来并添加到结果中给前台进行回显
                    List insertMemberList = dao.query("XS03.queryAdmin", inInfoRowMap);
                    Map insertMemberMap = (Map) insertMemberList.get(0);
                    memberList.add(insertMemberMap);
                    //记录新增系统管理员日志
                    //取被分配用户的memberEname
                    String memberEname = (String) insertMemberMap.get("memberEname");
                    // This is the audit entry with log id 1005. Its status is inInfo's status at
                    // this point. The x_xs_ keys carry the operator name, member name and member
                    // id, then a fixed parent id and the name ADMIN.
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("1005");
                    xEyeEntity.setLogName("新增系统管理员");
                    xEyeEntity.setInvokeInfo(UserSession.getUser().getUsername() +
                            "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "将 " +
                            memberEname+ " 用户授予系统管理员");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_on",UserSession.getUser().getUsername());
                    xEyeEntity.set("x_xs_mn",memberEname);
                    xEyeEntity.set("x_xs_mi",inInfoRowMap.get("memberId"));
                    //需要赋值的系统ADMIN的数据
                    xEyeEntity.set("x_xs_pi","a4f78cafbe0b451fbc215c5e895e1b4d");
                    xEyeEntity.set("x_xs_pn","ADMIN");
                    log(xEyeEntity);
                } else {
                    inInfo.setMsg("第" + (i + 1) + "条新增失败，管理员已存在！");
                    inInfo.setStatus(-1);
                    return inInfo;
                }
            }catch(Exception ex){
                // Only the current row's failure is reported. The cause's message is logged when
                // there is a cause, and the exception's own message otherwise.
                buffer.append("新增第" + (i + 1) + "条记录失败\n" + ex.getMessage());
                inInfo.setStatus(-1);
                inInfo.setMsg(buffer.toString());
                logger.error(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
                return inInfo;
            }
        }
        // Reaching this point means every row was inserted, so rowCount matches memberList. The
        // block's rows are replaced only when memberList is non-empty, which leaves an empty
        // request block untouched.
        buffer.append("新增" +rowCount+ "条记录成功");
        inInfo.setMsg(buffer.toString());
        if (memberList.size() >0){
            eiBlock.setRows(memberList);
        }
        return inInfo;
    }
    /**
     * 查询系统管理员
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo query(EiInfo inInfo) {
        //用于查询出管理员的groupId
        Map map = new HashMap();
        map.put("groupEname","ADMIN");
        List resultList = dao.query("XSUser.queryGroupByGroupEname", map);
        Map resultMap = (Map) resultList.get(0);
        String groupId = resultMap.get("groupId").toString();
        // inqu_status must be present, because row 0 of it receives the ADMIN groupId as a
        // parentId column before the inherited query runs.
        EiBlock eiBlock = inInfo.getBlock("inqu_status");
        //添加parentId保证只查询到管理员的数据
        eiBlock.getBlockMeta().addMeta(new EiColumn("parentId"));
        eiBlock.setCell(0,"parentId",groupId);
        return super.query(inInfo, "XS03.queryAdmin", new XS03());
    }
    /**
     * 从系统管理组中删除系统管理组成员
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo delete(EiInfo inInfo){
        //用于查询出管理员的groupId
        Map map1 = new HashMap();
        map1.put("groupEname","ADMIN");
        List resultList = dao.query("XSUser.queryGroupByGroupEname", map1);
        Map resultMap = (Map) resultList.get(0);
        String groupId = resultMap.get("groupId").toString();
        StringBuffer buffer = new StringBuffer();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        int i=0;
        // i advances only after a row has been deleted and logged. Any exception returns
        // immediately, so no row is ever retried.
        while (i < rowCount) {
                Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
                //用于日志记录，在删除前先保存
                String memberEname = (String) inInfoRowMap.get("memberEname");
                String memberId = (String) inInfoRowMap.get("memberId");
                //删除条件
                Map paramMap = new HashMap();
                paramMap.put("parentId",groupId);
                paramMap.put("memberId",memberId);
                try {
                    // The existence check runs only when the row has no memberEname, and it
                    // matches on the whole row map. Rows that carry memberEname are deleted
                    // without the check.
                    if(null ==memberEname){
                        List list = dao.query("XS03.queryAdmin", inInfoRowMap);
                        if (list == null || list.size() <= 0) {
                            inInfo.setMsg("该用户信息不存在，删除失败！");
                            inInfo.setStatus(-1);
                            return inInfo;
                        }
                    }
                    // The delete criteria are only parentId and memberId, so no other field in the
                    // row narrows the deletion.
                    dao.delete("XS03.delete",paramMap);
                    // This is the audit entry with log id 1006, built like the one in insert.
                    // memberEname here is the value the request row carried, so it can be null.
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("1006");
                    xEyeEntity.setLogName("删除系统管理员");
                    xEyeEntity.setInvokeInfo(UserSession.getUser().getUsername() +
                            "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "撤销了 " +
                            memberEname+ " 的系统管理员身份");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_on", UserSession.getUser().getUsername());
                    xEyeEntity.set("x_xs_mn", memberEname);
                    xEyeEntity.set("x_xs_mi", memberId);
                    //需要赋值的系统ADMIN的数据
                    xEyeEntity.set("x_xs_pi", "a4f78cafbe0b451fbc215c5e895e1b4d");
                    xEyeEntity.set("x_xs_pn", "ADMIN");
                    log(xEyeEntity);
                    i++;
                }catch(Exception ex){
                    buffer.append("删除第" + (i + 1) + "条记录失败\n" + ex.getMessage());
                    inInfo.setStatus(-1);
                    inInfo.setMsg(buffer.toString());
                    logger.error(ex.getMessage());
                    return inInfo;
                }
        }
        // Status is set to 1 unless it is already -1. The message ends with the count of rows
        // received.
        buffer.append("删除" +rowCount+ "条记录成功\n");
        if (inInfo.getStatus()!=-1){
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        return inInfo;
    }
}
