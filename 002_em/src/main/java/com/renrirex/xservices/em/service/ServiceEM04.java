/*
 * Moves message log rows older than a cutoff into an archive table, and purges operation history
 * older than a cutoff. archiveSuccessMessageLog works out the row limit and the cutoff, then
 * repeatedly queries up to 1000 matching rows. It hands each batch to copyAndDeleteMessage through
 * XLocalManager.callNewTx, which inserts the batch into the archive and deletes it from the
 * source. The cutoff comes from getEndTime, either as a day count turned into a timestamp by
 * dayToDatetime or as a literal oTime value, and deleteHiLog reuses it for a single bulk delete.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM01;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceEM04 extends ServiceBase {

    /**
     * 归档日志数据,为了尽量少的影响效率,分批处理,每批查询1000条,
     * 在新事务中复制到归档表并删除,直到达到配置的数量或没有数据
     *
     * @param inInfo
     * @return
     */
    public EiInfo archiveSuccessMessageLog(EiInfo inInfo) {

        Map map = new HashMap();

        //读取日志删除日志数量
        int messageCount = 0;
        try {
            // A request value above zero wins; otherwise the iplat.em.messageCount property is
            // parsed, and a missing or non-numeric property lands in the NumberFormatException
            // handler below.
            messageCount = inInfo.getInt("iplat.em.messageCount");
            if (messageCount <= 0) {
                messageCount = Integer.parseInt(PlatApplicationContext.getProperty("iplat.em.messageCount"));
            }
        } catch (NumberFormatException e) {
            inInfo.setStatus(-1);
            inInfo.setMsg("iplat.em.messageCount参数没有配置");
            return inInfo;
        }

        //已归档数据量
        int searchStartMsg = 0;
        try {
            String endTime = getEndTime(inInfo);
            if (StringUtils.isNotEmpty(endTime)) {
                map.put("endTime", endTime);
            } else {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的删除时间不能为空");
                return inInfo;
            }
            String archiveAll = inInfo.getString("archiveAll");
            // Only the exact string true adds the archiveAll key; any other value leaves it out of
            // the query parameters.
            if ("true".equals(archiveAll)) {
                map.put("archiveAll", archiveAll);
            }

            while (searchStartMsg < messageCount) {
                // The offset stays at 0 because each committed batch is deleted from the source,
                // so the next query returns the rows that follow.
                List<EM01> em01List = dao.query("EM04.queryMessage", map, 0, 1000);
                if (em01List.size() <= 0) { //无数据跳出循环
                    break;
                }
                EiInfo newInfo = new EiInfo();
                newInfo.set(EiConstant.serviceName, "EM04");
                newInfo.set(EiConstant.methodName, "copyAndDeleteMessage");
                newInfo.set("em01List", em01List);
                EiInfo outInfo = XLocalManager.callNewTx(newInfo);
                // A failed batch stops the loop; batches already passed to callNewTx are not
                // undone by this method.
                if (outInfo.getStatus() < 0) {
                    throw new PlatException(outInfo.getMsg());
                }
                // Whole batches are counted, so the total can pass the limit: with messageCount
                // 2500 the loop runs three full batches and reports 3000.
                searchStartMsg = searchStartMsg + em01List.size();
            }

            inInfo.setMsg("所有日志归档成功!归档" + searchStartMsg + "条数据!");
            inInfo.setStatus(1);
            return inInfo;
        } catch (PlatException e) {
            inInfo.setStatus(-1);
            inInfo.setMsg("日志在归档过程中操作失败，原因:" + e.getMessage());
        }
        return inInfo;
    }

    //获取时间
    private String getEndTime(EiInfo inInfo) {
        String endTime = "";
        // A non-empty day takes precedence; oTime is passed through unchanged and may itself be
        // null or empty, which the callers reject.
        String day = inInfo.getString("day");
        // 判断day是否为空
        if (day == null || "".equals(day)) {
            endTime = inInfo.getString("oTime");
        } else {
            endTime = dayToDatetime(inInfo);
        }
        return endTime;
    }

    /**
     * Runs once per batch from archiveSuccessMessageLog and expects em01List to hold the EM01 rows
     * to move.
     */
    public EiInfo copyAndDeleteMessage(EiInfo inInfo) {
        List<EM01> em01List = (List<EM01>) inInfo.get("em01List");
        dao.insertBatch("EM04.archiveLog", em01List);
        dao.deleteBatch("EM04.deleteLog", em01List);

        return inInfo;
    }

    //根据此时时间获取删除时间
    public String dayToDatetime(EiInfo inInfo) {
        Long day = Long.valueOf(inInfo.getString("day"));
        // Example: day 7 gives 7 × 86,400,000 = 604,800,000 ms subtracted from the current
        // timestamp; a non-numeric day makes Long.valueOf throw NumberFormatException to the
        // caller.
        long days = day * 24L * 60L * 60L * 1000L;
        long endMillis = DateUtils.curTimestamp().getTime() - days;
        return DateUtils.toDateTimeStr14(new Date(endMillis));
    }

    //批量删除操作历史记录
    public EiInfo deleteHiLog(EiInfo inInfo) {
        Map map = new HashMap();
        int countStartMessage = 0;
        try {
            String endTime = getEndTime(inInfo);
            if (StringUtils.isNotEmpty(endTime)) {
                // The cutoff is bound under operateStartTime here, not under endTime as in
                // archiving.
                map.put("operateStartTime", endTime);
            } else {
                inInfo.setStatus(-1);
                inInfo.setMsg("传入的删除时间不能为空");
                return inInfo;
            }
            dao.delete("EM04.deleteHiLog", map);

            inInfo.setStatus(1);
        } catch (PlatException e) {
            inInfo.setStatus(-1);
            inInfo.setMsg("日志在归档过程中操作失败，原因:" + e.getMessage());
        }
        return inInfo;
    }

}
