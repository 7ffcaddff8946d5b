/*
 * Serves a screen that lists EJ06 records from the database and looks up job names in the shared
 * Quartz scheduler. initLoad and delete both end by calling query. query turns date-time text
 * filters into epoch milliseconds before the DAO call, then turns the BigDecimal millisecond
 * columns of each result row back into date-time text. queryModule and queryJobName fill the
 * module and job-name pickers. The scheduler field is fetched from the Spring context when the
 * service instance is built and is used only by queryJobName.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.ej.domain.EJ06;
import com.renrirex.xservices.ej.util.EJServiceUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

public class ServiceEJ06 extends ServiceEPBase {

    @SuppressWarnings("ucd")
    private static final Logger logger = LogManager.getLogger(ServiceEJ06.class.getName());
    private Scheduler scheduler = (Scheduler) PlatApplicationContext.getBean("iplat4j_jobScheduler");


    public EiInfo initLoad(EiInfo inInfo) {

        //需要初始化项目列表
        Map map = new HashMap();
        // The project list string is passed as the project_nameList parameter of
        // EJManager.queryProject, and the returned rows feed the log_project block.
        String projectList = EJServiceUtils.getProjectList();
        map.put("project_nameList", projectList);
        List<Map<String, String>> list = this.dao.query("EJManager.queryProject", map);
        Map projectMap = new HashMap();
        // An extra row with an empty projectEname, labelled 默认, is appended last so the picker
        // offers a no-project choice.
        projectMap.put("projectEname", "");
        projectMap.put("projectCname", "默认");
        list.add(projectMap);

        String searchJobName = inInfo.getCellStr("inqu_status", 0, "jobName");
        // A jobName cell, even an empty one, means the page was opened with a search, so the
        // filtered query runs instead of the plain initial load and paging is reset to the default
        // offset and limit.
        if (null != searchJobName) {
            EiInfo outInfo = query(inInfo);
            EiBlock block = outInfo.getBlock("result");
            block.set(EiConstant.offsetStr, EiConstant.defaultOffset);
            block.set(EiConstant.limitStr, EiConstant.defaultLimit);
            outInfo.addRows("log_project", list);
            return outInfo;
        }

        EiInfo outInfo = super.initLoad(inInfo, new EJ06());
        outInfo.addRows("log_project", list);
        return outInfo;
    }

    @SuppressWarnings("unchecked")
    public EiInfo query(EiInfo inInfo) {
        try {
            if (inInfo.getBlock("inqu_status") != null) {
                // Row 0 of inqu_status is changed in place, so the caller's block holds the
                // millisecond values after this call.
                Map queryConditionMap = inInfo.getBlock("inqu_status").getRow(0);
                String startTime = queryConditionMap.get("startTime") == null ? "" : queryConditionMap.get("startTime").toString();
                String endTime = queryConditionMap.get("endTime") == null ? "" : queryConditionMap.get("endTime").toString();
                // Absent or empty bounds are left as empty strings, while a date-time text is
                // replaced by its epoch milliseconds as a Long.
                if (startTime != null && !"".equals(startTime)) {
                    Long start = DateUtils.toDateTime(startTime).getTime();
                    queryConditionMap.put("startTime", start);
                }
                if (endTime != null && !"".equals(endTime)) {
                    Long end = DateUtils.toDateTime(endTime).getTime();
                    queryConditionMap.put("endTime", end);
                }
            }
            EiInfo outInfo = super.query(inInfo, "EJ06.query", new EJ06());

            // Each row's startTime and endTime come back as BigDecimal milliseconds and are
            // rewritten in place as date-time text through a Date built from longValue(). A column
            // of another type throws ClassCastException and ends in the catch below.
            if (outInfo.getBlock("result") != null && outInfo.getBlock("result").getRowCount() > 0) {
                for (int i = 0; i < outInfo.getBlock("result").getRowCount(); i++) {
                    Map queryConditionMap = outInfo.getBlock("result").getRow(i);
                    BigDecimal startTime = (BigDecimal) queryConditionMap.get("startTime");
                    BigDecimal endTime = (BigDecimal) queryConditionMap.get("endTime");
                    if (startTime != null) {
                        Date startTimeDate = new Date();
                        startTimeDate.setTime(startTime.longValue());
                        queryConditionMap.put("startTime", DateUtils.toDateTimeStr(startTimeDate));
                    }
                    if (endTime != null) {
                        Date endTimeDate = new Date();
                        endTimeDate.setTime(endTime.longValue());
                        queryConditionMap.put("endTime", DateUtils.toDateTimeStr(endTimeDate));
                    }
                }
            }

            outInfo.getBlock(EiConstant.resultBlock);
            return outInfo;

        } catch (Exception e) {
            // On any failure the input EiInfo itself is returned with status -1 and the exception
            // message, not a partial result.
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
    }

    public EiInfo delete(EiInfo inInfo) {
        // After the delete, the list is queried again with the same input so the page gets fresh
        // rows, and the delete's message and detail message are copied onto that new result.
        EiInfo outInfo = super.delete(inInfo, "EJ06.delete");
        EiInfo out = query(inInfo);
        out.setMsg(outInfo.getMsg());
        out.setDetailMsg(outInfo.getDetailMsg());
        return out;
    }
    public int getAllRecordCount(StringBuffer buffer, Map param) {
        try {
            // The first element of EJ06.count is the total. An empty list, a non-Integer value or
            // a DAO failure all land in the catch, which appends the message and a newline to
            // buffer and returns -1.
            List countList = this.dao.query("EJ06.count", param);
            return (Integer) countList.get(0);
        } catch (Exception ex) {
            buffer.append(ex.getMessage()).append("\n");
            return -1;
        }
    }

    public EiInfo queryModule(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        String projectEname = inInfo.getString("inqu_status-0-projectEname");
        Map map = new HashMap();
        map.put("projectEname", projectEname);

        List<Map<String, String>> list = this.dao.query("EJManager.queryModule", map);
        Map moduleMap = new HashMap();
        moduleMap.put("moduleEname", "");
        // The 全部- entry with an empty moduleEname is inserted at index 0 so the all-modules choice
        // heads the log_module list.
        moduleMap.put("moduleCname", "全部-");
        list.add(0, moduleMap);
        outInfo.addRows("log_module", list);
        return outInfo;
    }

    public EiInfo queryJobName(EiInfo inInfo) {
    	EiBlock block = new EiBlock("resultB");  
        String jobName = inInfo.getString("inqu_status-0-jobName");
        String projectEname = inInfo.getString("inqu_status-0-projectEname");
        String moduleEname = inInfo.getString("inqu_status-0-moduleEname");
        if(null == jobName){
        	jobName = "";
        }
        // Groups are matched by substring. Project P1 with module M1 gives P1@&M1, which also
        // matches a group such as R@&P1@&M1, and a null module gives P1@&null. Without a project,
        // only groups containing DEFAULT match.
        String jobGroup = "";
		if (null != projectEname && !"".equals(projectEname)){
			jobGroup = projectEname + "@&" + moduleEname;
		}else {
			jobGroup = "DEFAULT";
		}
        try{
    		// Copying the keys into a TreeSet puts them in JobKey's natural order, so the names
    		// come out sorted.
    		Set<JobKey> jobKeys = new TreeSet<>();
            Set<JobKey> keys = scheduler.getJobKeys(GroupMatcher.jobGroupContains(jobGroup));
            jobKeys.addAll(keys);
            for (JobKey jobKey : jobKeys) {
            	Map map = new HashMap();
            	// An absent or empty jobName matches every name, since every string contains the
            	// empty string.
            	if(jobKey.getName().contains(jobName)){
            		map.put("jobName", jobKey.getName());
            		block.addRow(map);
            	}
            }
            // Results go into the caller's EiInfo as block resultB with status 1. On failure the
            // same EiInfo gets status -1 and the exception message, and the block built so far is
            // not attached.
            inInfo.setBlock(block);
            inInfo.setStatus(1);
            inInfo.setMsg("查询成功");
        }catch(Exception e){
        	inInfo.setStatus(-1);
        	inInfo.setMsg(e.getMessage());
        }
        return inInfo;
    }
}
