/*
 * Maintains group message configuration rows and keeps a matching scheduled job and cron trigger
 * in the EJ services in step with each row. insert, update and delete take the rows of the result
 * block in turn. For each row they write or check the database, call one EJ service to create,
 * change or remove the job J_<group> and another for the trigger T_<group>, and stop at the first
 * failure with its message. fillJobInfo and fillTriggerInfo build the single-row blocks those
 * calls carry, and the trigger fires once a minute at a second staggered by the number of groups.
 * A group that still has group events is not deleted.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.domain.EM06;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 描述：分组消息配置.
 */
public class ServiceEM06 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceEM06.class);

    // 类型
    private final String TYPE_INSERT = "insert";
    /**
     * Mode flags for fillTriggerInfo; only TYPE_UPDATE changes how it counts groups.
     */
    private final String TYPE_UPDATE = "update";
    private final String TYPE_DELETE = "delete";

    /**
     * 功能：初始化加载
     *
     * @param inInfo
     * @return
     */
    public EiInfo initLoad(EiInfo inInfo) {
        EiInfo outInfo = super.initLoad(inInfo);
        EiBlock oBlock = inInfo.getBlock("result");
        // Adds an empty result block described by EM06 metadata to the incoming info when the
        // request carries none.
        if (oBlock == null) {
            oBlock = inInfo.addBlock("result");
            oBlock.setBlockMeta(new EM06().eiMetadata);
        }

        return outInfo;
    }

    /**
     * 功能：平台标准查询
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "EM06.query", new EM06());
    }

    /**
     * 功能：平台标准新增
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo insert(EiInfo inInfo) {
        EMServiceUtils.setInsertInfo(inInfo); // 设置数据库操作信息

        EiBlock iBlock = inInfo.getBlock(EiConstant.resultBlock);
        EiInfo outInfo = inInfo;

        // 向ModelDao中放数据
        EM06 domain = new EM06();
        // One EM06 instance is refilled from each row in turn.
        for (int ii = 0; ii < iBlock.getRowCount(); ii++) {
            domain.fromMap(iBlock.getRow(ii));
            domain.setRecCreateTime(DateUtils.curDateTimeStr14());
            // The row is written before the EJ calls, and a later EJ failure breaks the loop
            // without this method removing the inserted row.
            dao.insert("EM06.insert", domain);

            // The job name J_ plus the group name, and the trigger name T_ plus the group name,
            // are how update and delete reach the same EJ records.
            String jobName = "J_" + domain.getGroupName();

            // 准备EJ Job信息调用命令
            EiInfo jobInfo = new EiInfo();
            jobInfo.set(EiConstant.serviceId, "S_EJ_00");//插入job
            EiBlock jobBlock = new EiBlock("result");
            fillJobInfo(domain, jobName, jobInfo, jobBlock);
            // 调用EJ新建job
            jobInfo = XServiceManager.call(jobInfo);
            // A failed job call skips the trigger call and leaves later rows unprocessed; outInfo
            // is the request itself, so the request carries the error.
            if (jobInfo.getStatus() < 0) {
                outInfo.setStatus(-1);
                outInfo.setMsg(jobInfo.getMsg());
                break;
            }

            // 准备EJ Job Trigger信息调用命令
            EiInfo triggerInfo = new EiInfo();
            triggerInfo.set(EiConstant.serviceId, "S_EJ_03");
            EiBlock trigBlock = new EiBlock("result");
            fillTriggerInfo(domain, jobName, triggerInfo, trigBlock, TYPE_INSERT);

            // 调用EJ新建job trigger
            triggerInfo = XServiceManager.call(triggerInfo);
            if (triggerInfo.getStatus() < 0) {
                outInfo.setStatus(-1);
                outInfo.setMsg(triggerInfo.getMsg());
                break;
            }

        }

        return outInfo;
    }

    /**
     * 功能：平台标准修改
     * 例外：无
     *
     * @param inInfo
     * @return
     */

    public EiInfo update(EiInfo inInfo) {
        EMServiceUtils.setUpdateInfo(inInfo); // 设置数据库操作信息
        // All rows are updated in the database first and the EJ job and trigger changes follow row
        // by row, so a failed EJ call leaves the database rows already changed.
        EiInfo outInfo = super.update(inInfo, "EM06.update");

        EiBlock iBlock = inInfo.getBlock(EiConstant.resultBlock);
        // 向ModelDao中放数据
        EM06 domain = new EM06();
        for (int ii = 0; ii < iBlock.getRowCount(); ii++) {
            domain.fromMap(iBlock.getRow(ii));
            String jobName = "J_" + domain.getGroupName();

            // 准备EJ Job信息调用命令
            EiInfo jobInfo = new EiInfo();
            jobInfo.set(EiConstant.serviceId, "S_EJ_02");
            EiBlock jobBlock = new EiBlock("result");
            fillJobInfo(domain, jobName, jobInfo, jobBlock);
            // 调用EJ修改job
            jobInfo = XServiceManager.call(jobInfo);
            if (jobInfo.getStatus() < 0) {
                outInfo.setStatus(-1);
                outInfo.setMsg(jobInfo.getMsg());
                break;
            }

            // 准备EJ Job Trigger信息调用命令
            EiInfo triggerInfo = new EiInfo();
            triggerInfo.set(EiConstant.serviceId, "S_EJ_05");
            EiBlock trigBlock = new EiBlock("result");
            // TYPE_UPDATE makes the trigger count pass the row's creation time as
            // recCreateTimeBefore.
            fillTriggerInfo(domain, jobName, triggerInfo, trigBlock, TYPE_UPDATE);

            // 调用修改trigger命令
            triggerInfo = XServiceManager.call(triggerInfo);
            if (triggerInfo.getStatus() < 0) {
                outInfo.setStatus(-1);
                outInfo.setMsg(triggerInfo.getMsg());
                break;
            }
        }

        return outInfo;
    }

    /**
     * 功能：平台标准删除
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo delete(EiInfo inInfo) {
        EiInfo retInfo = inInfo;
        EiBlock iBlock = inInfo.getBlock(EiConstant.resultBlock);
        EM06 domain = new EM06();
        for (int ii = 0; ii < iBlock.getRowCount(); ii++) {
            domain.fromMap(iBlock.getRow(ii));
            // 如果分组消息中对应有分组事件则需要先将事件删除
            Map map = new HashMap();
            map.put("groupName", domain.getGroupName());
            // Any group event for this group blocks deletion; rows handled earlier in the loop
            // have already been deleted.
            List result = dao.query("EM07.queryEventByGroup", map);
            if (result.size() > 0) {
                retInfo.setStatus(-1);
                retInfo.setMsg("分组[" + domain.getGroupName() + "]下有分组事件配置信息，请先删除！");
                break;
            }

            String jobName = "J_" + domain.getGroupName();

            // 准备EJ Job信息调用命令
            EiInfo jobInfo = new EiInfo();
            // The job and trigger are removed in EJ before the group row, so a failed EJ call
            // keeps the database row.
            jobInfo.set(EiConstant.serviceId, "S_EJ_01");
            EiBlock jobBlock = new EiBlock("result");
            fillJobInfo(domain, jobName, jobInfo, jobBlock);
            // 调用EJ删除job
            jobInfo = XServiceManager.call(jobInfo);
            if (jobInfo.getStatus() < 0) {
                retInfo.setStatus(-1);
                retInfo.setMsg(jobInfo.getMsg());
                break;
            }

            // 准备EJ Job Trigger信息调用命令
            EiInfo triggerInfo = new EiInfo();
            triggerInfo.set(EiConstant.serviceId, "S_EJ_04");
            EiBlock trigBlock = new EiBlock("result");
            fillTriggerInfo(domain, jobName, triggerInfo, trigBlock, TYPE_DELETE);

            // 调用trigger命令
            triggerInfo = XServiceManager.call(triggerInfo);
            if (triggerInfo.getStatus() < 0) {
                retInfo.setStatus(-1);
                retInfo.setMsg(triggerInfo.getMsg());
                break;
            }

            //删除分组消息
            dao.delete("EM06.delete", domain);
        }

        // The list is queried again only when no step set a negative status; otherwise the error
        // message is returned as is.
        if (retInfo.getStatus() >= 0) {
            retInfo = this.query(inInfo);
        }
        return retInfo;
    }

    /**
     * 填写job参数
     *
     * @param domain
     * @param jobName
     * @param jobInfo
     * @param jobBlock
     */
    private void fillJobInfo(EM06 domain, String jobName, EiInfo jobInfo, EiBlock jobBlock) {
        List<Map<String, Object>> listJob = new ArrayList<Map<String, Object>>();
        Map<String, Object> jobMap = new HashMap<String, Object>();
        jobMap.put("jobName", jobName);
        jobMap.put("projectEname", "XSERVICES");
        jobMap.put("moduleEname", "EM");
        // The job runs the service id S_EM_GROUPHANDLER, as the type entry serviceId states.
        jobMap.put("operateId", "S_EM_GROUPHANDLER");
        jobMap.put("type", "serviceId");
        jobMap.put("jobDesc", "分组消息定时任务,组名[" + domain.getGroupName() + "]");
        jobMap.put("className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
        // jobData passes the group name in its key=value list along with the two timeout values.
        jobMap.put("jobData", "soTimeout=180000,connectionTimeout=180000,groupName="
                + domain.getGroupName());
        jobMap.put("jobPriority", "2");
        listJob.add(jobMap);
        jobBlock.setRows(listJob);
        jobInfo.setBlock(jobBlock);
    }

    /**
     * 填写trigger参数
     *
     * @param domain
     * @param jobName
     * @param triggerInfo
     * @param trigBlock
     * @param type
     */
    private void fillTriggerInfo(EM06 domain, String jobName,
                                 EiInfo triggerInfo, EiBlock trigBlock, String type) {
        List<Map<String, Object>> listTrig = new ArrayList<Map<String, Object>>();
        Map<String, Object> trigMap = new HashMap<String, Object>();
        // For updates the count is filtered by the row's creation time; inserts and deletes count
        // with an empty map.
        if (TYPE_UPDATE.equals(type)) {
            trigMap.put("recCreateTimeBefore", domain.getRecCreateTime());
        }
        // 按分组数量错开触发秒数
        int countGroup = super.count("EM06.count", trigMap);
        // The result is (countGroup % 30) * 2, an even second from 0 to 58; for example 37 groups
        // give 37 % 30 = 7 and second 14.
        int seconds = countGroup % 30 * 2;
        // The map is cleared and reused so the count filter does not become part of the trigger
        // row.
        trigMap.clear();
        trigMap.put("jobName", jobName);
        trigMap.put("projectEname", "XSERVICES");
        trigMap.put("moduleEname", "EM");
        trigMap.put("triggerName", "T_" + domain.getGroupName());
        trigMap.put("triggerDesc", "分组消息触发器,组名[" + domain.getGroupName()
                + "]");
        trigMap.put("triggerType", "cron");
        // Quartz cron with seconds first: 14 * * * * ? fires every minute at second 14, and ?
        // leaves the day of week unset.
        trigMap.put("cronExpression", String.valueOf(seconds) + " * * * * ?");
        listTrig.add(trigMap);
        trigBlock.setRows(listTrig);
        triggerInfo.setBlock(trigBlock);
    }
}
