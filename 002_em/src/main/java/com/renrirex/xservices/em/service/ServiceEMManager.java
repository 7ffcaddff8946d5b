/*
 * Exposes message-bus service operations. Each one takes an EiInfo, reads named attributes from
 * it, and returns an EiInfo whose status is -1 when the request is rejected or fails. The log
 * methods work on EM01 message records through dao statements: putMessageLog and sendMessage build
 * a new record and save it through EMServiceUtils.doDao, while changeMessageStatus,
 * updateMessageLog and compensateInvokeMessage update a record by its id, and deleteMessageLog
 * deletes with the input attributes as conditions. The send methods first resolve recipients
 * through XServiceManager.call, using S_XS_12 for one user or S_XS_10 for a group, then pass the
 * content to SmsSendManager or EmailSendCenter. Every email path accepts an attachment only if the
 * file exists and isInAttachDir places it under the configured attachment directory.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.parser.EiInfoParserFactory;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EM07;
import com.renrirex.xservices.em.email.EmailSendCenter;
import com.renrirex.xservices.em.email.bean.EmailBean;
import com.renrirex.xservices.em.util.EMServiceUtils;
import com.renrirex.xservices.em.util.SmsSendManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 消息总线Manager服务
 */
public class ServiceEMManager extends ServiceEPBase {

    /**
     * Used to record failed log deletes, SMS send exceptions and the group SMS summary.
     */
    private static final Logger logger = LogManager.getLogger(ServiceEMManager.class);

