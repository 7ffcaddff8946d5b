/*
 * Lists and deletes authorization records for subjects. delete gathers every row of the "auth"
 * block into a single deleteAuthorization request to XSAuthorizationManage, stamping each row with
 * the current user as reviser. It then copies the remote failure status and messages into inInfo,
 * or reports how many rows were deleted. getSubjectName looks up a display name with a different
 * query for each subject type.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.ba.domain.AuthorizationToBaseGroup;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA03 extends ServiceBase {
    // 日志
    private static Logger logger = LogManager.getLogger(ServiceXSBA03.class);
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        inInfo = super.initLoad(inInfo);
        return inInfo;
    }

    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XSBA03.query");
    }

    public EiInfo delete(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        EiBlock eiBlock = inInfo.getBlock("auth");
        //得到删除的数量
        int rowCount = eiBlock.getRowCount();
        //组织删除的结构块
        EiInfo eiInfo = new EiInfo();
        // One result block carries all selected rows, so the whole deletion goes out as one remote
        // call.
        EiBlock resultBlock = eiInfo.addBlock(EiConstant.resultBlock);
        eiInfo.set(EiConstant.serviceName, "XSAuthorizationManage");
        eiInfo.set(EiConstant.methodName, "deleteAuthorization");
        // The block takes its column layout from AuthorizationToBaseGroup, which fixes the fields
        // sent with each row.
        resultBlock.setBlockMeta(new AuthorizationToBaseGroup().eiMetadata);
        //循环组织数据
        for (int i = 0; i < rowCount; i++) {
            Map row = eiBlock.getRow(i);
            // The row map is changed in place, so rows in the caller's auth block also gain
            // recRevisor.
            row.put("recRevisor",UserSession.getUser().getUsername());
            resultBlock.addRow(row);
        }
        //调用删除授权的方法
        EiInfo outInfo = XLocalManager.call(eiInfo);
        //如果返回失败
        if (outInfo.getStatus()<0){
            // On failure the remote message and detail replace inInfo's own, and status becomes
            // -1.
            inInfo.setStatus(-1);
            inInfo.setMsg(outInfo.getMsg());
            inInfo.setDetailMsg(outInfo.getDetailMsg());
        }else {
            // The count is the number of submitted rows; for example, 3 rows give "删除3条记录成功".
            buffer.append("删除" + rowCount + "条记录成功\n");
            if (inInfo.getStatus() != -1) {
                inInfo.setStatus(1);
            }
            inInfo.setMsg(buffer.toString());
            inInfo.setDetailMsg(detail.toString());
        }
        return inInfo;
    }

    /**
     * 获取授权主体名称
     */
    private String getSubjectName(String subjectType, String subjectId) {
        Map  map = new HashMap();
        String subjectName = null;
        List subjectList = null;
        // Subject types other than RESOURCE, RESOURCE_GROUP and USER_GROUP, null included, are
        // treated as user ids and resolved to a login name.
        if("RESOURCE".equals(subjectType)) {
            map.put("resourceId", subjectId);
            subjectList = dao.query("XSBA0303.queryByResourceId", map);
            // Only the first matching row is used. An empty result throws
            // IndexOutOfBoundsException, and a missing name column throws NullPointerException.
            subjectName = ((Map) subjectList.get(0)).get("resourceEname").toString();
        } else if("RESOURCE_GROUP".equals(subjectType)) {
            map.put("resourceGroupId", subjectId);
            subjectList = dao.query("XSBA0303.queryByResourceGroupId", map);
            subjectName = ((Map) subjectList.get(0)).get("resourceGroupEname").toString();
        } else if("USER_GROUP".equals(subjectType)) {
            map.put("groupId", subjectId);
            subjectList = dao.query("XSBA0303.queryByGroupId", map);
            subjectName = ((Map) subjectList.get(0)).get("groupEname").toString();
        } else {
            map.put("userId", subjectId);
            subjectList = dao.query("XSBA0303.queryByUserId", map);
            subjectName = ((Map) subjectList.get(0)).get("loginName").toString();
        }
        return subjectName;
    }

   //根据主体ID查询用户组
    public EiInfo queryUserGroupBySubjectId(EiInfo inInfo) {
        // Runs the named query with inInfo's inquiry conditions, which select user groups by
        // subject id.
        return super.query(inInfo, "XSBA03.queryUserGroupBySubjectId");
    }

}
