/*
 * Static helpers for the job code. One turns a job definition (EJPD01) into a new job instance
 * (EJPD02) with a unique job number. Another decides whether a logged run (EJPD03) has outlived
 * the maximum execution time stored for its job name in table TEJPD01.
 */
package com.renrirex.xservices.ej.pd;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.data.dao.NamedSqlDao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD02;
import com.renrirex.xservices.ej.pd.domain.EJPD03;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JobUtils {
	
	/**
	 * Copies name and parameters from the definition and uses the job name as the queue name too.
	 * The operator is the current session's login name, and seq, jobKey and jobCname keep their
	 * defaults.
	 */
	public static EJPD02 createJobFromDefine(EJPD01 ejpd01) {
		EJPD02 ejpd02 = new EJPD02();
		ejpd02.setJobCreateTime(DateUtils.curDateTimeStr14());
		ejpd02.setJobEname(ejpd01.getJobEname());
		ejpd02.setJobNo(getNextSequence(ejpd01.getJobEname()));
		ejpd02.setJobOperator(UserSession.getLoginName());
		ejpd02.setJobParams(ejpd01.getJobParams());
		ejpd02.setJobQueuename(ejpd01.getJobEname());
		return ejpd02;
	}
	
	/**
	 * 获取一个序列号
	 * @param jobQueueName 任务队列名
	 * @return
	 */
	public static String getNextSequence(String jobQueueName) {
		// Builds "name.timestamp.uuid", with the UUID's dashes removed to leave 32 hex characters;
		// two calls in the same instant still differ by their UUID part.
		return String.format("%1$s.%2$s.%3$s", jobQueueName, DateUtils.curDateMselStr18(), UUID.randomUUID().toString().replaceAll("-", ""));
	}
	
	public static boolean isJobTimeoutNow(EJPD03 ejpd03) {
		Date startTimeDate = DateUtils.toDateTime14(ejpd03.getJobStarttime());
		NamedSqlDao sqlDao = (NamedSqlDao) PlatApplicationContext.getBean("namedSqlDao");
		// The stored limit is treated as seconds: with 600 and a start of 10:00:00, a check at
		// 10:10:01 gives 601000 ms > 600000 ms, so it returns true. A limit of 0 times out any run
		// older than its start instant.
		String sql = "select MAXEXCUTETIME from "+ FrameworkInfo.getPlatSchema()+".TEJPD01 where JOB_ENAME=:jobEname";
		Map values = new HashMap();
		values.put("jobEname", ejpd03.getJobEname());
		Map types = new HashMap();
		int maxExecuteTime = sqlDao.queryForInt(sql, values, types);
		long now = new Date().getTime();
		// maxExecuteTime*1000 is computed in int before the comparison, so limits above 2147483
		// seconds wrap around.
		if(now-startTimeDate.getTime()>maxExecuteTime*1000){
			return true;
		}
		return false;
	}
	
}
