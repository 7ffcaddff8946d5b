/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: text to number with a default.
 */
package com.renrirex.iplat4j.core.util;

import java.math.BigDecimal;

public class NumberUtils {

  /** The trimmed text as an Integer, or def when it is blank or not a whole number. */
  public static Integer toInteger(String s, Integer def) {
    try {
      return s == null || s.trim().isEmpty() ? def : Integer.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static Long toLong(String s, Long def) {
    try {
      return s == null || s.trim().isEmpty() ? def : Long.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** The trimmed text as a BigDecimal, or null when it is blank or not a number. */
  public static BigDecimal toBigDecimal(String s) {
    return toBigDecimal(s, null);
  }

  public static BigDecimal toBigDecimal(String s, BigDecimal def) {
    try {
      return s == null || s.trim().isEmpty() ? def : new BigDecimal(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
