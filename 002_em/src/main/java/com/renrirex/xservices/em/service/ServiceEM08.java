/*
 * Loads a paged list of EM08 records. initLoad presets the filter end time to ten minutes ago and
 * asks for a total count with 20 rows per page, then runs query, which passes the request to the
 * base class with the "EM08.query" statement.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.domain.EM08;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEM08 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceEM08.class);

    public EiInfo initLoad(EiInfo inInfo) {
        // 查询结束时间默认为十分钟前
        long operateEndDate = System.currentTimeMillis() - 10 * 60 * 1000;
        inInfo.set("inqu_status-0-operateEndTime",
                DateUtils.toDateTimeStr14(new Date(operateEndDate)));
        // 设置页面显示行数
        EiBlock ioBlock = inInfo.addBlock(EiConstant.resultBlock);
        ioBlock.set(EiConstant.isCountFlag, "true");// 获取记录总数
        ioBlock.set(EiConstant.limitStr, 20);
        // Reusing query here means the first page is already filled when the page opens.
        EiInfo outInfo = query(inInfo);

        return outInfo;
    }

    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "EM08.query", new EM08());
    }

}
