package com.renrirex.xservices.ej.pd;

import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD02;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public interface JobQueue {

	/**
	 * 获得任务队列的名称
	 * @return
	 */
	public String getQueueName();
	
	/**
	 * 初始化任务队列所需的信息
	 * @param jobDefine
	 */
	public void setJobDefine(EJPD01 jobDefine);
	
	/**
	 * 任务加入队列尾部
	 * @param job
	 * @return
	 */
	public int offer(EJPD02 job);
	
	/**
	 * 任务加入队列尾部，可以指定超时时间
	 * @param job
	 * @param timeOut
	 * @param timeUnit
	 * @return
	 */
	public int offer(EJPD02 job, long timeOut, TimeUnit timeUnit);
	
	/**
	 * 任务队列排序
	 * @param jobSequenceList
	 */
	public void sort(List<EJPD02> jobSequenceList);
	
	/**
	 * 获得任务队列中任务个数
	 * @return int
	 */
	public int size();

	/**
	 * 执行任务队列中的一个任务
	 * @param executorService
	 */
	public void executeOneJob(ExecutorService executorService);

}
