/*
 * Maintains group event configuration rows through the platform's standard query, insert, update
 * and delete, stamping operation info before writes. initLoad and queryId both load all EM01 rows
 * with an empty parameter map into a resultEventId block, which supplies the event choices next to
 * the configuration grid. delete returns a fresh query, so the caller receives the list as it
 * stands after removal.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.em.domain.EM07;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 描述：分组事件配置.
 */
public class ServiceEM07 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceEM07.class);

    /**
     * 功能：初始化加载
     *
     * @param inInfo
     * @return
     */
    public EiInfo initLoad(EiInfo inInfo) {
        // The event list is queried before super.initLoad and added to the info that call returns.
        List event = dao.query("EM01.query", new HashMap());
        EiInfo outInfo = super.initLoad(inInfo, new EM07());
        outInfo.addBlock("resultEventId").addRows(event);

        return outInfo;
    }

    /**
     * 功能：平台标准查询
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "EM07.query", new EM07());
    }

    /**
     * 功能：平台标准新增
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo insert(EiInfo inInfo) {
        EMServiceUtils.setInsertInfo(inInfo); // 设置数据库操作信息

        EiInfo outInfo = super.insert(inInfo, "EM07.insert");

        return outInfo;
    }

    /**
     * 功能：平台标准修改
     * 例外：无
     *
     * @param inInfo
     * @return
     */

    public EiInfo update(EiInfo inInfo) {
        EMServiceUtils.setUpdateInfo(inInfo); // 设置数据库操作信息
        EiInfo outInfo = super.update(inInfo, "EM07.update");

        return outInfo;
    }

    /**
     * 功能：平台标准删除
     * 例外：无
     *
     * @param inInfo
     * @return
     */
    public EiInfo delete(EiInfo inInfo) {
        // The outcome of the delete is discarded; the returned info comes from query on the same
        // request.
        super.delete(inInfo, "EM07.delete", new EM07(), true, EiConstant.resultBlock);
        return query(inInfo);
    }

    public EiInfo queryId(EiInfo inInfo) {
        List event = dao.query("EM01.query", new HashMap());
        // Unlike initLoad, the block is added to the incoming request and that request is
        // returned.
        inInfo.addBlock("resultEventId").addRows(event);
        return inInfo;
    }
}
