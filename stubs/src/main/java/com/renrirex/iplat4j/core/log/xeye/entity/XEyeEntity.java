/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: one trace-log record, kept as an ordered map.
 * logId and invokeInfo are stored as "x_li" and "x_ii", the names the project's log searches read
 * back (ServiceXS11, ServiceEM0101); custom fields keep the caller's key ("x_ej_jn", ...).
 */
package com.renrirex.iplat4j.core.log.xeye.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class XEyeEntity {

  public static final String TRACE_ID = "traceId";
  public static final String SPAN_ID = "spanId";

  private final Map<String, Object> fields = new LinkedHashMap<>();

  /** Sets a custom field. */
  public void set(String key, Object value) {
    fields.put(key, value);
  }

  public void setTraceId(String traceId) {
    fields.put(TRACE_ID, traceId);
  }

  public void setSpanId(String spanId) {
    fields.put(SPAN_ID, spanId);
  }

  public void setLogId(String logId) {
    fields.put("x_li", logId);
  }

  public void setLogName(String logName) {
    fields.put("logName", logName);
  }

  public void setLogType(String logType) {
    fields.put("logType", logType);
  }

  public void setInvokeInfo(String invokeInfo) {
    fields.put("x_ii", invokeInfo);
  }

  public void setInvokeKey(String invokeKey) {
    fields.put("invokeKey", invokeKey);
  }

  public void setStatus(String status) {
    fields.put("status", status);
  }

  public void setErrorMsg(String errorMsg) {
    fields.put("errorMsg", errorMsg);
  }

  public void setUserId(String userId) {
    fields.put("userId", userId);
  }

  public void setStartTime(String startTime) {
    fields.put("startTime", startTime);
  }

  /** A copy of all fields, in the order they were first set. */
  public Map<String, Object> toMap() {
    return new LinkedHashMap<>(fields);
  }
}
