/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * an event id names the services registered for it (table ED_XM_EVENT_SERVICE), called in turn.
 */
package com.renrirex.iplat4j.core.service.soa;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;

import java.util.List;

public class XEventManager {

  public static EiInfo call(EiInfo inInfo) {
    List<String> serviceIds = XServiceManager.jdbc().queryForList(
        "SELECT SERVICE_ID FROM ED_XM_EVENT_SERVICE WHERE EVENT_ID = ? ORDER BY SORT_INDEX",
        String.class, inInfo.getString(EiConstant.eventId));
    EiInfo outInfo = new EiInfo();
    for (String serviceId : serviceIds) {
      inInfo.set(EiConstant.serviceId, serviceId);
      outInfo = XServiceManager.call(inInfo);
      if (outInfo.getStatus() < 0) {
        break;
      }
    }
    return outInfo;
  }
}
