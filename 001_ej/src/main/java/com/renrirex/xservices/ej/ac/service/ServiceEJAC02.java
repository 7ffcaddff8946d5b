/*
 * Serves the scheduling pages of a job: it builds the parameter list a job needs, starts a one-off
 * run and reports its progress. getWorkInfo adds a "param" block to the incoming EiInfo and fills
 * rows 0 and 1 with the service and method names from the job definition. It then appends one row
 * per stored parameter from row 2 on. startParamJob registers a run under a generated name through
 * service EJ01 and hands it to the platform JobService. queryCurStatus asks the same JobService
 * for the run's triggers and, once none remain, reads the run's status from the log table.
 */
package com.renrirex.xservices.ej.ac.service;

import com.renrirex.iplat4j.core.data.dao.NamedSqlDao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.ej.ac.domain.Tejac01;
import com.renrirex.xservices.ej.ac.domain.Tejac02;
import com.renrirex.xservices.ej.job.JobService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ServiceEJAC02服务类.
 * 
 */
public class ServiceEJAC02 extends ServiceEPBase {
    private static final Logger logger = Logger.getLogger(ServiceEJAC02.class);
	/**
	 * Holds the bean name used to look up the NamedSqlDao, not the DAO itself.
	 */
	private String namedSqlDao = "namedSqlDao";

	/**
	 * 获取作业配置信息及参数
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo getWorkInfo(EiInfo inInfo) {

		// 构造作业配置信息返回数据块
		// 此部分参数信息是进行调度平台时需要进行引入的
		EiBlock paraBlock = inInfo.addBlock("param");
		// These seven column names are the keys that the two fill methods write with setCell.
		paraBlock.addMeta(new EiColumn("paraContext"));
		paraBlock.addMeta(new EiColumn("paraDesc"));
		paraBlock.addMeta(new EiColumn("paraMustFlag"));
		paraBlock.addMeta(new EiColumn("paraDisplayMode"));
		paraBlock.addMeta(new EiColumn("paraDefaultValue"));
		paraBlock.addMeta(new EiColumn("paraReadonly"));
		paraBlock.addMeta(new EiColumn("paraRegex"));
		
		// 调用作业配置信息获取内容
		EiInfo outInfo = getWorkDefine(inInfo);
		// 送至ej的作业配置信息
		outInfo.setMsgByKey("ep.2001", new String[]{String.valueOf(UserSession.getLoginName())});
		// getWorkDefine must run first because it writes rows 0 and 1; getWorkParam places
		// parameters at i + 2 so they start after those rows.
		return getWorkParam(outInfo);
	}
	
	/**
	 * 作业配置信息获取
	 * 
	 * @param inInfo
	 * @return
	 */
	private EiInfo getWorkDefine(EiInfo inInfo) {
		Tejac01 tejac01 = new Tejac01();
		Map map = new HashMap();
		// 作业名称作为查询条件
		map.put("workEname", inInfo.get("workEname").toString());

		List paraList = dao.query("EJAC01.query",map);
		// Takes the first match only; an empty result makes get(0) throw, and getWorkInfo does not
		// catch it.
		tejac01 = (Tejac01)paraList.get(0);
		
		//获取数据块
		EiBlock paraBlock = inInfo.getBlock("param");
		int num=0;
		//作为新增项服务名 
		paraBlock.setCell(num, "paraContext", "serviceName");
		//中文名
		paraBlock.setCell(num, "paraDesc", I18nMessages.getText("label.EJACServiceName", "服务名"));
		//必填信息
		paraBlock.setCell(num, "paraMustFlag", "1");
		//from define
		paraBlock.setCell(num, "paraDefaultValue", tejac01.getServiceEname());
		//默认只读
		paraBlock.setCell(num, "paraReadonly", "true");
		
		//作为新增项方法名 
		num++;
		// Second fixed row; paraDisplayMode and paraRegex stay unset for both fixed rows.
		paraBlock.setCell(num, "paraContext", "methodName");
		//中文名
		paraBlock.setCell(num, "paraDesc", I18nMessages.getText("label.EJACMethodName", "方法名"));
		//必填信息
		paraBlock.setCell(num, "paraMustFlag", "1");
		//from define
		paraBlock.setCell(num, "paraDefaultValue", tejac01.getMethodEname());
		//默认只读
		paraBlock.setCell(num, "paraReadonly", "true");

		return inInfo;
	}

	private EiInfo getWorkParam(EiInfo inInfo) {
		int i;
		Tejac02 tejac02 = new Tejac02();
		Map map = new HashMap();
		// 作业名称作为查询条件
		map.put("workEname", inInfo.get("workEname").toString());

		// For example, a job with three parameters gets them in block rows 2, 3 and 4.
		List paraList = dao.query("EJAC02.queryByWork",map);
		
		// 获取数据块
		EiBlock paraBlock = inInfo.getBlock("param");

		for (i = 0; i < paraList.size(); i++) {

			tejac02 = (Tejac02) paraList.get(i);
			// 作为条件
			paraBlock.setCell(i + 2, "paraContext", tejac02.getParamEname());
			// 中文名备注
			paraBlock.setCell(i + 2, "paraDesc", tejac02.getParamCname());
			// paraReadonly is written only when the type is "D"; other parameter rows leave it
			// unset.
			paraBlock.setCell(i + 2, "paraDisplayMode", tejac02.getParamType());
			//DATE类型默认只读
			if(tejac02.getParamType().equals("D"))
			   paraBlock.setCell(i + 2, "paraReadonly", "true");

                paraBlock.setCell(i + 2, "paraRegex", tejac02.getRegex());

		}
		// Status 0 is set once all parameter rows are written.
		inInfo.setStatus(0);
		return inInfo;
	}

