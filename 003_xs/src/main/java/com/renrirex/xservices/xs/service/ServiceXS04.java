/*
 * Manages XS04 resource records. Insert, update and delete send the result block rows as "list" to
 * the remote services S_XS_23, S_XS_25 and S_XS_24 and return those services' replies, while query
 * and the record count read through the local dao.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.domain.XS04;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS04 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceXS04.class);

    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        return super.initLoad(inInfo, new XS04());
    }

    /**
     * Every row is stamped with the current username as recCreator before sending; the rows are
     * the caller's own maps, so the request is changed too.
     */
    public EiInfo insert(EiInfo inInfo) {
        EiInfo call = new EiInfo();
        List rows = inInfo.getBlock(EiConstant.resultBlock).getRows();

        for( Object m: rows){
            Map row = (Map)m;
            row.put("recCreator",UserSession.getUser().getUsername());
        }

        call.set("list", rows);
        call.set(EiConstant.serviceId, "S_XS_23");
        return XServiceManager.call(call);
    }

    public EiInfo query(EiInfo inInfo) {
        // Reads records into XS04 rows with XS04.queryResource, driven by the page's query block.
        return super.query(inInfo, "XS04.queryResource", new XS04());
    }

    public EiInfo delete(EiInfo inInfo) {
        EiInfo call = new EiInfo();
        call.set("list", inInfo.getBlock(EiConstant.resultBlock).getRows());
        call.set(EiConstant.serviceId, "S_XS_24");
        return XServiceManager.call(call);
    }

    public EiInfo update(EiInfo inInfo) {
        EiInfo call = new EiInfo();
        call.set("list", inInfo.getBlock(EiConstant.resultBlock).getRows());
        call.set(EiConstant.serviceId, "S_XS_25");
        return XServiceManager.call(call);
    }

    /**
     * Returns the XS04.count total, or -1 with the exception message appended to the caller's
     * buffer when the query fails.
     */
    public int getAllRecordCount(StringBuffer message, Map map)
    {
        int count = -1;
        try
        {
            List countList = dao.query("XS04.count", map);
            count = ((Integer)countList.get(0)).intValue();

        }
        catch (Exception e)
        {
            message.append(e.getMessage()).append("\n");
            return count;
        }
        return count;
    }

}
