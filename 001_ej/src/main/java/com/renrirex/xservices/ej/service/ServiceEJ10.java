/*
 * Exposes job-management operations as EiInfo service methods. Query and CRUD calls are forwarded
 * to the EJ01 service through XLocalManager by stamping service and method names onto the incoming
 * EiInfo. Unscheduling and immediate execution go to the JobService bean. The view-count methods
 * read and rewrite a "jobViewedCount" entry in a Quartz job's data by converting the JobDetail to
 * a map, changing it and re-adding the job to the shared scheduler. Outcomes are reported either
 * through the EiInfo status or through a "flag" value of 0 or -1.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.ej.job.JobService;
import com.renrirex.xservices.ej.job.quartz.QuartzHelper;

import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class ServiceEJ10 extends ServiceEPBase{
	private static final Logger logger = Logger.getLogger(ServiceEJ10.class);
	/**
	 * Looked up from the application context once per instance; both private view-count helpers
	 * use it.
	 */
	private Scheduler scheduler = (Scheduler) PlatApplicationContext.getBean("iplat4j_jobScheduler");

	public ServiceEJ10(){
	
	}
	/**
	 * Delegates to query, so the first page load shows the job list.
	 */
	public EiInfo initLoad(EiInfo inInfo) {
		return query(inInfo);
	}
	
	
	public EiInfo query(EiInfo inInfo) { 
		EiInfo outInfo = new EiInfo();
		try {
			// The caller's inInfo is changed in place; these two names route XLocalManager.call to
			// EJ01's query.
			inInfo.set(EiConstant.serviceName,"EJ01");
			inInfo.set(EiConstant.methodName,"query");
			outInfo = XLocalManager.call(inInfo);
		 }
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			// When the call throws, outInfo is still the fresh empty EiInfo, and the -1 status
			// makes the row check below skip it.
			outInfo.setStatus(-1);
		}
		// A successful call that returns zero rows in "result" is turned into a failure with a
		// no-job-found message.
		if (outInfo.getStatus() >= 0 && outInfo.getBlock("result").getRowCount()<1){
			outInfo.setStatus(-1);
			outInfo.setMsg("没有查询到任务");
		}
		return outInfo;
	}

	public EiInfo insert(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try{
			// Unlike query, there is no row check afterwards, so EJ01's status is returned as is.
			inInfo.set(EiConstant.serviceName,"EJ01");
			inInfo.set(EiConstant.methodName,"insert");
			outInfo = XLocalManager.call(inInfo);
		 }
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try{
			inInfo.set(EiConstant.serviceName,"EJ01");
			inInfo.set(EiConstant.methodName,"delete");
			outInfo = XLocalManager.call(inInfo);
		}
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			outInfo.setStatus(-1);
		}
		return outInfo;
	}
	
	
	public EiInfo update(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try{
			inInfo.set(EiConstant.serviceName,"EJ01");
			inInfo.set(EiConstant.methodName,"update");
			outInfo = XLocalManager.call(inInfo);
		}
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	
	public EiInfo unSchedule(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try{
			// The JobService bean is fetched on each call rather than held in a field.
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			outInfo = jobService.jobUnschdule(inInfo);
		}
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			outInfo.setStatus(-1);
		}
		return outInfo;
	}
	
 
	public EiInfo execute(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try{
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			outInfo = jobService.jobExecute(inInfo); 
		}
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			outInfo.setStatus(-1);
		}
		return outInfo; 
	}
	
	/**
	 * 设置查看次数
	 */
	public EiInfo setViewedCount(EiInfo inInfo){
		
		EiInfo outInfo = new EiInfo();
		String jobName = inInfo.getString("jobName");
		String viewCount = inInfo.getString("viewCount");
		// Both checks in validateArguments run, so an empty name and an empty count add two
		// messages; either one sets flag to -1.
		outInfo = validateArguments(outInfo, jobName, viewCount);
		// get returns an Object, so it is compared as text; when validation passes, flag is unset,
		// String.valueOf gives "null", and processing continues.
		if("-1".equals(String.valueOf(outInfo.get("flag")))) return outInfo;
		try {
			// The value is stored as given; for example, "5" sets jobViewedCount to 5.
			this.setViewedCount(jobName, Integer.valueOf(viewCount));
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount","设置任务查看次数")+"("+jobName+")"+I18nMessages.getText("label.successful","成功")+"!");
			outInfo.set("flag", 0);
		} catch (SchedulerException e) {
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount","设置任务查看次数")+"("+jobName+")"+I18nMessages.getText("label.failure","失败")+"!"+e.toString());
			outInfo.set("flag", -1);
		} catch (ClassNotFoundException e) {
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount","设置任务查看次数")+"("+jobName+")"+I18nMessages.getText("label.failure","失败")+"!"+e.toString());
			outInfo.set("flag", -1);
		}
		return outInfo;
	}
	
	
	private EiInfo validateArguments(EiInfo outInfo,String jobName,String viewCount){
		if(jobName == null  || "".equals(jobName)){
			outInfo.addMsg(I18nMessages.getText("传入任务名称为空！"));
			outInfo.set("flag", -1);
		}
		if(viewCount == null  || "".equals(viewCount)){
			outInfo.addMsg(I18nMessages.getText("传入查看次数有误！"));
			outInfo.set("flag", -1);
		}
		return outInfo;
	}
	
	/**
	 * 累计查看次数
	 */
	public EiInfo addViewedCount(EiInfo inInfo){
		
		EiInfo outInfo = new EiInfo();
		String jobName = inInfo.getString("jobName");
		String increment = inInfo.getString("increment");
		// The increment goes through the same check as a view count, so an empty increment gives
		// the count-error message.
		outInfo = validateArguments(outInfo, jobName, increment);
		if("-1".equals(String.valueOf(outInfo.get("flag")))) return outInfo;
		try{
			// This is a read-modify-write: a stored 3 plus increment "2" writes 5, and
			// setViewedCount returns that 5 as viewCount.
			int count = this.getViewedCount(jobName);
			count += Integer.valueOf(increment);
			outInfo.set("viewCount", this.setViewedCount(jobName, count)); 
			outInfo.set("flag", 0);
		}catch(Exception e){
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("传入查看次数有误！"));
			outInfo.set("flag", -1);
		}
	    return outInfo;
	}
	
	
	public EiInfo getViewedCount(EiInfo inInfo){
		String jobName = inInfo.getString("jobName"); 
		EiInfo outInfo = new EiInfo();
		try {
			outInfo.set("viewCount", this.getViewedCount(jobName));
			outInfo.set("flag", 0);
		} catch (SchedulerException e) {
			logger.error(e);
			outInfo.set("flag", -1);
		}
		return outInfo;
	}


	private int setViewedCount(String jobName, int viewCount)
			throws SchedulerException, ClassNotFoundException {
		// findJobKey resolves the plain name to a Quartz key; the job is then copied into a map so
		// its data can be edited.
		JobDetail jobDetail = scheduler.getJobDetail(QuartzHelper.findJobKey(scheduler, jobName));
		Map jobMap = QuartzHelper.jobDetail2Map(jobDetail);
		jobMap.put("jobViewedCount", viewCount);
		// With replace set to true, addJob overwrites the existing job definition; with false,
		// Quartz would reject a job that already exists.
		scheduler.addJob(QuartzHelper.Map2JobDetail(jobMap), true);
		return viewCount;
	}

	private int getViewedCount(String jobName) throws SchedulerException  {
		JobDetail jobDetail = scheduler.getJobDetail(QuartzHelper.findJobKey(scheduler, jobName));
		Map jobMap = QuartzHelper.jobDetail2Map(jobDetail);
		// A missing entry counts as 0; parsing through toString accepts both numeric and text
		// stored values.
		return jobMap.get("jobViewedCount") != null ? Integer.valueOf( jobMap.get("jobViewedCount").toString()) : 0;
	}
	
}
