/*
 * Lists and cancels running scheduled jobs. Each call looks up the JobService bean by name and
 * hands it the caller's EiInfo unchanged. A failure in the service is caught, logged, and reported
 * back on the input EiInfo with status -1. A successful reply is then checked for an empty
 * "result" block, which query and runCancel treat differently.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.job.JobService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Scheduler;

public class ServiceEJ03 extends ServiceEPBase {
    private static final Logger logger = LogManager.getLogger( ServiceEJ02. class) ;
    private Scheduler scheduler = (Scheduler)PlatApplicationContext.getBean("iplat4j_jobScheduler");
    
    public EiInfo initLoad( EiInfo inInfo )
    {
    	// The initial page load has no logic of its own and shows exactly the list that query
    	// returns.
    	return query( inInfo );
    }
    
    /**
     * 查询运行的任务
     * @param inInfo
     * @return 
     */
    public EiInfo query( EiInfo inInfo )
    {
        EiInfo					   outInfo  = new EiInfo();		

        try
        {
        	// The bean is resolved on every call rather than kept in a field.
        	JobService jobService = (JobService)PlatApplicationContext.getBean("iplat4j_JobService");
        	outInfo = jobService.jobRunList(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            // On failure the caller gets its own request back, marked -1 and carrying the
            // exception message, not the empty outInfo.
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        // An empty result only adds a message and keeps whatever status jobRunList set, so having
        // no running jobs is not an error here.
        if(outInfo.getBlock("result").getRowCount() < 1)
        	outInfo.setMsg("没有查询到正在执行的任务");
        return outInfo;
    }
    
    /**
     * 取消运行的任务
     * @param inInfo  
     * @return  
     */
    public EiInfo runCancel(EiInfo inInfo) {
        EiInfo					   outInfo  = new EiInfo();	
        try
        {
        	JobService jobService = (JobService)PlatApplicationContext.getBean("iplat4j_JobService");
        	outInfo = jobService.jobRunCancel(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        // Unlike query, an empty result here is a failure: status -1 plus a not-found message.
        if(outInfo.getBlock("result").getRowCount() < 1)
        {
        	outInfo.setStatus(-1);
        	outInfo.setMsg("没有查询到定义的触发器");
        }
        return outInfo;
    }
}
