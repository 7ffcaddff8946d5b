/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: the string helpers of the domain beans and services.
 */
package com.renrirex.iplat4j.core.util;

import com.renrirex.iplat4j.core.ei.EiColumn;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtils {

  public static boolean isNotEmpty(String s) {
    return s != null && s.length() > 0;
  }

  /** True when s has a non-whitespace character. */
  public static boolean hasContent(String s) {
    return s != null && !s.trim().isEmpty();
  }

  public static String defaultIfEmpty(String s, String def) {
    return isNotEmpty(s) ? s : def;
  }

  /** null stays null, anything else is its toString(). */
  public static String toString(Object value) {
    return value == null ? null : value.toString();
  }

  /** A bean field as text for toMap(), formatted by its column (numbers get the column's scale). */
  public static String toString(Object value, EiColumn meta) {
    return meta == null ? toString(value) : toString(value, meta.getFieldLength(), meta.getScaleLength());
  }

  /** A value as text; numbers are written with scaleLength decimals (half up) when scaleLength > 0. */
  public static String toString(Object value, int fieldLength, int scaleLength) {
    if (value instanceof Number && scaleLength > 0) {
      try {
        return new BigDecimal(value.toString()).setScale(scaleLength, RoundingMode.HALF_UP).toPlainString();
      } catch (NumberFormatException e) {
        return value.toString(); // NaN, Infinity
      }
    }
    return toString(value);
  }
}
