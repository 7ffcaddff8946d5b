/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: the trace log. Each thread has a current trace
 * (trace id + span id); linkTrace writes a record as one JSON line to the log4j2 logger "xeye" and ships it to
 * the trace search (the Elasticsearch stand-in, com.renrirex.stubs.elasticsearch.SearchServlet).
 */
package com.renrirex.iplat4j.core.log.xeye;

import com.alibaba.fastjson.JSON;
import com.renrirex.iplat4j.core.data.id.UUIDHexIdGenerator;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.stubs.elasticsearch.SearchServlet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class PlatEye {

  private static final Logger XEYE_LOG = LogManager.getLogger("xeye");
  private static final ThreadLocal<String[]> CURRENT = new ThreadLocal<>();

  public PlatEye() {
  }

  /** A new random trace id (32 hex digits); the current trace is not changed. */
  public static String generateTraceId() {
    return UUIDHexIdGenerator.generate();
  }

  /** Trace id of the current thread, null when none was started. */
  public static String getTraceId() {
    String[] trace = CURRENT.get();
    return trace == null ? null : trace[0];
  }

  /** Makes the entity's trace id and span id the current trace of this thread. */
  public static void init(XEyeEntity entity) {
    Map<String, Object> fields = entity.toMap();
    CURRENT.set(new String[] {text(fields.get(XEyeEntity.TRACE_ID)), text(fields.get(XEyeEntity.SPAN_ID))});
  }

  /** Opens a span: it becomes this thread's current trace; returns a record carrying its ids. */
  public static XEyeEntity setXEyeIn(String traceId, String spanId) {
    XEyeEntity entity = new XEyeEntity();
    entity.setTraceId(traceId);
    entity.setSpanId(spanId);
    init(entity);
    return entity;
  }

  /** Closes a span opened by setXEyeIn by recording its entity. */
  public static void endTrace(XEyeEntity entity) {
    linkTrace(entity);
  }

  /** Clears the current trace of this thread. */
  public static void finish() {
    CURRENT.remove();
  }

  /**
   * Records the entity: the trace id defaults to the current one; the time is added as "x_et"
   * (local, yyyy-MM-dd HH:mm:ss.SSS) and "@timestamp" (UTC, ISO), as the log searches read them.
   */
  public static void linkTrace(XEyeEntity entity) {
    if (entity == null) {
      return;
    }
    Map<String, Object> record = entity.toMap();
    if (record.get(XEyeEntity.TRACE_ID) == null && getTraceId() != null) {
      record.put(XEyeEntity.TRACE_ID, getTraceId());
    }
    Date now = new Date();
    record.put("x_et", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now));
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    record.put("@timestamp", iso.format(now));
    String json = JSON.toJSONString(record);
    XEYE_LOG.info(json);
    SearchServlet.index(json);
  }

  private static String text(Object value) {
    return value == null ? null : value.toString();
  }
}