	/**
	 * 作业启动
	 * 
	 * @param inInfo
	 * @return
	 */	
	public EiInfo startParamJob(EiInfo inInfo) {
		// 获取作业编号
		String jobId = inInfo.getString("jobName");
		String jobData = inInfo.getString("jobData");

		EiBlock block = new EiBlock(EiConstant.resultBlock);

		Map map = new HashMap();
		String curDatetime = DateUtils.curDateTimeStr14();
		// The run name is "AC_", the job id, "_" and the 14-character timestamp. Job id JOB1, for
		// example, gives AC_JOB1_ followed by those 14 characters, so repeated starts get distinct
		// names unless they share a timestamp.
		String jobName = "AC_" + jobId + "_"+curDatetime;
		//从定义表中获取作业描述
		String jobDesc = getJobDesc(jobId);
		// getJobDesc runs outside the try below, so a missing definition throws out of this method
		// instead of setting flag -1.
		map.put("jobName", jobName);
		map.put("className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
		map.put("type", EiConstant.serviceId);
		map.put("operateId", "");
		map.put("jobDesc", jobDesc);
		map.put("jobData", jobData);
		// The single row goes into a block named by EiConstant.resultBlock and added to inInfo,
		// which is then passed to both EJ01.insert and jobExecute.
		block.addRow(map);
		inInfo.addBlock(block);
		
		EiInfo outInfo = new EiInfo();
		try {
			// 作业启动信息注册
			JobService jobService = (JobService) PlatApplicationContext
					.getBean("iplat4j_JobService");
            // Registration through EJ01.insert runs before jobExecute; if it throws, the job is
            // not executed.
            inInfo.set(EiConstant.serviceName, "EJ01");
            inInfo.set(EiConstant.methodName, "insert");
            XLocalManager.call(inInfo);
			// 作业启动
	        outInfo = jobService.jobExecute(inInfo);
			// flag 0 means both calls returned. An exception before jobExecute returns gives -1
			// and leaves outInfo as the empty EiInfo created above.
			outInfo.set("flag", 0);
		} catch (Exception e) {
			logger.error("jobStart error:" + e);
			outInfo.set("flag", -1);
		}
		
		// These three values are returned whether or not the start succeeded, so the caller can
		// still query the run by jobName.
		outInfo.set("jobName",jobName);
		outInfo.set("jobDesc",jobDesc);
		outInfo.set("jobData",jobData);

		return outInfo;
	}
	
	/**
	 * 查询作业当前状态
	 * 
	 * @param inInfo
	 * @return
	 */	
	public EiInfo queryCurStatus(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		try {
			// Triggers are looked up in the DEFAULT group, using the jobName already in inInfo.
			inInfo.set("jobGroup", "DEFAULT");
			JobService jobService = (JobService) PlatApplicationContext
					.getBean("iplat4j_JobService");
			outInfo = jobService.triggerListByJob(inInfo);
			EiBlock block = outInfo.getBlock("rtrigger");
			//如果存在信息则返回信息条数大于0，如果信息执行完成则为0
			int triggerNum=block.getRowCount();
			outInfo.set("triggerNum",triggerNum);
	        // runFlag is set only when triggerNum is 0; while triggers remain, the caller gets
	        // only triggerNum.
	        if(triggerNum==0)
	        {
	            //从数据库日志里取 执行成功还是失败标志
	        	String runFlag=getRunStatusFromLog(inInfo.getString("jobName"));
	            // Integer.valueOf throws on a non-numeric status, and the catch then reports
	            // triggerNum -1.
	            outInfo.set("runFlag", Integer.valueOf(runFlag));
	        }
		} catch (Exception e) {
			logger.error("jobQuery error:" + e);
			// -1 marks a failed query, distinct from the 0 that means no triggers remain.
			outInfo.set("triggerNum", -1);
		}
		return outInfo;
	}
	
	/**
	 * 从定义表中获取作业描述
	 * 
	 * @param jobId
	 * @return
	 */
	private String getJobDesc(String jobId) {
		Tejac01 tejac01 = new Tejac01();
		Map map = new HashMap();
		// 作业名称作为查询条件
		map.put("workEname", jobId);

		List paraList = dao.query("EJAC01.query",map);
		// The same first-row rule as in getWorkDefine applies: an empty result throws.
		tejac01 = (Tejac01)paraList.get(0);
		return tejac01.getWorkCname();
	}
	
	
	/**
	 * 从日志获取作业状态，失败时返回"-1"
	 * 
	 * @param jobName
	 * @return
	 */
	private String getRunStatusFromLog(String jobName) {
		String runStatus = "";
		try{
            NamedSqlDao sqlDao = (NamedSqlDao) PlatApplicationContext.getBean(namedSqlDao);
            // 转义单引号，防止SQL注入
            String safeJobName = jobName == null ? null : jobName.replace("'", "''");
            String sql = "";
            sql = "SELECT * FROM EJ_QRTZ_LOGGING WHERE JOB_NAME='" + safeJobName + "'";
            List joblogs = sqlDao.queryForList(sql);
            // Only the first log row returned for the name is read.
            Map map = (Map) joblogs.get(0);
            runStatus = map.get("EXE_STATUS").toString();
		}catch(Exception e){
			// Any failure, including no log row or a null EXE_STATUS, yields "-1", which
			// queryCurStatus turns into runFlag -1.
			runStatus = "-1";
		}
        
		return runStatus;
	}

	
}