    /**
     * 功能描述：修改服务的调用状态
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo changeMessageStatus(EiInfo inInfo) {
        String id = inInfo.getString("id");
        String returnStatus = inInfo.getString("returnStatus");
        // operateResult is parsed before the try block, so a missing or non-numeric value throws
        // NumberFormatException to the caller instead of producing status -1.
        int operateResult = Integer.valueOf(inInfo.getString("operateResult"));
        try {
            Map param = new HashMap<>();
            param.put("id", id);
            param.put("returnStatus", returnStatus);
            param.put("operateResult", operateResult);
            // Status becomes 1 on success; any exception from the update sets -1 without a
            // message, and the exception is not logged.
            dao.update("EMInvoke.changeStatus", param);
            inInfo.setStatus(1);
        } catch (Exception e) {
            inInfo.setStatus(-1);
        }
        return inInfo;
    }

    /**
     * 功能描述：删除消息日志
     * @param inInfo 
     * <ul>
     *    <li>operateStartTime(可选):开始时间
     *    <li>oTime或endOperateStartTime：结束时间
     *    <li>其余属性作为删除条件传入
     * </ul>
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo deleteMessageLog(EiInfo inInfo) {
        StringBuilder builder = new StringBuilder();
        StringBuilder detail = new StringBuilder();

        // The whole attribute map, date fields included, is passed to the delete statement as its
        // conditions; the date checks below only validate the input.
        Map attr = inInfo.getAttr();
        String operateStartTime = inInfo.getString("operateStartTime");
        String endOperateStartTime = inInfo.getString("oTime");
        // oTime takes precedence, and endOperateStartTime is read only when oTime is null or
        // empty.
        if (null == endOperateStartTime || "".equals(endOperateStartTime)) {
            endOperateStartTime = inInfo.getString("endOperateStartTime");
        }
        // An end time is mandatory, so a delete cannot run with no upper time bound in the input.
        if (!StringUtils.isNotEmpty(endOperateStartTime)) {
            inInfo.setStatus(-1);
            inInfo.setMsg("传入的endOperateStartTime不能为空");
            return inInfo;
        }
        try {
            // Both dates are parsed with DateUtils.toDateTime14; a parse failure of either one
            // lands in the catch below and returns the format error.
            long endStartTime = DateUtils.toDateTime14(endOperateStartTime).getTime();
            // The start time is optional and is compared only when present. A start later than the
            // end is rejected, while equal values pass.
            if (StringUtils.isNotEmpty(operateStartTime) && StringUtils.isNotEmpty(endOperateStartTime)
                    && DateUtils.toDateTime14(operateStartTime).getTime() > endStartTime) {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入operateStartTime的日期不能大于endOperateStartTime");
                return inInfo;
            }
        } catch (Exception e) {
            inInfo.setStatus(-1);
            inInfo.setMsg("请输入正确格式日期");
            return inInfo;
        }
        try {
            // On failure, status becomes -1 and the exception text goes into the detail message;
            // on success the incoming status is left unchanged.
            dao.delete("EMManager.deleteMessageLog", attr);
            builder.append("删除消息履历成功\n");
        } catch (Exception ex) {
            builder.append("删除消息履历失败\n");
            inInfo.setStatus(-1);
            detail.append(ex.getMessage());
            logger.error(ex.getMessage());
        }
        inInfo.setMsg(builder.toString());
        inInfo.setDetailMsg(detail.toString());
        return inInfo;
    }

    /**
     * 功能描述：消息日志记录至消息历史表
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     * @throws Exception
     */
    public EiInfo putMessageLog(EiInfo inInfo) throws Exception {
        // Passed to EMServiceUtils.doDao as the flag marking em01 as a new record.
        boolean isNew = true;
        // 生成消息实体
        EM01 em01 = new EM01();
        // 初始化调用开始时间
        em01.setOperateStartTime(DateUtils.curDateMselStr17());
        em01.setRpcType("ASYNC");
        String category = inInfo.getString("category");
        // An absent or empty category falls back to ASYNCCALL.
        if (StringUtils.isNotEmpty(category)) {
            em01.setCategory(category);
        } else {
            em01.setCategory("ASYNCCALL");
        }
        String uuid = inInfo.getString("id");
        // Only null triggers a generated id, so a caller-supplied empty string is kept as the id.
        if (null == uuid) {
            uuid = EMServiceUtils.getUUID();
        }
        em01.setId(uuid);
        // 事件编号
        String eventId = null;
        // A missing eventId throws out of the method instead of returning status -1.
        if (null == inInfo.get(EiConstant.eventId)) {
            throw new Exception("eventId不能为空！请检查是否传入了eventId");
        } else {
            eventId = inInfo.get(EiConstant.eventId).toString();
        }
        em01.setEventId(eventId);
        // 接受消息地址
        String receiveAddress = "";
        // 发送方地址
        String sendAddress = "";

        // Addresses default to empty strings when the attributes are absent.
        if (inInfo.get("_receiveAddress") != null) {
            receiveAddress = inInfo.get("_receiveAddress").toString();
        }
        if (inInfo.get("_sendAddress") != null) {
            sendAddress = inInfo.get("_sendAddress").toString();
        }

        em01.setReceiveAddress(receiveAddress);
        em01.setSendAddress(sendAddress);
        String body = inInfo.getString("messageBody");
        // messageBody is required: getBytes on a null body throws NullPointerException before
        // anything is saved.
        byte[] messageBody = body.getBytes("UTF-8");
        em01.setMessageBody(messageBody);
        em01.setReturnBody(new byte[0]);
        em01.setState("1");
        // 调用结果，未传入时为3
        int operateResult = inInfo.getInt("operateResult");
        // A value of 0 is stored as 3. For example, an input of 0 becomes 3, and an input of 2 is
        // stored as 2.
        if (operateResult != 0) {
            em01.setOperateResult(operateResult);
        } else {
            em01.setOperateResult(3);
        }

        String returnStatus = inInfo.getString("returnStatus");
        // An absent or empty returnStatus is stored as "1".
        if (StringUtils.isNotEmpty(returnStatus)) {
            em01.setReturnStatus(returnStatus);
        } else {
            em01.setReturnStatus("1");
        }
        em01.setOperateCount(0);
        String infoAttr = inInfo.getString("$ext3$");
        // ext3 is set only when the attribute is non-null. The value is first run through
        // EMServiceUtils.subStr with bounds 0 and 255.
        if (infoAttr != null) {
            infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
            em01.setExt3(infoAttr);
        }
        // On a negative doDao status its message is copied to inInfo. On success inInfo is
        // returned with whatever status it arrived with.
        EiInfo outInfo = EMServiceUtils.doDao(isNew, em01);
        if (outInfo.getStatus() < 0) {
            inInfo.setStatus(-1);
            inInfo.setMsg(outInfo.getMsg());
        }
        return inInfo;
    }

