/*
 * Converts Quartz job details and triggers to and from flat maps of strings, and builds the column
 * metadata used to show jobs, triggers, job logs and delete records. jobDetail2Map and
 * Map2JobDetail share a job-group format: a non-default group is "N@&project@&module", and both
 * methods split or rebuild it. Job parameters travel as one "key=value," string, while priority,
 * contact, threshold, viewed count and the service or event id go in their own map fields under
 * reserved JobDataMap keys. trigger2Map and Map2Trigger handle simple and cron triggers the same
 * way, and findJobKey resolves a bare job name against a live Scheduler.
 */
package com.renrirex.xservices.ej.job.quartz;

import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Stateless holder of static conversion and metadata methods; nothing is cached between calls.
 */
public class QuartzHelper {
	/**
	 * The four reserved JobDataMap keys hold job attributes that get their own map fields;
	 * jobDetail2Map leaves them out of the jobData string and Map2JobDetail writes them back from
	 * those fields.
	 */
	public static final String JOBPRIORITY = "$_$_job_priority_$_$";
	public static final String JOBLINKMAN = "$_$_job_linkman_$_$";
	public static final String JOBEXECUTETIMETHRESHOLD = "$_$_job_executetime_threshold_$_$";
	public static final String JOBVIEWEDCOUNT = "$_$_job_viewedcount_$_$";

	/**
	 * 将JobDetail对象封装为Map
	 */
	public static Map jobDetail2Map(JobDetail jobDetail){
		// Each value placed in the map is read straight from the JobDetail, its key and its
		// JobDataMap; the map keys match the column names in getJobMeta.
		Map map=new HashMap();
		
		String jobName=jobDetail.getKey().getName();
		String jobGroup=jobDetail.getKey().getGroup();
		String jobDesc=jobDetail.getDescription();
		String className=jobDetail.getJobClass().getName();

		JobDataMap jobDataMap=jobDetail.getJobDataMap();
		Set keySet=jobDataMap.keySet();
		Iterator it=keySet.iterator();
		StringBuffer sb=new StringBuffer();
		String key=null;
		// The service id and event id keys are skipped along with the four reserved keys, because
		// the matching entry is returned as operateId and type instead.
		while(it.hasNext()){
			key=(String)it.next();
			if(key.equals(JOBPRIORITY)||key.equals(EiConstant.serviceId)||key.equals(JOBLINKMAN)||key.equals(JOBEXECUTETIMETHRESHOLD)||key.equals(EiConstant.eventId)||key.equals(JOBVIEWEDCOUNT)){
				continue;
			}
			String value=jobDataMap.getString(key);
			// Every pair ends with a comma, so entries a=1 and b=2 give "a=1,b=2,"; Map2JobDetail
			// drops the empty token after the last comma when it parses this back.
			sb.append(key+"="+value+",");
		}
		// A stored service id wins. If there is none, the event id is used even when it is also
		// absent, and type then names the event key.
		if (null == jobDataMap.get(EiConstant.serviceId)){
			map.put("operateId",jobDataMap.get(EiConstant.eventId));
			map.put("type",EiConstant.eventId);
		} else{
			map.put("operateId",jobDataMap.get(EiConstant.serviceId));
			map.put("type",EiConstant.serviceId);
		}
		if (JobKey.DEFAULT_GROUP.equals(jobGroup)){
			map.put("projectEname","");
			map.put("moduleEname","");
		} else {
			// Splitting "N@&proj@&mod" gives ["N","proj","mod"]. "N@&proj@&" drops the trailing
			// empty part and leaves length 2, so moduleEname becomes "". A group with no "@&"
			// gives length 1 and neither field is put.
			String[] strs = jobGroup.split("@&");
			if (strs.length >= 2){
				map.put("projectEname",strs[1]);
				map.put("moduleEname",strs.length > 2 ? strs[2] : "");
			}
		}
		map.put("jobName", jobName);
		map.put("jobDesc", jobDesc);
		map.put("jobGroup", jobGroup);
		map.put("className",className);
		map.put("jobData", sb.toString());
		// These four read the raw JobDataMap objects rather than strings, so they stay null when
		// the key was never set.
		map.put("jobPriority", jobDataMap.get(JOBPRIORITY));
		map.put("jobLinkMan", jobDataMap.get(JOBLINKMAN));
		map.put("executeTimeThreshold", jobDataMap.get(JOBEXECUTETIMETHRESHOLD));
		map.put("jobViewedCount", jobDataMap.get(JOBVIEWEDCOUNT));
		
		return map;
	}
	
