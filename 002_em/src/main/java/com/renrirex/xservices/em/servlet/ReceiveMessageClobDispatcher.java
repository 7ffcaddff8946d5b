/*
 * Receives a pushed message over HTTP POST, stores it as an EM011 record and, for synchronous
 * events, forwards it to the configured service before replying. The raw body is read, its UUID
 * picks the record id, and a record with that id already in the store marks a resend. The
 * serviceId header is turned into an event id. The event table then decides between the
 * asynchronous path, which only stores the message, and the synchronous path, which stores it,
 * calls dispatcherInvoke, updates the record and writes a PlatEye trace. The static dao and logger
 * are shared by every request, while the EM011 bean carries one request's state through all steps.
 */
package com.renrirex.xservices.em.servlet;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.security.util.Crypto;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.domain.EM07;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.renrirex.xservices.em.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 接收上游推送的电文，记录到数据库并转发调用
 */

public class ReceiveMessageClobDispatcher extends HttpServlet
{
    private static PlatEye xplatEye = new PlatEye();

    private static Logger logger = LogManager.getLogger(ReceiveMessageClobDispatcher.class);

    private static final String ERROR_CODE = "-1";

    private static final String ASYNC = "ASYNC";

    private static final String SYNC = "SYNC";

    private static final String RECEIVE = "RECEIVE";

    private static final String MESSAGE_ID = "_mid";

    /**
     * Resolved from the platform application context once, when the class is initialized, and
     * shared by all requests, so the context must be available before the first request loads this
     * servlet.
     */
    private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");

    /**
     * Maps a null value to the literal "NIL", so logs and stored header fields never hold null;
     * for example, a missing sourceAppCode header is stored as "NIL".
     */
    private String nilIfNull(String str)
    {
        if (str != null)
        {
            return str;
        }
        return "NIL";
    }

    @Override
    @SuppressWarnings("unused")
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException
    {
        // The configured encoding is used both to decode the request body and to label the JSON
        // response.
        String encoding = EncodingUtils.getConfigEncoding();
        receiveMessageByEncoding(request, response, encoding);
    }