    /**
     * 功能描述：更新消息历史
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     * @throws Exception
     */
    public EiInfo updateMessageLog(EiInfo inInfo) throws Exception {
        Map queryMsg = new HashMap<>();
        EM01 em01 = new EM01();
        // 初始化调用结束时间
        em01.setOperateEndTime(DateUtils.curDateTimeStr14());
        String uuid = inInfo.getString("id");
        em01.setId(uuid);
        String operateResult = inInfo.getString("operateResult");
        // operateResult and returnBody are required: a missing operateResult makes parseInt throw,
        // and a missing returnBody makes getBytes throw.
        em01.setOperateResult(Integer.parseInt(operateResult));
        em01.setReturnStatus(inInfo.getString("returnStatus"));
        em01.setReturnBody(inInfo.getString("returnBody").getBytes("UTF-8"));

        queryMsg.put("id", uuid);
        // 获取调用次数
        List msgList = dao.query("EMInvoke.queryMsgOperateCount", queryMsg);
        if (msgList.size() > 0) {
            String operateCount = ((Map) msgList.get(0)).get("operateCount").toString();
            em01.setOperateCount((Integer.parseInt(operateCount) + 1));
        }
        // The update parameters come from em01.toMap, so only the fields set above carry values
        // into EMInvoke.updateMessageLog.
        dao.update("EMInvoke.updateMessageLog", em01.toMap());
        return inInfo;
    }

    /**
     * 功能描述：更新事件调用补偿结果
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     * @throws Exception
     */
    public EiInfo compensateInvokeMessage(EiInfo inInfo) throws Exception {
        // messageBody must hold a JSON-serialized EiInfo. The record id comes from its _mid
        // attribute, not from the outer info.
        EiInfo eiInfo = EiInfoParserFactory.getParser("json").parse(inInfo.get("messageBody").toString());
        Map queryMsg = new HashMap<>();
        EM01 em01 = new EM01();
        // 初始化调用结束时间
        em01.setOperateEndTime(DateUtils.curDateTimeStr14());
        String uuid = eiInfo.getString("_mid");
        em01.setId(uuid);
        // The inner returnStatus drives both operateResult and returnStatus, and a missing value
        // throws on toString.
        String operateResult = eiInfo.get("returnStatus").toString();
        int result = Integer.parseInt(operateResult);
        // A result of 0 is turned into 1 for both fields. For example, "0" is stored as 1 and "1",
        // and "2" as 2 and "2".
        if (result == 0) {
            result = 1;
            operateResult = "1";
        }
        em01.setOperateResult(result);
        em01.setReturnStatus(operateResult);
        em01.setReturnBody(eiInfo.getString("returnBody").getBytes("UTF-8"));
        queryMsg.put("id", uuid);
        // The outer inInfo is returned unchanged, with no status set.
        dao.update("EMInvoke.compensateInvokeMessage", em01.toMap());
        return inInfo;
    }

