/*
 * Removes resources from resource groups, reading the group name and resource type from each row
 * of Table1. This lets one request cover several groups and types. Rows are filtered and named as
 * in the add path: a button becomes form.button and a form keeps its own name. Each kept row
 * becomes a record with type RESOURCE and the fixed revisor, and all records are sent to S_XS_44
 * in one call. A negative status returns the service response; an exception sets status -1 on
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
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceXSFA22 extends ServiceBase {

  Logger logger = LoggerFactory.getLogger("ServiceXSFA22");

  /**
   * 同步删除资源组相关变量
   */
  private final String RESOURCE_TYPE = "RESOURCE";
  private final String FIELD_GROUP_NAME = "groupname4j";
  private final String FIELD_FORM_NAME ="fname";
  private final String FIELD_RESOURCE_ID = "resid";
  /**
   * Button and form names are read from resname4j here, so the inbound block uses a different
   * column than the add service's resname.
   */
  private final String FIELD_RESOURCE_NAME = "resname4j";
  private final String BLOCK_DELETE = "Table1";

  //要进行修改的地方，这里面的值需要修改成登录用户的id
  private final String USER_ID = "iplat4c";

  private final String FIELD_RESOURCE_TYPE = "restype";

  /**
   * description:同步花名册的资源组删除资源
   */
  public EiInfo deleteResourceGroupMember(EiInfo inInfo) {
    String userId = USER_ID;
    EiInfo eiInfo = new EiInfo();
    EiBlock eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
    List list = new ArrayList();
    try {
      eiInfo.set(EiConstant.serviceId, "S_XS_44");
      EiBlock deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE);
      if (deleteSourceBlock != null) {
        int sourceCount = deleteSourceBlock.getRowCount();
        for (int i = 0; i < sourceCount; i++) {
          // groupname4j and restype are read with toString for every row, so a missing value
          // throws and fails the whole request before any call is made.
          Map sourceMap = deleteSourceBlock.getRow(i);
          // 组名
          String groupName = sourceMap.get(FIELD_GROUP_NAME).toString();
          // 资源类型
          String resourceType = sourceMap.get(FIELD_RESOURCE_TYPE).toString();
          boolean skipFlag = false;
          String resourceEname = null;
          //根据资源权限类型过滤对应的仅符合对应类型的资源
          switch (resourceType){
            case "button":
              //当前是按钮类型分组
              String formEname = sourceMap.get(FIELD_FORM_NAME).toString();
              //筛除非本项目的权限资源(非通用流程)
              skipFlag = !ProjectUtils.isProjectResource(formEname);
              if(!skipFlag){
                Map<String, String> resourceMap = ProjectUtils.spilterResource(formEname);
                formEname = resourceMap.get("resourceName");
              }

              String buttonInfo = sourceMap.get(FIELD_RESOURCE_NAME).toString();
              //查看是否有加上空格的按钮信息(@隔开)
              String[] buttonInfos = buttonInfo.split("@");
              // The button name is the part before the first "@"; "save@Save" yields "save".
              if(buttonInfos.length > 0){
                buttonInfo = buttonInfos[0];
              }
              // Example: form F1 and button B1@desc give F1.B1, which must match the ename the
              // member was added under.
              resourceEname = formEname + "." + buttonInfo;
              break;
            case "form":
              //当前是画面类型分组
              resourceEname = sourceMap.get(FIELD_RESOURCE_NAME).toString();
              //筛除非本项目的权限资源(非通用流程)
              skipFlag = !ProjectUtils.isProjectResource(resourceEname);

              if(!skipFlag){
                Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceEname);
                resourceEname = resourceMap.get("resourceName");
              }
              break;
            default:
              //跳过该资源
              skipFlag = true;
              break;
          }
          if(skipFlag){
            //直接进入下次循环
            continue;
          }
          Map map = new HashMap();
          // Unlike the add record, this one carries recRevisor and no sortIndex or recCreator.
          map.put("resourceParentEname", groupName);
          // 资源的ename
          map.put("resourceMemberEname", resourceEname);
          // 固定为RESOURCE
          map.put("memberType", RESOURCE_TYPE);
          // decription:修改者
          map.put("recRevisor", userId);
          list.add(map);
        }
        // The call is made even with an empty list.
        eiBlock.setRows(list);
        EiInfo outInfo = XServiceManager.call(eiInfo);
        if (outInfo.getStatus() < 0) {
          return outInfo;
        }
      }
      // The success message is set only after the call returned a non-negative status.
      inInfo.setMsg("\u5220\u9664\u8d44\u6e90\u7ec4\u4e0b\u8d44\u6e90\u6210\u529f!");
    } catch (Exception e) {
      inInfo.setMsg(e.getMessage());
      inInfo.setStatus(-1);
      logger.log(e);
    }
    return inInfo;
  }
}
