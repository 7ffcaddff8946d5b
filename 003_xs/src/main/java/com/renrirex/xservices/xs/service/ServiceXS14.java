/*
 * Serves authorization records for subjects. Loading, querying, updating and deleting are
 * forwarded to service XS07 through XLocalManager. getFilterAuthObject lists the objects the
 * current user may grant. initLoad runs a real query when a subjectId is already present, and
 * otherwise only the inherited initial load with the XS07 model. Admins get XS07's
 * queryForGridObject result, while other users get a direct dao query of the authorizations they
 * manage, optionally filtered by name and type.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.domain.XS07;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS14 extends ServiceEPBase {
    private static Logger logger = LogManager.getLogger(ServiceXS14.class);

    /**
     * 初始化加载执行条件
     * 
     * @param inInfo
     * @return EiInfo
     */
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        String subjectId = (String) inInfo.get("inqu_status-0-subjectId");
        // Both a null and an empty subjectId fall back to the plain initial load.
        if (null != subjectId && !"".equals(subjectId)) {
            return query(inInfo);
        } else {
            return super.initLoad(inInfo, new XS07());
        }

    }

    /**
     * 查询权限
     * 
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo query(EiInfo inInfo) {
        // Each forwarding method overwrites serviceName and methodName on the caller's EiInfo and
        // returns whatever XS07 returns.
        inInfo.set(EiConstant.serviceName, "XS07");
        inInfo.set(EiConstant.methodName, "query");
        return XLocalManager.call(inInfo);
    }

    /**
     * 删除权限
     * 
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo delete(EiInfo inInfo) {
        inInfo.set(EiConstant.serviceName, "XS07");
        inInfo.set(EiConstant.methodName, "delete");
        return XLocalManager.call(inInfo);
    }

    /**
     * 修改权限
     * 
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo update(EiInfo inInfo) {
        inInfo.set(EiConstant.serviceName, "XS07");
        inInfo.set(EiConstant.methodName, "update");
        return XLocalManager.call(inInfo);
    }

    /**
     * 过滤用户已有授权权限的对象
     * 
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo getFilterAuthObject(EiInfo inInfo) {
        String loginName = UserSession.getUser().getUsername();
        if (LoginUserDetails.isUserAdmin(loginName)) {
            inInfo.set(EiConstant.serviceName, "XS07");
            inInfo.set(EiConstant.methodName, "queryForGridObject");
            return XLocalManager.call(inInfo);
        }

        // On the non-admin path, loginName always restricts the results. The name and type filters
        // are added only when the search row supplies non-empty text.
        Map map = new HashMap();
        map.put("loginName", loginName);
        String objectCname = (String) inInfo.get("inqu_status-0-objectCname");
        String objectTypeName = (String) inInfo.get("inqu_status-0-objectTypeName");
        if (StringUtils.isNotEmpty(objectCname)) {
            map.put("objectName", objectCname);
        }
        if (StringUtils.isNotEmpty(objectTypeName)) {
            // The type label maps to RESOURCE when it is a suffix of 资源, for example 资源 itself.
            // Any other non-empty text maps to RESOURCE_GROUP.
            String objectType = "资源".endsWith(objectTypeName) ? "RESOURCE" : "RESOURCE_GROUP";
            map.put("objectType", objectType);
        }
        List objectList = dao.query("XSAuthorization.queryUserManageAuth", map);

        // The rows go into a new resultA block on the incoming EiInfo, with no count or paging
        // attributes set.
        EiBlock resultABlock = new EiBlock("resultA");
        resultABlock.setRows(objectList);
        inInfo.setBlock(resultABlock);
        return inInfo;
    }

}