    /**
     * 功能描述：发送手机短信
     * <ul>
     * <li>loginName：要发送短信的用户</li>
     * <li>content：短信内容</li>
     * </ul>
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo sendMobileSMS(EiInfo inInfo) {
        // A fresh result object is used, so validation failures return only status -1 and a
        // message, not the caller's attributes.
        EiInfo outInfo = new EiInfo();
        String loginName = inInfo.getString("loginName");
        if (!StringUtils.isNotEmpty(loginName)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户登录名没有设置");
            return outInfo;
        }
        String content = inInfo.getString("content");
        if (!StringUtils.isNotEmpty(content)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("消息内容没有传入");
            return outInfo;
        }
        // 获取收信人信息
        inInfo.set(EiConstant.serviceId, "S_XS_12");
        // 根据用户名，调服务获取手机号码
        EiInfo userMessage = XServiceManager.call(inInfo);
        Map user = (Map) userMessage.get("result");
        // A null result map means the login name matched no user.
        if (user == null) {
            outInfo.setStatus(-1);
            outInfo.setMsg("该用户不存在");
            return outInfo;
        }
        String mobile = StringUtils.toString(user.get("mobile"));

        if (!StringUtils.isNotEmpty(mobile)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("该用户未填写手机号码");
            return outInfo;
        }
        EiInfo info = new EiInfo();
        // 手机号码
        info.set("mobileNum", mobile);
        // 登录名
        info.set("loginName", inInfo.getString("loginName"));
        // 消息内容
        info.set("content", inInfo.getString("content"));

        String message = null;
        int status = 0;
        try {
            // outInfo is replaced by SmsSendManager's return value. Its status and message are
            // then overwritten below from the "result" string.
            outInfo = SmsSendManager.sendMobile(info);
            String sendResult = outInfo.getString("result");
            // A result that is neither "success" nor "failure" leaves status 0 and message null.
            // Any exception, including a null result string, ends in status -1 with the exception
            // text appended.
            if (sendResult.equals("success")) {
                status = 0;
                message = "发送短信成功！";
            } else if (sendResult.equals("failure")) {
                status = -1;
                message = "发送短信失败!";
            }
        } catch (Exception e) {
            logger.warn(e);
            message = "发送短信失败!" + e.getMessage();
            status = -1;
        }
        // Success here is status 0, whereas the email methods report success as 1.
        outInfo.setStatus(status);
        outInfo.setMsg(message);
        return outInfo;
    }

    /**
     * 功能描述:群发短信
     * <ul>
     * <li>groupEname：要发送的用户组英文名称</li>
     * <li>content：短信内容</li>
     * </ul>
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo sendGroupMobileSMS(EiInfo inInfo)  {
        EiInfo outInfo = new EiInfo(); 
        String groupEname = inInfo.getString("groupEname");
        if (!StringUtils.isNotEmpty(groupEname)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户组英文名没有传入");
            return outInfo;
        }
        String content = inInfo.getString("content");
        if (!StringUtils.isNotEmpty(content)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("消息内容没有传入");
            return outInfo;
        }
        StringBuilder msg = new StringBuilder();
        String message = null;
        int status = 0;
        int success = 0;
        int fail = 0;
        // 获取用户组中用户名
        inInfo.set(EiConstant.serviceId, "S_XS_10");
        // outInfo becomes the S_XS_10 result, a list of member maps that each carry loginName and
        // mobile.
        outInfo = XServiceManager.call(inInfo);
        List memberUsers = (List) outInfo.get("result");
        // A single EiInfo is reused across the loop. Each iteration sets fields on whatever the
        // previous send returned, because info is reassigned to SmsSendManager's result.
        EiInfo info = new EiInfo();
        Map map = new HashMap();
        // An empty group or one with more than 500 members sends nothing. For example, 501 members
        // returns -1 without any SMS going out.
        if (memberUsers.size() == 0) {
            status = -1;
            message = "该用户组没有用户!";
        } else if (memberUsers.size() > 500) {
            status = -1;
            message = "最多发送500条短信,超出人员上限!";
        } else {
            for (int i = 0; i < memberUsers.size(); i++) {
                try {
                    map = (Map) memberUsers.get(i);
                    info.set("loginName", map.get("loginName"));
                    info.set("content", content);
                    info.set("mobileNum", map.get("mobile"));
                    info = SmsSendManager.sendMobile(info);
                    String sendResult = info.getString("result");
                    // A result string that is neither "success" nor "failure" counts in neither
                    // tally, so success plus fail can be less than the member count.
                    if (sendResult.equals("success")) {
                        success++;
                    } else if (sendResult.equals("failure")) {
                        fail++;
                        msg.append(info.get("message"));
                    }
                } catch (Exception e) {
                    logger.warn(e);
                    msg.append(info.get("message"));
                    fail++;
                }
            }
            // Status is 0 even when some or all sends fail. For example, 3 members with 2
            // successes and 1 failure gives "共发送3条短信,成功2条,失败1条," followed by the collected failure
            // messages.
            status = 0;
            message = msg.insert(0, "共发送" + memberUsers.size() + "条短信,成功" + success + "条,失败" + fail + "条,").toString();
            logger.info(message);
        }
        outInfo.setStatus(status);
        outInfo.setMsg(message);
        return outInfo;
    }

    /**
     * 功能描述：异步消息存储
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     * @throws Exception
     */
    public EiInfo sendMessage(EiInfo inInfo) throws Exception {
        boolean isNew = true;
        // 生成消息实体
        EM01 em01 = new EM01();
        // 初始化调用开始时间
        em01.setOperateStartTime(DateUtils.curDateMselStr17());
        // Builds the record like putMessageLog, but with a fixed RECEIVE category, returnStatus
        // "2" and operateResult 2, none of which the input can override.
        em01.setRpcType("ASYNC");
        em01.setCategory("RECEIVE");
        String uuid = inInfo.getString("id");
        if (null == uuid) {
            uuid = EMServiceUtils.getUUID();
        }
        em01.setId(uuid);
        // 事件编号
        String eventId = null;
        if (null == inInfo.get(EiConstant.eventId)) {
            throw new Exception("eventId不能为空！请检查是否传入了eventId");
        } else {
            eventId = inInfo.get(EiConstant.eventId).toString();
        }
        em01.setEventId(eventId);

        // 接受消息地址
        String receiveAddress = "";
        // 发送方地址
        String sendAddress = "";

        if (inInfo.get("_receiveAddress") != null) {
            receiveAddress = inInfo.get("_receiveAddress").toString();
        }
        if (inInfo.get("_sendAddress") != null) {
            sendAddress = inInfo.get("_sendAddress").toString();
        }

        em01.setReceiveAddress(receiveAddress);
        em01.setSendAddress(sendAddress);
        em01.setState("1");
        String body = inInfo.getString("messageBody");
        // A missing messageBody throws NullPointerException here, as in putMessageLog.
        byte[] messageBody = body.getBytes("UTF-8");
        em01.setMessageBody(messageBody);
        em01.setReturnBody(new byte[0]);
        em01.setReturnStatus("2");
        em01.setOperateResult(2);
        em01.setOperateCount(0);
        String infoAttr = inInfo.getString("$ext3$");
        if (infoAttr != null) {
            infoAttr = EMServiceUtils.subStr(0, 255, infoAttr);
            em01.setExt3(infoAttr);
        }
        try {
            // 根据事件id查询事件信息，syncType为"1"时记录事件组名
            Map paramInfo = new HashMap<>();
            paramInfo.put("eventId", eventId);
            // The group name is added only when the event's syncType is "1", and it is taken from
            // the first EM07 row. A failed lookup is only logged at info level, and the record is
            // still saved without a group name.
            List eventList = dao.query("EDService.queryFunc", paramInfo);
            if (eventList.size() > 0) {
                String syncType = ((Map) eventList.get(0)).get("syncType").toString();
                if ("1".equals(syncType)) {
                    // 添加组名
                    List<EM07> eventGroupList = dao.query("EMInvoke.queryEventGroup", paramInfo);
                    if (eventGroupList.size() > 0) {
                        EM07 eventGroupRela = eventGroupList.get(0);
                        em01.setGroupName(eventGroupRela.getGroupName());
                    }
                }
            }
        } catch (Exception e) {
            logger.info("查询事件信息异常：" + e.getCause());
        }
        // The save and the error handling are the same as in putMessageLog.
        EiInfo outInfo = EMServiceUtils.doDao(isNew, em01);
        if (outInfo.getStatus() < 0) {
            inInfo.setStatus(-1);
            inInfo.setMsg(outInfo.getMsg());
        }
        return inInfo;
    }

