/*
 * Adds resources as members of one resource group. The group name and resource type come from row
 * 0 of Table1 and apply to every row of Table2. Each kept row becomes a member record with the
 * group, the resource ename, type RESOURCE, sort index 1 and the fixed creator. All records are
 * sent to S_XS_43 in one call. A negative status returns that response; an exception sets status
 * -1 on inInfo.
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

/**
 * 同步在新增资源组下增加资源的逻辑
 */
public class ServiceXSFA21 extends ServiceBase {

  Logger logger = LoggerFactory.getLogger("ServiceXSFA21");

  /**
   * 同步资源组相关变量
   */
  private final String RESOURCE_TYPE = "RESOURCE";
  /**
   * Column names: groupname4j and restype come from the Table1 header row; resname and fname come
   * from each Table2 row.
   */
  private final String FIELD_GROUP_NAME = "groupname4j";
  private final String FIELD_RESOURCE_NAME = "resname";
  private final String FIELD_FORM_NAME ="fname";
  private final String FIELD_RESOURCE_TYPE = "restype";
  private final String BLOCK_OPERAT_INFO = "Table1";
  private final String BLOCK_INSERT = "Table2";

  //要进行修改的地方，这里面的值需要修改成登录用户的id
  private final String USER_ID = "iplat4c";

  private final String BUTTON_SPILTER = "@";
  /**
   * description:同步花名册的资源组
   */
  public EiInfo insertResourceGroupMember(EiInfo inInfo) {
    String userId = USER_ID;
    EiInfo eiInfo = new EiInfo();
    EiBlock eiBlock = eiInfo.addBlock(EiConstant.resultBlock);
    List list = new ArrayList();
    // These reads sit outside the try block, so any exception they raise reaches the caller
    // instead of becoming status -1.
    String groupName = (String) inInfo.getBlock(BLOCK_OPERAT_INFO).getCell(0,FIELD_GROUP_NAME);
    String resourceType = inInfo.getBlock(BLOCK_OPERAT_INFO).getCellStr(0,FIELD_RESOURCE_TYPE);
    try {
      //获取到同步资源结果表单
      eiInfo.set(EiConstant.serviceId, "S_XS_43");
      EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_INSERT);
      if (insertSourceBlock != null) {
        int sourceCount = insertSourceBlock.getRowCount();
        for (int i = 0; i < sourceCount; i++) {
          Map sourceMap = insertSourceBlock.getRow(i);
          boolean skipFlag = false;
          String resourceEname = null;
          //根据资源权限类型过滤对应的仅符合对应类型的资源
          switch (resourceType){
            case "button":
              //当前是按钮类型分组
              String formEname = sourceMap.get(FIELD_FORM_NAME).toString();
              //筛除非本项目的权限资源(非通用流程)
              skipFlag = !ProjectUtils.isProjectResource(formEname);
              // When the form is not a project resource, the row is already marked to be skipped,
              // so formEname is only rewritten for kept rows.
              if(!skipFlag){
                Map<String, String> resourceMap = ProjectUtils.spilterResource(formEname);
                formEname = resourceMap.get("resourceName");
              }

              String buttonInfo = sourceMap.get(FIELD_RESOURCE_NAME).toString();
              //查看是否有加上空格的按钮信息(@隔开)
              String[] buttonInfos = buttonInfo.split(BUTTON_SPILTER);
              // split drops trailing empty strings, so a value made only of "@" gives an empty
              // array and is kept unchanged.
              if(buttonInfos.length > 0){
                buttonInfo = buttonInfos[0];
              }
              // Example: resourceName F1 and resname B1@desc give the member ename F1.B1.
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
              //阻止添加权限
              skipFlag = true;
              break;
          }
          if(skipFlag){
            //直接进入下次循环
            continue;
          }
          Map map = new HashMap();
          // 组的ename
          map.put("resourceParentEname", groupName);
          // 资源ename/字段
          map.put("resourceMemberEname", resourceEname);
          // 固定为资源类型(RESOURCE)
          map.put("memberType", RESOURCE_TYPE);
          //固定为1
          map.put("sortIndex", "1");
          // decription:创建者
          map.put("recCreator", userId);
          list.add(map);
        }
        // The rows are sent even when the list is empty, for example when every row was skipped.
        eiBlock.setRows(list);
        //调用iplat4j的批量增加的方法
        EiInfo outInfo = XServiceManager.call(eiInfo);
        // A negative status is treated as failure, and the service's own response is returned in
        // place of inInfo.
        if (outInfo.getStatus() < 0) {
          return outInfo;
        }
      }
      inInfo.setMsg("\u540c\u6b65\u65b0\u589e\u8d44\u6e90\u7ec4\u6210\u5458\u6210\u529f!");
    } catch (Exception e) {
      inInfo.setMsg(e.getMessage());
      inInfo.setStatus(-1);
      logger.log(e);
    }
    return inInfo;
  }
}
