/*
 * Runs queued jobs on a schedule: one background thread repeatedly walks every queue from the
 * JobQueueManager and asks each to start jobs on a shared fixed-size thread pool. init runs when
 * this bean's own Spring context is refreshed; it calls stop first, then creates the pool and the
 * scheduling thread. The running flag, the pool and the scheduler's Future are static, so all
 * instances share them, while each instance has its own single-thread executor. stop clears the
 * flag, waits for the loop to end, then shuts both executors down.
 */
package com.renrirex.xservices.ej.pd.impl;

import com.renrirex.xservices.ej.pd.JobExecutor;
import com.renrirex.xservices.ej.pd.JobQueue;
import com.renrirex.xservices.ej.pd.JobQueueManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 作业执行器实现类。
 */
public class JobExecutorImpl
    implements Runnable, JobExecutor, ApplicationListener<ApplicationEvent>, ApplicationContextAware {

  /**
   * Read by the loop in run. Setting it to false ends the loop only after the current pass and its
   * sleep have finished.
   */
  private static boolean RUNNING = false;
  private static ExecutorService EXECUTOR_SERVICE = null;
  /**
   * Future of the scheduling loop. stop waits on it so the pools are shut down only after the loop
   * has exited.
   */
  private static Future STATUS;

  /** 最大线程数量。 */
  private int maxThreadCount = 30;
  /** 作业队列管理器。 */
  private JobQueueManager jobQueueManager;

  /** 调度间隔时间。 */
  private int scheduleInterval = 20 * 1000;
  /**
   * 每一次调度的任务数。 <br>
   * 调度任务时, 遍历任务队列时取到任务个数。默认为1， 代表每次循环只取每个任务队列的第一个任务。<br>
   * 值越大，将会导致队列中添加的作业在队列中排队耗费的时间越小。<br>
   */
  private int scheduleTaskCount = 1;

  /**
   * 每一次调度的轮次。<br>
   * 调度任务时， 需要遍历队列的次数，默认取值为20。
   */
  private int scheduleRound = 20;

  private ApplicationContext applicationContext;

  private ExecutorService thisExecutor;

  public void setMaxThreadCount(int maxThreadCount) {
    this.maxThreadCount = maxThreadCount;
  }

  @Override
  public void setJobQueueManager(JobQueueManager jobQueueManager) {
    this.jobQueueManager = jobQueueManager;
  }

  public void setScheduleTaskCount(int scheduleTaskCount) {
    this.scheduleTaskCount = scheduleTaskCount;
  }

  public void setScheduleRound(int scheduleRound) {
    this.scheduleRound = scheduleRound;
  }

  /**
   * The value is in milliseconds because run passes it to Thread.sleep; the default 20 * 1000
   * waits 20 seconds, both before the first pass and after each pass.
   */
  public void setScheduleInterval(int scheduleInterval) {
    this.scheduleInterval = scheduleInterval;
  }

  /**
   * Waiting on the loop can take up to one full pass plus one sleep interval. Only after that are
   * the scheduling executor and the job pool shut down with shutdownNow.
   */
  public synchronized void stop() {
    if (STATUS != null && !STATUS.isDone()) {
      System.out.println("[Job Executor] try stop...");
      RUNNING = false;
      try {
        STATUS.get();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      } finally {
        STATUS = null;
        RUNNING = false;
      }
    }
    if (thisExecutor != null) {
      try {
        thisExecutor.shutdownNow();
        thisExecutor = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (EXECUTOR_SERVICE != null) {
      try {
        EXECUTOR_SERVICE.shutdownNow();
        EXECUTOR_SERVICE = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public synchronized void init() {
    // Calling stop first means a repeated init, such as on a second refresh, ends the previous
    // loop and pools. Because stop sets the pool to null, a new pool of maxThreadCount threads is
    // normally created here.
    stop();
    if (EXECUTOR_SERVICE == null) {
      EXECUTOR_SERVICE = Executors.newFixedThreadPool(maxThreadCount);
    }
    RUNNING = true;
    thisExecutor = Executors.newSingleThreadExecutor();
    STATUS = thisExecutor.submit(this);
  }

  @Override
  public void run() {
    try {
      Thread.sleep(scheduleInterval);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }
    System.out.println("[Job Executor] start...");
    // With the defaults, each pass makes 20 rounds and each round calls executeOneJob once per
    // queue, so a queue receives up to 20 calls per pass. The queue list is fetched again in every
    // round.
    while (RUNNING) {
      try {
        for (int i = 0; i < scheduleRound; i++) {
          for (JobQueue queue : jobQueueManager.getJobQueues()) {
            for (int j = 0; j < scheduleTaskCount; j++) {
              queue.executeOneJob(EXECUTOR_SERVICE);
            }
          }
        }
        Thread.sleep(scheduleInterval);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    System.out.println("[Job Executor] stop.");
  }

  @Override
  public void onApplicationEvent(ApplicationEvent event) {
    if (event instanceof ContextRefreshedEvent) {
      ContextRefreshedEvent cfe = (ContextRefreshedEvent) event;
      // Events from other contexts, such as child contexts whose events also reach this listener,
      // are ignored, so init runs only for the context this bean was given.
      if (cfe.getApplicationContext() == applicationContext) {
        System.out.println("[Job Executor] init...");
        init();
      }
    }
  }

  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

}
