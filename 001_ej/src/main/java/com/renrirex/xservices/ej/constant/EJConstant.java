/*
 * Holds the string constants of the job module: the fully qualified name of the stateful Quartz
 * job class, code and display-name pairs for three kinds of job execution, and short keys prefixed
 * x_ej_ for job, trigger, status and message fields.
 */
package com.renrirex.xservices.ej.constant;

/**
 * CLASS_NAME is a plain string that the compiler does not check, so it must be updated by hand if
 * EiStatefulJob is moved or renamed.
 */
public class EJConstant {

	/**
	 * 任务执行类路径
	 */
	public static final String CLASS_NAME = "com.renrirex.xservices.ej.job.quartz.EiStatefulJob";
	public static final String STRING_1 ="1";
	public static final String CRON="cron";
	
	
	/**
	 * 任务调度执行
	 */
	public static final String JOB_EXEC_START = "0002";
	/**
	 * 任务调度执行名称
	 */
	public static final String JOB_EXEC_START_NAME = "任务调度执行";
	
	/**
	 * 手动执行任务
	 */
	public static final String JOB_EXEC = "0007";
	
	/**
	 * 手动执行任务名称
	 */
	public static final String JOB_EXEC_NAME = "手动执行任务";
	
	/**
	 * 日志编号
	 */
	public static final String EJ_LOG_ID = "x_ej_id";
	
	/**
	 * 任务编号
	 */
	public static final String EJ_JOB_NAME = "x_ej_jn";

	/**
	 * 任务触发器编号
	 */
	public static final String EJ_TRIGGER_NAME = "x_ej_tn";

	/**
	 * 任务状态
	 */
	public static final String EJ_STATUS = "x_ej_st";
	
	/**
	 * 调用状态
	 */
	public static final String EJ_EXE_STATUS = "x_ej_es";
	
	/**
	 * 执行信息
	 */
	public static final String EJ_EXE_MSG = "x_ej_em";
	
	/**
	 * 服务名|时间String
	 */
	public static final String EJ_EXE_INFO = "x_ej_ei";
	
	
	/**
	 * 操作名称
	 */
	public static final String EJ_OPERATE_NAME = "x_ej_on";
	/**
	 * 定时触发任务调度执行
	 */
	public static final String TIMED_JOB_EXEC = "0008";
	/**
	 * 定时触发任务调度执行名称
	 */
	public static final String TIMED_JOB_EXEC_NAME = "自动触发任务调度执行";
}
