/*
 * Accepts a request to run a job. It looks up the job's definition by code, builds a job from it,
 * and offers the job to that code's queue held by the jobQueueManager bean. The job number and
 * queue position come back in the same EiInfo. The test method only sleeps for a given or random
 * number of seconds and then reports failure.
 */
package com.renrirex.xservices.ej.pd.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.ej.pd.JobQueue;
import com.renrirex.xservices.ej.pd.JobQueueManager;
import com.renrirex.xservices.ej.pd.JobUtils;
import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD02;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 作业执行类。本类负责执行一个作业。
 *
 */
public class ServiceEJPD00 extends ServiceEPBase {

  private static final Logger logger = Logger.getLogger(ServiceEJPD00.class);

  /**
   * 执行作业。
   * 
   * @param inInfo <br/>
   *        <b>Attributes:</b><li><code>jobEname, jobParams, restartFlag</code>
   * 
   * @return outInfo <br/>
   *         <b>Attributes:</b>
   *         <li><i>status</i> value type is {@link Integer}</li>
   *         <li><code>jobEname, jobParams, jobNo, jobPriorNo</code>
   */
  public EiInfo excute(EiInfo inInfo) {
    String jobEname = inInfo.getString("jobEname");
    String jobParams = inInfo.getString("jobParams");
    String restartFlag = inInfo.getString("restartFlag");

    // 按代码查询作业定义。
    Map<String, String> params = new HashMap<String, String>();
    params.put("jobEname", jobEname);
    try {
      // Only the first matching definition is used. If none is found, the error is only logged,
      // and the status and message are returned as they were passed in.
      List<EJPD01> jobdefines = dao.query("EJPD01.query", params);
      if (jobdefines.size() != 0) {
        EJPD01 ejpd01 = jobdefines.get(0);

        JobQueueManager manager = (JobQueueManager) PlatApplicationContext.getBean("jobQueueManager");
        JobQueue queue = manager.getJobQueue(ejpd01.getJobEname());

        if (queue != null) {
          EJPD02 job = JobUtils.createJobFromDefine(ejpd01);
          // A restartFlag of "1" replaces the defined parameters with the given ones. Any other
          // value appends them after a comma, so defined "a=1" plus given "b=2" gives "a=1,b=2".
          // Blank input leaves the defined parameters unchanged.
          if (StringUtils.isNotBlank(jobParams)) {
            if (restartFlag != null && restartFlag.equals("1")) {
              job.setJobParams(jobParams);
            } else {
              job.setJobParams(job.getJobParams() + "," + jobParams);
            }

          }
          // A negative position means the queue rejected the job, which is reported as exceeding
          // the definition's maximum request number. Zero or more is the job's place in the queue.
          int position = queue.offer(job);
          if (position >= 0) {
            inInfo.set("jobPriorNo", position);
            inInfo.set("jobNo", job.getJobNo());
            inInfo.setMsg("任务号: " + job.getJobNo() + ", 排队位置: " + position);
          } else {
            inInfo.setStatus(-1);
            inInfo.setMsg("任务超过最大接收请求数[" + ejpd01.getMaxRequestNumber() + "], 无法被执行!");
          }
        } else {
          inInfo.setStatus(-1);
          inInfo.setMsg("任务队列尚未创建！ ");
        }
      } else {
        logger.error("传入的任务没有定义！");
      }
    } catch (Exception e) {
      // Any failure here, including in the DAO query, sets status -1 and uses the exception
      // message as the message.
      logger.error(e);
      e.printStackTrace();
      inInfo.setStatus(-1);
      inInfo.setMsg(e.getMessage());
    }
    return inInfo;
  }

  /**
   * 测试方法，按传入的秒数休眠（未传入时随机），用于测试作业执行时间过长时的情况。
   */
  public EiInfo test(EiInfo info) {
    String sleepTime = info.getString("sleepTime");
    int time = 0;
    // A missing or non-numeric sleepTime makes parseInt throw, so a random value from 0 to 99
    // seconds is used instead.
    try {
      time = Integer.parseInt(sleepTime);
    } catch (NumberFormatException e1) {
      Random r = new Random(System.nanoTime());
      time = r.nextInt(100);
    }
    try {
      System.out.println("[EEDM011.test] sleep [" + time + "] seconds.");
      Thread.sleep(1000 * time);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Status is set to -1 after every sleep, so this method always reports failure.
    info.setStatus(-1);
    return info;
  }
}
