/*
 * Job-log service endpoints: initLoad hands off to query, and query and delete each first fetch
 * the job service bean from the platform context. If that lookup throws, they return the caller's
 * own EiInfo with status -1 and the exception message.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.job.JobService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Scheduler;

public class ServiceEJ05 extends ServiceEPBase {
		
	private static final Logger logger = LogManager.getLogger( ServiceEJ04.class.getName() );
	/**
	 * Resolved from the platform context once per instance, when the service object is created.
	 */
	private Scheduler scheduler = (Scheduler) PlatApplicationContext.getBean("iplat4j_jobScheduler");
	
	public EiInfo initLoad(EiInfo inInfo){
		return query(inInfo);
	}
	
	public EiInfo query(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		try {
			JobService bean = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
		}catch (Exception e){
			logger.error("jobStart error:"+e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
		
		// Sets the no-job-log message when outInfo has no result block or that block has no rows.
		if(outInfo.getBlock("result") == null || outInfo.getBlock("result").getRowCount() < 1){
			outInfo.setMsg("没有查询到任务日志");
		}
		return outInfo;	
	}

	public EiInfo delete(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		try {
			JobService bean = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
		}catch (Exception e){
			logger.error("jobStart error:"+e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}

		// After a successful lookup, a new EiInfo is returned rather than the input.
		return outInfo;
	}
}
