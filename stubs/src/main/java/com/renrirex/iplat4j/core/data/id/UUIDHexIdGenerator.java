/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo).
 */
package com.renrirex.iplat4j.core.data.id;

import java.util.UUID;

public class UUIDHexIdGenerator {

  public static String generate() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
