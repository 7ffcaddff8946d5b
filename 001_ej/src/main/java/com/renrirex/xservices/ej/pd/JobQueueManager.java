/*
 * Contract for a component that holds named job queues, listed together or looked up by name.
 */
package com.renrirex.xservices.ej.pd;

import java.util.Collection;

public interface JobQueueManager {

	void init();
	
	void setUpdateTime();
	
	Collection<JobQueue> getJobQueues();
	
	JobQueue getJobQueue(String queueName);

}
