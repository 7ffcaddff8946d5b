/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: project and database facts read from the settings.
 */
package com.renrirex.iplat4j.core;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameworkInfo {

  /** Project code from setting "projectName"; "" when not set (callers call toUpperCase()). */
  public static String getProjectEname() {
    return setting("projectName", "");
  }

  /** Database type from setting "dbType" (callers look for "oracle"/"db2" in it). */
  public static String getDBType() {
    return setting("dbType", "h2");
  }

  /** Schema of the platform tables, from setting "platSchema". */
  public static String getPlatSchema() {
    return setting("platSchema", "");
  }

  /** The projects of this deployment: just the current one. */
  public static List<Map> getProjectList() {
    Map<String, Object> project = new HashMap<>();
    project.put("projectEname", getProjectEname());
    List<Map> list = new ArrayList<>();
    list.add(project);
    return list;
  }

  private static String setting(String key, String def) {
    String value = PlatApplicationContext.getProperty(key);
    return value == null ? def : value;
  }
}
