/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: writes an EiInfo as JSON text, read back by Json2EiInfo.
 * Shape: {"attr":{..},"status":0,"msg":"","detailMsg":"","traceId":"..",
 *         "blocks":{"<id>":{"meta":{"columns":[{"name":..,"descName":..,"type":..,..}]},
 *                           "attr":{..},"rows":[{"<col>":value,..},..]}}}
 */
package com.renrirex.iplat4j.core.ei.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;

import java.util.Collection;
import java.util.Map;

public class EiInfo2Json {

  public static String toJsonString(EiInfo info) {
    return JSON.toJSONString(toJson(info),
        SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
  }

  private static JSONObject toJson(EiInfo info) {
    JSONObject json = new JSONObject(true);
    json.put("attr", value(info.getAttr()));
    json.put("status", info.getStatus());
    json.put("msg", info.getMsg());
    json.put("detailMsg", info.getDetailMsg());
    if (info.getTraceId() != null) {
      json.put("traceId", info.getTraceId());
    }
    JSONObject blocks = new JSONObject(true);
    for (Map.Entry<String, EiBlock> e : info.getBlocks().entrySet()) {
      blocks.put(e.getKey(), toJson(e.getValue()));
    }
    json.put("blocks", blocks);
    return json;
  }

  private static JSONObject toJson(EiBlock block) {
    JSONArray columns = new JSONArray();
    for (Object column : block.getBlockMeta().getMetas().values()) {
      columns.add(toJson((EiColumn) column));
    }
    JSONObject meta = new JSONObject(true);
    meta.put("columns", columns);
    JSONObject json = new JSONObject(true);
    json.put("meta", meta);
    json.put("attr", value(block.getAttr()));
    json.put("rows", value(block.getRows()));
    return json;
  }

  private static JSONObject toJson(EiColumn column) {
    JSONObject json = new JSONObject(true);
    json.put("name", column.getName());
    json.put("descName", column.getDescName());
    json.put("cname", column.getCname());
    json.put("type", column.getType());
    json.put("fieldLength", column.getFieldLength());
    json.put("scaleLength", column.getScaleLength());
    json.put("maxLength", column.getMaxLength());
    json.put("primaryKey", column.isPrimaryKey());
    json.put("nullable", column.isNullable());
    json.put("visible", column.isVisible());
    json.put("width", column.getWidth());
    json.put("align", column.getAlign());
    return json;
  }

  /** Maps and collections as JSON containers (recursively), a nested EiInfo as its JSON object. */
  private static Object value(Object value) {
    if (value instanceof EiInfo) {
      return toJson((EiInfo) value);
    }
    if (value instanceof Map) {
      JSONObject json = new JSONObject(true);
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        json.put(String.valueOf(e.getKey()), value(e.getValue()));
      }
      return json;
    }
    if (value instanceof Collection) {
      JSONArray json = new JSONArray();
      for (Object item : (Collection<?>) value) {
        json.add(value(item));
      }
      return json;
    }
    return value;
  }
}
