/*
 * A static twin of the AC job starter: it names a stateful Quartz job after the job id and the
 * current time, fetches its description from tejac01, inserts it via EJ01.insert and then runs it
 * through the platform JobService. The Dao is fetched from the Spring context, so this works
 * without being a managed service. Failures are logged and reported as flag -1 rather than thrown.
 */
package com.renrirex.xservices.ej.ac.util;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.ej.ac.domain.Tejac01;
import com.renrirex.xservices.ej.job.JobService;

import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EJACUtils {

	private static final Logger logger = LogManager
			.getLogger(EJACUtils.class);

	/**
	 * Static methods have no injected dao field, so the "dao" bean is fetched from the Spring
	 * context on each call.
	 */
	private static Dao getDao() {
		return (Dao) PlatApplicationContext.getBean("dao");
	}


	/**
	 * 先在ej01表中做插入操作，再执行调度。
     */	
	public static EiInfo startACParamJob(EiInfo inInfo) {
		String jobId = null;
		String jobData = null; // 获取作业参数
		jobId = inInfo.getString("jobName");
		jobData = inInfo.getString("jobData");
		//组装 rjob 块
		EiBlock block = new EiBlock(EiConstant.resultBlock);
		HashMap map = new HashMap();
		String curDatetime = DateUtils.curDateTimeStr14();
		// For job id X1 the name becomes "AC_X1_" plus the current time string, so repeated starts
		// of one id get distinct names unless they happen within the same time string.
		String jobName = "AC_" + jobId + "_" + curDatetime;
		String jobDesc = getJobDesc(jobId);
		map.put("jobName", jobName);
		map.put("className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
		map.put("type", EiConstant.serviceId);
		map.put("operateId", "");
		map.put("jobDesc", jobDesc);
		map.put("jobData", jobData);
		
		block.addRow(map);
		// Adding the row to inInfo lets both the insert and the job execution below read it from
		// the one object.
		inInfo.addBlock(block);
		
		
		EiInfo outInfo = new EiInfo();
		try {
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			inInfo.set(EiConstant.serviceName, "EJ01");
			inInfo.set(EiConstant.methodName, "insert");
			// The insert must run before jobExecute; any exception from either skips straight to
			// flag -1.
			XLocalManager.call(inInfo);
			outInfo = jobService.jobExecute(inInfo);
			outInfo.set("flag", 0);
		} catch (Exception e) {
			logger.error("jobStart error:" + e);
			outInfo.set("flag", -1);
		}
		// These are filled in outside the try so they are returned whether or not the job started.
		outInfo.set("jobName", jobName);
		outInfo.set("jobDesc", jobDesc);
		outInfo.set("jobData", jobData);
		return outInfo;
 	  }
	
	
	//根据作业编号获取作业描述
	private static String getJobDesc(String jobId) {
		Tejac01 tejac01 = new Tejac01();
		HashMap map = new HashMap();
		map.put("workEname", jobId);
		// Only the first matching row is used when several share the same workEname.
		List paraList = getDao().query("tejac01.query", map);
		if(paraList.size()>0){
			tejac01 = (Tejac01) paraList.get(0);
		}
		// An empty query result falls back to the new Tejac01, so the description comes from an
		// unset field.
		return tejac01.getWorkCname();
	}
	
 }