    protected final void receiveMessageByEncoding(HttpServletRequest request,
            HttpServletResponse response,
            String encoding) throws IOException
    {
        // The bean collects the record's fields across the whole request, and its contents are
        // what doDao writes.
        EM011 bean = new EM011();
        String ip = request.getRemoteAddr();

        logger.info("发送人的IP:" + ip);
        String operateRecvTime = DateUtils.curDateMselStr17();

        bean.setSendAddress(ip);
        bean.setCategory(RECEIVE);
        bean.setOperateStartTime(operateRecvTime);

        boolean isNew = true;

        // The request encoding has to be set before getReader is called, or the servlet container
        // decodes the body with its default charset.
        request.setCharacterEncoding(encoding);
        response.setCharacterEncoding(encoding);
        response.setContentType("application/json; charset=" + encoding);

        StringBuilder sb = new StringBuilder();
        BufferedReader br = request.getReader();
        String str;
        // readLine drops line terminators, so a multi-line body is joined with no separators; for
        // example, "{" plus newline plus "\"a\":1}" becomes "{\"a\":1}".
        while (null != (str = br.readLine()))
        {
            sb.append(str);
        }
        br.close();

        logger.info("接受信息:" + sb.toString());
        logger.info("消息ID:" + nilIfNull(nilIfNull(request.getHeader("serviceId"))));

        String json = sb.toString();

        // Starts out holding only the raw body under messageBody, plus the UUID once parsing
        // succeeds.
        EiInfo info = new EiInfo();
        info.set("messageBody", json);

        try
        {
            // The body is parsed only to pull out UUID and $ext3$. ext3 is passed through
            // EMServiceUtils.subStr with bounds 0 and 255 before it is stored.
            EiInfo ei = Json2EiInfo.parse(json);
            info.set("UUID", ei.getString("UUID"));
            String ext3 = ei.getString("$ext3$");
            if (null != ext3)
            {
                ext3 = EMServiceUtils.subStr(0, 255, ext3);
                bean.setExt3(ext3);
            }
        }
        catch (Exception e)
        {
            // For a body that is not valid JSON, the trimmed raw text goes into ext3 instead, and
            // UUID stays unset, so a random id is generated below.
            String ext3 = EMServiceUtils.subStr(0, 255, json.trim());
            bean.setExt3(ext3);

        }

        // A missing or empty UUID gets a random 32-character hex id: a standard UUID string has 36
        // characters, and its four hyphens are removed.
        String uuid = info.getString("UUID");
        if (uuid == null || "".equals(uuid))
        {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        }

        HashMap param = new HashMap();
        param.put("id", uuid);
        // A row already holding this id means the sender is resending. Its stored fields,
        // including the operate count, are loaded into the bean, and the setters that follow
        // overwrite many of them.
        List beanRet = dao.query("EM011.query", param);
        if (beanRet != null && beanRet.size() > 0)
        {// 已经存在此条记录（确认重发）
            isNew = false;
            bean.fromMap((Map) beanRet.get(0));
        }
        else
        {
            isNew = true;
            bean.setId(uuid);
            bean.setOperateCount(0);
        }

        byte[] bodyBs = null;
        String body = json;
        if (body != null && body.indexOf('%') == 0 && body.lastIndexOf('%') == body.length() - 1)
        {
            body = body.substring(1, body.length() - 1);
        }
        try
        {
            bodyBs = body == null ? null : body.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e2)
        {
            e2.printStackTrace();
        }
        // 电文内容赋值
        bean.setMessageBody(info.get("messageBody").toString());

        logger.info("消息内容:" + info.get("messageBody").toString());
        bean.setReturnBody("defaultBody");

        String funcID = info.getString(EiConstant.funcId);
        String soaRemoteTarget = null;

        // Because the prefix is added first, serviceId is never null here. A header value of ABC_1
        // gives E_ABC_1, which splits at the first underscore into E and ABC_1.
        String serviceId = request.getHeader("serviceId");
        serviceId = "E_" + serviceId;
        if (serviceId != null && serviceId.trim().length() > 0)
        {
            String[] token = serviceId.split("_", 2);
            if (token.length == 2)
            {
                soaRemoteTarget = token[0];
                funcID = token[1];
            }
        }

        bean.setEventId(serviceId);

        boolean encrepted = "1".equals(info.get("__wrapper__"));
        String key = null;
        String encreptedKey = null;

        if (encrepted)
        {
            encreptedKey = (String) info.get("__k__");
            key = Crypto.decryptRSA(encreptedKey);
            String innerJson = (String) info.get("__eiinfo__");
            info = Json2EiInfo.parse(StringUtils.hasContent(key) ? Crypto.decryptDES(innerJson, key) : innerJson);
            if (info.getAttr() != null)
            {
                info.getAttr().remove("__wrapper__");
                info.getAttr().remove("__k__");
                info.getAttr().remove("__eiinfo__");
            }
        }

        // The event id is rebuilt with NIL for a missing header and replaces the value set
        // earlier; for example, header ABC gives E_ABC, and no header gives E_NIL.
        String eventId = nilIfNull(nilIfNull(request.getHeader("serviceId")));
        eventId = "E_" + eventId;
        bean.setEventId(eventId);

        bean.setExt1(nilIfNull(request.getHeader("sourceAppCode")));
        // The end time stays blank until a dispatch stamps it.
        bean.setOperateEndTime(" ");

        // 根据事件id查询事件是同步事件还是异步事件
        boolean async = false;
        // Both flags stay false when the lookup fails, so a lookup exception sends the message
        // down the synchronous path as an unconfigured event, which replies with the configuration
        // message and code 2998.
        boolean isEvent = false;
        String headerCode = "0";
        try
        {
            Map paramInfo = new HashMap();
            paramInfo.put("eventId", eventId);
            // Only the first matching row is used. A syncType of "1" selects the asynchronous
            // path, and in that case the first group row, if there is one, supplies the group
            // name.
            List eventList = dao.query("EDService.queryFunc", paramInfo);

            if (eventList.size() > 0)
            {
                isEvent = true;
                String syncType = ((Map) eventList.get(0)).get("syncType").toString();
                if ("1".equals(syncType))
                {
                    // 异步服务
                    async = true;
                    // 服务所属分组
                    List<EM07> eventGroupList = dao.query("EMInvoke.queryEventGroup", paramInfo);
                    if (eventGroupList.size() > 0)
                    {
                        EM07 eventGroupRela = eventGroupList.get(0);
                        bean.setGroupName(eventGroupRela.getGroupName());
                    }
                }
            }
        }
        catch (Exception e1)
        {
            logger.info("查询事件信息异常：" + e1.getCause());
        }

        // Asynchronous messages are stored with state 1, return status 2 and operate result 2, but
        // only on first receipt, so a resend of an existing id writes nothing. The reply body
        // stays "defaultBody".
        if (async)
        {
            // 异步事件
            bean.setRpcType(ASYNC);
            if (isNew)
            {// 第一次接收，记录消息
                try
                {
                    bean.setReturnStatus("2");
                    bean.setOperateResult(2);
                    bean.setState(String.valueOf(1));
                    try
                    {
                        bean.setReturnStatus("2");
                        bean.setOperateResult(2);
                        bean.setState(String.valueOf(1));
                        EiInfo outInfo = doDao(isNew, bean);
                        checkDaoOutInfo(outInfo);
                    }
                    catch (Exception e)
                    {
                        // A failed insert or a negative DAO status makes the response code 2998.
                        headerCode = ERROR_CODE;
                        logger.error("接收消息异常：" + e.getCause());
                    }
                }
                catch (Exception e)
                {
                    logger.error("接收消息异常：" + e.getCause());
                }
            }
        }
        else
        {
            // 同步事件转发
            bean.setRpcType(SYNC);

            // The record is written with return status 3 before dispatch, so a row exists while
            // the call runs, and it is overwritten by the final update after the call.
            bean.setState(String.valueOf(1));
            bean.setReturnStatus("3");
            bean.setOperateResult(3);
            try
            {
                // Inserts when the id is new and updates the stored row otherwise; checkDaoOutInfo
                // turns a negative DAO status into an exception that skips dispatch.
                EiInfo outInfo = doDao(isNew, bean);
                // 检验更新后是否正常（如果不正常抛异常）
                checkDaoOutInfo(outInfo);

                if (isEvent)
                {
                    headerCode = dispatcherInvoke(bean, info);
                    logger.info("返回信息:" + bean.getMessageBody());
                }
                else
                {
                    // The event id has no matching event row, so no call is made and the reply
                    // body asks for the event to be configured.
                    headerCode = ERROR_CODE;
                    bean.setReturnStatus(ERROR_CODE);
                    bean.setOperateResult(-1);
                    bean.setReturnBody("请在微服务中心配置好电文[" + eventId + "]后再进行电文接收!");
                }
            }
            catch (Exception e)
            {
                // Any failure in the first write or in dispatch marks the record with -1 before
                // the final update.
                e.printStackTrace();
                headerCode = ERROR_CODE;
                bean.setReturnStatus(ERROR_CODE);
                bean.setOperateResult(-1);
            }

            // 最后更新数据库
            doDao(false, bean);

            // The trace is written after the final update, so it reflects the record's final
            // status, count, return body and receive address.
            XEyeEntity xEyeEntity = new XEyeEntity();
            xEyeEntity.setLogId("5002");
            xEyeEntity.setLogName("5002");
            xEyeEntity.setInvokeInfo(bean.getReceiveAddress() + "在"
                    + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
                    + "第"
                    + bean.getOperateCount()
                    + "次接收了来自"
                    + bean.getSendAddress()
                    + "事件ID为"
                    + bean.getEventId()
                    + " "
                    + "的消息");
            // x_em_on 操作人
            xEyeEntity.set("x_em_on", UserSession.getLoginName());
            // x_em_id ID
            xEyeEntity.set("x_em_id", bean.getId());
            // x_em_ei 事件ID
            xEyeEntity.set("x_em_ei", bean.getEventId());
            // x_em_rs 返回状态
            xEyeEntity.set("x_em_rs", bean.getReturnStatus());
            // x_em_or 执行状态码
            xEyeEntity.set("x_em_or", bean.getOperateResult());
            // x_em_st 当前状态
            xEyeEntity.set("x_em_st", bean.getState());
            // x_em_bi 业务ID
            xEyeEntity.set("x_em_bi", bean.getExt3());
            // x_em_oc 执行次数
            xEyeEntity.set("x_em_oc", bean.getOperateCount());
            // x_em_ot 同步异步标识
            xEyeEntity.set("x_em_ot", bean.getRpcType());
            // x_em_mc 消息类别，RECEIVE 表示接受的电文信息
            xEyeEntity.set("x_em_mc", bean.getCategory());
            // x_em_rb 返回内容
            xEyeEntity.set("x_em_rb", bean.getReturnBody());
            // x_em_mb 请求内容
            xEyeEntity.set("x_em_mb", bean.getMessageBody());
            PlatEye.linkTrace(xEyeEntity);

        }

        // Only codes "0" and "1" count as success and are sent as "0"; anything else becomes
        // "2998". For example, "-1" from a failed dispatch is sent as 2998.
        String retBody = bean.getReturnBody();
        if (headerCode.equals("1") || headerCode.equals("0"))
        {
            headerCode = "0";
        }
        else
        {
            headerCode = "2998";
        }
        // The header is set before getWriter is called and the body is written, because headers
        // can no longer change once the response is committed.
        response.setHeader("returnCode", headerCode);
        PrintWriter pw = response.getWriter();
        pw.write(retBody);
    }

