/*
 * Records each Quartz trigger run in a LOGGING table and as PlatEye trace entries. initialize
 * registers this plugin as a trigger listener. triggerFired opens a trace, inserts a row with
 * status FIRED keyed by a trace id, and stores that id in the execution context as "sid".
 * triggerComplete reads "sid" together with the job's "msg" and "exeStatus" context values,
 * updates the row to COMPLETE, writes a trace entity and finishes the trace. triggerMisfired marks
 * still-FIRED rows of that trigger name as misfired.
 */
package com.renrirex.xservices.ej.job.quartz;

import com.renrirex.iplat4j.core.data.dao.NamedSqlDao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.spi.ClassLoadHelper;
import org.quartz.spi.SchedulerPlugin;

public class JobLoggingPlugin implements SchedulerPlugin, TriggerListener {
	
	private Logger log = LogManager.getLogger(JobLoggingPlugin.class); 

	private String name;
	private static PlatEye xplatEye = new PlatEye();
	
	private String namedSqlDao="namedSqlDao";
	private String tablePrefix="EJ_QRTZ_";
	/**
	 * Read once when the plugin is constructed; the table used is platSchema + "." + tablePrefix +
	 * "LOGGING".
	 */
	private String platSchema =PlatApplicationContext.getProperty("platSchema");
	
	/**
	 * SUCESS and COMPLETE share the value 1; FIRED (0) is the in-progress STATUS that
	 * triggerMisfired matches.
	 */
	private static int SUCESS=1;
	private static int ERROR=-1;
	private static int COMPLETE=1;
	private static int FIRED=0;
	private static int MISFIED=-1;
	
	@Override
	public void initialize(String name, Scheduler scheduler, ClassLoadHelper loadHelper) throws SchedulerException {
		this.name=name;
		// Registers this instance so the scheduler calls the trigger callbacks below.
		scheduler.getListenerManager().addTriggerListener(this);
	}
	
	@Override
	public void shutdown() {
		log.debug("job shutdown");
	}
	
	@Override
	public void start() {
		log.debug("job start");
	}
	@Override
	public String getName() {
		return this.name;
	}