	/**
	 * 将Map封装成JobDetail 
	 */
	public static JobDetail Map2JobDetail(Map map) throws ClassNotFoundException{
		// Reverses jobDetail2Map: the group, class, parameters, reserved fields and the service or
		// event id all come from the map, and a missing jobName or operateId, or an unrecognised
		// type, ends in PlatException.
		String jobName = (String) map.get("jobName");
		String jobDesc=(String)map.get("jobDesc");
		String jobGroup=(String)map.get("jobGroup");
		// A blank or whitespace-only jobGroup is treated as missing, so the group is built from
		// projectEname and moduleEname.
		jobGroup=jobGroup==null?"":jobGroup.trim();
		if (!StringUtils.isNotEmpty(jobGroup)){
			String projectEname = (String) map.get("projectEname");
			String moduleEname = (String) map.get("moduleEname");
			jobGroup = JobKey.DEFAULT_GROUP;
			if (StringUtils.isNotEmpty(projectEname) ||
					StringUtils.isNotEmpty(moduleEname)){
				// projectEname "proj" and moduleEname "mod" give "N@&proj@&mod", which
				// jobDetail2Map splits back into the same two names. When both are empty the group
				// stays JobKey.DEFAULT_GROUP.
				jobGroup = "N@&"+ projectEname + "@&" + moduleEname;
			}
		}
		String className=(String)map.get("className");
		String jobData=(String)map.get("jobData");
		String jobLinkMan = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("jobLinkMan"));
		String jobPriority = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("jobPriority"));
		String executeTimeThreshold = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("executeTimeThreshold"));
		String jobViewedCount = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("jobViewedCount"));
		String operateId = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("operateId"));
		String type = com.renrirex.iplat4j.core.util.StringUtils.toString(map.get("type"));
		
		// Only jobName and the converted operateId are checked here; className is checked later,
		// when Class.forName fails with ClassNotFoundException for an unknown name.
		if (jobName==null||operateId == null){
			throw new PlatException(I18nMessages.getText("label.EJCreateJob", "创建任务")+"("+jobName+I18nMessages.getText("label.failure", "失败")+")!"+I18nMessages.getText("label.EJParameterNotComplete", "创建参数不完整")+"!");
		}
		
		//===================JobBuilder===========
		Class jobClass=Class.forName(className);
		// storeDurably lets Quartz keep the job stored even when no trigger points at it, so a job
		// can be saved before its triggers exist.
		JobBuilder jobBuilder=JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroup).withDescription(jobDesc).storeDurably();
		//job参数
		boolean is_exsis_service=false;
		// commons-lang split drops empty tokens, so "a=1,,b=2," yields two pairs. A pair is kept
		// only if splitting on "=" gives exactly two parts, so "k=" or "a=b=c" is skipped, and a
		// value that contains a comma cannot pass through this format.
		String[] jobDatas=StringUtils.split(StringUtils.defaultString(jobData), ",");
		for(int i=0;i<jobDatas.length;i++){
			String[] paras=StringUtils.split(jobDatas[i].trim(), "=");
			if(paras.length!=2)continue;
			jobBuilder.usingJobData(paras[0].trim(), paras[1].trim());
		}
		//调用类型须为服务或事件
		if (EiConstant.serviceId.equals(type) || EiConstant.eventId.equals(type)){
			is_exsis_service=true;
		}
		// The operate id is stored under whatever key type names, so a job read back by
		// jobDetail2Map finds it under the service or event key.
		jobBuilder.usingJobData(type, operateId);
		//其它
		jobBuilder.usingJobData(QuartzHelper.JOBPRIORITY, jobPriority);
		jobBuilder.usingJobData(QuartzHelper.JOBLINKMAN, jobLinkMan);
		jobBuilder.usingJobData(QuartzHelper.JOBEXECUTETIMETHRESHOLD, executeTimeThreshold);
		jobBuilder.usingJobData(QuartzHelper.JOBVIEWEDCOUNT, jobViewedCount);
		
		// The type check runs after the builder has been filled, but the exception fires before
		// build(), so no JobDetail is returned for an unknown type.
		if(!is_exsis_service){
			throw new PlatException(I18nMessages.getText("label.EJCreateJob", "创建任务")+"("+jobName+I18nMessages.getText("label.failure", "失败")+")!"+I18nMessages.getText("label.EJParameterNotExist", "创建参数不存在")+": 未填写调用服务");
		}
		
		return jobBuilder.build();
	}
	
	/**
	 * 将Trigger封装成Map
	 */
	public static Map trigger2Map(Trigger trigger){
		// Flattens a trigger for display. Common fields are put first, then the fields for the
		// simple or cron kind; a trigger of any other class gets no triggerType.
		Map map=new HashMap();
		
		String triggerName=trigger.getKey().getName();
		String triggerGroup=trigger.getKey().getGroup();
		String jobName=trigger.getJobKey().getName();
		String jobGroup=trigger.getJobKey().getGroup();
		String triggerDesc=trigger.getDescription();
		
		Date startTime=trigger.getStartTime();
		Date endTime=trigger.getEndTime();
		Date previousFireTime=trigger.getPreviousFireTime();
		Date nextFireTime=trigger.getNextFireTime();
		Date now=new Date();
		String runTime="";
		if(previousFireTime!=null){
			DateUtils.toDateTime(now.getTime()-previousFireTime.getTime());
		}
		
		// Each Date becomes a date-time string through DateUtils, which matches the string form
		// that Map2Trigger parses back with DateUtils.toDateTime.
		String s_startTime=DateUtils.toDateTimeStr(startTime);
		String s_endTime=DateUtils.toDateTimeStr(endTime);
		String s_previousFireTime=DateUtils.toDateTimeStr(previousFireTime);
		String s_nextFireTime=DateUtils.toDateTimeStr(nextFireTime);
		
		map.put("triggerName", triggerName);
		map.put("triggerGroup", triggerGroup);
		map.put("jobName", jobName);
		map.put("jobGroup", jobGroup);
		map.put("triggerDesc", triggerDesc);
		
		map.put("startTime", s_startTime);
		map.put("endTime", s_endTime);
		map.put("previousFireTime", s_previousFireTime);
		map.put("nextFireTime", s_nextFireTime);
		map.put("runTime", runTime);
		
		//simple：
		if(trigger instanceof SimpleTrigger){
			// Numbers are stored as strings. A repeatCount of -1, which Quartz uses for indefinite
			// repetition, becomes "-1" and parses back unchanged in Map2Trigger.
			SimpleTrigger simpleTrigger=(SimpleTrigger)trigger;
			long repeatInterval = simpleTrigger.getRepeatInterval();
			int repeatCount=simpleTrigger.getRepeatCount();
			int timesTriggered=simpleTrigger.getTimesTriggered();
			
			map.put("repeatInterval", String.valueOf(repeatInterval));
			map.put("repeatCount",  String.valueOf(repeatCount));
			map.put("timesTriggered",  String.valueOf(timesTriggered));
			map.put("triggerType","simple");
		}
		//cron:
		else if(trigger instanceof CronTrigger){
			// Only the expression is copied; the trigger's time zone and misfire settings are not
			// put in the map.
			CronTrigger cronTrigger=(CronTrigger)trigger;
			String cronExpression=cronTrigger.getCronExpression();
			
			map.put("cronExpression",cronExpression);
			map.put("triggerType", "cron");
		}
		
		return map;
	}
	
	/**
	 * 将Map封装成Trigger
	 */
	public static Trigger Map2Trigger(Map map)throws ParseException{
		
		// Builds a simple trigger when triggerType is "simple" and a cron trigger otherwise, so a
		// null or unknown type also takes the cron path and needs a cronExpression.
		String jobName = (String) map.get("jobName");
		String jobGroup = (String) map.get("jobGroup");
		// Same group rebuild as in Map2JobDetail, except the jobGroup value is not trimmed first.
		if (!StringUtils.isNotEmpty(jobGroup)){
			String projectEname = (String) map.get("projectEname");
			String moduleEname = (String) map.get("moduleEname");
			jobGroup = JobKey.DEFAULT_GROUP;
			if (StringUtils.isNotEmpty(projectEname) ||
					StringUtils.isNotEmpty(moduleEname)){
				jobGroup = "N@&"+ projectEname + "@&" + moduleEname;
			}
		}
		// The trigger group is always the Quartz default, whatever triggerGroup the map carries.
		String triggerGroup=TriggerKey.DEFAULT_GROUP;                                        //分组
		String triggerName=(String)map.get("triggerName");
		String triggerDesc=(String)map.get("triggerDesc");                       //任务描述
		String triggerType=(String)map.get("triggerType");                       //触发器类型
		String startTime = (String)map.get("startTime");                       //开始时间
		String endTime=(String)map.get("endTime");                             //结束时间
		
		//验证开始,结束时间
		boolean b_startTime_hasvalue=startTime!=null&&startTime.trim().length()>0;
		// A value made only of whitespace counts as no value, the same as null.
		boolean b_endTime_hasvalue=endTime!=null&&endTime.trim().length()>0;
		
		Date date_startTime=new Date();
		Date date_endTime=new Date();

		//simple
		if(triggerType!=null&&triggerType.equals("simple")){
			// Both numbers are parsed before the start and end case is chosen, so the map must
			// hold numeric repeatInterval and repeatCount even when only a start time is given; a
			// missing value turns into "null" and fails with NumberFormatException.
			long repeatInterval = Long.parseLong(String.valueOf(map.get("repeatInterval")));
			int repeatCount=Integer.parseInt(String.valueOf(map.get("repeatCount")));
			
			TriggerBuilder<Trigger> triggerBuilder=TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroup).withDescription(triggerDesc).forJob(jobName, jobGroup);
			//仅有开始时间:在开始时间触发,不设重复规则
			if(b_startTime_hasvalue&&!b_endTime_hasvalue){
				// No schedule is set in this case, so Quartz uses its default simple schedule with
				// zero repeats and the trigger fires once at the start time, ignoring
				// repeatInterval and repeatCount.
				date_startTime=DateUtils.toDateTime(startTime);
				triggerBuilder.startAt(date_startTime);
			}
			//无开始时间:按间隔重复repeatCount次
			else if(!b_startTime_hasvalue){
				// With no startAt the trigger starts when it is built. This case also covers an
				// end time given without a start time, and that end time is not used. With
				// interval 60000 and count 2 it fires now and then twice more, one minute apart,
				// for three firings.
				triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(repeatInterval).withRepeatCount(repeatCount));
			}
			//开始、结束时间均有:在该时间段内按间隔重复repeatCount次
			else{
				// Repetition stops at whichever comes first, the last of the repeatCount+1 firings
				// or the end time.
				date_startTime=DateUtils.toDateTime(startTime);
				date_endTime=DateUtils.toDateTime(endTime);
				triggerBuilder.startAt(date_startTime).endAt(date_endTime).withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(repeatInterval).withRepeatCount(repeatCount));
			}
			return triggerBuilder.build();
		}else{
			TriggerBuilder<Trigger> triggerBuilder=TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroup).withDescription(triggerDesc).forJob(jobName, jobGroup);
			
			String cronExpression = (String)map.get("cronExpression"); 	//任务启动规则
			
			CronScheduleBuilder builder;
			try {
				// cronSchedule throws a runtime exception for an invalid expression; it is turned
				// into PlatException so callers get one error type.
				builder = CronScheduleBuilder.cronSchedule(cronExpression);
			} catch (Exception e) {
				throw new PlatException("corn表达式不正确，请查阅相关规则！");
			}
			triggerBuilder.withSchedule(builder);
			//有开始时间:任务延迟开始
			if(b_startTime_hasvalue){
				date_startTime=DateUtils.toDateTime(startTime);
				triggerBuilder.startAt(date_startTime);
			}
			//有结束时间:结束时间不能早于当前时间
			if(b_endTime_hasvalue){
				date_endTime=DateUtils.toDateTime(endTime);
				// If toDateTime gives null, the past-time check is skipped and endAt gets null, so
				// the trigger has no end time.
				if (date_endTime != null){
					//当前时间
					Date nowTime = new Date();
					if (nowTime.after(date_endTime)){
						throw new PlatException(I18nMessages.getLocaleText("label.EJCreateTrigger", "创建触发器")+"("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!"+I18nMessages.getText("label.EJEndTimeEarlierThanCurrentTime", "结束时间早于当前时间")+"!");
					}
				}
				triggerBuilder.endAt(date_endTime);
			}
			return triggerBuilder.build();
		}
		
	}
	
	/**
	 * 初始化返回值为任务的元数据
	 */
	public static EiBlockMeta getJobMeta(){
		// Columns match the keys that jobDetail2Map fills, with jobName, projectEname,
		// moduleEname, operateId, type and jobGroup marked as primary keys. isTriggerDefine is
		// declared here but is not filled by jobDetail2Map.
		EiBlockMeta meta=new EiBlockMeta();
		
		EiColumn eiColumn=new EiColumn("jobName");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("任务编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("projectEname");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("项目名称");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("moduleEname");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("模块名称");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("operateId");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("调用服务");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("type");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("服务类别");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobPriority");
		eiColumn.setDescName("任务优先级");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobGroup");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("任务分组编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("className");
		eiColumn.setDescName("类名");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobDesc");
		eiColumn.setDescName("任务描述");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobLinkMan");
		eiColumn.setDescName("联系人");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("executeTimeThreshold");
		eiColumn.setDescName("执行时间阀值");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobData");
		eiColumn.setDescName("任务参数");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("isTriggerDefine");
		eiColumn.setDescName("是否已定义触发器");
		meta.addMeta(eiColumn);
		
		return meta;
	}
	
	/**
	 * 初始化返回值为触发器的元数据
	 */
	public static EiBlockMeta getTriggerMeta(){
		// Columns match the keys of trigger2Map except timesTriggered, which trigger2Map fills but
		// has no column here.
		EiBlockMeta meta=new EiBlockMeta();
		
		EiColumn eiColumn=new EiColumn("jobName");
		eiColumn.setDescName("任务编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("triggerName");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("任务定时触发编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("triggerGroup");
		eiColumn.setPrimaryKey(true);
		eiColumn.setDescName("任务定时触发分组编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("jobGroup");
		eiColumn.setDescName("任务分组编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("triggerDesc");
		eiColumn.setDescName("描述");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("startTime");
		eiColumn.setDescName("开始时间");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("endTime");
		eiColumn.setDescName("结束时间");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("previousFireTime");
		eiColumn.setDescName("前次触发时间");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("nextFireTime");
		eiColumn.setDescName("下次触发时间");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("runTime");
		eiColumn.setDescName("已运行时间");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("triggerType");
		eiColumn.setDescName("触发类型");
		meta.addMeta(eiColumn);

		eiColumn=new EiColumn("cronExpression");
		eiColumn.setDescName("cron表达式");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("repeatInterval");
		eiColumn.setDescName("简单触发重复间隔(ms)");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("repeatCount");
		eiColumn.setDescName("简单触发重复次数");
		meta.addMeta(eiColumn);

		return meta;
	}
	
	/**
	 * 初始化返回值为任务日志的元数据
	 */
	public static EiBlockMeta getJoblogMeta(){
		// Job log columns use snake_case names, unlike the camelCase job and trigger columns, and
		// sid is the only primary key.
		EiBlockMeta meta=new EiBlockMeta();
		
		EiColumn eiColumn=new EiColumn("sid");
		eiColumn.setDescName("序列号");
		eiColumn.setPrimaryKey(true);
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("start_time");
		eiColumn.setDescName("开始时间");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("end_time");
		eiColumn.setDescName("结束时间");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("run_time");
		eiColumn.setDescName("运行时间");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("job_name");
		eiColumn.setDescName("任务编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("job_group");
		eiColumn.setDescName("任务分组编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("job_desc");
		eiColumn.setDescName("描述");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("trigger_name");
		eiColumn.setDescName("任务定时触发编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("trigger_group");
		eiColumn.setDescName("任务定时触发分组编号");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("status");
		eiColumn.setDescName("任务状态");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("exe_status");
		eiColumn.setDescName("调用状态");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("exe_info");
		eiColumn.setDescName("执行信息");
		meta.addMeta(eiColumn);
		
		eiColumn=new EiColumn("exe_msg");
		eiColumn.setDescName("反馈信息");
		meta.addMeta(eiColumn);
		
		return meta;
	}

	/**
	 * Field rules for a delete record: each column has a maximum length and must be non-null
	 * except jobData, which may be null and allows up to 1500 characters.
	 */
	public static EiBlockMeta initDeleteRule(){
		EiBlockMeta eiMetadata = new EiBlockMeta();
		EiColumn eiColumn = new EiColumn("projectEname");
		eiColumn.setDescName("项目名称");
		eiColumn.setMaxLength(255);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("moduleEname");
		eiColumn.setDescName("模块名称");
		eiColumn.setMaxLength(255);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//任务编号
		eiColumn = new EiColumn("jobName");
		eiColumn.setDescName("任务编号");
		eiColumn.setMaxLength(80);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//任务分组
		eiColumn = new EiColumn("jobGroup");
		eiColumn.setDescName("任务分组");
		eiColumn.setMaxLength(80);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//触发任务调用
		eiColumn = new EiColumn("operateId");
		eiColumn.setDescName("调用服务/事件");
		eiColumn.setMaxLength(128);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//调用类型
		eiColumn = new EiColumn("type");
		eiColumn.setDescName("调用类型");
		eiColumn.setMaxLength(128);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);

		//删除时间
		eiColumn = new EiColumn("oTime");
		eiColumn.setDescName("删除时间");
		eiColumn.setMaxLength(20);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//cron表达式
		eiColumn = new EiColumn("cronExpression");
		eiColumn.setDescName("cron表达式");
		eiColumn.setMaxLength(255);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//记录描述
		eiColumn = new EiColumn("jobDesc");
		eiColumn.setDescName("描述");
		eiColumn.setMaxLength(255);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		//业务参数
		eiColumn = new EiColumn("jobData");
		eiColumn.setDescName("业务参数");
		eiColumn.setMaxLength(1500);
		eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		return eiMetadata;
	}
	
	/**
	 * 任务与触发器合并的元数据,另加序列号
	 */
	public static EiBlockMeta getJobRunMeta(){
		// Job columns come first, then the trigger columns, then an sid column that, unlike the
		// one in getJoblogMeta, is not marked as a primary key.
		EiBlockMeta meta=QuartzHelper.getJobMeta();
		meta.addMetas(QuartzHelper.getTriggerMeta());
		
		EiColumn eiColumn=new EiColumn("sid");
		eiColumn.setDescName("序列号");
		meta.addMeta(eiColumn);

		return meta;
	}

	/**
	 * findJobKey:按任务名称在所有任务组中查找任务键.
	 * @param scheduler Scheduler
	 * @param jobName String
	 * @return JobKey：找到的任务键，未找到时为默认组
	 */
	public static JobKey findJobKey(Scheduler scheduler, String jobName) throws SchedulerException {
		// Groups are tried in the order the scheduler lists them, so if the same name exists in
		// more than one group, the first group that holds it wins.
		for (String jobGroup : scheduler.getJobGroupNames()) {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			if (scheduler.checkExists(jobKey)) {
				return jobKey;
			}
		}
		// The fallback key is returned without checking that it exists, so callers must still
		// check it before using it.
		return JobKey.jobKey(jobName, "DEFAULT");
	}
}
