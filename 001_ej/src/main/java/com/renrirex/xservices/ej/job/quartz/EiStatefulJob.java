/*
 * Runs one scheduled job as a call into the platform service layer. Quartz calls execute, which
 * starts from a prepared parameter EiInfo or a fresh one, tags it with a trace id, normalises the
 * job data and copies it in, and adds default timeouts. It then dispatches to an event or a
 * service depending on whether eventId is set. The result's message and status, or status -1 with
 * the exception text on failure, are stored in the execution context, and the thread's session
 * data is cleared after each call.
 */
package com.renrirex.xservices.ej.job.quartz;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class EiStatefulJob implements StatefulJob {
	private static Log _log = LogFactory.getLog(EiStatefulJob.class);

	public EiStatefulJob() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// 获取 服务的 参数
		EiInfo eiInfo = null;
		// The merged map combines the job detail's data with the trigger's, and the trigger's
		// values win on equal keys.
		JobDataMap data = context.getMergedJobDataMap();
		context.getJobDetail();
		context.getTrigger();
		
		String KEY = "_$jobExecuteParam$_";
		if (data.containsKey(KEY)) {
			// Job执行参数
			eiInfo = (EiInfo) data.get(KEY);
			// Removed so the loop below does not copy the prepared EiInfo into itself as an
			// ordinary parameter.
			data.remove(KEY);
		} else {
			eiInfo = new EiInfo();
		}
		
		Object otraceId = context.get("sid");
		String traceId = "";
		if(otraceId!=null){
			traceId = otraceId.toString();
		}else{
			traceId = PlatEye.generateTraceId();
		}
		
		eiInfo.setTraceId(traceId);
		
		if (data.containsKey("$_$_job_priority_$_$")) {
			data.remove("$_$_job_priority_$_$");
		}
		if (data.containsKey("$_$_job_linkman_$_$")) {
			data.remove("$_$_job_linkman_$_$");
		}

		// 处理oTime => 当前时间往前推 oTime 天
		if (data.containsKey("oTime")) {
			// oTime arrives as a day count and is replaced by the date-time that many days before
			// now; for 7 the offset is 7 × 86,400,000 = 604,800,000 ms. A non-integer value throws
			// here, outside the try block.
			int day = Integer.valueOf(data.get("oTime").toString());

			long time = DateUtils.curTimestamp().getTime() - day * 24L * 60
					* 60 * 1000;

			String oTime = DateUtils.toDateTimeStr14(new Date(time));

			data.put("oTime", oTime);
		}

		// 放入参数
		String[] keys = data.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Object value = data.get(keys[i]);
			eiInfo.set(keys[i], value);
		}

		String errorMessage = null;
		// 执行服务
		boolean needLog = false;
		try {
			if (null == UserSession.getLoginName()) {
				UserSession.setProperty("iplat4j_loginName", EiConstant.anonymous);
			}
			// 设置超时时间 支持自定义
			if(null==eiInfo.get("soTimeout")){
				String soTimeOutConfig = null;
				Integer soTimeout;
				try{
					soTimeOutConfig = PlatApplicationContext.getProperty("xservices.job.soTimeout");
					soTimeout = Integer.parseInt(soTimeOutConfig);
				} catch(NumberFormatException e){
					_log.warn("Config xservices.job.soTimeout format error! value:"+soTimeOutConfig);
					soTimeout = 30*1000;
				}
				eiInfo.set("soTimeout", soTimeout);
			}
			if(null==eiInfo.get("connectionTimeout")){
				String connectionTimeoutConfig = null;
				Integer connectionTimeout;
				try{
					connectionTimeoutConfig = PlatApplicationContext.getProperty("xservices.job.connectionTimeout");
					connectionTimeout = Integer.parseInt(connectionTimeoutConfig);
				} catch(NumberFormatException e){
					_log.warn("Config xservices.job.connectionTimeout format error! value:"+connectionTimeoutConfig);
					connectionTimeout = 30*1000;
				}
				eiInfo.set("connectionTimeout", connectionTimeout);
			}
			if(eiInfo.get(EiConstant.eventId) != null){
				eiInfo = XEventManager.call(eiInfo); 
			}else{
				eiInfo = XServiceManager.call(eiInfo);
			}
			
			// Keeps getStatus below from failing when the call returns null.
			if (eiInfo == null) {
				eiInfo = new EiInfo();
			}
		} catch (Exception e) {
			errorMessage = ExceptionUtils.getRootCauseMessage(e);

			// 设置调度执行状态 失败
			if (eiInfo == null) {
				eiInfo = new EiInfo();
			}
			eiInfo.setMsg(e.getMessage() + "|" + e.getCause());
			eiInfo.setStatus(-1);
		} finally {
			disposeSession();
		}

		int status = eiInfo.getStatus();

		// 插入在线日志
		context.put("msg", eiInfo.getMsg());
		context.put("exeStatus", String.valueOf(status));

		if (_log.isInfoEnabled()) {
			String fullName = context.getJobDetail().getKey().toString();
			_log.info("Job execute:" + fullName);
		}

	}

	private void disposeSession() {
		Map map = UserSession.getData();
		map.clear();
	}
}
