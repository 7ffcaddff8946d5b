/*
 * Handles two EiInfo requests: deleting job log history within a time window, and running a named
 * job once. deleteJobLog checks its inputs, turns the time strings into epoch milliseconds and
 * passes a parameter map to the DAO delete statement. execute builds a result block naming the job
 * and its group, then hands the request to the JobService bean from the application context. Both
 * report failure by setting status -1 and a message on the incoming EiInfo.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.ej.job.JobService;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEJManager extends ServiceEPBase {
	private static final Logger logger = LogManager.getLogger(ServiceEJManager.class);

	/**
	 * 删除作业的日志历史信息
	 */
	public EiInfo deleteJobLog(EiInfo inInfo) {
		StringBuilder sbuilder = new StringBuilder();
		StringBuilder sbuilderDetail = new StringBuilder();
		String jobName = inInfo.get("jobName")==null?"":inInfo.get("jobName").toString();
		String startTime = inInfo.get("startTime")==null?"":inInfo.get("startTime").toString();
		// The end time is read from "oTime" first and only falls back to "endStartTime" when that
		// is empty.
		String endStartTime = inInfo.get("oTime")==null?"":inInfo.get("oTime").toString();

		if(!StringUtils.isNotEmpty(endStartTime)){
			endStartTime = inInfo.get("endStartTime") == null ? "" : inInfo.get("endStartTime").toString();
		}
		//必须是传入endStartTime,才可以去删除数据
		if(!StringUtils.isNotEmpty(endStartTime)){
			inInfo.setStatus(-1);
			inInfo.setMsg("传入的endStartTime不能为空");
			return inInfo;
		}

		Map map = new HashMap();

		if(startTime != null && !"".equals(startTime)){
			Long start = DateUtils.toDateTime14(startTime).getTime();
			map.put("startTime", start);
		}

		if(endStartTime != null && !"".equals(endStartTime) ){
			Long end = DateUtils.toDateTime14(endStartTime).getTime();
			map.put("endStartTime", end);
		}

		// Both map entries exist here because both strings are non-empty, so unboxing cannot hit
		// null; a start one day after the end is rejected with status -1.
		if( StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endStartTime)
				&& (Long)map.get("startTime") > (Long)map.get("endStartTime") ){
			inInfo.setStatus(-1);
			inInfo.setMsg("传入startTime的日期不能大于endStartTime");
			return inInfo;
		}

		// A missing jobName is still passed to the delete, as an empty string.
		map.put("jobName", jobName);
		try{
			dao.delete("EJManager.deleteJobLog", map);
			sbuilder.append("删除日志履历成功\n");
		}
		catch(Exception e)
		{
			// Status is set only on failure; on success inInfo keeps whatever status it arrived
			// with.
			sbuilder.append("删除日志履历失败\n");
			inInfo.setStatus(-1);
			sbuilderDetail.append(e.getMessage());
			logger.error(e.getMessage());
		}

		inInfo.setMsg(sbuilder.toString());
		inInfo.setDetailMsg(sbuilderDetail.toString());

		return inInfo;
	}

	/**
	 * 按传入作业名立即执行一次作业
	 */
	public EiInfo execute(EiInfo inInfo){
		String jobName = inInfo.getString("jobName");
		if (jobName==null || "".equals(jobName)){
			inInfo.setStatus(-1);
			inInfo.setMsg("jobName没有传入,请输入jobName");
			return inInfo;
		}

		String projectEname = (String) inInfo.get("projectEname");
		String moduleEname = (String) inInfo.get("moduleEname");
		String jobGroup = "DEFAULT";
		// If either part is given, the group is built from both, so project "P" and module "M"
		// give "N@&P@&M", and a null part appears as "null".
		if (StringUtils.isNotEmpty(projectEname) || StringUtils.isNotEmpty(moduleEname)) {
			jobGroup = "N@&" + projectEname + "@&" + moduleEname;
		}

		EiBlock rBlock = new EiBlock("result");
		rBlock.getBlockMeta().addMeta(new EiColumn("jobName"));
		rBlock.getBlockMeta().addMeta(new EiColumn("jobGroup"));
		rBlock.setCell(0,"jobName",jobName);
		rBlock.setCell(0,"jobGroup",jobGroup);
		inInfo.setBlock(rBlock);

		EiInfo outInfo = new EiInfo();
		try{

			// The bean is looked up on every call, and a lookup or execution error returns inInfo
			// instead of outInfo.
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			outInfo = jobService.jobExecute(inInfo);
		 }
		catch (Exception e) {
			logger.error("jobStart error:"+e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
		return outInfo; 
	}

}
