/*
 * Exposes a Quartz Scheduler, injected through setScheduler, as EiInfo-in/EiInfo-out operations.
 * It starts, pauses, queries and shuts down the scheduler, fires jobs once on demand, removes,
 * pauses and resumes triggers, and lists triggers or running jobs. Batch operations read rows from
 * a named block and handle each row inside its own try block, so one failure does not stop the
 * rest. Each row gets its own localized success or failure message. Triggers created by jobExecute
 * live in group "DEFAULT", which is the group the cancel, pause and resume methods use when they
 * look up a trigger by name.
 */
package com.renrirex.xservices.ej.job.quartz;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.ej.job.JobService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

public class JobServiceQuartzImpl implements JobService {

	private Log log = LogFactory.getLog(JobServiceQuartzImpl.class);

	/**
	 * Every operation calls this directly, so setScheduler must run before init or any other
	 * method.
	 */
	private Scheduler scheduler;
	private String namedSqlDao = "namedSqlDao";
	private String tablePrefix = "EJ_QRTZ_";
	/**
	 * ebank job 构造函数
	 */
	public JobServiceQuartzImpl() {
	}
	
	/**
	 * Starts the scheduler with a throwaway EiInfo, so the result message is discarded and a
	 * SchedulerException is only logged.
	 */
	public void init(){
		EiInfo eiInfo = new EiInfo();
		scheduleStart(eiInfo);
	}

