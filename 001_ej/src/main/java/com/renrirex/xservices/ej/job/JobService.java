/*
 * Declares the operations of the job scheduler service, each taking its parameters in an EiInfo
 * and answering with one: control of the scheduler itself (start, shutdown, standby, status) and
 * actions on single jobs (unschedule, execute, list triggers, pause, resume, cancel, list all).
 */
package com.renrirex.xservices.ej.job;

import com.renrirex.iplat4j.core.ei.EiInfo;

public interface JobService {

	/**
	 * 启动调度器
	 */
	public EiInfo scheduleStart(EiInfo inInfo);

	/**
	 * 关闭调度器
	 */
	public EiInfo scheduleShutdown(EiInfo inInfo);

	/**
	 * 暂停调度器
	 */
	public EiInfo scheduleStandby(EiInfo inInfo);

	/**
	 * 查询调度器状态
	 */
	public EiInfo scheduleStatus(EiInfo inInfo);

	/**
	 * 删除作业
	 */
	public EiInfo jobUnschdule(EiInfo inInfo);

	/**
	 * 执行方法并将触发器放入调度
	 */
	public EiInfo jobExecute(EiInfo inInfo);

	/**
	 * 查询作业的触发器列表
	 */
	public EiInfo triggerListByJob(EiInfo inInfo);

	/**
	 * 暂停一个作业
	 */
	public EiInfo jobRunPause(EiInfo inInfo);

	/**
	 * 重启一个暂停的作业
	 */
	public EiInfo jobRunResume(EiInfo inInfo);

	/**
	 * 取消一个作业
	 */
	public EiInfo jobRunCancel(EiInfo inInfo);

	/**
	 * 查询所有作业
	 */
	public EiInfo jobRunList(EiInfo inInfo);

}
