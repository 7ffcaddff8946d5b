/*
 * Handles authorization rows for the XS07 model. initLoad and query use the inherited helpers, and
 * query uses statement XS16.query. insert and delete are sent as service calls through
 * XServiceManager with service ids S_XS_45 and S_XS_46.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.domain.XS07;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.List;
import java.util.Map;

public class ServiceXS16 extends ServiceEPBase {

    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo, new XS07());
    }

    public EiInfo insert(EiInfo inInfo) {
        EiBlock eiBlock = inInfo.getBlock("result");
        List rows = eiBlock.getRows();
        // Before sending, each row gets subjectEname and objectEname copied from subjectName and
        // objectName, plus the current user as recCreator.
        rows.forEach((r) -> {
            Map row = (Map) r;
            row.put("subjectEname", row.get("subjectName"));
            row.put("objectEname", row.get("objectName"));
            row.put("recCreator", UserSession.getUser().getUsername());
        });

        // Only the result block is forwarded, in a fresh EiInfo, so no other block or attribute of
        // the request is sent with S_XS_45.
        EiInfo call = new EiInfo();
        call.addBlock(eiBlock);
        call.set(EiConstant.serviceId, "S_XS_45");
        return XServiceManager.call(call);
    }

    public EiInfo query(EiInfo inInfo) {

        EiInfo outInfo = super.query(inInfo, "XS16.query", new XS07());

        return outInfo;
    }

    public EiInfo delete(EiInfo inInfo) {
        inInfo.set(EiConstant.serviceId, "S_XS_46");
        return XServiceManager.call(inInfo);
    }

}
