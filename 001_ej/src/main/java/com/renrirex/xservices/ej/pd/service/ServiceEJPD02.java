/*
 * Serves the screen that lists queued jobs (EJPD02 rows) and lets the user reorder them. query
 * returns up to 1000 rows, numbers them, and appends the job definition list. update takes the
 * rows in their new order, passes them to the matching queue's sort, then reruns query so the
 * response shows the new order.
 */
package com.renrirex.xservices.ej.pd.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.util.MethodParamConstants;
import com.renrirex.iplat4j.core.util.GeneralUtils;
import com.renrirex.xservices.ej.pd.JobQueue;
import com.renrirex.xservices.ej.pd.JobQueueManager;
import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD02;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 作业信息管理控制器。
 *
 */
public class ServiceEJPD02 extends ServiceEPBase {
  public EiInfo initLoad(EiInfo inInfo) {
    EJPD02 ejpd02 = new EJPD02();
    EiInfo outInfo = super.initLoad(inInfo, ejpd02);
    // The extra "job" block carries the EJPD01 definitions. query adds it as well, so every
    // response includes it.
    outInfo.addBlock(GeneralUtils.generateBlock("job", new EJPD01(), "EJPD01.query"));
    return outInfo;
  }

  public EiInfo query(EiInfo inInfo) {
    EJPD02 ejpd02 = new EJPD02();

    // Caps the result at 1000 rows; the limit is passed as a string.
    inInfo.set("result-limit", Integer.toString(1000));
    inInfo.setMethodParam(MethodParamConstants.sqlName, "EJPD02.query");
    inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, ejpd02);

    EiInfo outInfo = super.query(inInfo, true);
    List rows = outInfo.getBlock(EiConstant.resultBlock).getRows();
    // Adds a 1-based "seq" to each row in result order, so the third row gets 3.
    for (int i = 0; i < rows.size(); i++) {
      Map map = (Map) rows.get(i);
      map.put("seq", i + 1);
    }

    outInfo.addBlock(GeneralUtils.generateBlock("job", new EJPD01(), "EJPD01.query"));

    return outInfo;
  }

  /**
   * 调整作业优先级。传入新的队列。<br/>
   * 
   * @param inInfo <br/>
   *        <b>Blocks:</b><li><code>queryBlock</code>: not null, <code>jobEname</code></li>
   *        <li><code>result</code>: 按新顺序排列的作业</li>
   * @return 重新查询后的作业列表
   */
  public EiInfo update(EiInfo inInfo) {
    String jobEname = inInfo.getBlock(EiConstant.queryBlock).getRow(0).get("jobEname").toString();

    JobQueueManager manager = (JobQueueManager) PlatApplicationContext.getBean("jobQueueManager");

    EiBlock eiBlock = inInfo.getBlock("result");

    int rowcount = eiBlock.getRowCount();

    // The list keeps the order of the rows in the "result" block, and that order is what sort
    // receives.
    List<EJPD02> jobs = new ArrayList<EJPD02>();
    for (int i = 0; i < rowcount; i++) {
      EJPD02 ejpd02 = new EJPD02();
      ejpd02.fromMap(eiBlock.getRow(i));
      jobs.add(ejpd02);
    }

    JobQueue queue = manager.getJobQueue(jobEname);
    queue.sort(jobs);

    // The same inInfo, with its queryBlock, is reused for the re-query.
    return query(inInfo);
  }
}