    /**
     * Delegates to EMServiceUtils.doDao; passing true inserts the bean, and passing false updates
     * it.
     */
    private EiInfo doDao(boolean isInsert, EM011 bean)
    {
        return EMServiceUtils.doDao(isInsert, bean);
    }

    /**
     * A negative status, for example -1, is raised as a PlatException that carries both the
     * summary and the detail message, and callers treat it as a failed write.
     */
    private void checkDaoOutInfo(EiInfo outInfo) throws PlatException
    {
        if (outInfo.getStatus() < 0)
        {
            String errorMsg = "错误消息:[" + outInfo.getMsg() + "]，错误详情:[" + outInfo.getDetailMsg() + "]";
            throw new PlatException(errorMsg);
        }
    }

    /**
     * Calls the configured service through XEventManager and records the outcome on the bean. It
     * returns "0" unless the call is classified as a failure, in which case it returns "-1". State
     * is "0" while the call is in progress.
     */
    public String dispatcherInvoke(EM011 bean, EiInfo info)
    {

        bean.setState("0");
        String returnCode = "0";
        EiInfo ret = new EiInfo();
        String eventId = bean.getEventId();

        // Both timeouts default to 180000 ms. A missing or non-numeric property leaves the default
        // in place without any error, because Integer.valueOf throws and the exception is ignored.
        int soTimeout = 180 * 1000;
        int connectionTimeout = 180 * 1000;
        try
        {
            soTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
        }
        catch (Exception e)
        {
        }
        try
        {
            connectionTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
        }
        catch (Exception e)
        {
        }

        info.set("soTimeout", soTimeout);
        info.set("connectionTimeout", connectionTimeout);

        try
        {
            info.set(EiConstant.eventId, eventId);
            // The record id travels with the call under _mid, alongside the event id and both
            // timeouts.
            info.set(MESSAGE_ID, bean.getId());

            logger.info("业务调用:" + eventId);
            ret = XEventManager.call(info);
            String address = ret.getString("urlAdress");
            String host;
            int port;
            if (null != address)
            {
                URL url = new URL(address);
                host = url.getHost();
                port = url.getPort();
                address = host + ":" + port;
                bean.setReceiveAddress(address);
            }
            else
            {
                address = InetAddress.getLocalHost().getHostAddress();
                bean.setReceiveAddress(address);
            }
            // A 404 status, and the statuses -2000 through -2003, are failures: they give state
            // -1, store the HTTP status and return "-1". Any other status gives state 1 and keeps
            // "0", even when the returned EiInfo status is negative.
            String httpStatus = Integer.toString(ret.getInt("httpStatus"));
            if ("404".equals(httpStatus))
            {
                returnCode = "-1";

                int retStatus = ret.getStatus();
                bean.setReturnStatus(String.valueOf(retStatus));
                bean.setOperateResult(ret.getStatus());
                String retMsg = ret.getMsg();
                String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();

                msg = EMServiceUtils.subStr(0, 255, msg);
                bean.setExt2(msg);
                bean.setHttpStatus(httpStatus);
                bean.setState(String.valueOf(-1));

            }
            else if (!"-2000".equals(httpStatus) && !"-2001".equals(httpStatus) && !"-2002".equals(httpStatus) && !"-2003".equals(httpStatus))
            {

                int retStatus = ret.getStatus();
                bean.setReturnStatus(String.valueOf(retStatus));
                String retMsg = ret.getMsg();
                String msg = "调用结束，业务执行返回消息为：" + retMsg + ",msg=" + ret.getMsg();
                bean.setOperateResult(ret.getStatus());

                msg = EMServiceUtils.subStr(0, 255, msg);
                bean.setExt2(msg);
                bean.setHttpStatus("");
                bean.setState(String.valueOf(1));

            }
            else
            {
                returnCode = "-1";
                int retStatus = ret.getStatus();
                bean.setReturnStatus(String.valueOf(retStatus));
                bean.setOperateResult(ret.getStatus());
                String retMsg = ret.getMsg();
                String msg = "调用结束，业务执行返回消息为：" + retMsg;

                msg = EMServiceUtils.subStr(0, 255, msg);
                bean.setExt2(msg);
                bean.setHttpStatus(httpStatus);
                bean.setState(String.valueOf(-1));
            }

        }
        catch (PlatException ex)
        {
            // A PlatException records -1 and stores its message in ext2, passed through subStr
            // with bounds 0 and 254. Any other exception records -2 with a fixed message; both
            // cases return "-1".
            ex.printStackTrace();
            bean.setReturnStatus(String.valueOf(-1));
            bean.setOperateResult(-1);
            returnCode = "-1";
            String errorMsg = EMServiceUtils.subStr(0, 254, ex.getMessage());
            bean.setExt2(errorMsg);
            logger.error(ex.getMessage());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bean.setOperateResult(-2);
            bean.setReturnStatus(String.valueOf(-2));
            bean.setExt2("调用异常,errorCode:-1");
            returnCode = "-1";
        }
        finally
        {
            // The count rises on every attempt, successful or not; for example, a resent record
            // stored with count 2 is saved with 3. The end time is a 14-character timestamp.
            bean.setOperateCount(bean.getOperateCount() + 1);

            String operateEndTime = DateUtils.curDateTimeStr14();
            bean.setOperateEndTime(operateEndTime);
        }

        // When call returns null, the dereference above has already thrown into the generic catch.
        // This block then replaces ret so the reply still carries a status -1 EiInfo.
        if (ret == null)
        {
            ret = new EiInfo();
            ret.setStatus(-1);
            ret.setMsg("服务调用返回null");
        }

        // The reply body is the service's messageBody when it is non-empty; otherwise it is the
        // whole returned EiInfo serialized as JSON.
        String returnMsg = ret.getString("messageBody");
        if (StringUtils.isNotEmpty(returnMsg))
        {
            bean.setReturnBody(returnMsg);
        }
        else
        {
            bean.setReturnBody(EiInfo2Json.toJsonString(ret));
        }
        return returnCode;
    }
}