	public void triggerComplete(Trigger trigger, JobExecutionContext context) {
		// "sid" exists only if triggerFired's insert succeeded; otherwise the whole method is
		// skipped, including PlatEye.finish.
		String sid=(String)context.get("sid");
		if(sid!=null){
		long endTime=System.currentTimeMillis();
		String msg="";
		String schedulerName = "";
		int exeStatus=SUCESS;
		msg=(String)context.get("msg");
		if(msg==null){
			msg="";
		}
		// A missing or non-numeric "exeStatus" fails to parse and becomes ERROR; any non-negative
		// value, e.g. "0" or "5", becomes 1 and negatives become -1.
		try{
			exeStatus=Integer.parseInt((String)context.get("exeStatus"));
		}catch(Exception e){
			exeStatus=ERROR;
		}
		if(exeStatus>=0){
			exeStatus=SUCESS;
		}else{
			exeStatus=ERROR;
		}
		// Numbers are concatenated into the SQL, while the message and sid are bound as named
		// string parameters.
		String sql="UPDATE "+getPlatSchema()+"."+getTablePrefix()+"LOGGING SET STATUS="+COMPLETE+
				",END_TIME="+endTime+", EXE_STATUS="+exeStatus+",EXE_MSG=:EXE_MSG WHERE SID=:SID";
		Map types=new HashMap();
		types.put("EXE_MSG", "string");
		types.put("SID", "string");
		Map values=new HashMap();
		// The message is cut to 2000 characters, and the cut text is used for both the column and
		// the trace.
		if(msg.length()>2000){
			msg=msg.substring(0, 2000);
		}
		values.put("EXE_MSG", msg);
		values.put("SID", sid);
		try {
			NamedSqlDao sqlDao=(NamedSqlDao) PlatApplicationContext.getBean(getNamedSqlDao());
			sqlDao.execute(sql,values,types);				
			try {
				// If either lookup throws, schedulerName keeps whatever was built so far (possibly
				// ""), so exeInfo may read "[]system".
				InetAddress add = InetAddress.getLocalHost();
				schedulerName = context.getScheduler().getSchedulerInstanceId();
				String hostAddress = add.getHostAddress(); 
				String hostName = add.getHostName();
				schedulerName = schedulerName+"-"+hostAddress+"-"+hostName;
			} catch (SchedulerException e1) {
				e1.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			String exeInfo=(String)trigger.getJobDataMap().get("exeInfo");//触发来源信息
			if(exeInfo==null){
				exeInfo="system";
			}
			exeInfo = "["+schedulerName+"]"+exeInfo;
			try{
				XEyeEntity xEyeEntity = new XEyeEntity();
				// A SimpleTrigger is logged as a manual run and a CronTrigger as an automatic one;
				// other trigger types leave the log type unset.
				if(trigger instanceof SimpleTrigger){
					xEyeEntity.setLogType("0007");
					xEyeEntity.setLogId("0007");
					xEyeEntity.setLogName("手动执行任务");
				}else if(trigger instanceof CronTrigger){
					xEyeEntity.setLogType("0008");
					xEyeEntity.setLogId("0008");
					xEyeEntity.setLogName("自动触发任务调度执行");
				}
				// exeStatus is already normalised to 1 or -1 here, so the trace status is "0" or
				// "-1".
				xEyeEntity.setStatus(exeStatus>=0?"0":"-1");
				xEyeEntity.set("x_ej_jn", context.getJobDetail().getKey().getName());
				xEyeEntity.set("x_ej_tn", context.getTrigger().getKey().getName());
				xEyeEntity.set("x_ej_em", msg);
				xEyeEntity.set("x_ej_ei", exeInfo);
				xplatEye.linkTrace(xEyeEntity);
			}catch(Exception ex){
				log.info("任务记录履历出现异常！");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		// Closes the trace opened by PlatEye.init in triggerFired, even when the update failed.
		PlatEye.finish();
		log.debug("job sid["+sid+"] complete!");
		}
	}

	@Override
	public void triggerFired(Trigger trigger, JobExecutionContext context) {
		long startTime=System.currentTimeMillis();
		// A non-blank "traceId" in the job data joins that existing trace as span "2"; otherwise a
		// new trace id is generated and used as span "1".
		String sid= (String)trigger.getJobDataMap() .get("traceId");
		String jobName=context.getJobDetail().getKey().getName();
		String jobGroup=context.getJobDetail().getKey().getGroup();
		String triggerName=trigger.getKey().getName();
		String triggerGroup=trigger.getKey().getGroup();
		XEyeEntity xEyeEntity = new XEyeEntity();
		xEyeEntity.set("x_ej_jn", context.getJobDetail().getKey().getName());
		xEyeEntity.set("x_ej_tn", context.getTrigger().getKey().getName());
		if(sid==null||sid.trim().equals("")){
			sid=PlatEye.generateTraceId();
			xEyeEntity.setSpanId("1");
		}else{
			xEyeEntity.setSpanId("2");
		}
		xEyeEntity.setTraceId(sid);
		// The trace is initialised before the insert, so it exists even if the database write
		// fails.
		PlatEye.init(xEyeEntity);
		String schedulerName = "";
		try {
			InetAddress add = InetAddress.getLocalHost();
			String hostAddress = add.getHostAddress(); 
			schedulerName = context.getScheduler().getSchedulerInstanceId();
			String hostName = add.getHostName();
			schedulerName = schedulerName+"-"+hostAddress+"-"+hostName;
		} catch (SchedulerException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		String exeInfo=(String)trigger.getJobDataMap().get("exeInfo");//触发来源信息
		if(exeInfo==null){
			exeInfo="system";
		}
		exeInfo = "["+schedulerName+"]"+exeInfo;
		String sql="INSERT INTO "+getPlatSchema()+"."+getTablePrefix()+"LOGGING (SID,START_TIME,JOB_NAME,JOB_GROUP,TRIGGER_NAME,TRIGGER_GROUP,STATUS,EXE_INFO) "+
			       "VALUES (:SID,"+startTime+",:JOB_NAME,:JOB_GROUP,:TRIGGER_NAME,:TRIGGER_GROUP,"+FIRED+",:EXE_INFO)";
		Map types=new HashMap();
		types.put("SID", "string");
		types.put("JOB_NAME", "string");
		types.put("JOB_GROUP", "string");
		types.put("TRIGGER_NAME", "string");
		types.put("TRIGGER_GROUP", "string");
		types.put("EXE_INFO", "string");
		Map values=new HashMap();
		values.put("SID", sid);
		values.put("JOB_NAME", jobName);
		values.put("JOB_GROUP", jobGroup);
		values.put("TRIGGER_NAME", triggerName);
		values.put("TRIGGER_GROUP", triggerGroup);
		values.put("EXE_INFO", exeInfo);
		try {
			NamedSqlDao sqlDao=(NamedSqlDao) PlatApplicationContext.getBean(getNamedSqlDao());
			sqlDao.execute(sql,values,types);
			// Stored only after a successful insert, which is what gates triggerComplete's work.
			context.put("sid", sid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug("job sid["+sid+"] fired!");
	}

	@Override
	public void triggerMisfired(Trigger trigger) {
		long endTime=System.currentTimeMillis();
		String triggerName=trigger.getKey().getName();
		// Rows are matched by trigger name alone, not group, so every FIRED row with that name
		// gets the misfire status and end time.
		String sql="UPDATE "+getPlatSchema()+"."+getTablePrefix()+"LOGGING SET END_TIME="+endTime+", STATUS="+MISFIED+" WHERE TRIGGER_NAME=:TRIGGER_NAME AND STATUS="+FIRED;
		Map types=new HashMap();
		types.put("TRIGGER_NAME", "string");
		Map values=new HashMap();
		values.put("TRIGGER_NAME", triggerName);
		try {
			NamedSqlDao sqlDao=(NamedSqlDao) PlatApplicationContext.getBean(getNamedSqlDao());
			sqlDao.execute(sql,values,types);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		PlatEye.finish();
		log.debug("trigger ["+triggerName+"] : misfired!");
	}
	@Override
	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		// Never vetoes, so every fired trigger runs its job.
		return false;
	}

	/**
	 * @return the namedSqlDao
	 */
	public String getNamedSqlDao() {
		// Holds a bean name; each callback looks up the DAO by this name on every call.
		return namedSqlDao;
	}

	/**
	 * @param namedSqlDao the namedSqlDao to set
	 */
	public void setNamedSqlDao(String namedSqlDao) {
		this.namedSqlDao = namedSqlDao;
	}
	/**
	 * @return the tablePrefix
	 */
	public String getTablePrefix() {
		return tablePrefix;
	}

	/**
	 * @return the platSchema
	 */
	public String getPlatSchema() {
		return platSchema;
	}

	/**
	 * @param tablePrefix the tablePrefix to set
	 */
	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	@Override
	public void triggerComplete(Trigger trigger, JobExecutionContext context,
			Trigger.CompletedExecutionInstruction triggerInstructionCode) {
		// Quartz's completion callback delegates here; the instruction code is not used.
		this.triggerComplete(trigger, context);
	}
}