	/**
	 * ebank job 取消定时任务(job)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo jobUnschdule(EiInfo eiInfo) {
		// Each row names a job by jobName and jobGroup, and every trigger attached to that job is
		// unscheduled; a job with no triggers still gets a success message.
		EiBlock block = eiInfo.getBlock("result");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String jobName = (String) map.get("jobName");
			String jobGroup = (String) map.get("jobGroup");

			try {
				List<? extends Trigger> triggers = scheduler.getTriggersOfJob(JobKey.jobKey(jobName, jobGroup));
				int k = triggers.size();
				for (int j = 0; j < k; j++) {
					scheduler.unscheduleJob(triggers.get(j).getKey());
				}
				eiInfo.addMsg(I18nMessages.getText("label.EJJob", "任务") + "(" + jobName + ")"
									+ I18nMessages.getText("label.EJDeleteTriggerSuccessful", "删除其触发器成功!"));
			} catch (SchedulerException e) {
				log.error(e);
				eiInfo.addMsg(I18nMessages.getText("label.EJJob", "任务") + "(" + jobName + ")"
									+ I18nMessages.getText("label.EJDeleteTriggerFailure", "删除其触发器失败!") + e.toString());
			}

		}

		return eiInfo;
	}
	
	public EiInfo jobExecute(EiInfo eiInfo){
		EiBlock block = eiInfo.getBlock("result");
		List list = block.getRows();
		String sid = "";
		for( int i=0;i<list.size();i++ ){
			Map map = (Map)list.get(i);
			String jobName = (String) map.get("jobName");
			String jobGroup = (String) map.get("jobGroup");
			try {
				// The trigger name suffix is now+1000+i ms, so rows handled in the same
				// millisecond still get distinct names; at time 5000, rows 0 and 1 for job "a"
				// become a_6000 and a_6001.
				long time = System.currentTimeMillis() + 1000 + i;
				String now = String.valueOf(time);
				// Built without a schedule, the trigger fires a single time, about two seconds
				// from now plus i ms.
				Date startDate = new Date( System.currentTimeMillis() + 2000 + i );  
				Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName + "_" + now,"DEFAULT").forJob(jobName, jobGroup).startAt(startDate).build();
				
				// The caller's id, login name and IP from the thread-bound session go into the
				// trigger's data map under exeInfo as one text line.
				String userId = String.valueOf( UserSession.getUserId() );
	    		String loginName = UserSession.getLoginName();
	    		String ipaddress = UserSession.getIpaddress();
				String exeInfo = "userId:"+userId+"  loginName:"+loginName+"  ipaddress:"+ipaddress;
				trigger.getJobDataMap().put("exeInfo", exeInfo);
				
				// A null or blank request trace id is replaced by a generated one. sid is
				// overwritten on every row, even one that later fails to schedule, so after the
				// loop it holds the last row's trace id.
				String traceId = eiInfo.getTraceId();
				if( traceId == null || traceId.trim().equals("") ){
					traceId = PlatEye.generateTraceId();
				}
				sid = traceId;
				eiInfo.set("sid", sid);
				trigger.getJobDataMap().put("traceId", traceId);
				
				// Only the exact string "true" under jobExecuteParam puts the whole request EiInfo
				// into the trigger's data map under _$jobExecuteParam$_, handing the caller's
				// parameters to the job.
				if("true".equals(eiInfo.get("jobExecuteParam"))) {
					trigger.getJobDataMap().put("_$jobExecuteParam$_", eiInfo);
				}
				// Because of forJob, this attaches the trigger to an already stored job. A missing
				// job or a duplicate trigger name surfaces as a SchedulerException and produces a
				// failure message for that row.
				scheduler.scheduleJob(trigger);
				eiInfo.addMsg(I18nMessages.getText("label.EJExecutingJob", "立即执行任务")+"("+ jobName +")"+ I18nMessages.getText("label.EJApplySuccessful", "申请成功!"));
			} catch (SchedulerException e) {
				log.error(e);
				eiInfo.addMsg(I18nMessages.getText("label.EJExecutingJob", "立即执行任务")+"("+ jobName +")"+ I18nMessages.getText("label.EJApplyFailure", "申请失败!")+ e.toString());
			}
		}

		return eiInfo;
	}

	/**
	 * ebank job 暂停任务调度器(job scheduler stanby)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo scheduleStandby(EiInfo eiInfo) {
		// In standby, triggers stop firing until scheduleStart runs again; jobs already running
		// are not interrupted.
		try {
			scheduler.standby();
			eiInfo.setMsg(I18nMessages.getText("label.EJPauseJobScheduleSuccessful", "任务调度器暂停成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.setMsg(I18nMessages.getText("label.EJPauseJobScheduleFailure", "任务调度器暂停失败!") + e.toString());
		}
		return eiInfo;
	}

	/**
	 * ebank job 启动任务调度(job scheduler start)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo scheduleStart(EiInfo eiInfo) {
		try {
			// Also brings a scheduler out of standby. A scheduler that has been shut down cannot
			// be restarted and ends up in the failure branch.
			scheduler.start();
			eiInfo.setMsg(I18nMessages.getText("label.EJStartJobScheduleSuccessful", "任务调度器启动成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.setMsg(I18nMessages.getText("label.EJStartJobScheduleFailure", "任务调度器启动失败!") + e.toString());
		}
		return eiInfo;
	}

	/**
	 * ebank job 查询任务调度状态
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo scheduleStatus(EiInfo eiInfo) {
		try {
			// Numbers and flags are converted to strings before being set. Every Quartz call that
			// can throw comes before the first set, so on failure none of these keys are written
			// and the exception text goes to the detail message.
			SchedulerMetaData meta = scheduler.getMetaData();
			String schedulerInstanceId = meta.getSchedulerInstanceId();
			String schedulerName = meta.getSchedulerName();
			String version = meta.getVersion();
			String summary = meta.getSummary();
			String runningSince = DateUtils.toDateTimeStr(meta.getRunningSince());
			int threadPoolSize = meta.getThreadPoolSize();
			int numJobsExecuted = meta.getNumberOfJobsExecuted();
			boolean isInStandbyMode = meta.isInStandbyMode();
			boolean isStarted = meta.isStarted();
			boolean isShutdown = meta.isShutdown();
			// Counted from the live list of executing jobs rather than from the metadata.
			int currentlyExecutingJobs = scheduler.getCurrentlyExecutingJobs().size();

			eiInfo.set("schedulerInstanceId", schedulerInstanceId);
			eiInfo.set("schedulerName", schedulerName);
			eiInfo.set("version", version);
			eiInfo.set("summary", summary);
			eiInfo.set("runningSince", runningSince);
			eiInfo.set("threadPoolSize", String.valueOf(threadPoolSize));
			eiInfo.set("currentlyExecutingJobs", String.valueOf(currentlyExecutingJobs));
			eiInfo.set("numJobsExecuted", String.valueOf(numJobsExecuted));
			eiInfo.set("isInStandbyMode", String.valueOf(isInStandbyMode));
			eiInfo.set("isStarted", String.valueOf(isStarted));
			eiInfo.set("isShutdown", String.valueOf(isShutdown));

			eiInfo.setMsg(I18nMessages.getText("label.EJQueryJobScheduleStatusSuccessful", "查询当前任务调度器状态成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.setMsg(I18nMessages.getText("label.EJQueryJobScheduleStatusFailure", "查询当前任务调度器状态失败!"));
			eiInfo.addDetailMsg(e.toString());
		}
		return eiInfo;
	}

	/**
	 * ebank job 停止任务调度(job scheduler shutdown)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo scheduleShutdown(EiInfo eiInfo) {
		String waitJobComplete = eiInfo.getString("waitJobComplete");
		try {
			// Only the exact string "true" makes shutdown wait for running jobs to finish; any
			// other value, or none, shuts down without waiting.
			if (waitJobComplete != null && waitJobComplete.equals("true")) {
				scheduler.shutdown(true);
			} else {
				scheduler.shutdown();
			}
			eiInfo.setMsg(I18nMessages.getText("label.EJStopJobScheduleSuccessful", "任务调度器停止成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.setMsg(I18nMessages.getText("label.EJStopJobScheduleFailure", "任务调度器停止失败!") + e.toString());
		}
		return eiInfo;
	}

	/**
	 * ebank job 取消当前定时任务(running job)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo jobRunCancel(EiInfo eiInfo) {
		// Rows carry only triggerName and the group is fixed to DEFAULT, matching the triggers
		// jobExecute creates. Unscheduling removes the trigger but does not interrupt a run
		// already in progress.
		EiBlock block = eiInfo.getBlock("result");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String triggerName = (String) map.get("triggerName");

			try {
				scheduler.unscheduleJob(TriggerKey.triggerKey(triggerName, "DEFAULT"));
				eiInfo.addMsg(I18nMessages.getText("label.EJCancelCurrentJobSuccessful", "当前运行定时任务(job)取消成功") + ":" + triggerName );
			} catch (SchedulerException e) {
				log.error(e);
				eiInfo.addMsg(I18nMessages.getText("label.EJCancelCurrentJobFailure", "当前运行定时任务(job)取消失败") + ":" + triggerName);
				eiInfo.addDetailMsg(e.toString());
			}

		}

		return eiInfo;
	}

	/**
	 * ebank job 获取当前正在执行的任务
	 * 
	 * @param eiInfo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public EiInfo jobRunList(EiInfo eiInfo) {
		// A missing result block is replaced with a new one, so the method works on a request that
		// has no block.
		EiBlock block = eiInfo.getBlock("result");
		if (block == null)
			block = new EiBlock("result");
		block.setBlockMeta(QuartzHelper.getJobMeta());

		int limit = block.getInt(EiConstant.limitStr);
		// A limit of zero falls back to the platform default page size.
		if (limit == 0)
			limit = EiConstant.defaultLimit;
		int offset = block.getInt(EiConstant.offsetStr);
		block.getString(EiConstant.isCountFlag);
		block.getString(EiConstant.orderByStr);

		// no counts rows added and offset_no counts rows skipped. With offset 2, limit 3 and ten
		// running jobs, jobs 0 and 1 are skipped, jobs 2, 3 and 4 are added, and then the loop
		// stops.
		int no = 0;
		int offset_no =0;
		block.setBlockMeta(QuartzHelper.getJobRunMeta());
		try {
			List jobs = scheduler.getCurrentlyExecutingJobs();
			for (int i = 0; i < jobs.size(); i++) {
				if( offset_no < offset ){
					offset_no++;
					continue;
				}
				JobExecutionContext jec = (JobExecutionContext) jobs.get(i);
				// The row's sid is the execution context's hash code, not the trace id that
				// jobExecute stores.
				int sid = jec.hashCode();
				Map triggerMap = QuartzHelper.trigger2Map(jec.getTrigger());
				Map jobMap = QuartzHelper.jobDetail2Map(jec.getJobDetail());
				// Job fields are merged over trigger fields, so a key present in both takes the
				// job's value.
				triggerMap.putAll(jobMap);
				triggerMap.put("sid", String.valueOf(sid));// 动态添加的属性与字段
				block.addRow(triggerMap);
				// -999999 表示不限制条数
				if( ++no >= limit && limit != -999999 ){
					break;
				}
			}

			
			eiInfo.addMsg(I18nMessages.getText("label.EJQueryCurrentJobSuccessful", "当前运行定时任务(job)查询成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.addMsg(I18nMessages.getText("label.EJQueryCurrentJobFailure", "当前运行定时任务(job)查询失败!") + e.toString());
		}

		// The block is set even when the query fails, so callers always receive the meta and any
		// rows added before the failure.
		eiInfo.setBlock(block);
		return eiInfo;
	}

	/**
	 * ebank job 暂停当前定时任务(running job)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo jobRunPause(EiInfo eiInfo) {
		// Reads rows from the rjobrun block, not from result, and pauses each named trigger in
		// group DEFAULT; jobRunResume undoes this.
		EiBlock block = eiInfo.getBlock("rjobrun");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String triggerName = (String) map.get("triggerName");

			try {
				scheduler.pauseTrigger(TriggerKey.triggerKey(triggerName, "DEFAULT"));
				eiInfo.addMsg(I18nMessages.getText("label.EJPauseCurrentJobSuccessful", "当前运行定时任务(job)暂停成功") + ":" + triggerName );
			} catch (SchedulerException e) {
				log.error(e);
				eiInfo.addMsg(I18nMessages.getText("label.EJPauseCurrentJobFailure", "当前运行定时任务(job)暂停失败") + ":" + triggerName );
				eiInfo.addDetailMsg(e.toString());
			}

		}

		return eiInfo;
	}

	/**
	 * ebank job 重启当前定时任务(running job)
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	public EiInfo jobRunResume(EiInfo eiInfo) {
		// Uses the same rjobrun block and DEFAULT group as jobRunPause. Unlike the pause, the
		// exception text is appended to the message itself rather than to a detail message.
		EiBlock block = eiInfo.getBlock("rjobrun");
		List list = block.getRows();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String triggerName = (String) map.get("triggerName");

			try {
				scheduler.resumeTrigger(TriggerKey.triggerKey(triggerName, "DEFAULT"));
				eiInfo.addMsg(I18nMessages.getText("label.EJRestartCurrentJobSuccessful", "当前运行定时任务(job)重启成功") + ":" + triggerName );
			} catch (SchedulerException e) {
				log.error(e);
				eiInfo.addMsg(I18nMessages.getText("label.EJRestartCurrentJobFailure", "当前运行定时任务(job)重启失败") + ":" + triggerName + e.toString());
			}

		}

		return eiInfo;
	}

	/**
	 * ebank job job日志列表初始化
	 * 
	 * @param eiInfo
	 * @return
	 * @exception
	 */
	protected EiInfo jobLogListInit(EiInfo eiInfo) {
		// Only prepares a result block carrying the job-log meta; no rows are fetched.
		EiBlock block = eiInfo.getBlock("result");
		if (block == null)
			block = new EiBlock("result");
		block.setBlockMeta(QuartzHelper.getJoblogMeta());
		eiInfo.addBlock(block);
		return eiInfo;
	}

