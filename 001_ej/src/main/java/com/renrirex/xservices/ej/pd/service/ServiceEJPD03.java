/*
 * Serves queries over job run records (EJPD03). For each returned row, it marks an unfinished run
 * as Timeout in the database when JobUtils reports it has run too long. For finished runs it fills
 * jobTotalTime with the seconds between start and end. It then appends the job definition list.
 */
package com.renrirex.xservices.ej.pd.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.util.MethodParamConstants;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.GeneralUtils;
import com.renrirex.xservices.ej.pd.JobUtils;
import com.renrirex.xservices.ej.pd.domain.EJPD01;
import com.renrirex.xservices.ej.pd.domain.EJPD03;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * 作业查询控制器，EJPD03表。
 * 
 */
public class ServiceEJPD03 extends ServiceEPBase {
  public EiInfo initLoad(EiInfo inInfo) {
    EJPD03 ejpd03 = new EJPD03();
    EiInfo outInfo = super.initLoad(inInfo, ejpd03);
    outInfo.addBlock(GeneralUtils.generateBlock("job", new EJPD01(), "EJPD01.query"));
    return outInfo;
  }

  /**
   * 作业查询。
   * 
   * @param inInfo <br/>
   *        <b>Blocks:</b><li><code>queryBlock</code>: not null </li><br/>
   * 
   * @return EiInfo <br/>
   *         <b>Blocks:</b><li><code>result</code></li><br/>
   *         <li><code>job</code></li><br/>
   *         <b>Attributes:</b><li><code>jobEname, jobCname</code></li><br/>
   *         <li><code>jobNo, jobStarttime</code></li><br/>
   *         <li><code>jobState, jobEndtime</code></li><br/>
   *         <li><code>jobOperator, jobTotalTime</code></li><br/>
   */
  public EiInfo query(EiInfo inInfo) {
    EJPD03 ejpd03 = new EJPD03();

    inInfo.setMethodParam(MethodParamConstants.sqlName, "EJPD03.query");
    inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, ejpd03);

    EiInfo outInfo = super.query(inInfo, true);

    List rows = outInfo.getBlock(EiConstant.resultBlock).getRows();
    for (int i = 0; i < rows.size(); i++) {
      Map row = (Map) rows.get(i);
      ejpd03 = new EJPD03();
      ejpd03.fromMap(row);
      // The start time is parsed for every row, although it is used only when an end time is
      // present.
      Date startTimeDate = DateUtils.toDateTime14(ejpd03.getJobStarttime());

      // 当作业执行时间过长时，更改作业执行状态为Timeout
      if ((ejpd03.getJobEndtime() == null || "".equals(ejpd03.getJobEndtime().trim()))
          && JobUtils.isJobTimeoutNow(ejpd03)) {
        // Only the stored record is updated. The row map returned in this response keeps the state
        // it was read with, because the change is made on the copy built by fromMap.
        ejpd03.setJobState("Timeout");
        dao.update("EJPD03.update", ejpd03);
      }
      // A blank end time, including the single-space default, counts as not finished, so no total
      // is computed.
      if (ejpd03.getJobEndtime() != null && !"".equals(ejpd03.getJobEndtime().trim())) {
        Date endTimeDate = DateUtils.toDateTime14(ejpd03.getJobEndtime());
        // Milliseconds divided by 1000 give whole seconds: a start of 10:00:00 and an end of
        // 10:01:30 give 90. The computed total replaces any stored jobTotalTime in the row.
        long total = (endTimeDate.getTime() - startTimeDate.getTime()) / 1000;
        row.put("jobTotalTime", Long.toString(total));
      }
    }

    outInfo.addBlock(GeneralUtils.generateBlock("job", new EJPD01(), "EJPD01.query"));

    return outInfo;
  }
}
