/*
 * Starts the job scheduler or puts it into standby through the JobService bean, which is looked up
 * by name on each call. Both methods pass the request EiInfo to the service unchanged and return
 * its reply without checking it. An exception is logged, and the input EiInfo is returned instead,
 * marked status -1 with the exception message.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.job.JobService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Scheduler;

public class ServiceEJ04 extends ServiceEPBase {
    private static final Logger logger = LogManager.getLogger( ServiceEJ04. class) ;
    private Scheduler scheduler = (Scheduler)PlatApplicationContext.getBean("iplat4j_jobScheduler");
    
    
    /**
     * 启动调度器
     * @param inInfo  
     * @return  
     */
    public EiInfo scheduleStart(EiInfo inInfo) {
        EiInfo					   outInfo  = new EiInfo();	
        
        try
        {
        	JobService jobService = (JobService)PlatApplicationContext.getBean("iplat4j_JobService");
        	// The service builds the whole reply, and its status and message reach the caller
        	// untouched.
        	outInfo = jobService.scheduleStart(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            // The request object doubles as the error reply, so any fields the caller sent come
            // back alongside status -1.
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        
        return outInfo;
    }
    

    /**
     * 调度器待机
     * @param inInfo  
     * @return  
     */
    public EiInfo scheduleStandby(EiInfo inInfo) {
        EiInfo					   outInfo  = new EiInfo();	
        
        try
        {
        	JobService jobService = (JobService)PlatApplicationContext.getBean("iplat4j_JobService");
        	// This follows the same flow as scheduleStart, and only the service method called
        	// differs.
        	outInfo = jobService.scheduleStandby(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        
        return outInfo;
    }
}
