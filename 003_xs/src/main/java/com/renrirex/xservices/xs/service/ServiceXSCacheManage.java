/*
 * Service entry point that calls AuthInfoManager.clearAuthInfo and reports the outcome on the
 * EiInfo it was given.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.xs.common.AuthInfoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSCacheManage extends ServiceBase {

    private static final Logger logger = LogManager.getLogger(ServiceXSCacheManage.class);

    /**
     * 清除授权缓存
     */
    public EiInfo clearAuthorizationCache (EiInfo inInfo){
        try{
            AuthInfoManager.clearAuthInfo();
        }catch(Exception e){
            logger.error(e);
            // On failure the caller's own EiInfo comes back with status -1 and the exception
            // message; on success it is returned unchanged.
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        return inInfo;
   }
}
