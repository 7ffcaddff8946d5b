/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * the current thread's session data; the service entry puts the signed-in login name here.
 */
package com.renrirex.iplat4j.core.web.threadlocal;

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

  public static String getUserUuid() {
    return (String) data.get().get("iplat4j_userUuid");
  }

  public static Object getUserId() {
    return data.get().get("iplat4j_userId");
  }

  public static String getIpaddress() {
    return (String) data.get().get("iplat4j_ipaddress");
  }
}
