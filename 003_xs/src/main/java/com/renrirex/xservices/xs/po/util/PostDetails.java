/*
 * Fetches a post's details for a given postEname by calling the getPostInfo method of the
 * XSPOPostManage service locally, handing back its result map or null.
 */
package com.renrirex.xservices.xs.po.util;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.Map;

public class PostDetails {

  private static Dao dao = (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");

  public static Map getPostDetails(String postEname) {
    Map resultMap = null;
    boolean flag = false;
    if (StringUtils.isNotEmpty(postEname)) {
      EiInfo eiInfo = new EiInfo();
      eiInfo.set(EiConstant.serviceName, "XSPOPostManage");
      eiInfo.set(EiConstant.methodName, "getPostInfo");
      eiInfo.set("postEname", postEname);
      try {
        EiInfo outInfo = XLocalManager.call(eiInfo);
        // Any non-negative status counts as success; a negative one leaves resultMap null.
        flag = outInfo.getStatus() >= 0 ? true : false;
        if (flag)
          resultMap = (Map) outInfo.get("result");
      } catch (Exception e) {
      }
    }
    // Null comes back for an empty postEname, a negative status, or an exception from the call.
    return flag ? resultMap : null;
  }


}