	/**
	 * ebank job 根据job获取其下trigger列表
	 * 
	 * @param eiInfo
	 * @return
	 */
	public EiInfo triggerListByJob(EiInfo eiInfo) {
		// A new rtrigger block is always built and set on eiInfo, even on failure, so any rtrigger
		// block sent in is replaced. A job with no triggers yields an empty block with a success
		// message.
		EiBlock block = new EiBlock("rtrigger");
		try {
			String jobName = eiInfo.getString("jobName");
			String jobGroup = eiInfo.getString("jobGroup");

			block.setBlockMeta(QuartzHelper.getTriggerMeta());
			List<? extends Trigger> triggers = scheduler.getTriggersOfJob(JobKey.jobKey(jobName, jobGroup));
			for (Trigger trigger : triggers) {
				Map row = QuartzHelper.trigger2Map(trigger);
				block.addRow(row);
			}
			eiInfo.addMsg(I18nMessages.getText("label.EJDefineTriggerListSuccussful", "任务触发定义(trigger)列表成功!"));
		} catch (SchedulerException e) {
			log.error(e);
			eiInfo.addMsg(I18nMessages.getText("label.EJDefineTriggerListFailure", "任务触发定义(trigger)列表失败!"));
			eiInfo.addDetailMsg(e.toString());
		}
		eiInfo.setBlock(block);

		return eiInfo;
	}

	/**
	 * setter & getter
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	public String getNamedSqlDao() {
		return namedSqlDao;
	}

	public void setNamedSqlDao(String namedSqlDao) {
		this.namedSqlDao = namedSqlDao;
	}

	public String getTablePrefix() {
		return tablePrefix;
	}

	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

}
