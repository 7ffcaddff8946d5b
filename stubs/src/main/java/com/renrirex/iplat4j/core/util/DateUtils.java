/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: current time as text, date formatting and parsing.
 */
package com.renrirex.iplat4j.core.util;

import com.renrirex.iplat4j.core.exception.PlatException;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DateUtils {

  /** Formats tried by toDateTime(String), longest first. */
  private static final String[] DATE_TIME_PATTERNS = {
      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy-MM-dd"};

  private static final AtomicInteger COUNTER = new AtomicInteger();

  public static Date curDate() {
    return new Date();
  }

  public static Timestamp curTimestamp() {
    return new Timestamp(System.currentTimeMillis());
  }

  public static String curDateStr(String pattern) {
    return toDateStr(new Date(), pattern);
  }

  public static String curDateStr8() {
    return curDateStr("yyyyMMdd");
  }

  public static String curDateTimeStr14() {
    return curDateStr("yyyyMMddHHmmss");
  }

  public static String curDateMselStr17() {
    return curDateStr("yyyyMMddHHmmssSSS");
  }

  /** yyyyMMddHHmmssSSS plus a rolling digit, so ids made within the same millisecond still differ. */
  public static String curDateMselStr18() {
    return curDateMselStr17() + Math.floorMod(COUNTER.getAndIncrement(), 10);
  }

  /** Formats with the pattern; a null date gives "". */
  public static String toDateStr(Date date, String pattern) {
    return date == null ? "" : new SimpleDateFormat(pattern).format(date);
  }

  public static String toDateStr(Date date) {
    return toDateStr(date, "yyyy-MM-dd");
  }

  public static String toDateStr8(Date date) {
    return toDateStr(date, "yyyyMMdd");
  }

  public static String toDateTimeStr(Date date) {
    return toDateStr(date, "yyyy-MM-dd HH:mm:ss");
  }

  public static String toDateTimeStr14(Date date) {
    return toDateStr(date, "yyyyMMddHHmmss");
  }

  /** Parses text in the pattern; null or blank text gives null, text not in the pattern throws. */
  public static Date toDate(String text, String pattern) {
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    Date date = parse(text.trim(), pattern);
    if (date == null) {
      throw new PlatException("日期[" + text + "]不符合格式" + pattern);
    }
    return date;
  }

  public static Date toDate8(String text) {
    return toDate(text, "yyyyMMdd");
  }

  public static Date toDateTime14(String text) {
    return toDate(text, "yyyyMMddHHmmss");
  }

  /** Parses a date-time in any of the usual formats; null or blank gives null, unknown text throws. */
  public static Date toDateTime(String text) {
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    for (String pattern : DATE_TIME_PATTERNS) {
      Date date = parse(text.trim(), pattern);
      if (date != null) {
        return date;
      }
    }
    throw new PlatException("无法解析的日期时间[" + text + "]");
  }

  public static Date toDateTime(long millis) {
    return new Date(millis);
  }

  /** Strict parse of the whole text, null when it does not match. */
  private static Date parse(String text, String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date date = format.parse(text, pos);
    return pos.getIndex() == text.length() ? date : null;
  }
}
