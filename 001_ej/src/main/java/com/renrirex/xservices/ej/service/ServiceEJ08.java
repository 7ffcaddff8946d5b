/*
 * Manages Quartz jobs in the shared scheduler whose groups start with R@& followed by project and
 * module names. query walks the scheduler's job keys, filters them by group prefix and name, pages
 * them by the result block's offset and limit, and turns each job and its first cron trigger into
 * a row. initLoad preselects the first project and then runs query. update rebuilds a job and
 * trigger from each submitted row and replaces both in the scheduler, while delete removes jobs by
 * name and group; both add one message per row rather than stopping at the first failure.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.job.quartz.QuartzHelper;
import com.renrirex.xservices.ej.util.EJServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

public class ServiceEJ08 extends ServiceEPBase {

	private static final Logger logger = LogManager.getLogger( ServiceEJ08.class.getName() );
	private Scheduler scheduler = (Scheduler) PlatApplicationContext.getBean("iplat4j_jobScheduler");


	public EiInfo initLoad(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		Map map = new HashMap();
		String projectList = EJServiceUtils.getProjectList();
		map.put("project_nameList", projectList);
		List<Map<String,String>> list = this.dao.query("EJManager.queryProject", map);

		// initLoad expects at least one project row. The first project's projectEname is written
		// into the query condition so the initial list shows that project's jobs.
		String defaultValue = list.get(0).get("projectEname").toString();
		inInfo.setCell("inqu_status", 0, "projectEname", defaultValue);
		outInfo = query(inInfo);
		outInfo.addRows("rule_project",list);

		// Modules are queried with the same map, which carries only project_nameList and no
		// projectEname.
		List<Map<String,String>> list2 = this.dao.query("EJManager.queryModule", map);
		outInfo.addRows("init_module",list2);

		return outInfo;
	}

	public EiInfo query(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		EiBlock block = new EiBlock("result");
		// The result block takes its column metadata from QuartzHelper.initDeleteRule before any
		// rows are added.
		block.setBlockMeta(QuartzHelper.initDeleteRule());

		EiBlock inqu_status = inInfo.getBlock("inqu_status");

		EiBlock inResult = inInfo.getBlock("result");
		// A missing result block or a limit of 0 falls back to EiConstant.defaultLimit, and a
		// missing block gives offset 0.
		int limit = inResult == null ? 0 : inResult.getInt(EiConstant.limitStr);
		if (limit==0){
			limit = EiConstant.defaultLimit;
		}
		int offset = inResult == null ? 0 : inResult.getInt(EiConstant.offsetStr);
		String jobName = "";
		String projectEname = "";
		String moduleEname = "";
		if(inqu_status != null){
			Map map = inqu_status.getRow(0);
	        projectEname = (String)map.get("projectEname");
	        moduleEname = (String)map.get("moduleEname");
	        jobName = (String)map.get("jobName");
	    }
		String jobGroup = "";
		// Project P1 with module M1 gives the prefix R@&P1@&M1, and with a null module the prefix
		// is R@&P1. An empty or null project leaves the prefix empty, so jobGroupStartsWith
		// matches every group, including ones that do not begin with R@&.
		if (!"".equals(projectEname) && null != projectEname){
			if(null != moduleEname){
				jobGroup = "R@&" + projectEname + "@&" + moduleEname;
			}else {
				jobGroup = "R@&" + projectEname;
			}
					
		}

		int no = 0;
		int offset_no = 0;
		try{
			Set<JobKey> jobKeys = new TreeSet<>();
			Set<JobKey> keys = scheduler.getJobKeys(GroupMatcher.jobGroupStartsWith(jobGroup));
			jobKeys.addAll(keys);
			int count = 0;
			// count tallies every key that passes the name filter, and no tallies the rows taken
			// for this page. With offset 10 and limit 10, the first ten matches only raise
			// offset_no to 10, the next ten become rows, and the rest are only counted. A limit of
			// -999999 removes the page-size cap.
			for (JobKey jobKey : jobKeys) {
				if(!"".equals(jobName) && null != jobName){
					if(StringUtils.indexOf(jobKey.getName(), jobName) < 0){
						continue;
					}
				}
				count++;
				if (no >= limit && limit!=-999999){
					continue;
				}
				if(offset_no>=offset){
					
				}else{
					offset_no++;
					continue;
				}
				String name = jobKey.getName();
				try {
					JobDetail jobDetail = scheduler.getJobDetail(jobKey);
					// The oTime entry is read as text and removed from the fetched detail's data
					// map, then set on the row by itself. A job without oTime throws
					// NullPointerException here, which is not a SchedulerException, so the outer
					// catch reports 查询失败 and the loop ends without setting count.
					String oTime = jobDetail.getJobDataMap().get("oTime").toString();
					jobDetail.getJobDataMap().remove("oTime");
					Map map = QuartzHelper.jobDetail2Map(jobDetail);
					map.put("oTime", oTime);
					List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
					try {
						// Only the first trigger is read. If there is no trigger or it is not a
						// cron trigger, the catch sets status -1, but the row is still added
						// without cronExpression.
						CronTrigger trigger = (CronTrigger) triggers.get(0);
						String cronExpression = trigger.getCronExpression();
						map.put("cronExpression", cronExpression);
					}catch (Exception e){
						outInfo.setStatus(-1);
						outInfo.setMsg("查询"+name+"失败");
					}

					block.addRow(map);
				} catch (SchedulerException e) {
					logger.error("jobList error:"+e);
					outInfo.setStatus(-1);
					outInfo.setMsg("查询任务编号"+name+"出错");
				}
				// no rises even when the scheduler call failed and no row was added, so such a job
				// still takes up a place on the page.
				no++;
			}
			// count is the total of name matches across all pages, not the number of rows in this
			// block.
			block.set("count", count);
		}catch(Exception e){
			outInfo.setStatus(-1);
			outInfo.setMsg("查询失败");
		}
		outInfo.setBlock(block);
		return outInfo;
	}
	
	public EiInfo update(EiInfo inInfo){
		//设置非必填项默认值
		inInfo.setCell("result", 0, "className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
		inInfo.setCell("result", 0, "jobPriority", "1");
		inInfo.setCell("result", 0, "triggerType", "cron");
		inInfo.setCell("result", 0, "triggerName", "T_"+inInfo.getCellStr("result", 0, "jobName"));

		EiInfo resultInfo = new EiInfo();
		EiBlock block = inInfo.getBlock("result");
		List l = block.getRows();
		for (int i = 0; i < l.size(); i++) {
			Map map = (Map)l.get(i);
			map.put("className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
			String jobName = (String) map.get("jobName");
			try {
				JobDetail jobDetail = QuartzHelper.Map2JobDetail(map);
				// addJob with replace set to true overwrites any stored job with the same key, so
				// the job exists before its trigger is scheduled.
				scheduler.addJob(jobDetail, true);
				
				Trigger trigger = QuartzHelper.Map2Trigger(map);
				// The old trigger under the same key is unscheduled first so that scheduleJob can
				// register the rebuilt one. Each row's outcome is added to the messages, and a
				// failing row does not stop the rest.
				scheduler.unscheduleJob(trigger.getKey());
				scheduler.scheduleJob(trigger);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName + ")" + I18nMessages.getText("label.successful", "成功") + "!");
			} catch (SchedulerException e) {
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName + ")" + I18nMessages.getText("label.failure", "失败") + "!" + e.toString());
			} catch (Exception e){
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName + ")" + I18nMessages.getText("label.failure", "失败") + "!" + e.toString());
			}
		}
		return inInfo;
	}
	
	public EiInfo delete(EiInfo inInfo){
		EiBlock block = inInfo.getBlock("result");
		List l = block.getRows();
		for (int i = 0; i < l.size(); i++) {
			Map map = (Map)l.get(i);
			String jobName = (String) map.get("jobName");
			String jobGroup = (String) map.get("jobGroup");
			// Rows without a jobGroup get one rebuilt. It is DEFAULT when both project and module
			// are empty; otherwise it is R@& plus project, @& and module. A null part shows as
			// null, so project P1 alone gives R@&P1@&null.
			if (!com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(jobGroup) ) {
				String projectEname = (String)map.get("projectEname");
				String moduleEname = (String)map.get("moduleEname");
				 jobGroup = "DEFAULT";
                if (org.apache.commons.lang.StringUtils.isNotEmpty(projectEname) || org.apache.commons.lang.StringUtils.isNotEmpty(moduleEname)) {
                	 jobGroup = "R@&" + projectEname + "@&" + moduleEname;
                }          
            }

			try {

				// Each row is deleted on its own and reported in the messages, and a failure on
				// one row does not stop the others.
				scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));
				inInfo.addMsg(I18nMessages.getText("label.EJDeleteJob", "删除任务") + "(" + jobName + ")" + I18nMessages.getText("label.successful", "成功") + "!");
			} catch (SchedulerException e) {
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJDeleteJob", "删除任务") + "(" + jobName + ")" + I18nMessages.getText("label.failure", "失败") + "!" + e.toString());
			}
		}
		return inInfo;
	}
	
	public EiInfo queryModule(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		String projectEname = inInfo.getString("inqu_status-0-projectEname");
		Map map = new HashMap();
		map.put("projectEname", projectEname);
		
		List<Map<String,String>> list = this.dao.query("EJManager.queryModule", map);
		Map moduleMap = new HashMap();
    	moduleMap.put("moduleEname", "");
    	moduleMap.put("moduleCname", "全部-");
    	// The 全部- entry with an empty moduleEname goes first in the rule_module list as the
    	// all-modules choice.
    	list.add(0, moduleMap);
		outInfo.addRows("rule_module",list);
		return outInfo;
	}
}
