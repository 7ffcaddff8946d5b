/*
 * Manages Quartz job definitions through one Scheduler bean, looked up in the constructor and
 * shared by every method. query is the main listing path: it turns project and module into a job
 * group prefix, sorts the matching keys, filters them by name, description and class, and pages
 * the results into the "result" block. initLoad, queryJob and insert all build on query. jobCreate
 * checks that every row converts to a JobDetail before it adds any job, and it rejects names
 * already used in any group. delete and update work row by row and add one message per row. The
 * view-count methods rewrite a JobDetail through a map round trip, and queryService and queryEvent
 * page DAO queries filtered by a condition string.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.job.JobService;
import com.renrirex.xservices.ej.job.quartz.QuartzHelper;
import com.renrirex.xservices.ej.util.EJServiceUtils;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * 任务list服务处理类：查询list,insert,delete,update.
 */
public class ServiceEJ01 extends ServiceEPBase {
	
	/**
	 * log4j.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceEJ10.class);
	
	/**
	 * jobScheduler.
	 */
	private Scheduler scheduler;
	
	/**
	 * ServiceEJ01 constructors
	 */
	public ServiceEJ01(){
		// Looked up once per instance; every scheduler call below goes through this reference.
		this.scheduler = (Scheduler)PlatApplicationContext.getBean("iplat4j_jobScheduler");
	}
	
	/**
	 * initLoad:初始化参数.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo initLoad(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		// outInfo is replaced by the query result, so the job list block comes first and the
		// project and module rows are added on top of it.
		outInfo = this.query(inInfo);
		//返回项目列表
		Map map = new HashMap();
		// The project list from EJServiceUtils is passed as the project_nameList parameter, and
		// the same map is reused for the module query below.
		String projectList = EJServiceUtils.getProjectList();
		map.put("project_nameList", projectList);
	    List list =this.dao.query("EJManager.queryProject",map);
	    outInfo.addRows("project",list);
	    
	    /*
	     * 增加动态查询项目中,默认查询的一项，这样多个项目要靠人来选择项目
	     */
	    Map projectMap = new HashMap();
		// An empty projectEname in this leading row makes query fall back to the DEFAULT group
		// when it is chosen.
		projectMap.put("projectEname", "");
		projectMap.put("projectCname", "默认-");
		list.add(0, projectMap);
		
		outInfo.addRows("project_inqu",list);
		
		// Uses the same parameter map as the project query, so modules are limited by the same
		// project list.
		List list2 =this.dao.query("EJManager.queryModule",map);
		outInfo.addRows("module",list2);
		
