/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: the message to show for a failure.
 */
package com.renrirex.iplat4j.core.util;

public class ExceptionUtil {

  /** Message of the deepest cause (its toString() when it has no message); "" for null. */
  public static String getRootCauseMessage(Throwable t) {
    if (t == null) {
      return "";
    }
    Throwable root = t;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    return root.getMessage() != null ? root.getMessage() : root.toString();
  }
}
