/*
 * Pushes button permission resources from the caller's EiInfo to platform services in three
 * batches, in a fixed order. Rows from INSERT_BLOCK go to S_ED_43, rows from DELETE_BLOCK to
 * S_ED_44, and rows from UPDATE_BLOCK to S_ED_45. For each batch, syncButton builds a fresh
 * request and processData turns the source rows into field maps and makes the call. The first call
 * that reports a negative status has its response returned as is, and the remaining batches never
 * run. An exception instead marks inInfo with status -1. Every record is stamped with the fixed
 * USER_ID.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ServiceXSFA20 extends ServiceBase {

  Logger logger = LoggerFactory.getLogger("ServiceXSFA20");


  /**
   * 同步按钮相关变量
   */
  private final String SPILTER = "@";
  /**
   * Column names read from each source row: NAME holds the button info passed to
   * XSFAUtils.formatButtonInfoFail, DESCRIPTION the button name, FNAME the resource name split by
   * ProjectUtils, and ACLID the value passed to XSFAUtils.processId.
   */
  private final String FIELD_BUTTON_INFO = "NAME";
  private final String FIELD_BUTTON_CNAME = "DESCRIPTION";
  private final String FIELD_FORM_ENAME = "FNAME";
  private final String FIELD_BUTTON_RESOURCE_ID = "ACLID";
  private final String FIELD_BUTTON_TYPE = "OPTYPE";
  private final String BLOCK_OPERAT_INFO = "Table0";
  /**
   * Names of the inbound blocks for the three batches; a block that is absent simply contributes
   * nothing.
   */
  private final String BLOCK_INSERT = "INSERT_BLOCK";
  private final String BLOCK_UPDATE = "UPDATE_BLOCK";
  private final String BLOCK_DELETE = "DELETE_BLOCK";

  //要进行修改的地方，这里面的值需要修改成登录用户的id
  private final String USER_ID = "iplat4c";

  /**
   * description:iplat4新版花名册下同步按钮
   */
  public EiInfo syncButton(EiInfo inInfo) {
    String userId = USER_ID;
    EiInfo eiInfo = new EiInfo();
    // processData fills this result block with setRows, so the block must be attached to the same
    // EiInfo that is sent.
    EiBlock eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
    try {
      //获取到同步资源结果表单
      eiInfo.set(EiConstant.serviceId, "S_ED_43");

      EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_INSERT);
      // processData returns null when there was nothing to send or the call succeeded, and the
      // service response only when its status is negative.
      EiInfo outInfo = processData(userId,eiInfo, eiBlock, insertSourceBlock,true);
      if(outInfo!=null){
        return outInfo;
      }

      //处理删除的数据
      eiInfo = new EiInfo();
      // Each batch gets a new EiInfo so the previous batch's rows and service id are not sent
      // again.
      eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      eiInfo.set(EiConstant.serviceId, "S_ED_44");
      EiBlock deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE);
      outInfo  = processData(userId,eiInfo, eiBlock, deleteSourceBlock,false);
      if(outInfo!=null){
        return outInfo;
      }

      //处理更新的数据
      eiInfo = new EiInfo();
      eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
      eiInfo.set(EiConstant.serviceId, "S_ED_45");
      EiBlock updateSourceBlock = inInfo.getBlock(BLOCK_UPDATE);
      outInfo  = processData(userId,eiInfo, eiBlock, updateSourceBlock,false);
      if(outInfo!=null){
        return outInfo;
      }

      // On success the caller's own inInfo is returned with this message, not any service
      // response.
      inInfo.setMsg("\u540c\u6b65\u6309\u94ae\u6210\u529f!");
    } catch (Exception e) {
      // Any exception, including a failed length check in processData, ends the whole sync with
      // status -1 and the exception message.
      inInfo.setMsg(e.getMessage());
      inInfo.setStatus(-1);
      logger.log(e);
    }
    return inInfo;
  }

  /**
   * description:处理按钮数据
   */
  private EiInfo processData(String userId, EiInfo eiInfo, EiBlock eiBlock, EiBlock insertSourceBlock,boolean isNew)
      throws Exception {
    // Collects one map per kept row and sends them all in a single call after the loop. A failure
    // part-way through the loop therefore sends none of this batch's rows.
    List list = new ArrayList();
    if (insertSourceBlock != null) {
      int sourceCount = insertSourceBlock.getRowCount();
      for (int i = 0; i < sourceCount; i++) {
        Map sourceMap = insertSourceBlock.getRow(i);
        // A row without FNAME makes toString throw, and syncButton reports the exception.
        String resourceName = sourceMap.get(FIELD_FORM_ENAME).toString();

        Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceName);
        //筛除非本项目的权限资源(非通用流程)
        if (!ProjectUtils.isProjectResource(resourceMap)) {
          // Rows that are not resources of this project are dropped silently, not treated as
          // errors.
          continue;
        }
        String formEname = resourceMap.get("resourceName");
        Map map = new HashMap();
        String buttonInfo = (String) sourceMap.get(FIELD_BUTTON_INFO);
        //长度检验
        if (XSFAUtils.formatButtonInfoFail(map,buttonInfo)) {
          // One over-long button value aborts the entire batch, and every later batch with it.
          throw new Exception("\u53c2\u6570\u957f\u5ea6\u4e0d\u7b26\u5408\u8981\u6c42");
        }
        // decription:按钮ID
        map.put("id", XSFAUtils.processId(sourceMap.get(FIELD_BUTTON_RESOURCE_ID)));
        // decription:所属画面
        map.put("form_ename", formEname);
        // decription:按钮中文名
        map.put("button_cname", sourceMap.get(FIELD_BUTTON_CNAME));
        // decription:按钮说明
        map.put("button_desc", " ");
        // description:单据类型
        map.put("archive_flag", " ");
        // decription:创建者/修改者
        if (isNew) {
          // isNew is true only for the insert batch, which records a creator; the delete and
          // update batches record a revisor.
          map.put("rec_creator", userId);
        } else {
          map.put("rec_revisor", userId);
        }
        list.add(map);
      }
      //处理完添加的资源(IPLAT4J)
      if (list.size() > 0) {
        // The service is called only if at least one row survived the filters, so an empty or
        // fully filtered block makes no call.
        eiBlock.setRows(list);
        EiInfo outInfo = XServiceManager.call(eiInfo);
        if (outInfo.getStatus() < 0) {
          return outInfo;
        }
      }
    }
    return null;
  }
}
