/*
 * Runs one queued job as a Callable task. The job's comma-separated key=value parameters become an
 * EiInfo request, and a run-log row is inserted as Running. Any timeout the parameters leave out
 * is filled from configuration, and the request goes to the event manager when it carries an event
 * id, otherwise to the service manager. The log row is then updated with end time and final state.
 * Any exception marks the row Failed and returns the request itself instead of throwing. setJob
 * must be called before call().
 */
package com.renrirex.xservices.ej.pd;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.ej.pd.domain.EJPD02;
import com.renrirex.xservices.ej.pd.domain.EJPD03;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.apache.commons.lang.exception.ExceptionUtils;

public class JobCall implements Callable<EiInfo>,Serializable{
	private static final long serialVersionUID = 2995891005269740L;
	
	/**
	 * Read on the first line of call(), outside the try block, so a null job ends call() with a
	 * NullPointerException instead of a Failed log entry.
	 */
	private EJPD02 job;

	public EJPD02 getJob() {
		return job;
	}

	public void setJob(EJPD02 job) {
		this.job = job;
	}
	
	public EiInfo call() throws Exception {
    	System.out.println("[JobCall] start call job <"+job.getJobNo()+">...");
    	EJPD03 ejpd03 = new EJPD03();
		EiInfo inInfo = new EiInfo();
		String errorMessage = null;
		try {
			// 解析任务参数（key=value，以逗号分隔）
			String jobEname = job.getJobEname();
			String params = job.getJobParams();
			// For "a=1,b=2" this gives two entries, a and b. "a=1=2" splits into three parts and
			// "a=" into one, so the length check below skips both.
			String[] parArr = params.split(",");
			InetAddress.getLocalHost();
			int len = parArr.length;
			for (int i = 0; i < len; i++) {
				String[] parm = parArr[i].split("=");
				if (parm.length == 2) {
					inInfo.set(parm[0], parm[1]);
				}
			}
			// 保存日志
			ejpd03.setJobEname(jobEname);
			ejpd03.setJobNo(job.getJobNo());
			ejpd03.setJobOperator(job.getJobOperator());
			ejpd03.setJobStarttime(DateUtils.curDateTimeStr14());
			ejpd03.setJobState(JobConstants.RUNNING);
			ejpd03.setJobData(job.getJobParams());
	    	Dao dao = (Dao) PlatApplicationContext.getBean("dao");
			// The row is written before dispatch, so the job shows as Running while it executes;
			// both later updates reuse this same ejpd03 object.
			dao.insert("EJPD03.insert", ejpd03);
			EiInfo outInfo = null;
						
			// A timeout given in the job parameters wins over the configured one. A missing or
			// non-numeric property makes parseInt throw, so the job is logged Failed without being
			// dispatched.
			if (null == inInfo.get("soTimeout")) {
				Integer soTimeout = Integer.parseInt(PlatApplicationContext.getProperty("xservices.job.soTimeout"));
				inInfo.set("soTimeout", soTimeout); // 读超时
			}
			if (null == inInfo.get("connectionTimeout")) {
				Integer connectionTimeout = Integer.parseInt(PlatApplicationContext.getProperty("xservices.job.connectionTimeout"));
				inInfo.set("connectionTimeout", connectionTimeout); // 连接超时
			}
			if(inInfo.get(EiConstant.eventId)!=null){
				outInfo = XEventManager.call(inInfo);
			}else{
				outInfo = XServiceManager.call(inInfo);
			}
			
			ejpd03.setJobEndtime(DateUtils.curDateTimeStr14());
			// Only a status of -1 maps to Failed; every other status is recorded as End.
			ejpd03.setJobState(outInfo.getStatus() == -1 ? JobConstants.FAILED
							: JobConstants.END);
			// An empty message is stored as a single space, the same placeholder the domain
			// classes use as field defaults.
			ejpd03.setJobMsg(outInfo.getMsg().equals("") ? " " : outInfo.getMsg());
			dao.update("EJPD03.update", ejpd03);
			return outInfo;
		} catch (Exception e) {
			errorMessage = ExceptionUtils.getRootCauseMessage(e);
			ejpd03.setJobEndtime(DateUtils.curDateTimeStr14());
			ejpd03.setJobState(JobConstants.FAILED);
			((Dao) PlatApplicationContext.getBean("dao")).update("EJPD03.update", ejpd03);
			// The caller gets the input info back with "message|cause", for example "timeout|null"
			// when the exception has no cause; this catch sets no log message.
			inInfo.setMsg(e.getMessage() + "|" + e.getCause());
			e.printStackTrace();
			return inInfo;
		}
	}
}
