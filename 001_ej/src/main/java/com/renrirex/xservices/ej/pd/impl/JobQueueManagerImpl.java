/*
 * Keeps one JobQueue for each job define, keyed by the define's English name in a concurrent map,
 * and builds the queues from the EJPD01 rows that the platform dao returns. Each reload also hands
 * every queue its latest define. A lookup for an unknown name triggers one reload first, and
 * returns null if that name is still absent.
 */
package com.renrirex.xservices.ej.pd.impl;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.ej.pd.JobQueue;
import com.renrirex.xservices.ej.pd.JobQueueManager;
import com.renrirex.xservices.ej.pd.domain.EJPD01;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 作业队列管理器实现类。每条作业定义（TEJPD01）对应一个以作业英文名命名的作业队列。
 */
public class JobQueueManagerImpl implements JobQueueManager {

  private final Map<String, JobQueue> jobQueues = new ConcurrentHashMap<String, JobQueue>();

  @Override
  public void init() {
    setUpdateTime();
  }

  /** 作业定义已更新：重新读取作业定义，为新定义创建队列。 */
  @Override
  public synchronized void setUpdateTime() {
    Dao dao = (Dao) PlatApplicationContext.getBean("dao");
    List<EJPD01> jobDefines = dao.query("EJPD01.query", new HashMap());
    for (EJPD01 jobDefine : jobDefines) {
      // computeIfAbsent keeps an existing queue, with its loaded jobs, and only replaces its
      // define.
      jobQueues.computeIfAbsent(jobDefine.getJobEname(), JobQueueImpl::new).setJobDefine(jobDefine);
    }
  }

  @Override
  public Collection<JobQueue> getJobQueues() {
    return jobQueues.values();
  }

  /** 作业队列；启动后新加的作业定义在首次取用时建队列。 */
  @Override
  public JobQueue getJobQueue(String queueName) {
    if (!jobQueues.containsKey(queueName)) {
      setUpdateTime();
    }
    return jobQueues.get(queueName);
  }
}
