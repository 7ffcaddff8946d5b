/*
 * Maintains links between organizations and classification types. query and initLoad use the
 * framework defaults with the XSOG05.orgClassification statement and the XSOG01 model. setTypeOrg
 * inserts a link row for each pair of selected organization and type that does not exist yet.
 * delete removes links only when none of the selected rows still has users under it.
 */
package com.renrirex.xservices.xs.og.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.og.domain.XSOG01;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织机构类型设置
 *
 */
public class ServiceXSOG05 extends ServiceBase {

   @Override
   public EiInfo initLoad(EiInfo inInfo) {
      inInfo=super.initLoad( inInfo, new XSOG01() );
      return inInfo;
   }

   public EiInfo query(EiInfo inInfo) {
      inInfo=super.query(inInfo, "XSOG05.orgClassification");
      return inInfo;
   }

   /**
    * 类型关联各组织机构
    */
   public EiInfo setTypeOrg(EiInfo inInfo){
      EiInfo outInfo=new EiInfo();
      try {
         int insertNum=0;
         List orgIds=(List)inInfo.get("orgNodes");
         List type=new ArrayList();
         String values=null;
         // The client sends the string "null" when no type is chosen. type then stays empty and
         // nothing is inserted. Otherwise values becomes a quoted list, e.g. [A, B] gives
         // "'A','B'".
         if(!"null".equals(inInfo.get("type"))){
            type=(List)inInfo.get("type");
            values="'"+String.join("','", type)+"'";
         }

         List parentOrgIds=(List)inInfo.get("parentOrgId");
         for(int i=0;i<orgIds.size();i++){
            String orgId=orgIds.get(i).toString();
            Map parameter=new HashMap();
            parameter.put("orgId", orgId);
            parameter.put("values", values);
            //判断类型是否重复
            for(int j=0;j<type.size();j++){
               parameter.put("value", type.get(j));
               // The parameter map is reused across types, so id, parentOrgId and creator fields
               // from an earlier insert remain on it during later duplicate checks.
               List dataList=dao.query("XSOG05.queryByOrgIdAType", parameter);
               if(dataList.size()<1){  //类型不重复时
                  //新增记录
                  parameter.put("id", XSServiceUtils.getUUID());
                  // parentOrgIds is indexed alongside orgIds and needs an entry for each
                  // organization.
                  parameter.put("parentOrgId", parentOrgIds.get(i).toString());
                  parameter.put("recCreator", UserSession.getLoginName());
                  parameter.put("recCreateTime", DateUtils.curDateTimeStr14());
                  dao.insert("XSOG05.inset", parameter);
                  insertNum++;
               }
            }
         }
         outInfo.setStatus(1);
         outInfo.setMsg("操作成功!\n新增"+insertNum+"条记录。");
      } catch (PlatException e) {
         outInfo.setStatus(-1);
         outInfo.setMsg("操作失败!"+e.getMessage());
      }

      return outInfo;
   }


   /**
    * 组织机构下存在用户信息时不允许删除
    */
   public EiInfo delete(EiInfo inInfo) {
      boolean isdelete=true;
      // The check stops at the first row whose organization still has users. In that case nothing
      // is deleted, and the reply names that row by 1-based position.
      for(int i=0;i<inInfo.getBlock(EiConstant.resultBlock).getRowCount();i++){
         Map parameter=new HashMap();
         parameter.put("orgId", inInfo.getCellStr(EiConstant.resultBlock, i, "orgId"));
         parameter.put("orgClassification", inInfo.getCellStr(EiConstant.resultBlock, i, "orgClassification"));
         List result=dao.query("XSOG05.queryCountByOrgIdClas", parameter);
         if (result.size()>0){
            inInfo.setStatus(-1);
            inInfo.setMsg("第"+(i+1)+"条记录组织机构下存在用户信息，请先删除!");
            isdelete=false;
            break;
         }
      }
      if(isdelete){
         inInfo=super.delete(inInfo, "XSOG05.delete");
      }
      return inInfo;
   }


}
