/*
 * Stores, queries and replays message history records (EM011 rows) through the DAO's EM011
 * statements. insert and update turn the text bodies into byte arrays before writing. query
 * normalizes the date range filter, and delete and update re-run query so the caller gets a
 * refreshed list. The replay methods load a record by uuid, refuse records that are still being
 * processed or already succeeded, then route by category and rpc type. Synchronous receive records
 * replay through reload, which calls the event, saves the outcome and logs a statistics entry;
 * send records go to EMInvoke.sendMsg; asynchronous receive records only get their status changed.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM011 extends ServiceEPBase {
    private static final Logger logger = LogManager.getLogger(ServiceEM011.class);
    /**
     * Attribute key under which reload passes the record id into the event call, next to the event
     * id.
     */
    private static final String MESSAGE_ID = "_mid";


    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        // Uses an empty EM011 as the template that describes the result block's columns.
        return super.initLoad(inInfo, new EM011());
    }

    /**
     * Each row of the "result" block is inserted on its own, so one failing row does not stop the
     * others. Any failure sets status -1 on inInfo. Example: with three rows where only the second
     * fails, msg reads success for 0, failure for 1, success for 2, because the index is
     * zero-based.
     */
    public EiInfo insert(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        for (int i = 0; i < inInfo.getBlock("result").getRowCount(); i++) {
            try {
                Map<String, Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
                //自动生成主键
                inInfoRowMap.put("id", EMServiceUtils.getUUID());
                // Bodies arrive as strings and are stored as bytes in the platform default
                // charset. The row map is changed in place, so after the call inInfo holds byte
                // arrays. A missing body makes the cast or getBytes throw, and that row counts as
                // failed.
                byte[] returnBody = ((String) inInfoRowMap.get("returnBody")).getBytes();
                byte[] messageBody = ((String) inInfoRowMap.get("messageBody")).getBytes();
                inInfoRowMap.put("returnBody", returnBody);
                inInfoRowMap.put("messageBody", messageBody);
                dao.insert("EM011.insert", inInfoRowMap);
                buffer.append("新增第" + i + "条记录成功\n");
            } catch (Exception ex) {
                buffer.append("新增第" + i + "条记录失败\n");
                inInfo.setStatus(-1);
                // Reports the wrapped cause when there is one, otherwise the exception itself; the
                // detail texts are concatenated without separators.
                detail.append((ex.getCause() != null ? ex.getCause() : ex).toString());
                logger.error((ex.getCause() != null ? ex.getCause() : ex).getMessage());
            }
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        return inInfo;
    }

    public EiInfo query(EiInfo inInfo) {
        logger.info("消息履历查询");
        // 将js中的字符串型日期转换为数据库里日期格式
        EiBlock block = inInfo.getBlock("inqu_status");
        List queryList = block.getRows();
        Map queryMap = (Map) queryList.get(0);
        String operateStartTime = (String) queryMap.get("operateStartTime");
        String operateEndTime = (String) queryMap.get("operateEndTime");
        if (StringUtils.isNotEmpty(operateStartTime)) {
            try {
                // A parsable date is rewritten in the toDateTimeStr14 form; if parsing fails, the
                // original text stays in the filter unchanged.
                Date date = DateUtils.toDateTime(operateStartTime);
                operateStartTime = DateUtils.toDateTimeStr14(date);
                queryMap.put("operateStartTime", operateStartTime);
            } catch (Exception ex) {

            }
        }
        if (StringUtils.isNotEmpty(operateEndTime)) {
            try {
                Date date = DateUtils.toDateTime(operateEndTime);
                operateEndTime = DateUtils.toDateTimeStr14(date);
                queryMap.put("operateEndTime", operateEndTime);
            } catch (Exception ex) {

            }
        }
        // Runs the EM011.query statement through the base query with EM011 as the row template.
        EiInfo outInfo = super.query(inInfo, "EM011.query", new EM011());

        return outInfo;
    }


    //查询消息正文和返回正文
    public EiInfo queryMessageBody(EiInfo inInfo) {

        // Rows of the result block are cast to HashMap below; the bodies are read as String only
        // for rows whose messageBody is present.
        EiInfo outInfo = super.query(inInfo, "EM011.queryMessageBody", new EM011());

        for (Object item : outInfo.getBlock(EiConstant.resultBlock).getRows()) {
            if (null != ((HashMap) item).get("messageBody")) {
                String messageBody = (String) ((HashMap) item).get("messageBody");
                String returnBody = (String) ((HashMap) item).get("returnBody");
                ((HashMap) item).put("messageBody", messageBody);
                ((HashMap) item).put("returnBody", returnBody);
            }
        }
        EiBlock resultBlock = outInfo.getBlock(EiConstant.resultBlock);
        return outInfo;
    }

    public EiInfo delete(EiInfo inInfo) {
        // The delete runs first, then the same inInfo drives a fresh query. The delete's messages
        // replace the query's, so the caller sees the delete outcome alongside the refreshed rows.
        EiInfo outInfo = super.delete(inInfo, "EM011.delete");
        EiInfo out = this.query(inInfo);
        out.setMsg(outInfo.getMsg());
        out.setDetailMsg(outInfo.getDetailMsg());
        return out;
    }

    /**
     * Same per-row flow as insert, without generating an id. Messages name each row by its id
     * cell, and failures set status -1 but do not stop the loop.
     */
    public EiInfo update(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        for (int i = 0; i < inInfo.getBlock("result").getRowCount(); i++) {
            try {
                Map<String, Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
                byte[] returnBody = ((String) inInfoRowMap.get("returnBody")).getBytes();
                byte[] messageBody = ((String) inInfoRowMap.get("messageBody")).getBytes();
                inInfoRowMap.put("returnBody", returnBody);
                inInfoRowMap.put("messageBody", messageBody);
                dao.update("EM011.update", inInfoRowMap);
                buffer.append("更新履历:" + inInfo.getBlock("result").getCell(i, "id") + "的记录成功\n");

            } catch (Exception ex) {
                buffer.append("更新履历:" + inInfo.getBlock("result").getCell(i, "id") + "的记录失败\n");
                inInfo.setStatus(-1);
                detail.append((ex.getCause() != null ? ex.getCause() : ex).toString());
                logger.error((ex.getCause() != null ? ex.getCause() : ex).getMessage());
            }
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());

        // The refresh query is driven by inqu_status; its messages are overwritten with the update
        // results collected above.
        EiInfo out = this.query(inInfo);
        out.setMsg(inInfo.getMsg());
        out.setDetailMsg(inInfo.getDetailMsg());
        return out;
    }


    /**
     * Returns the first element of the EM011.count result. On any error it appends the message to
     * the caller's buffer and returns -1, which keeps a failure apart from a real count of zero.
     */
    public int getAllRecordCount(StringBuffer buffer, Map param) {
        try {
            List countList = dao.query("EM011.count", param);
            return (Integer) countList.get(0);
        } catch (Exception ex) {
            buffer.append(ex.getMessage()).append("\n");
            return -1;
        }
    }

    /**
     * Inserts rows exactly as given, with no id generation and no byte conversion. msg ends up
     * holding only the last failure's cause message, or an empty string when every row succeeds.
     */
    public EiInfo insertEM011(EiInfo inInfo) {
        String msg = "";
        for (int i = 0; i < inInfo.getBlock("result").getRowCount(); i++) {
            try {
                Map<String, Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
                dao.insert("EM011.insert", inInfoRowMap);

            } catch (Exception ex) {
                inInfo.setStatus(-1);
                msg = ex.getCause().getMessage();
                logger.error(msg);
            }
        }
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * Same statement as update, but rows are written as given. The outcome goes on a new EiInfo
     * instead of inInfo, and only its msg is set.
     */
    public EiInfo updateEM011(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        for (int i = 0; i < inInfo.getBlock("result").getRowCount(); i++) {
            try {
                Map<String, Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
                dao.update("EM011.update", inInfoRowMap);
                buffer.append("更新履历:" + inInfo.getBlock("result").getCell(i, "id") + "的记录成功\n");

            } catch (Exception ex) {
                buffer.append("更新履历:" + inInfo.getBlock("result").getCell(i, "id") + "的记录失败\n");
                outInfo.setStatus(-1);
                detail.append(ex.getCause().toString());
                logger.error(ex.getCause().getMessage());
            }
        }
        outInfo.setMsg(buffer.toString());
        return outInfo;
    }


    /**
     * 失败消息重新调用，通过事件ID调用服务，并记录调用结果和日志统计
     */
    public EiInfo reload(EiInfo info) {
        DateUtils.curDateTimeStr14();
        // Both timeouts are 3 * 60 * 1000 = 180000, three minutes if read as milliseconds, and
        // they travel with info into the event call.
        info.set("soTimeout", 3 * 60 * 1000);
        info.set("connectionTimeout", 3 * 60 * 1000);
        EM011 em01 = new EM011();
        // The record is rebuilt from info's attributes, so operateCount goes up from the stored
        // value; for example a record tried twice before is saved with 3. State is 0 before the
        // call, 1 after a normal return, -1 after a PlatException and -5 after any other
        // exception.
        em01.fromMap(info.getAttr());
        em01.setOperateCount(em01.getOperateCount() + 1);
        em01.setState(String.valueOf(0));
        String returnCode = "0";
        String retMsg;
        EiInfo ret = new EiInfo();
        String eventId = em01.getEventId();
        try {
            //将id放入到info中，以便将后续历史记录与当前一致
            info.set(MESSAGE_ID, em01.getId());
            // The event id tells XEventManager.call which service to run.
            info.set(EiConstant.eventId, eventId);
            em01.setExt3(info.getString("ext3"));
            ret = XEventManager.call(info);
            int retStatus = ret.getStatus();
            // returnStatus stores the call's status as text, and operateResult stores the same
            // status as a number.
            em01.setReturnStatus(String.valueOf(retStatus));
            retMsg = ret.getMsg();
            retMsg = "执行反馈：" + retMsg + ",msg=" + ret.getMsg();
            retMsg = EMServiceUtils.subStr(0, 255, retMsg);
            em01.setOperateResult(ret.getStatus());
            em01.setExt2("执行结束，需查看明细参考returnBody!");
            em01.setState(String.valueOf(1));
        } catch (PlatException ex) {
            ex.printStackTrace();
            em01.setState(String.valueOf(-1));
            String errorMsg = "nullPointer";
            if (ex.getMessage() != null) {
                errorMsg = EMServiceUtils.subStr(0, 255, ex.getMessage());
            }
            em01.setExt2(errorMsg);
            ret.setStatus(-1);
            ret.setMsg(errorMsg);
            logger.error(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            em01.setOperateResult(-2);
            em01.setExt2("调用异常,errorCode:-1");
            ret.setStatus(-1);
            ret.setMsg("调用异常,errorCode:-1");
            returnCode = "-5";
            em01.setState(returnCode);
        } finally {
            // Every path records the end time before the record is saved.
            String operateEndTime = DateUtils.curDateTimeStr14();
            em01.setOperateEndTime(operateEndTime);
        }
        if (ret == null) {
            ret = new EiInfo();
            ret.setStatus(-1);
            ret.setMsg("服务调用返回null");
        }

        // The same JSON of the call result is logged and stored as returnBody. The record is then
        // written back through EMServiceUtils.doDao with the updated count, state and result.
        String s = EiInfo2Json.toJsonString(ret);
        logger.info("返回信息:" + s);
        em01.setReturnBody(EiInfo2Json.toJsonString(ret));
        EMServiceUtils.doDao(false, em01);

        //日志统计
        XEyeEntity xEyeEntity = new XEyeEntity();
        xEyeEntity.setLogId("5002");
        xEyeEntity.setLogName("5002");

        // Builds a readable line from the receive address, the current time, the attempt count,
        // the send address and the event id.
        xEyeEntity.setInvokeInfo(em01.getReceiveAddress() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "第" + em01.getOperateCount() + "次接收了来自" + em01.getSendAddress() + "事件ID为" + em01.getEventId() + " 的消息");
        xEyeEntity.set("x_em_on", UserSession.getLoginName()); // 操作用户
        xEyeEntity.set("x_em_id", (em01).getId()); // ID
        xEyeEntity.set("x_em_ei", (em01).getEventId()); // 事件ID
        xEyeEntity.set("x_em_rs", (em01).getReturnStatus()); // ReturnStatus
        xEyeEntity.set("x_em_or", (em01).getOperateResult()); // OperateResult
        xEyeEntity.set("x_em_st", (em01).getState()); // 状态
        xEyeEntity.set("x_em_bi", (em01).getExt3()); // Ext3
        xEyeEntity.set("x_em_oc", (em01).getOperateCount()); // OperateCount
        xEyeEntity.set("x_em_ot", (em01).getRpcType()); // MessageType
        xEyeEntity.set("x_em_mc", (em01).getCategory()); // EM01type
        xEyeEntity.set("x_em_rb", (em01).getReturnBody());
        xEyeEntity.set("x_em_mb", (em01).getMessageBody());
        log(xEyeEntity);
        return ret;
    }

    /**
     * 异步执行失败消息重新调用，将result块中每条消息的状态改为处理中
     */
    public EiInfo reloadAsyncMessgae(EiInfo info) {
        // For each row, calls EMManagerClob.changeMessageStatus without a transaction, setting
        // returnStatus and operateResult to 2. The loop stops at the first call that returns -1
        // and reports its position counted from one; for example, a failure on the third row gives
        // "调用第3条消息失败。". Rows already changed keep their new status. Because reloadByUuid treats
        // operateResult 2 as not yet processed, a row changed here cannot be replayed again until
        // that value changes.
        EiBlock eiBlock = info.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            int retStatus = 2;
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            // Each row must carry an id, otherwise toString throws.
            String id = inInfoRowMap.get("id").toString();

            EiInfo changeStatusInfo = new EiInfo();
            changeStatusInfo.set("id", id);
            changeStatusInfo.set("returnStatus", String.valueOf(retStatus));
            changeStatusInfo.set("operateResult", String.valueOf(retStatus));
            changeStatusInfo.set(EiConstant.serviceName, "EMManagerClob");
            changeStatusInfo.set(EiConstant.methodName, "changeMessageStatus");
            changeStatusInfo = XLocalManager.callNoTx(changeStatusInfo);
            if (changeStatusInfo.getStatus() == -1) {
                info.setMsg("调用第" + (i + 1) + "条消息失败。");
                info.setStatus(-1);
                return info;
            }
        }
        info.setMsg("调用" + rowCount + "条消息成功。");
        info.setStatus(1);
        return info;
    }

    /**
     * 根据uuid重新调用消息
     */
    public EiInfo reloadByUuid(EiInfo info) {
        // The checks run in a fixed order: missing uuid, missing record, operateResult 2 or 3
        // (still being processed), returnStatus "0" or "1" (already succeeded), then routing by
        // rpc type and category. Refusals reuse the incoming info, so the caller gets its own
        // attributes back with status -1.
        EiInfo resultInfo = new EiInfo();
        String uuid = info.getString("uuid");
        if (uuid == null) {
            resultInfo = info;
            resultInfo.setStatus(-1);
            resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
        } else {
            try {
                Map param = new HashMap();
                param.put("id", uuid);
                // EM011.querySend is looked up by id, and only the first row returned is used.
                List<EM011> em01List = dao.query("EM011.querySend", param);
                if (em01List != null && em01List.size() != 0) {
                    EM011 em01 = em01List.get(0);
                    if (2 == em01.getOperateResult() || 3 == em01.getOperateResult()) {
                        resultInfo = info;
                        resultInfo.setStatus(-1);
                        resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
                    } else if ("0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus())) {
                        resultInfo = info;
                        resultInfo.setStatus(-1);
                        resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");

                    } else if ("ASYNC".equals(em01.getRpcType()) && "RECEIVE".equals(em01.getCategory())) {
                        // The stored record is put in a result block so reloadAsyncMessgae can
                        // read its id from the first row.
                        EiBlock block = info.addBlock(EiConstant.resultBlock);
                        block.addBlockMeta(em01.eiMetadata);
                        block.addRow(em01.toMap());
                        resultInfo = this.reloadAsyncMessgae(info);
                        String msg = resultInfo.getMsg();
                    } else {
                        // info's attributes are replaced by the stored record's fields, with
                        // funcId set to the event id. reload rebuilds EM011 from these attributes,
                        // which is how it sees the stored operateCount and ext3.
                        Map em01RowMap = em01.toMap();
                        String funcId = em01.getEventId();
                        em01RowMap.put("funcId", funcId);
                        info.setAttr(em01RowMap);
                        info.set("$ext3$", em01.getExt3());
                        if (null != em01.getMessageBody()) {
                            //设置消息body上下文信息
                            info.set("messageBody", em01.getMessageBody());
                        }
                        // Clears returnBody so the previous response is not carried into the new
                        // call.
                        info.set("returnBody", null);
                        if ("SEND".equals(em01.getCategory())) {
                            info.set(EiConstant.serviceName, "EMInvoke");
                            info.set(EiConstant.methodName, "sendMsg");
                            resultInfo = XLocalManager.call(info);
                        } else if ("RECEIVE".equals(em01.getCategory())) {
                            resultInfo = this.reload(info);
                        } else {
                            resultInfo = info;
                            resultInfo.setStatus(-1);
                            resultInfo.setMsg("重新调用服务出错！原因:消息分类必须为\"发送消息\"或\"接收消息\"。");
                        }
                    }
                } else {
                    resultInfo = info;
                    resultInfo.setStatus(-1);
                    resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");

                }
            } catch (Exception e) {
                e.printStackTrace();
                resultInfo.setStatus(-1);
            }

        }
        return resultInfo;
    }

    /**
     * 重调接收消息
     */
    public EiInfo reReceiveById(EiInfo info) {
        // Same checks as reloadByUuid, but only for RECEIVE records. An ASYNC record gets its
        // status changed, and any other record is replayed through reload. A record of another
        // category returns the new empty EiInfo, whose status is not set.
        EiInfo resultInfo = new EiInfo();
        String uuid = info.getString("uuid");
        if (uuid == null) {
            resultInfo = info;
            resultInfo.setStatus(-1);
            resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
        } else {
            try {
                Map param = new HashMap();
                param.put("id", uuid);
                List<EM011> emHistoryList = dao.query("EM011.querySend", param);
                if (emHistoryList != null && emHistoryList.size() != 0) {
                    EM011 em01 = emHistoryList.get(0);
                    if ("RECEIVE".equals(em01.getCategory())) {
                        if (2 == em01.getOperateResult() || 3 == em01.getOperateResult()) {
                            resultInfo = info;
                            resultInfo.setStatus(-1);
                            resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
                        } else if ("0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus())) {
                            resultInfo = info;
                            resultInfo.setStatus(-1);
                            resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");
                        } else if ("ASYNC".equals(em01.getRpcType())) {
                            EiBlock block = info.addBlock(EiConstant.resultBlock);
                            block.addBlockMeta(em01.eiMetadata);
                            block.addRow(em01.toMap());
                            resultInfo = this.reloadAsyncMessgae(info);
                        } else {
                            Map em01RowMap = em01.toMap();
                            String funcId = em01.getEventId();
                            em01RowMap.put("funcId", funcId);
                            info.setAttr(em01RowMap);
                            info.set("$ext3$", em01.getExt3());
                            if (null != em01.getMessageBody()) {
                                //设置消息body上下文信息
                                info.set("messageBody", em01.getMessageBody());
                            }
                            info.set("returnBody", null);
                            resultInfo = this.reload(info);
                        }
                    }
                } else {
                    resultInfo = info;
                    resultInfo.setStatus(-1);
                    resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");

                }
            } catch (Exception e) {
                e.printStackTrace();
                resultInfo.setStatus(-1);
            }

        }
        return resultInfo;
    }

    /**
     * 重调发送消息
     */
    public EiInfo reSendById(EiInfo info) {
        // Handles only SEND records, which always go through EMInvoke.sendMsg with the stored body
        // and no asynchronous branch. A record of another category returns the new empty EiInfo.
        EiInfo resultInfo = new EiInfo();
        String uuid = info.getString("uuid");
        if (uuid == null) {
            resultInfo = info;
            resultInfo.setStatus(-1);
            resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
        } else {
            try {
                Map param = new HashMap();
                param.put("id", uuid);
                List<EM011> emHistoryList = dao.query("EM011.querySend", param);
                if (emHistoryList != null && emHistoryList.size() != 0) {
                    EM011 em01 = emHistoryList.get(0);
                    if ("SEND".equals(em01.getCategory())) {
                        if (2 == em01.getOperateResult() || 3 == em01.getOperateResult()) {
                            resultInfo = info;
                            resultInfo.setStatus(-1);
                            resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
                        } else if ("0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus())) {
                            resultInfo = info;
                            resultInfo.setStatus(-1);
                            resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");

                        } else {
                            Map em01RowMap = em01.toMap();
                            String funcId = em01.getEventId();
                            em01RowMap.put("funcId", funcId);
                            info.setAttr(em01RowMap);
                            info.set("$ext3$", em01.getExt3());
                            if (null != em01.getMessageBody()) {
                                //设置消息body上下文信息
                                info.set("messageBody", em01.getMessageBody());
                            }
                            info.set("returnBody", null);
                            info.set(EiConstant.serviceName, "EMInvoke");
                            info.set(EiConstant.methodName, "sendMsg");
                            resultInfo = XLocalManager.call(info);
                        }
                    }
                } else {
                    resultInfo = info;
                    resultInfo.setStatus(-1);
                    resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");

                }
            } catch (Exception e) {
                e.printStackTrace();
                resultInfo.setStatus(-1);
            }

        }
        return resultInfo;
    }


}
