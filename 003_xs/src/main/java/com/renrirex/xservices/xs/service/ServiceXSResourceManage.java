/*
 * Manages resource records, resource groups and group memberships through DAO statements, reading
 * batched rows from the "result" block of the incoming EiInfo. Each batch method first runs
 * XSServiceUtils.apiDataHandleDecorator, returns at once if that leaves status -1, and then walks
 * the rows in order. The resource insert, update and delete methods check for an existing resource
 * by English name and write through XS04 statements. They also record one XEyeEntity audit entry
 * per changed row and, after the loop, publish the changed rows through XEventManager under an
 * event id. Resource deletion first removes dependent member, subject, object and authorization
 * rows by calling other services through XServiceManager, while the group methods share helpers
 * that resolve ids from English names, fill default audit fields and set the outcome.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends ServiceEPBase, which supplies the dao used for every query and write here and the log
 * method that records XEyeEntity entries.
 */
public class ServiceXSResourceManage extends ServiceEPBase {
    /**
     * Used only to record exception messages caught in the resource insert, update and delete
     * loops.
     */
    private static final Logger logger = LogManager.getLogger(ServiceXSResourceManage.class);

    /**
     * Inserts each row as a new resource and stops at the first row that is invalid, already
     * exists or throws, returning inInfo with status -1. Rows handled before that row have already
     * been passed to dao.insert, but the return comes before the event call, so they are not
     * published.
     */
    public EiInfo insertResource(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        // The decorator may reject the request by setting status -1, in which case inInfo goes
        // back unchanged.
        if (inInfo.getStatus() == -1) return inInfo;
        StringBuilder buffer = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        // Collects each inserted row as re-read from the database so the event after the loop can
        // carry it.
        List insertedResourceList = new ArrayList(); // 保存资源身份信息
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String resourceEname = (String) inInfoRowMap.get("resourceEname");
            String type = (String) inInfoRowMap.get("type");
            String recCreator=	(String) inInfoRowMap.get("recCreator");
            // All three fields are required, and one bad row rejects the batch at that point. The
            // message numbers rows from 1, so the third row (i = 2) is reported as "第3条".
            if (null == resourceEname || null==type||null==recCreator ||"".equals(resourceEname) || "".equals(type)||"".equals(recCreator)) {
                inInfo.setMsg("新增第" + (i + 1) + "条记录失败,资源英文名,类型,创建者均不能为空\n");
                inInfo.setStatus(-1);
                return inInfo;
            }
            try {
                // 资源信息是否存在
                Map paramMap = new HashMap();
                paramMap.put("resourceEname", resourceEname);
                // Existence is decided by English name alone, so any stored row with the same
                // resourceEname makes this row a duplicate.
                List existResource = dao.query("XSResourceManage.queryResource", paramMap);
                if (null == existResource || existResource.size() <= 0) {
                    // A missing, empty or single-space resourceId gets a fresh UUID. The UUID is
                    // written back into the row so that the insert and the follow-up query both
                    // use it.
                    String resourceId = inInfoRowMap.get("resourceId") != null ? inInfoRowMap.get("resourceId").toString() : "";
                    if (!StringUtils.isNotEmpty(resourceId) || resourceId.equals(" ")) {
                        resourceId = XSServiceUtils.getUUID();
                        inInfoRowMap.put("resourceId", resourceId);
                    }
                    // The creation time is a 14-character timestamp, and isAuth is forced to "0"
                    // whatever the caller sent.
                    inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
                    inInfoRowMap.put("isAuth", "0");
                    String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
                    if (null == archiveFlag || "".equals(archiveFlag)) {
                        archiveFlag = "0";
                        inInfoRowMap.put("archiveFlag", archiveFlag);
                    }
                    // A blank sortIndex is replaced with the integer 0, while a non-blank string
                    // is stored as given.
                    String sortIndex = (String) inInfoRowMap.get("sortIndex");
                    if (StringUtils.isBlank(sortIndex)) {
                        inInfoRowMap.put("sortIndex", 0);
                    }
                    String recRevisor = (String) inInfoRowMap.get("recRevisor");
                    String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
                    // Any recRevisor other than exactly "" (null included) is replaced with a
                    // single space, so a new resource carries no reviser. The same rule applies to
                    // recReviseTime below.
                    if(!"".equals(recRevisor)){
                        inInfoRowMap.put("recRevisor"," ");
                    }
                    if(!"".equals(recReviseTime)){
                        inInfoRowMap.put("recReviseTime"," ");
                    }

                    // After the insert, the row is re-read by resourceId so that the event
                    // receives it as stored. get(0) expects the query to find it, and if it does
                    // not, the exception lands in the catch below.
                    dao.insert("XS04.insert", inInfoRowMap);
                    Map map = new HashMap();
                    map.put("resourceId", resourceId);
                    List insertResourceList = dao.query("XS04.query", map);
                    Map insertResourceMap = (Map) insertResourceList.get(0);
                    insertedResourceList.add(insertResourceMap);
                    // The audit entry records the resource id, the creator and the English name
                    // under the x_xs_* keys, and takes inInfo's current status as its own.
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("2000");
                    xEyeEntity.setLogName("新增资源");
                    xEyeEntity.setInvokeInfo(
                            recCreator + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口新增了资源名为 "
                                    + resourceEname + " 的资源信息");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_ri", resourceId);
                    xEyeEntity.set("x_xs_on", recCreator);
                    xEyeEntity.set("x_xs_re", resourceEname);
                    this.log(xEyeEntity);
                } else {
                    inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该资源信息已存在\n");
                    inInfo.setStatus(-1);
                    return inInfo;
                }
            } catch (Exception ex) {
                buffer.append("新增第").append((i + 1)).append("条记录失败\n").append(ex.getMessage());
                inInfo.setStatus(-1);
                inInfoRowMap.put("resourceId", "");
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
                inInfo.setMsg(buffer.toString());
                inInfo.setDetailMsg(detail.toString());
                return inInfo;
            }

        }
        // When this line is reached every row was inserted, so the success count is simply
        // rowCount.
        buffer.append("新增").append(rowCount).append("条记录成功\n");
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        // Runs only when at least one row was inserted. A negative status from the event call
        // marks the response failed with status -1.
        if (insertedResourceList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", insertedResourceList);
            eiInfo.set(EiConstant.eventId, "E_XS_23");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                buffer.append("新增资源失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }
        return inInfo;

    }

    /**
     * Upserts each row. A resource found by English name is merged with the input and updated;
     * otherwise the row is inserted as new, with the reviser as its creator. A validation failure
     * returns at once, but an exception only marks that row as failed and the loop continues.
     * After the loop, inserted rows go out under E_XS_23 and updated rows under E_XS_25.
     */
    public EiInfo updateResource(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        List updatedResourceList = new ArrayList(); // 保存资源身份信息
        List insertedResourceList = new ArrayList(); // 保存资源身份信息
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String resourceEname = (String) inInfoRowMap.get("resourceEname");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");
            String type = (String) inInfoRowMap.get("type");
            // Unlike insertResource, this method requires recRevisor rather than recCreator, and
            // the message does not give a row number.
            if (null == resourceEname || null == type|| null == recRevisor||
                    "".equals(resourceEname) || "".equals(type)|| "".equals(recRevisor)) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的资源英文名,资源类型与修改人均不能为空！");
                return inInfo;
            }
            try {
                // 资源信息是否存在
                Map paramMap = new HashMap();
                paramMap.put("resourceEname", resourceEname);
                List existResource = dao.query("XSResourceManage.queryResource", paramMap);
                if (null != existResource && existResource.size() > 0) {
                    // This note is added even when the update goes on to succeed.
                    builder.append(resourceEname + " 的资源信息已存在\n");
                    Map existMap = (Map) existResource.get(0);
                    // The stored row is overlaid with every field in the input, so the input wins
                    // for each key it contains, resourceId included if present. For example,
                    // stored {resourceId:A, resourceCname:X} plus input {resourceEname:e,
                    // resourceCname:Y} is updated with resourceCname Y and id A. The revise time
                    // and reviser are then set on top.
                    existMap.putAll(inInfoRowMap);
                    existMap.put("recReviseTime", DateUtils.curDateTimeStr14());
                    existMap.put("recRevisor", recRevisor);
                    dao.update("XS04.update", existMap);
                    Map map= new HashMap();
                    // Re-reads by the merged row's resourceId so that the update event carries the
                    // stored values.
                    map.put("resourceId",existMap.get("resourceId"));
                    List updateResourceList=dao.query("XS04.query",map);
                    Map updateResourceMap=(Map)updateResourceList.get(0);
                    updatedResourceList.add(updateResourceMap);
                    // 记录修改操作X-EYE
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("2002");
                    xEyeEntity.setLogName("修改资源");
                    xEyeEntity.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
                            + "调用接口修改了资源名为 " + inInfoRowMap.get("resourceEname") + " 的资源信息");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_ri", existMap.get("resourceId"));
                    xEyeEntity.set("x_xs_re", inInfoRowMap.get("resourceEname"));
                    xEyeEntity.set("x_xs_on", recRevisor);
                    this.log(xEyeEntity);
                } else {
                    // Only a null or empty resourceId gets a UUID here. A single space, which
                    // insertResource also replaces, is kept.
                    String resourceId = inInfoRowMap.get("resourceId") != null ? inInfoRowMap.get("resourceId").toString() : "";
                    if (!StringUtils.isNotEmpty(resourceId)) {
                        resourceId = XSServiceUtils.getUUID();
                        inInfoRowMap.put("resourceId", resourceId);
                    }
                    inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
                    inInfoRowMap.put("isAuth", "0");
                    String archiveFlag = (String) inInfoRowMap.get("archiveFlag");
                    if (null == archiveFlag || "".equals(archiveFlag)) {
                        archiveFlag = "0";
                        inInfoRowMap.put("archiveFlag", archiveFlag);
                    }
                    String sortIndex = (String) inInfoRowMap.get("sortIndex");
                    if (StringUtils.isBlank(sortIndex)) {
                        inInfoRowMap.put("sortIndex", 0);
                    }
                    // The row has no required creator field, so the reviser becomes recCreator and
                    // recRevisor is blanked to a single space.
                    inInfoRowMap.put("recRevisor", " ");
                    inInfoRowMap.put("recCreator", recRevisor);
                    String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
                    if(!"".equals(recReviseTime)){
                        inInfoRowMap.put("recReviseTime"," ");
                    }
                    dao.insert("XS04.insert", inInfoRowMap);
                    Map map= new HashMap();
                    map.put("resourceId",resourceId);
                    List insertResourceList=dao.query("XS04.query",map);
                    Map insertResourceMap=(Map)insertResourceList.get(0);
                    insertedResourceList.add(insertResourceMap);
                    builder.append("同步").append(resourceEname).append("的资源信息成功");
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("2000");
                    xEyeEntity.setLogName("新增资源");
                    xEyeEntity.setInvokeInfo(
                            recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口新增了资源名为 "
                                    + inInfoRowMap.get("resourceEname") + " 的资源信息");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_ri", resourceId);
                    xEyeEntity.set("x_xs_on", recRevisor);
                    xEyeEntity.set("x_xs_re", resourceEname);
                    this.log(xEyeEntity);
                }
            } catch (Exception ex) {
                builder.append("同步").append(resourceEname).append(" 的资源信息失败\n");
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }
        // The message and detail are set here, before the events are called.
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());

        if (insertedResourceList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", insertedResourceList);
            eiInfo.set(EiConstant.eventId, "E_XS_23");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("新增资源失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }

        // Runs only when at least one existing resource was updated. It is independent of the
        // insert event above, so both events can run and both can set status -1.
        if (updatedResourceList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", updatedResourceList);
            eiInfo.set(EiConstant.eventId, "E_XS_25");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("更新资源失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }

        return inInfo;
    }

    /**
     * For each row, finds the resource by English name, removes rows that reference its id through
     * services S_XS_27, S_XS_26 and S_XS_31, then deletes the resource itself. A resource that is
     * not found is noted and skipped without failing the batch. A failing dependent service
     * returns immediately with its message, while an exception marks the row failed and the loop
     * continues.
     */
    public EiInfo deleteResource(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        List deletedResourceList = new ArrayList(); // 保存资源身份信息
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map inInfoRowMap = eiBlock.getRow(i);
            String resourceEname = (String) inInfoRowMap.get("resourceEname");
            String recRevisor = (String) inInfoRowMap.get("recRevisor");
            // Both fields are required, and one bad row rejects the batch without a row number.
            if (null == resourceEname || "".equals(resourceEname) || null ==recRevisor ||"".equals(recRevisor)){
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的资源英文名与修改人不能为空！");
                return inInfo;
            }
            Map paramMap = new HashMap();
            paramMap.put("resourceEname", resourceEname);
            try {
                List resourceList = dao.query("XSResourceManage.queryResource", paramMap);
                if (resourceList.size() < 1) {
                    builder.append("不存在 ").append(resourceEname).append(" 的资源信息\n");
                    continue;
                }
                Map resourceMap = (Map) resourceList.get(0);
                String resourceId = (String) resourceMap.get("resourceId"); // 资源id
                if (null != resourceId && !"".equals(resourceId)) {
                    // The stored resourceId is copied into the input row, because that row is what
                    // XS04.delete receives below.
                    inInfoRowMap.put("resourceId", resourceId);
                    // 删除节点成员表中与该资源相关的记录
                    EiInfo eiInfo = new EiInfo();
                    eiInfo.set(EiConstant.serviceId, "S_XS_27");
                    EiBlock block = new EiBlock("result");
                    eiInfo.setBlock(block);
                    Map map = new HashMap();
                    // The same parameter map gathers keys across the queries below, and at this
                    // point it holds only resourceMemberId.
                    map.put("resourceMemberId", resourceId);
                    // 查询节点成员作成员的集合
                    List resourceAsMembers = dao.query("XS06.query", map);
                    if (null != resourceAsMembers && resourceAsMembers.size() > 0) {
                        block.setRows(resourceAsMembers);
                        EiInfo outInfo = XServiceManager.call(eiInfo);
                        if (outInfo.getStatus() < 0) {
                            inInfo.setMsg(outInfo.getMsg());
                            inInfo.setStatus(-1);
                            return inInfo;
                        }
                    }
                    // 删除作为节点主题的
                    map.put("subjectId", resourceId);
                    List resourceAsSubjects = dao.query("XS07.query", map);
                    // The serviceId is switched to S_XS_26 before the subject check and stays set
                    // for the object check that follows.
                    eiInfo.set(EiConstant.serviceId, "S_XS_26");
                    if (null != resourceAsSubjects && resourceAsSubjects.size() > 0) {
                        block.setRows(resourceAsSubjects);
                        EiInfo outInfo = XServiceManager.call(eiInfo);
                        if (outInfo.getStatus() < 0) {
                            inInfo.setMsg(outInfo.getMsg());
                            inInfo.setStatus(-1);
                            return inInfo;
                        }
                    }

                    // 删除作为节点客体的
                    map.put("subjectId", "");
                    map.put("objectId", resourceId);
                    List resourceAsObjects = dao.query("XS07.query", map);
                    if (null != resourceAsObjects && resourceAsObjects.size() > 0) {
                        block.setRows(resourceAsObjects);
                        EiInfo outInfo = XServiceManager.call(eiInfo);
                        if (outInfo.getStatus() < 0) {
                            inInfo.setMsg(outInfo.getMsg());
                            inInfo.setStatus(-1);
                            return inInfo;
                        }
                    }

                    // 删除作为授权资源的
                    map.put("authResourceId", resourceId);
                    List resourceAsDataObjects = dao.query("XS10.query", map);
                    eiInfo.set(EiConstant.serviceId, "S_XS_31");
                    if (null != resourceAsDataObjects && resourceAsDataObjects.size() > 0) {
                        block.setRows(resourceAsDataObjects);
                        EiInfo outInfo = XServiceManager.call(eiInfo);
                        if (outInfo.getStatus() < 0) {
                            inInfo.setMsg(outInfo.getMsg());
                            inInfo.setStatus(-1);
                            return inInfo;
                        }
                    }

                    // 删除最后在删除自己的信息
                    dao.delete("XS04.delete", inInfoRowMap);
                    // The event receives the row as it was queried before the delete.
                    deletedResourceList.add(resourceMap);

                    builder.append("删除资源:").append(resourceEname).append("的信息成功！\n");
                    XEyeEntity xEyeEntity = new XEyeEntity();
                    xEyeEntity.setLogId("2001");
                    xEyeEntity.setLogName("删除资源");
                    xEyeEntity.setInvokeInfo(
                            recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口删除了资源名为 "
                                    + inInfoRowMap.get("resourceEname") + " 的资源信息");
                    xEyeEntity.setStatus(inInfo.getStatus() + "");
                    xEyeEntity.set("x_xs_ri", resourceId);
                    xEyeEntity.set("x_xs_on", recRevisor);
                    xEyeEntity.set("x_xs_re", inInfoRowMap.get("resourceEname"));
                    this.log(xEyeEntity);
                } else {
                    builder.append("不存在 ").append(resourceEname).append(" 的资源信息\n");
                }
            } catch (Exception ex) {
                builder.append("删除资源:").append(resourceEname).append("的信息失败！\n");
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                logger.error(ex.getMessage());
            }
        }
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());
        // Deleted rows are published under E_XS_24, and a negative status from that call marks the
        // response failed.
        if (deletedResourceList.size() > 0) {
            EiInfo eiInfo = new EiInfo();
            eiInfo.set("list", deletedResourceList);
            eiInfo.set(EiConstant.eventId, "E_XS_24");
            EiInfo outInfo = XEventManager.call(eiInfo);
            if (outInfo.getStatus() < 0) {
                builder.append("删除资源失败\n").append(outInfo.getMsg());
                inInfo.setStatus(-1);
                detail.append(outInfo.getDetailMsg());
            }
        }

        return inInfo;
    }

    /**
     * Searches resources by optional attributes read straight from inInfo rather than from a
     * block, and returns a new EiInfo holding the result list and a size. Status starts at -1 and
     * becomes 1 only after both queries succeed.
     */
    public EiInfo getResourceInfo(EiInfo inInfo) {
        String msg = "";
        int status = -1;
        List resourceList = new ArrayList();
        Integer size = 0;
        try{
            String resourceEname = inInfo.getString("resourceEname");
            String resourceCname = inInfo.getString("resourceCname");
            String type = inInfo.getString("type");
            Map resourceMap = new HashMap();
            // Only non-empty filters are added, so an empty or absent value leaves that condition
            // out of the parameter map.
            if(StringUtils.isNotEmpty(resourceEname)){
                resourceMap.put("resourceEname",resourceEname);
            }
            if(StringUtils.isNotEmpty(resourceCname)){
                resourceMap.put("resourceCname",resourceCname);
            }
            if(StringUtils.isNotEmpty(type)){
                resourceMap.put("type",type);
            }
            resourceList = dao.query("XS04.queryResource",resourceMap);
            // size comes from a separate count over the same statement and parameters, not from
            // the length of the returned list.
            size = dao.count("XS04.queryResource",resourceMap);

            status = 1;
            msg = "查询成功!";
        }catch (Exception e){
            // The error message is the cause's text when there is a cause, otherwise the
            // exception's own text. The list stays empty and size stays 0.
            msg = e.getCause() != null ? e.getCause().toString() : e.toString();
        }
        EiInfo outInfo = new EiInfo();
        outInfo.setMsg(msg);
        outInfo.setStatus(status);
        outInfo.set("result",resourceList);
        outInfo.set("size",size);
        return outInfo;
    }

    /**
     * 新增资源组(S_XS_40)：resourceGroupEname, recCreator 必填，resourceGroupId 缺省时生成
     */
    public EiInfo insertResourceGroup(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        EiBlock eiBlock = inInfo.getBlock("result");
        // Validation failures return at the first bad row, after earlier rows have already been
        // passed to dao.insert. There is no catch here, so a DAO exception propagates to the
        // caller.
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map row = eiBlock.getRow(i);
            String resourceGroupEname = (String) row.get("resourceGroupEname");
            // The creator check uses isEmpty, so a single space passes, while the name check uses
            // isBlank and rejects one.
            if (StringUtils.isBlank(resourceGroupEname) || StringUtils.isEmpty((String) row.get("recCreator"))) {
                return fail(inInfo, "新增第" + (i + 1) + "条记录失败,资源组英文名,创建者均不能为空");
            }
            // Existence is checked by English name through idOf, which returns the stored group id
            // or null.
            if (idOf("RESOURCE_GROUP", resourceGroupEname) != null) {
                return fail(inInfo, "新增第" + (i + 1) + "条记录失败,该资源组信息已存在");
            }
            if (StringUtils.isBlank((String) row.get("resourceGroupId"))) {
                row.put("resourceGroupId", XSServiceUtils.getUUID());
            }
            // fillNewRow overwrites recRevisor and recReviseTime and fills in a default
            // archiveFlag and sortIndex.
            fillNewRow(row);
            dao.insert("XS05.insert", row);
        }
        return done(inInfo, "新增" + eiBlock.getRowCount() + "条记录成功");
    }

    /**
     * 修改资源组(S_XS_42)：按 resourceGroupId 或 resourceGroupEname，recRevisor 必填
     */
    public EiInfo updateResourceGroup(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        EiBlock eiBlock = inInfo.getBlock("result");
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map row = eiBlock.getRow(i);
            // A non-blank resourceGroupId from the caller is used as given, and only a lookup by
            // English name proves that the group exists.
            String resourceGroupId = resourceGroupId(row);
            if (resourceGroupId == null || StringUtils.isEmpty((String) row.get("recRevisor"))) {
                return fail(inInfo, "修改第" + (i + 1) + "条记录失败,资源组不存在或修改人为空");
            }
            // The resolved id is written back so that XS05.update finds it in the row, together
            // with the caller's recRevisor.
            row.put("resourceGroupId", resourceGroupId);
            row.put("recReviseTime", DateUtils.curDateTimeStr14());
            dao.update("XS05.update", row);
        }
        return done(inInfo, "修改" + eiBlock.getRowCount() + "条记录成功");
    }

    /**
     * 删除资源组(S_XS_41)：按 resourceGroupId 或 resourceGroupEname，recRevisor 必填；有成员关系或授权时不能删除
     */
    public EiInfo deleteResourceGroup(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        EiBlock eiBlock = inInfo.getBlock("result");
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map row = eiBlock.getRow(i);
            String resourceGroupId = resourceGroupId(row);
            if (resourceGroupId == null || StringUtils.isEmpty((String) row.get("recRevisor"))) {
                return fail(inInfo, "删除第" + (i + 1) + "条记录失败,资源组不存在或修改人为空");
            }
            // Three checks guard the delete: the group as a parent in XS06, the group as a member
            // in XS06, and the group as objectId in XS07. Any match blocks the delete.
            Map map = new HashMap();
            map.put("resourceParentId", resourceGroupId);
            boolean related = !dao.query("XS06.query", map).isEmpty();
            // The map is reused, so the previous key is reset to "" before the next key is set.
            map.put("resourceParentId", "");
            map.put("resourceMemberId", resourceGroupId);
            related = related || !dao.query("XS06.query", map).isEmpty();
            map.put("objectId", resourceGroupId);
            map.put("resourceMemberId", "");
            if (related || !dao.query("XS07.query", map).isEmpty()) {
                return fail(inInfo, "删除第" + (i + 1) + "条记录失败,该资源组存在成员关系或授权信息,不能删除");
            }
            // The delete runs only after every check finds nothing.
            map.put("resourceGroupId", resourceGroupId);
            dao.delete("XS05.delete", map);
        }
        return done(inInfo, "删除" + eiBlock.getRowCount() + "条记录成功");
    }

    /**
     * 新增资源组成员(S_XS_43)：成员 resourceMemberId 或 resourceMemberEname(类别 memberType: RESOURCE/RESOURCE_GROUP)，
     * 父资源组 resourceParentId 或 resourceParentEname(如 ROOT)，recCreator 必填
     */
    public EiInfo insertResourceGroupMember(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        EiBlock eiBlock = inInfo.getBlock("result");
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map row = eiBlock.getRow(i);
            // memberIds resolves both ids and writes them into the row before recCreator is
            // checked.
            if (!memberIds(row) || StringUtils.isEmpty((String) row.get("recCreator"))) {
                return fail(inInfo, "新增第" + (i + 1) + "条记录失败,成员或父资源组不存在,或创建人为空");
            }
            // The duplicate check queries XS06 with the whole row as its parameters, resolved ids
            // included.
            if (!dao.query("XS06.query", row).isEmpty()) {
                return fail(inInfo, "新增第" + (i + 1) + "条记录失败,已存在该记录");
            }
            // Only a null path gets the single-space default.
            if (row.get("path") == null) {
                row.put("path", " ");
            }
            fillNewRow(row);
            dao.insert("XS06.insert", row);
        }
        return done(inInfo, "新增" + eiBlock.getRowCount() + "条记录成功");
    }

    /**
     * 删除资源组成员(S_XS_44, S_XS_27)：成员、父资源组同新增，recRevisor 必填
     */
    public EiInfo deleteResourceGroupMember(EiInfo inInfo) {
        XSServiceUtils.apiDataHandleDecorator(inInfo);
        if (inInfo.getStatus() == -1) return inInfo;
        EiBlock eiBlock = inInfo.getBlock("result");
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map row = eiBlock.getRow(i);
            // The ids are resolved the same way as in insertResourceGroupMember.
            if (!memberIds(row) || StringUtils.isEmpty((String) row.get("recRevisor"))) {
                return fail(inInfo, "删除第" + (i + 1) + "条记录失败,成员或父资源组不存在,或修改人为空");
            }
            // The delete uses the whole row as parameters, and the count in the success message is
            // the number of input rows, not the number of rows actually removed.
            dao.delete("XS06.delete", row);
        }
        return done(inInfo, "删除" + eiBlock.getRowCount() + "条记录成功");
    }

    /** 行中的成员ID、父资源组ID(没有时由英文名查出)，都有时为 true */
    private boolean memberIds(Map row) {
        // If resourceMemberId is blank, memberType chooses the lookup: "RESOURCE_GROUP" searches
        // groups, and any other value, null included, searches resources.
        String memberId = (String) row.get("resourceMemberId");
        if (StringUtils.isBlank(memberId)) {
            memberId = idOf((String) row.get("memberType"), (String) row.get("resourceMemberEname"));
        }
        String parentId = (String) row.get("resourceParentId");
        if (StringUtils.isBlank(parentId)) {
            parentId = idOf("RESOURCE_GROUP", (String) row.get("resourceParentEname"));
        }
        // Both ids are written back even when null, and both lookups run before the result is
        // checked.
        row.put("resourceMemberId", memberId);
        row.put("resourceParentId", parentId);
        return memberId != null && parentId != null;
    }

    /**
     * Returns the supplied resourceGroupId when it is not blank, otherwise looks it up by
     * resourceGroupEname. The result is null when neither gives an id.
     */
    private String resourceGroupId(Map row) {
        String resourceGroupId = (String) row.get("resourceGroupId");
        return StringUtils.isBlank(resourceGroupId) ? idOf("RESOURCE_GROUP", (String) row.get("resourceGroupEname"))
                : resourceGroupId;
    }

    /** 资源(RESOURCE)或资源组(RESOURCE_GROUP)英文名对应的ID，不存在时为 null */
    private String idOf(String type, String ename) {
        // Only the exact string "RESOURCE_GROUP" selects the group lookup.
        boolean group = "RESOURCE_GROUP".equals(type);
        Map map = new HashMap();
        map.put(group ? "resourceGroupEname" : "resourceEname", ename);
        // A null name skips the query and yields null, while an empty name is still queried.
        List list = ename == null ? new ArrayList()
                : dao.query(group ? "XSResourceManage.queryResourceGroup" : "XSResourceManage.queryResource", map);
        // Takes the id from the first matching row.
        return list.isEmpty() ? null : (String) ((Map) list.get(0)).get(group ? "resourceGroupId" : "resourceId");
    }

    /**
     * Sets the defaults shared by group and membership inserts. recRevisor and recReviseTime are
     * always set to a single space, even when supplied. archiveFlag becomes "0" when blank, and
     * sortIndex becomes 0 only when null or "", so "  " is kept.
     */
    private static void fillNewRow(Map row) {
        row.put("recCreateTime", DateUtils.curDateTimeStr14());
        row.put("recRevisor", " ");
        row.put("recReviseTime", " ");
        if (StringUtils.isBlank((String) row.get("archiveFlag"))) {
            row.put("archiveFlag", "0");
        }
        if (row.get("sortIndex") == null || "".equals(row.get("sortIndex"))) {
            row.put("sortIndex", 0);
        }
    }

    /**
     * Marks the same inInfo failed with status -1 and a message, and returns it so callers can
     * write a single return.
     */
    private static EiInfo fail(EiInfo inInfo, String msg) {
        inInfo.setStatus(-1);
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * Marks the same inInfo successful with status 1 and a message, replacing any earlier status.
     */
    private static EiInfo done(EiInfo inInfo, String msg) {
        inInfo.setStatus(1);
        inInfo.setMsg(msg);
        return inInfo;
    }
}
