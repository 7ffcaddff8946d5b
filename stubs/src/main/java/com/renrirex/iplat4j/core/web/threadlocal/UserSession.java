/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * the current thread's session data; the service entry puts the signed-in login name here.
 */
package com.renrirex.iplat4j.core.web.threadlocal;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;

import java.util.HashMap;
import java.util.Map;

public class UserSession {

  private static final ThreadLocal<Map> data = ThreadLocal.withInitial(HashMap::new);

  public static Map getData() {
    return data.get();
  }

  public static void setProperty(String key, Object value) {
    data.get().put(key, value);
  }

  public static String getLoginName() {
    return (String) data.get().get("iplat4j_loginName");
  }

  /** The user's id: as set, else the signed-in user's, asked of the user read service S_XS_12. */
  public static String getUserUuid() {
    Object uuid = data.get().get("iplat4j_userUuid");
    if (uuid == null && getLoginName() != null) {
      EiInfo inInfo = new EiInfo();
      inInfo.set(EiConstant.serviceId, "S_XS_12");
      inInfo.set("loginName", getLoginName());
      Map user = (Map) XServiceManager.call(inInfo).get("result");
      uuid = user == null ? null : user.get("userId");
    }
    return (String) uuid;
  }

  /** The user's id: as set, else the signed-in user's (getUserUuid). */
  public static Object getUserId() {
    Object userId = data.get().get("iplat4j_userId");
    return userId != null ? userId : getUserUuid();
  }

  public static String getIpaddress() {
    return (String) data.get().get("iplat4j_ipaddress");
  }
}
