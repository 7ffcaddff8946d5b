/*
 * Holds one named queue of EJPD02 jobs in memory and mirrors each entry in a QueueStore under a
 * rising long key, so a new instance can rebuild the queue from the store. offer appends a job
 * only while the queue is below the define's request limit. executeOneJob takes the head and
 * submits it to an executor only while the running count is below the concurrent limit.
 * setJobDefine must be called before offer or executeOneJob, since both read jobDefine. The queue
 * methods lock this instance; the running counter is atomic because pool threads decrement it.
 */
package com.renrirex.xservices.ej.pd.impl;

import com.renrirex.xservices.ej.pd.JobCall;
import com.renrirex.xservices.ej.pd.JobQueue;
import com.renrirex.xservices.ej.pd.QueueStore;
import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD02;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 作业队列实现类。队列中的作业按加入顺序（持久化key）保存在 QueueStore 中，
 * 同时运行的作业数不超过作业定义的最大并发数，排队的作业数不超过最大接收请求数。
 */
public class JobQueueImpl implements JobQueue {

  private final String queueName;
  private final QueueStore store;
  private final LinkedList<EJPD02> jobs = new LinkedList<EJPD02>();
  private final AtomicInteger running = new AtomicInteger();
  private long lastKey;
  private EJPD01 jobDefine;

  /** 创建队列，并载入上次保存的作业。 */
  public JobQueueImpl(String queueName) {
    this.queueName = queueName;
    this.store = new QueueStore(queueName);
    // The TreeMap sorts the loaded entries by key, so a store holding keys 3, 1 and 2 restores its
    // jobs in the order 1, 2, 3. lastKey resumes from the highest key, or from 0 if the store is
    // empty, so new keys continue past every key already stored.
    TreeMap<Long, EJPD02> stored = new TreeMap<Long, EJPD02>(store.loadAll(store.loadAllKeys()));
    jobs.addAll(stored.values());
    lastKey = stored.isEmpty() ? 0 : stored.lastKey();
  }

  @Override
  public String getQueueName() {
    return queueName;
  }

  @Override
  public void setJobDefine(EJPD01 jobDefine) {
    this.jobDefine = jobDefine;
  }

  @Override
  public synchronized int offer(EJPD02 job) {
    if (jobs.size() >= jobDefine.getMaxRequestNumber()) {
      return -1;
    }
    store.store(++lastKey, job);
    jobs.add(job);
    // Returns the zero-based position of the new job: with a limit of 5 and 4 jobs queued it
    // returns 4, and a full queue returns -1 before anything is stored.
    return jobs.size() - 1;
  }

  @Override
  public int offer(EJPD02 job, long timeOut, TimeUnit timeUnit) {
    long end = System.nanoTime() + timeUnit.toNanos(timeOut);
    int position;
    // Retries every 100 ms until a slot opens or the deadline passes. An interrupt restores the
    // flag and returns the last result, which may be -1.
    while ((position = offer(job)) < 0 && System.nanoTime() < end) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return position;
  }

  /** 按传入的顺序（作业实例号）重排队列，未传入的作业排在其后。 */
  @Override
  public synchronized void sort(List<EJPD02> jobSequenceList) {
    List<EJPD02> sorted = new ArrayList<EJPD02>();
    for (EJPD02 wanted : jobSequenceList) {
      for (EJPD02 job : jobs) {
        if (job.getJobNo().equals(wanted.getJobNo()) && !sorted.contains(job)) {
          sorted.add(job);
        }
      }
    }
    for (EJPD02 job : jobs) {
      if (!sorted.contains(job)) {
        sorted.add(job);
      }
    }
    jobs.clear();
    for (EJPD02 job : sorted) {
      store.delete(job.getJobKey());
      store.store(++lastKey, job);
      jobs.add(job);
    }
  }

  @Override
  public synchronized int size() {
    return jobs.size();
  }

  /** 并发数未满时取出队首作业，交给线程池执行。 */
  @Override
  public synchronized void executeOneJob(ExecutorService executorService) {
    // Both checks run under the lock, so two callers cannot take the same head or both pass a
    // limit of 1.
    if (jobs.isEmpty() || running.get() >= jobDefine.getMaxConcurrentNumber()) {
      return;
    }
    EJPD02 job = jobs.poll();
    store.delete(job.getJobKey());
    final JobCall jobCall = new JobCall();
    jobCall.setJob(job);
    running.incrementAndGet();
    executorService.submit(() -> {
      try {
        return jobCall.call();
      } finally {
        running.decrementAndGet();
      }
    });
  }
}