    /**
     * 功能描述：发送邮件
     * <ul>
     * <li>loginName：用户登录名
     * <li>subject：邮件标题
     * <li>message：邮件内容
     * <li>attachFile：附件,多个附件用";"隔开.并且要传入绝对路径,在设置 xservices.mail.attachDir 的目录下
     * </ul>
     * @param eiInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo sendEmail(EiInfo eiInfo)  {
        EiInfo outInfo = new EiInfo();
        String loginName = eiInfo.getString("loginName");
        if (!StringUtils.isNotEmpty(loginName)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户登录名没有设置");
            return outInfo;
        }
        String subject = eiInfo.getString("subject");
        if (!StringUtils.isNotEmpty(subject)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件主题不能为空");
            return outInfo;
        }
        String message = null;
        try {
            // URLDecoder.decode turns each '+' into a space. The replace then turns every space in
            // the decoded text into '+', including spaces decoded from %20.
            message = URLDecoder.decode(eiInfo.getString("message"), "UTF-8").replace(" ", "+");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The emptiness check runs on the decoded text, so a message that was null before decoding
        // is also rejected here.
        if (!StringUtils.isNotEmpty(message)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件内容不能为空");
            return outInfo;
        }
        // 获取用户的邮箱地址
        eiInfo.set(EiConstant.serviceId, "S_XS_12");
        // Uses the same user lookup as sendMobileSMS and also overwrites the caller's serviceId.
        // The address is read from the "email" entry.
        EiInfo userMessage = XServiceManager.call(eiInfo);
        Map user = (Map) userMessage.get("result");
        if (user == null) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户[" + loginName + "]不存在");
            return outInfo;
        }
        String email = StringUtils.toString(user.get("email"));

        if (!StringUtils.isNotEmpty(email)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户[" + loginName + "]未填写email");
            return outInfo;
        }
        EmailBean emailBean = new EmailBean();
        emailBean.addTo(email);
        emailBean.setSubject(subject);
        emailBean.setMsg(message);

        // 设置附件
        String attachFiles = eiInfo.getString("attachFile");
        if (StringUtils.isNotEmpty(attachFiles)) {
            // Attachments are split on ';', and each path must exist and lie inside the attachment
            // directory. The first path that fails aborts the whole send. For example,
            // "a.txt;b.txt" with b.txt missing returns -1 with "该文件不存在: b.txt" and no mail is
            // sent.
            String[] attachFile = attachFiles.split(";");
            for (int i = 0; i < attachFile.length; i++) {
                File file = new File(attachFile[i]);
                if (!file.exists() || !isInAttachDir(file)) {
                    outInfo.setStatus(-1);
                    outInfo.setMsg("该文件不存在: " + attachFile[i]);
                    return outInfo;
                }
                emailBean.addAttachFile(attachFile[i]);
            }
        }
        // 发送邮件
        String emailMsgID = EmailSendCenter.getInstance().sendEmail(emailBean);
        if (!"success".equals(emailMsgID)) {
            outInfo.setStatus(-1);
            outInfo.setMsg(loginName + "邮件发送失败: " + emailMsgID);
            return outInfo;
        }
        outInfo.setStatus(1);
        outInfo.setMsg(loginName + "邮件发送成功");
        return outInfo;
    }

    /**
     * 功能描述：根据邮箱地址发送邮件
     * @param eiInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo sendEmailByEmail(EiInfo eiInfo) {
        EiInfo outInfo = new EiInfo();
        // The address comes directly from the input with no user lookup. Unlike sendEmail, the
        // message is used as given, without URL decoding.
        String email = eiInfo.getString("email");
        if (!StringUtils.isNotEmpty(email)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("发送人不能为空");
            return outInfo;
        }
        String subject = eiInfo.getString("subject");
        if (!StringUtils.isNotEmpty(subject)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件主题不能为空");
            return outInfo;
        }
        
        String message = eiInfo.getString("message");
        if (!StringUtils.isNotEmpty(message)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件内容不能为空");
            return outInfo;
        }
        
        EmailBean emailBean = new EmailBean();
        emailBean.addTo(email);
        emailBean.setSubject(subject);
        emailBean.setMsg(message);

        // 设置附件
        String attachFiles = eiInfo.getString("attachFile");
        if (StringUtils.isNotEmpty(attachFiles)) {
            // Applies the same attachment rules as sendEmail.
            String[] attachFile = attachFiles.split(";");
            for (int i = 0; i < attachFile.length; i++) {
                File file = new File(attachFile[i]);
                if (!file.exists() || !isInAttachDir(file)) {
                    outInfo.setStatus(-1);
                    outInfo.setMsg("该文件不存在: " + attachFile[i]);
                    return outInfo;
                }
                emailBean.addAttachFile(attachFile[i]);
            }
        }
        // 发送邮件
        String emailMsgID = EmailSendCenter.getInstance().sendEmail(emailBean);
        if (!"success".equals(emailMsgID)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件发送失败: " + emailMsgID);
            return outInfo;
        }
        outInfo.setStatus(1);
        outInfo.setMsg("邮件发送成功");
        return outInfo;
    }

    /**
     * 功能描述:群发Email
     * <ul>
     * <li>groupEname：用户组英文名
     * <li>subject：邮件标题
     * <li>message：邮件内容
     * <li>attachFile：附件,多个附件用";"隔开.并且要传入绝对路径,在设置 xservices.mail.attachDir 的目录下
     * </ul>
     * @param eiInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo sendGroupEmail(EiInfo eiInfo) {
        EiInfo outInfo = new EiInfo();
        String groupEname = eiInfo.getString("groupEname");
        if (!StringUtils.isNotEmpty(groupEname)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户组英文名没有传入");
            return outInfo;
        }
        String subject = eiInfo.getString("subject");
        if (!StringUtils.isNotEmpty(subject)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件主题不能为空");
            return outInfo;
        } 
        String message = eiInfo.getString("message");
        if (!StringUtils.isNotEmpty(message)) {
            outInfo.setStatus(-1);
            outInfo.setMsg("邮件内容不能为空");
            return outInfo;
        }
        // All member addresses go into this one bean as recipients, so the group receives a single
        // email instead of one per member.
        EmailBean emailBean = new EmailBean();
        // 获取用户组的所有用户
        eiInfo.set(EiConstant.serviceId, "S_XS_10");
        EiInfo members = XServiceManager.call(eiInfo);
        // The member list comes from the group service. Members without an email are skipped
        // silently, and count tracks how many addresses were added.
        List memberUsers = (List) members.get("result");
        // 获取收信人 
        int count = 0;
        for (int i = 0; i < memberUsers.size(); i++) {
            Map map = (Map) memberUsers.get(i);
            String email = StringUtils.toString(map.get("email"));

            if (StringUtils.isNotEmpty(email)) {
                emailBean.addTo(email);
                count++;
            }
        }
        // The send is rejected only when no member has an address; a partly filled group still
        // sends.
        if (count == 0) {
            outInfo.setStatus(-1);
            outInfo.setMsg("用户组[" + groupEname + "]无人填写邮箱地址");
            return outInfo;
        }

        emailBean.setSubject(subject);
        emailBean.setMsg(message);
        // 设置附件
        String attachFiles = eiInfo.getString("attachFile");
        if (StringUtils.isNotEmpty(attachFiles)) {
            // Attachments are checked only after the recipients have been collected, using the
            // same rules as sendEmail.
            String[] attachFile = attachFiles.split(";");
            for (int i = 0; i < attachFile.length; i++) {
                File file = new File(attachFile[i]);
                if (!file.exists() || !isInAttachDir(file)) {
                    outInfo.setStatus(-1);
                    outInfo.setMsg("该文件不存在: " + attachFile[i]);
                    return outInfo;
                }
                emailBean.addAttachFile(attachFile[i]);
            }
        }

        // 发送邮件
        String emailMsgID = EmailSendCenter.getInstance().sendEmail(emailBean);
        // A failure message is prefixed with the group's English name instead of a login name.
        if (!"success".equals(emailMsgID)) {
            outInfo.setStatus(-1);
            outInfo.setMsg(groupEname + "邮件发送失败: " + emailMsgID);
            return outInfo;
        }
        outInfo.setStatus(1);
        outInfo.setMsg(groupEname + "邮件发送成功");
        return outInfo;

    }

    /**
     * 功能描述：获取事件列表
     * @param inInfo 
     * <br>
     * @return EiInfo 
     * <br>
     */
    public EiInfo queryEventList(EiInfo inInfo) {
        EiBlock block = new EiBlock("resultB");
        // The event id is read from the query-status field name, and a missing value becomes an
        // empty string before it reaches EMManager.queryEventList.
        String eventId = inInfo.getString("inqu_status-0-eventId");
        if (null == eventId) {
            eventId = "";
        }
        Map param = new HashMap<>();
        param.put("eventId", eventId);
        try {
            // The result rows go into a new block named resultB, which setBlock places on the
            // returned inInfo.
            List eventList = dao.query("EMManager.queryEventList", param);
            block.setRows(eventList);
            inInfo.setBlock(block);
            inInfo.setStatus(1);
            inInfo.setMsg("查询成功");
        } catch (Exception e) {
            inInfo.setStatus(-1);
            inInfo.setMsg("查询失败");
        }
        return inInfo;
    }

    /** 附件须在设置 xservices.mail.attachDir 的目录下 */
    private static boolean isInAttachDir(File file) {
        // If the property is not set, this returns false, so every attachment is rejected. Both
        // paths are made absolute and normalized, and Path.startsWith then compares whole name
        // elements. For example, with directory /data/mail, /data/mail/x.txt passes, while
        // /data/mail/../etc/x and /data/mailbox/x both fail. A relative path is resolved against
        // the working directory.
        String attachDir = PlatApplicationContext.getProperty("xservices.mail.attachDir");
        return attachDir != null && file.toPath().toAbsolutePath().normalize()
                .startsWith(Paths.get(attachDir).toAbsolutePath().normalize());
    }
}
