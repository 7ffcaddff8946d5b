package com.renrirex.xservices.ej.pd;

public interface JobExecutor {

	/**
	 * 为执行器指定要调度的任务队列管理器
	 * @param jobQueueManager
	 */
	void setJobQueueManager(JobQueueManager jobQueueManager);

    /**
	  * 初始化执行器
	 */
	void init();
	
    /**
	  * 执行器开始执行任务
	 */
	void run();

}
