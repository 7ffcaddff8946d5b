/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: identifies the user of a mobile-client request.
 */
package com.renrirex.iplat4j.core.service.soa.util;

import javax.servlet.http.HttpServletRequest;

public class RemoteService4MUtils {

  /**
   * The user the request is authenticated as (servlet container / Spring Security principal).
   * Throws when the request carries no authenticated user, so the caller checks its token instead.
   */
  public static String getMoblieUserId(HttpServletRequest request) {
    String userId = request.getRemoteUser();
    if (userId == null || userId.trim().isEmpty()) {
      throw new IllegalStateException("mobile request has no authenticated user");
    }
    return userId;
  }
}
