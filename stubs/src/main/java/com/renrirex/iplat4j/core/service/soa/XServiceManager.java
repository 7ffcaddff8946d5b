/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * a service id is looked up in the platform's service registry (table ED_XM_SERVICE) and the
 * registered service method is called locally; without an id the call goes by serviceName/methodName.
 */
package com.renrirex.iplat4j.core.service.soa;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;
import java.util.List;
import java.util.Map;

public class XServiceManager {

  public static EiInfo call(EiInfo inInfo) {
    String serviceId = inInfo.getString(EiConstant.serviceId);
    if (serviceId != null && !serviceId.isEmpty()) {
      List<Map<String, Object>> rows = jdbc().queryForList(
          "SELECT SERVICE_ENAME, METHOD_ENAME FROM ED_XM_SERVICE WHERE SERVICE_ID = ?", serviceId);
      if (rows.isEmpty()) {
        EiInfo outInfo = new EiInfo();
        outInfo.setStatus(-1);
        outInfo.setMsg("service id " + serviceId + " is not registered");
        return outInfo;
      }
      inInfo.set(EiConstant.serviceName, rows.get(0).get("SERVICE_ENAME"));
      inInfo.set(EiConstant.methodName, rows.get(0).get("METHOD_ENAME"));
    }
    return XLocalManager.call(inInfo);
  }

  static JdbcTemplate jdbc() {
    return new JdbcTemplate(PlatApplicationContext.getApplicationContext().getBean(DataSource.class));
  }
}
