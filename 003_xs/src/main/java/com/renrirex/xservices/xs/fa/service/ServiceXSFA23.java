/*
 * Grants and revokes user groups' access to resource groups. syncAuth runs four batches in order,
 * each with a fresh EiInfo. GROUP_RES_ADD and RES_GROUP_ADD go to S_XS_45, then GROUP_RES_RMV and
 * RES_GROUP_RMV go to S_XS_46. processData turns each row into an authorization record: the user
 * group is the subject, the resource group is the object, and the operation is always ACCESS. The
 * first negative status is returned and stops the later batches; an exception sets status -1 on
 * inInfo.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步权限逻辑
 */
public class ServiceXSFA23 extends ServiceBase {

  Logger logger = LoggerFactory.getLogger("ServiceXSFA23");

  /**
   * 同步权限的相关参数
   */
  private final String FIELD_USER_GROUP_ENAME = "usergroupname";
  /**
   * Both add blocks and both remove blocks are read with these same two column names.
   */
  private final String FIELD_RESOURCE_GROUP_ENAME = "resgroupname";
  private final String BLOCK_INSERT = "GROUP_RES_ADD";
  private final String BLOCK_INSERT2 = "RES_GROUP_ADD";
  private final String BLOCK_DELETE = "GROUP_RES_RMV";
  private final String BLOCK_DELETE2 = "RES_GROUP_RMV";
  //要进行修改的地方，这里面的值需要修改成登录用户的id
  private final String USER_ID = "iplat4c";

  /**
   * description:iplat4新版花名册下同步权限
   */
  public EiInfo syncAuth(EiInfo inInfo) {

    String userId = USER_ID;
    EiInfo eiInfo = new EiInfo();
    try {
      // Unlike the other services, the result block is created inside the try, so a failure here
      // is also reported as status -1.
      EiBlock eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      //获取到同步资源结果表单
      eiInfo.set(EiConstant.serviceId, "S_XS_45");
      EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_INSERT);
      EiInfo outInfo = processData(userId,eiInfo, eiBlock, insertSourceBlock,true);
      if(outInfo!=null){
        return outInfo;
      }
      //处理第二组新增数据
      eiInfo = new EiInfo();
      eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      eiInfo.set(EiConstant.serviceId, "S_XS_45");
      // The second add block goes to the same service id as the first, with its own fresh request.
      insertSourceBlock = inInfo.getBlock(BLOCK_INSERT2);
      outInfo = processData(userId,eiInfo, eiBlock, insertSourceBlock,true);
      if(outInfo!=null){
        return outInfo;
      }
      //处理删除的数据
      eiInfo = new EiInfo();
      eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      eiInfo.set(EiConstant.serviceId, "S_XS_46");
      EiBlock deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE);
      outInfo  = processData(userId,eiInfo, eiBlock, deleteSourceBlock,false);
      if(outInfo!=null){
        return outInfo;
      }
      //处理第二组删除数据
      eiInfo = new EiInfo();
      eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      eiInfo.set(EiConstant.serviceId, "S_XS_46");
      deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE2);
      outInfo  = processData(userId,eiInfo, eiBlock, deleteSourceBlock,false);
      if(outInfo!=null){
        return outInfo;
      }
      inInfo.setMsg("\u540c\u6b65\u6388\u6743\u6210\u529f!");
    } catch (Exception e) {
      inInfo.setMsg(e.getMessage());
      inInfo.setStatus(-1);
      logger.log(e);
    }
    return inInfo;
  }

  /**
   * description:处理授权数据
   */
  private EiInfo processData(String userId, EiInfo eiInfo, EiBlock eiBlock, EiBlock insertSourceBlock,boolean isNew)
      throws Exception {  List list = new ArrayList();
    // Returns null when the block is absent, empty or accepted, and the service response only on a
    // negative status.
    if (insertSourceBlock != null) {
      int sourceCount = insertSourceBlock.getRowCount();
      // An empty block makes no service call.
      if (sourceCount > 0) {
        for (int i = 0; i < sourceCount; i++) {
          //权限的主体为用户组，客体为资源组
          Map sourceMap = insertSourceBlock.getRow(i);
          /**
           *主体ename
           */
          Map map = new HashMap();
          // Group names are copied as they stand, with no project filter. A missing column is
          // stored as a null value, which HashMap accepts.
          map.put("subjectEname", sourceMap.get(FIELD_USER_GROUP_ENAME));
          /**
           * 主体类型(USER_GROUP)
           */
          map.put("subjectType", "USER_GROUP");
          /**
           * 客体ename
           */
          map.put("objectEname", sourceMap.get(FIELD_RESOURCE_GROUP_ENAME));
          /**
           * 客体类型(RESOURCE_GROUP)
           */
          map.put("objectType", "RESOURCE_GROUP");
          /**
           * 固定权限(ACCESS)
           */
          map.put("operationType", "ACCESS");
          /**
           * 排序编号 1
           */
          map.put("sortIndex", "1");
          // The add batches record a creator and the remove batches a revisor, each with the fixed
          // USER_ID.
          if(isNew){
            /**
             * 创建者
             */
            map.put("recCreator", userId);
          }else {
            /**
             * 修改者
             */
            map.put("recRevisor", userId);
          }
          list.add(map);
        }
        //处理完添加的资源(IPLAT4J)
        eiBlock.setRows(list);
        // All rows of one block go in a single call; a failure returns before any later block is
        // read.
        EiInfo outInfo = XServiceManager.call(eiInfo);
        if (outInfo.getStatus() < 0) {
          return outInfo;
        }
      }
    }
    return null;
  }
}
