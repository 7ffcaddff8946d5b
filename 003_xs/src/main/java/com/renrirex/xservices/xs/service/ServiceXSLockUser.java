/*
 * Locks a user by passing a one-key map built from the request to the DAO statement
 * "XSUser.lockUser", and reports the result as status and message on the same EiInfo it returns.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 锁定用户
 */
public class ServiceXSLockUser extends ServiceEPBase {

    public EiInfo lockUser(EiInfo eiInfo) {
        Map lockMap = new HashMap();
        String userId = eiInfo.getString("userId");
        String loginName = eiInfo.getString("loginName");
        // userId wins when both identifiers are given, so the map never holds both keys.
        if(StringUtils.isNotEmpty(userId)){
            lockMap.put("userId",eiInfo.get("userId"));
        }else if(StringUtils.isNotEmpty(loginName)){
            lockMap.put("loginName",eiInfo.get("loginName"));
        }else{
            // With neither identifier, it returns status -1 before any database update.
            eiInfo.setMsg("没有传入用户参数!");
            eiInfo.setStatus(-1);
            return eiInfo;
        }
       dao.update("XSUser.lockUser",lockMap);
        eiInfo.setStatus(1);
        eiInfo.setMsg("锁定成功!");
        return eiInfo;
    }

}
