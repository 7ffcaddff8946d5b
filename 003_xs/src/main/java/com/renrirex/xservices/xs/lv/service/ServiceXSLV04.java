/*
 * Maintains authorizations granted to user groups. insert stamps every row as a USER_GROUP ACCESS
 * grant with the current user as creator and sends all rows in one call to
 * XSAuthorizationManage.insertAuthorization. delete copies the rows into a new block shaped by
 * AuthorizationToBaseGroup metadata and sends them in one call to deleteAuthorization. Both write
 * paths report the outcome through the input EiInfo's status and message and clear the XSLVUtils
 * cache.
 */
package com.renrirex.xservices.xs.lv.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.ba.domain.AuthorizationToBaseGroup;
import com.renrirex.xservices.xs.lv.util.XSLVUtils;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 维护XS07(授权规则总表)
 */
public class ServiceXSLV04 extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceXSLV04.class);

    /**
     * 页面初始化
     *
     * @param inInfo 输入信息
     * @return 初始化后的ei信息
     */
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        inInfo = super.initLoad(inInfo);
        return inInfo;
    }

    /**
     * 查询授权给用户组的权限
     *
     * @param inInfo 查询条件
     * @return 用户组的授权信息
     */
    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XSLV04.query");
    }

    /**
     * 新增授权用户组信息 调用XSAuthorizationManage的insertAuthorization
     *
     * @param inInfo 输入信息集合授权信息集合
     * @return 是否新增授权成功
     */
    @SuppressWarnings("all")
    public EiInfo insert(EiInfo inInfo) {
        String msg = "";
        try {
            // The maps in this list are changed in place. With zero rows no service is called, the
            // message stays empty and the cache is still cleared.
            List<Map> rows = inInfo.getBlock(EiConstant.resultBlock).getRows();
            if (rows.size()>0){
                for (int i = 0; i <rows.size() ; i++) {
                    Map map = rows.get(i);
                    // Subject and operation types are forced for every row, whatever the caller
                    // sent.
                    map.put("subjectType","USER_GROUP");
                    map.put("operationType","ACCESS");
                    map.put("recCreator",UserSession.getUser().getUsername());
                }
                EiInfo resultInfo = XSServiceUtils.callAuthService("XSAuthorizationManage", "insertAuthorization",rows);
                if(resultInfo.getStatus()<0){
                    logger.error(resultInfo.getMsg());
                    msg = resultInfo.getMsg();
                    inInfo.setStatus(-1);
                }else {
                    // For example, 3 successful rows give "新授权成功3条数据" followed by a newline.
                    msg = msg + "新授权成功" + rows.size() + "条数据" + "\n";
                }
            }
            XSLVUtils.clearCache();
        }catch (Exception e){
            logger.error(e.getMessage());
            // An exception replaces the message and sets status -1; the cache clear above is
            // skipped on this path.
            msg = e.getMessage();
            inInfo.setStatus(-1);
        }
        inInfo.setMsg(msg);
        return inInfo;
    }

    /**
     * 删除操作 调用XSAuthorizationManage的deleteAuthorization删除授权
     *
     * @param inInfo 输入参数包含授权到用户组的表的相关字段
     * @return  删除是否成功
     */
    public EiInfo delete(EiInfo inInfo) {
        StringBuffer buffer = new StringBuffer();// 正常返回的信息
        StringBuffer detail = new StringBuffer();// 异常返回的详细信息
        EiBlock resultBlock = inInfo.getBlock("result");
        int rowCount = resultBlock.getRowCount();

        EiInfo eiInfo = new EiInfo();
        EiBlock eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
        eiInfo.set(EiConstant.serviceName, "XSAuthorizationManage");
        eiInfo.set(EiConstant.methodName, "deleteAuthorization");
        // The AuthorizationToBaseGroup metadata defines the columns of the outgoing block.
        eiBlock.setBlockMeta(new AuthorizationToBaseGroup().eiMetadata);
        for (int i = 0; i < rowCount; i++) {
            Map row = resultBlock.getRow(i);
            // Each input row gets the current user as revisor before it is added. All rows go to
            // the service in a single call, even when there are none.
            row.put("recRevisor", UserSession.getUser().getUsername());
            eiBlock.addRow(row);
        }
        EiInfo outInfo = XLocalManager.call(eiInfo);
        // On failure the service's message and detail message are copied back to the caller.
        if (outInfo.getStatus() < 0) {
            inInfo.setStatus(-1);
            inInfo.setMsg(outInfo.getMsg());
            inInfo.setDetailMsg(outInfo.getDetailMsg());
        } else {
            buffer.append("删除" + rowCount + "条记录成功" + "\n");

            if (inInfo.getStatus() != -1) {
                inInfo.setStatus(1);
            }
            inInfo.setMsg(buffer.toString());
            inInfo.setDetailMsg(detail.toString());
        }
        // The cache is cleared whether or not the deletion succeeded.
        XSLVUtils.clearCache();
        return inInfo;
    }

    /**
     * 查询用户组信息的操作
     *
     * @param inInfo 输入信息集合用户组ID
     * @return 查询用户组信息集合
     */
    public EiInfo queryUserGroupBySubjectId(EiInfo inInfo){
        return super.query(inInfo, "XSLV04.queryUserGroupBySubjectId");
    }
}
