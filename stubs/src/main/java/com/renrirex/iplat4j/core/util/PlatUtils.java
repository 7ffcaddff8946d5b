/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: choosing an address from a configured list.
 */
package com.renrirex.iplat4j.core.util;

import java.net.InetAddress;

public class PlatUtils {

  /**
   * From a comma/semicolon separated list, the first entry that resolves to an address,
   * else the first entry; null when the list has no entries.
   */
  public static String getValidIP(String ipList) {
    if (ipList == null) {
      return null;
    }
    String first = null;
    for (String entry : ipList.split("[,;]")) {
      String ip = entry.trim();
      if (ip.isEmpty()) {
        continue;
      }
      if (first == null) {
        first = ip;
      }
      try {
        InetAddress.getByName(ip);
        return ip;
      } catch (Exception e) {
        // not resolvable: try the next one
      }
    }
    return first;
  }
}