		return outInfo;
	}
	
	/**
	 * query:查询任务列表.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo query(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		EiBlock block = inInfo.getBlock("result");
		// A caller that sends no paging block still gets a result block to fill.
		if (block == null) {
			block = new EiBlock("result");
		}
		block.setBlockMeta(QuartzHelper.getJobMeta());
		//查询参数最大数据量
		int limit = block.getInt(EiConstant.limitStr);
		// A limit of 0 (unset) becomes the platform default page size.
		if (limit == 0) {
			limit = EiConstant.defaultLimit;
		}
		// offset counts matching jobs to skip, not scheduler keys.
		int offset = block.getInt(EiConstant.offsetStr);
		block.getString(EiConstant.isCountFlag);
		//排序资源属性
		block.getString(EiConstant.orderByStr);
		
		// Only the first inquiry row supplies filters; without the block every filter stays empty
		// and every job in the group matches.
		EiBlock block_q = inInfo.getBlock("inqu_status");
		String jobName_q = "";
		String jobDesc_q = "";
		String className_q = "";
		/*
		 * 区分查询任务的类型
		 */
		String projectEname = "";
		String moduleEname = "";
		if (block_q != null) {
			Map map = block_q.getRow(0);
			jobName_q = (String) map.get("jobName");
			jobDesc_q = (String) map.get("jobDesc");
			className_q = (String) map.get("className");
			projectEname = (String) map.get("projectEname");
			moduleEname = (String) map.get("moduleEname");
		}
		// no counts rows put on this page, offset_no counts matches skipped so far, and count_no
		// counts every match for the total.
		int no = 0;
		int offset_no = 0;
		int count_no = 0;
		try {
			/*
			 * 未指定项目时查询默认任务组，否则查询项目和模块对应的任务组
			 */
			String jobGroup = "";
			// With project "P1" and module "M1" the prefix is "N@&P1@&M1"; with module "" it is
			// "N@&P1@&", and the starts-with match then covers every module of P1.
			if(null == projectEname || "".equals(projectEname)){
				jobGroup = "DEFAULT";
			}else{
				jobGroup = "N@&" + projectEname + "@&" + moduleEname;
			}
			/*
			 * 按任务组前缀获取任务，并按任务键排序
			 */
			Set<JobKey> jobKeys = new TreeSet<JobKey>();
			// Copying the keys into a TreeSet orders them by JobKey's natural order, so the same
			// offset selects the same jobs on repeated calls.
			Set<JobKey> keys = scheduler.getJobKeys(GroupMatcher.jobGroupStartsWith(jobGroup));
			jobKeys.addAll(keys);
				
			for (JobKey jobKey : jobKeys) {
				/*
				 * 请选择任务名称相关查询
				 */
				if(null != jobName_q && !jobName_q.equals("") && StringUtils.indexOf(jobKey.getName(), jobName_q) < 0){
					continue;
				}
				String jobName = jobKey.getName();
				try {
					JobDetail jobDetail = scheduler.getJobDetail(jobKey);
					/*
					 * 查询任务定义描述相关查询
					 */
					if(!"".equals(jobDesc_q) && null != jobDesc_q){
						// StringUtils.indexOf returns -1 for a null description, so jobs without a
						// description are dropped whenever this filter is set.
						if(StringUtils.indexOf(jobDetail.getDescription(), jobDesc_q) < 0){
							continue;
						}
					}
					/*
					 * 查询类名称相关查询
					 */
					if(!"".equals(className_q) && null != className_q){
						// Class filter needs the exact fully qualified class name.
						if(!className_q.equals(jobDetail.getJobClass().getName())){
							continue;
						}
					}
					// Counted before paging, so "count" is the total number of matches, not the
					// page size.
					count_no++;
					/*
					 * 每页查询offset
					 */
					if(offset_no < offset){
						offset_no ++;
						continue;
					}
					// The value -999999 turns off the page limit; queryJob sets it to get every
					// match.
					if (no >= limit && limit != -999999) {
						continue;
					}
					Map map = QuartzHelper.jobDetail2Map(jobDetail);
					/*
					 * 是否配置了cron/simple Trigger
					 */
					boolean isTriggerDefine = (scheduler.getTriggersOfJob(jobKey).size() > 0);
					/*
					 * 是否配置了trigger
					 */
					map.put("isTriggerDefine", String.valueOf(isTriggerDefine));
					/*
					 * 暂停的任务组
					 */
					scheduler.getPausedTriggerGroups();
					// isTriggerDefine is stored as the string "true" or "false".
					block.addRow(map);
				} catch (SchedulerException e) {
					// A failure on one job does not stop the listing: messages are added and a row
					// with just name and the queried group prefix is shown instead.
					logger.error("jobList error:" + e);
					inInfo.addMsg(I18nMessages.getText("label.EJJobInList", "列表中的任务")
							+ ":[" + jobName + "-" + jobGroup + "]" + I18nMessages.getText(
									"label.error", "错误") + "! ");
					outInfo.addDetailMsg(I18nMessages.getText("label.EJJobInList", "列表中的任务") + ":["
							+ jobName + "-" + jobGroup + "]"
							+ I18nMessages.getText("label.error", "错误") + "! " + e.toString());
					Map map = new HashMap();
					map.put("jobName", jobName);
					map.put("jobGroup", jobGroup);
					block.addRow(map);
				}	
				// Reached for both normal and error rows, so error rows also use up page slots.
				no++;
			}
			block.set("count", count_no);
			outInfo.setMsg(I18nMessages.getText("label.EJJobListSuccessful","任务列表成功!"));
		} catch (SchedulerException e) {
			logger.error("jobList error:" + e);
			outInfo.setMsg(I18nMessages.getText("label.EJJobListFailure", "任务列表失败!") + e.toString());
		} 
		outInfo.setBlock(block);
		return outInfo;
	}
	
	/**
	 * queryJob:查询任务列表.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo queryJob(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		// Without an inquiry block, one is built from top-level attributes, each defaulting to "",
		// so query can read the filters.
		EiBlock queryBlock = inInfo.getBlock(EiConstant.queryBlock);
		if(queryBlock == null){
			queryBlock = inInfo.addBlock(EiConstant.queryBlock);//根据queryBlock传入的值 jobName匹配
			Map queryRow = new HashMap();
			queryRow.put("jobName", StringUtils.defaultIfEmpty(inInfo.getString("jobName"), ""));
			queryRow.put("jobDesc", StringUtils.defaultIfEmpty(inInfo.getString("jobDesc"), ""));
			queryRow.put("className", StringUtils.defaultIfEmpty(inInfo.getString("className"), ""));
			queryRow.put("projectEname", StringUtils.defaultIfEmpty(inInfo.getString("projectEname"), ""));
			queryRow.put("moduleEname", StringUtils.defaultIfEmpty(inInfo.getString("moduleEname"), ""));
			queryBlock.addRow(queryRow);
		}
		EiBlock resultBlock = inInfo.addBlock(EiConstant.resultBlock);
		// The sentinel makes query return every match instead of one page.
		resultBlock.set("limit", -999999);
		try{
			EiInfo jobInfo = this.query(inInfo);
			// count here is the number of returned rows, not query's "count" total.
			List resultRows = jobInfo.getBlock(EiConstant.resultBlock).getRows();//rows
			outInfo.set("list", resultRows);
			outInfo.set("count", resultRows.size());
			return outInfo;
		}catch(Exception e){
			logger.error("没有查询到任务:" + e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;//设置错误消息
		}
	}
	
	/**
	 * Every row must carry jobName and className before any job is created, and the first row
	 * missing one returns inInfo with status -1; only null is checked, so empty strings pass here.
	 */
	public EiInfo insert(EiInfo inInfo) {
		EiInfo outInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			String jobName = (String)inInfoRowMap.get("jobName");
			String className = (String)inInfoRowMap.get("className");
			if(null == jobName || null == className){//如果任务编号或者类路径为空
				inInfo.setStatus(-1);
				inInfo.setMsg("任务编号与任务类型不能为空！");
				return inInfo;
			}
		}
		try {
			// A negative status comes only from jobCreate's conversion check; a duplicate name is
			// thrown as PlatException and caught below.
			outInfo = this.jobCreate(inInfo);//任务创建操作
			if(outInfo.getStatus() < 0){
				return outInfo;
			}
			// Kept because the query calls below overwrite outInfo and its message.
			String msg = outInfo.getMsg();
			/*
			 * 查询任务
			 */
			EiInfo eiInfo = new EiInfo();
			EiBlock block = new EiBlock("inqu_status");
			List resultList = new ArrayList();
			/*
			 * 这样做的目的是数据回显，只针对于本次请求的任务信息
			 */
			for(int j = 0; j < rowCount; j++){
				Map inInfoRowMap = eiBlock.getRow(j);
				String jobName = (String)inInfoRowMap.get("jobName");
				//此处必须有，否则前台页面无法回显数据
				block.setCell(0, "jobName", jobName);
				eiInfo.setBlock(block);
				outInfo = this.query(eiInfo);//查询当前的新建任务
				resultList.addAll(outInfo.getBlock("result").getRows());//Rows
			}	
			/*
			 * 只放入本次创建的任务的Rows在Block中
			 */
			eiBlock.setRows(resultList);
			outInfo.setBlock(eiBlock);//利用outInfo将当前的操作结果与最新的同名列表rows返回
			outInfo.setMsg(msg);
			return outInfo;
		} catch (Exception e) {
			// Also catches jobCreate's PlatException, so the caller sees status -1 and that
			// message.
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
}
	
	/**
	 * jobCreate:任务创建.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo jobCreate(EiInfo inInfo) {
		// Rows must already be in the map shape QuartzHelper.Map2JobDetail expects.
		EiBlock block = inInfo.getBlock("result");
		List list = block.getRows();//内部调用时前台传入的参数，所以行和列都对应上
		
		for(int i = 0; i < list.size(); i++){
			Map map = (Map)list.get(i);
			/*
			 * 先校验每一行能否生成JobDetail
			 */
			try {
				// First pass: a PlatException from any row stops everything before a single job is
				// added; a missing class is only printed here and reported in the second pass.
				QuartzHelper.Map2JobDetail(map);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch(PlatException ee){
				inInfo.setMsg(ee.getMessage());
				inInfo.setStatus(-1);
				return inInfo;
			}
		}
		for(int i = 0; i < list.size(); i++){
			Map map = (Map)list.get(i);
			String jobName = (String) map.get("jobName");
			try {
				JobDetail jobDetail = null;
				jobDetail = QuartzHelper.Map2JobDetail(map);
				
				Map param = new HashMap();
				param.put("jobName", jobName);
				/*
                 * 检查所有任务组中是否已存在同名任务
                 */
                boolean isExist = true;
                List<String> groupList = scheduler.getJobGroupNames();
                for(int j = 0; j < groupList.size(); j++){
                	String jobGroup = groupList.get(j);
                	Set<JobKey> jobkeys =scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroup));
                	for (JobKey jobkey : jobkeys) {
                		if(jobName.equals(jobkey.getName())){
                			isExist = false;
                		}
                	}
                }
                if(isExist == false){
					throw new SchedulerException(I18nMessages.getText("label.EJDuplicateJobExists", "已经存在同名的任务定义,请重新命名!"));
				}
				// addJob with replace true stores a job that has no trigger; Quartz requires such
				// a job to be durable and otherwise throws SchedulerException.
				scheduler.addJob(jobDetail, true);
				inInfo.addMsg(I18nMessages.getText("label.EJCreateJob","创建任务") + "(" + jobName + ")" + I18nMessages.getText(
						"label.successful", "成功") + "!");
			} catch (SchedulerException e) {
				logger.error("jobCreate error:" + e);
				inInfo.addMsg(I18nMessages.getText("label.EJCreateJob", "创建任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.failure", "失败") + "!"
						+ e.toString());
				// Throwing stops the remaining rows, but jobs added for earlier rows stay in the
				// scheduler.
				throw new PlatException(I18nMessages.getText("label.EJCreateJob","创建任务") + "(" + jobName + ")" +
						I18nMessages.getText("label.failure","失败") + "!" + e.toString());
			}catch (ClassNotFoundException e) {
				logger.error("jobCreate error:" + e);
				String className = (String) map.get("className");
				inInfo.addMsg(I18nMessages.getText("label.EJCreateJob","创建任务") + "(" + jobName + ")" +
						I18nMessages.getText("label.failure","失败") + "," + I18nMessages.getText("label.class","类")+"["+className+"]未找到!");
			}
		}
		return inInfo;
	}

	/**
	 * delete:删除任务.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo delete(EiInfo inInfo) {
		EiBlock block = inInfo.getBlock("result");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String jobName = (String) map.get("jobName");
			String jobGroup = (String) map.get("jobGroup");
			/*
			 * 未传入任务组时，按项目和模块推算任务组
			 */
			if(!StringUtils.isNotEmpty(jobGroup)){
				String projectEname = (String) map.get("projectEname");
				String moduleEname = (String) map.get("moduleEname");
				jobGroup = "DEFAULT";
				if(StringUtils.isNotEmpty(projectEname) || StringUtils.isNotEmpty(moduleEname)){
					jobGroup = "N@&" + projectEname + "@&" + moduleEname;
				}
			}
			try {
				// A false return from deleteJob is turned into an exception, so a missing job gets
				// a failure message like any other error; other rows still run.
				if (!scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup))) {
					throw new SchedulerException("Job " + jobGroup + "." + jobName + " does not exist");
				}
				inInfo.addMsg(I18nMessages.getText("label.EJDeleteJob", "删除任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.successful", "成功") + "!");
			} catch (SchedulerException e) {
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJDeleteJob", "删除任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.failure", "失败") + "!"
						+ e.toString());
			}
		}
		return inInfo;
	}
	
	/**
	 * update:更新任务.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo update(EiInfo inInfo) {
		EiBlock block = inInfo.getBlock("result");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String jobName = (String) map.get("jobName");
			try {
				// Replaces the stored definition under the same key; each row succeeds or fails on
				// its own.
				JobDetail jobDetail = QuartzHelper.Map2JobDetail(map);
				scheduler.addJob(jobDetail, true);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.successful", "成功") + "!");
			} catch (SchedulerException e) {
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.failure", "失败") + "!"
						+ e.toString());
			} catch (ClassNotFoundException e) {
				logger.error(e);
				inInfo.addMsg(I18nMessages.getText("label.EJEditJob", "编辑任务") + "(" + jobName
						+ ")" + I18nMessages.getText("label.failure", "失败") + "!"
						+ e.toString());
			}
		}
		return inInfo;
	}
	
	/**
	 * unSchedule:停止调度.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo unSchedule(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		try {
			// The JobService bean is looked up on every call, and any exception becomes status -1
			// on inInfo.
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			outInfo = jobService.jobUnschdule(inInfo);
			return outInfo;
		} catch (Exception e) {
			logger.error("jobStart error:" + e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
	}
	
	/**
	 * execute:立即执行.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo execute(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		try {
			// Same delegation pattern as unSchedule, calling jobExecute instead.
			JobService jobService = (JobService) PlatApplicationContext.getBean("iplat4j_JobService");
			outInfo = jobService.jobExecute(inInfo);
			return outInfo;
		} catch (Exception e) {
			logger.error("jobStart error:" + e);
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}
	}
	
	/**
	 * Validates both inputs, then writes the count; flag 0 means success and -1 means failure.
	 */
	public EiInfo setViewedCount(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		String jobName = inInfo.getString("jobName");
		String viewCount = inInfo.getString("viewCount");
		outInfo = validateArguments(outInfo, jobName, viewCount);
		// flag is compared as a string because get returns an Object; an unset flag gives "null"
		// and passes.
		if ("-1".equals(String.valueOf(outInfo.get("flag")))){
			return outInfo;
		}
		try {
			// A non-numeric viewCount makes Integer.valueOf throw NumberFormatException, which
			// neither catch below handles.
			setViewedCount(jobName, Integer.valueOf(viewCount));
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount", "设置任务查看次数")+"(" + jobName + ")" + I18nMessages.getText("label.successful", "成功") + "!");
			outInfo.set("flag", 0);
		} catch (SchedulerException e) {
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount", "设置任务查看次数")+"(" + jobName + ")" + I18nMessages.getText("label.failure", "失败") + "!"+e.toString());
			outInfo.set("flag", -1);
		} catch (ClassNotFoundException e) {
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("label.EJSetViewCount", "设置任务查看次数")+"(" + jobName + ")" + I18nMessages.getText("label.failure", "失败") + "!"+e.toString());
			outInfo.set("flag", -1);
		}
		return outInfo;
	}

	/**
	 * validateArguments:校验传入的参数.
	 * @param outInfo EiInfo：传入参数 jobName,viewCount String
	 * @return EiInfo：校验错误消息返回
	 */
	private EiInfo validateArguments(EiInfo outInfo, String jobName, String viewCount) {
		// Both checks always run, so one call can add both messages.
		if (jobName == null || "".equals(jobName)){
			outInfo.addMsg(I18nMessages.getText("传入任务名称为空！"));
			outInfo.set("flag", -1);
		}
		if (viewCount == null || "".equals(viewCount)){
			outInfo.addMsg(I18nMessages.getText("传入查看次数有误！"));
			outInfo.set("flag", -1);
		}
		return outInfo;
	}
	/**
	 * Reads the stored count, adds the increment and writes the sum back, e.g. a stored 5 with
	 * increment "3" becomes 8; any failure, including a non-numeric increment, sets flag -1.
	 */
	public EiInfo addViewedCount(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		String jobName = inInfo.getString("jobName");
		String increment = inInfo.getString("increment");
		outInfo = validateArguments(outInfo, jobName, increment);
		if ("-1".equals(String.valueOf(outInfo.get("flag")))){
			return outInfo;
		}
		try {
			int count = getViewedCount(jobName);
			count = count+Integer.valueOf(increment);
			// The value returned is the count that was just written.
			outInfo.set("viewCount", this.setViewedCount(jobName, count));;
			outInfo.set("flag", 0);
		} catch (Exception e) {
			logger.error(e);
			outInfo.addMsg(I18nMessages.getText("传入查看次数有误！"));
			outInfo.set("flag", -1);
		}
		return outInfo;
	}
	
	/**
	 * getViewedCount:获取该任务查看次数.
	 * @param	jobName EiInfo：传入参数
	 * @return	viewCount：该任务的查看次数
	 */
	public EiInfo getViewedCount(EiInfo inInfo){
		String jobName = inInfo.getString("jobName");
		EiInfo outInfo = new EiInfo();
		try {
			// On a scheduler error no viewCount is set, only flag -1.
			outInfo.set("viewCount", this.getViewedCount(jobName));
			outInfo.set("flag", 0);
		} catch (SchedulerException e) {
			logger.error(e);
			outInfo.set("flag", -1);
		}
		return outInfo;
	}
	
	/**
	 * setViewedCount:设置任务查看次数属性.
	 * @param jobName String, viewCount int
	 * @return int：设置后的任务查看次数
	 */
	private int setViewedCount(String jobName,int viewCount) throws SchedulerException, ClassNotFoundException { 
		// findJobKey resolves the bare name to a key; the definition is turned into a map, gets
		// jobViewedCount, and is stored back with replace true.
		JobDetail jobDetail = scheduler.getJobDetail(QuartzHelper.findJobKey(scheduler, jobName));
		Map jobMap = QuartzHelper.jobDetail2Map(jobDetail);
		jobMap.put("jobViewedCount", viewCount);
		scheduler.addJob(QuartzHelper.Map2JobDetail(jobMap), true);
		return viewCount;
	}
	
	/**
	 * getViewedCount:获取任务查看次数.
	 * @param jobName String
	 * @return int：任务查看次数，未设置时为0
	 */
	private int getViewedCount(String jobName) throws SchedulerException { 
		JobDetail jobDetail = scheduler.getJobDetail(QuartzHelper.findJobKey(scheduler, jobName));
		Map jobMap = QuartzHelper.jobDetail2Map(jobDetail);
		// A job with no stored count reads as 0; the stored value is parsed through toString, so 8
		// and "8" both give 8.
		return jobMap.get("jobViewedCount")!=null?Integer.valueOf(jobMap.get("jobViewedCount").toString()):0;
	}
	
	/**
	 * queryService:查询声明的服务列表.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo queryService(EiInfo inInfo){
		//查询条件、参数定义、查询服务
		EiBlock block = inInfo.getBlock("resultA");
		if(null == block){
			block = new EiBlock("resultA");
		}
		// Default offset and limit apply unless the block carries them, and stored values must be
		// Integers for these casts.
		int offset = EiConstant.defaultOffset;
		if(null != block.get("offset")){
			offset = (Integer) block.get("offset");
		}
		int limit = EiConstant.defaultLimit;
		if(null != block.get("limit")){
			limit = (Integer) block.get("limit");
		}
		// Field names in the inquiry condition are mapped to column names, and the escaped
		// sequence is turned into a single quote before XSServiceUtils builds the conditions.
		String sql = inInfo.getString("inqu_status-0-sql");
		if(null != sql){
			sql = sql.replace("serviceId", "SERVICE_ID");
			sql = sql.replace("serviceDesc", "SERVICE_DESC");
			sql = sql.replace("&#x2f;", "'");
		}

		Map param = new HashMap();
		param.put("sql", null == sql ? null : XSServiceUtils.getConditions(sql));
		// The same parameter map is used for the page and for the total count, so both see the
		// same filter.
		List serviceList = this.dao.query("EJManager.queryService",param,offset,limit);
		Integer count = this.dao.count("EJManager.queryService",param);
		block.set("count", count);
		block.setRows(serviceList);
		// The filled block goes back on the request object itself.
		inInfo.addBlock(block);
		return inInfo;
	}
	
	/**
	 * queryModule:初始化模块列表.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo queryModule(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		// The module list follows the selected project in the inquiry block.
		String projectEname = inInfo.getString("inqu_status-0-projectEname");
		Map map = new HashMap();
		map.put("projectEname", projectEname);
		List list = this.dao.query("EJManager.queryModule",map);
		Map moduleMap = new HashMap();
		// An empty moduleEname in the leading row gives query a prefix such as "N@&P1@&", which
		// matches every module of the project.
		moduleMap.put("moduleEname", "");
		moduleMap.put("moduleCname", "全部-");
		list.add(0, moduleMap);
		outInfo.addRows("module_inqu",list);
		return outInfo;
	}
	
	/**
	 * queryEvent:查询声明的事件列表.
	 * @param inInfo：传入参数
	 * @return EiInfo：出参
	 */
	public EiInfo queryEvent(EiInfo inInfo){
		//查询条件、参数定义、查询事件
		EiBlock block = inInfo.getBlock("resultB");
		// Works the same as queryService, but on the "resultB" block and event columns.
		if(null == block){
			block = new EiBlock("resultB");
		}
		int offset = EiConstant.defaultOffset;
		if(null != block.get("offset")){
			offset = (Integer) block.get("offset");
		}
		int limit = EiConstant.defaultLimit;
		if(null != block.get("limit")){
			limit = (Integer) block.get("limit");
		}
		String sql = inInfo.getString("inqu_status-0-sql");
		if(null != sql){
			// Event field names are mapped to their columns, like the service fields in
			// queryService.
			sql = sql.replace("eventId", "EVENT_ID");
			sql = sql.replace("eventDesc", "EVENT_DESC");
			sql = sql.replace("&#x2f;", "'");
		}

		Map param = new HashMap();
		param.put("sql", null == sql ? null : XSServiceUtils.getConditions(sql));
		List serviceList = this.dao.query("EJManager.queryEvent",param,offset,limit);
		Integer count = this.dao.count("EJManager.queryEvent",param);
		block.set("count", count);
		block.setRows(serviceList);
		inInfo.addBlock(block);
		return inInfo;
	}
}
