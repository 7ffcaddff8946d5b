/*
 * Wraps the platform's standard query, insert, update and delete for EM09 records, adding audit
 * fields to each row of the result block before a write.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

import java.util.Map;

public class ServiceEM09 extends ServiceBase {

    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo);
    }

    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "EM09.query");
    }

    public EiInfo insert(EiInfo inInfo) {
        EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);

        // Each row of the result block gets the login name and the current date-time as its
        // creator fields before super.insert writes the block.
        for (int i = 0; i < eiBlock.getRowCount(); i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);

            inInfoRowMap.put("recCreator", UserSession.getLoginName());
            inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());

        }

        return super.insert(inInfo, "EM09.insert");
    }

    public EiInfo update(EiInfo inInfo) {

        EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);

        // Updates stamp the revisor name and revision time instead of the creator fields.
        for (int i = 0; i < eiBlock.getRowCount(); i++) {

            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);

            inInfoRowMap.put("recRevisor", UserSession.getLoginName());
            inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());

        }

        return super.update(inInfo, "EM09.update");
    }

    public EiInfo delete(EiInfo inInfo) {
        // Delete adds no audit fields and passes the request straight to the platform.
        return super.delete(inInfo, "EM09.delete");
    }

}
