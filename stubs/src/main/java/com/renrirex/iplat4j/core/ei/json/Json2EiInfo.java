/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: reads the JSON written by EiInfo2Json back into an EiInfo.
 * JSON objects become HashMaps, arrays ArrayLists; bad JSON throws.
 */
package com.renrirex.iplat4j.core.ei.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Json2EiInfo {

  public static EiInfo parse(String json) {
    JSONObject root = JSON.parseObject(json, Feature.OrderedField);
    if (root == null) {
      throw new IllegalArgumentException("no EiInfo JSON: " + json);
    }
    EiInfo info = new EiInfo();
    putAll(info.getAttr(), root.getJSONObject("attr"));
    info.setStatus(root.getIntValue("status"));
    info.setMsg(root.getString("msg"));
    info.setDetailMsg(root.getString("detailMsg"));
    info.setTraceId(root.getString("traceId"));
    JSONObject blocks = root.getJSONObject("blocks");
    if (blocks != null) {
      for (String id : blocks.keySet()) {
        info.setBlock(toBlock(id, blocks.getJSONObject(id)));
      }
    }
    return info;
  }

  private static EiBlock toBlock(String id, JSONObject json) {
    EiBlock block = new EiBlock(id);
    JSONObject meta = json.getJSONObject("meta");
    JSONArray columns = meta == null ? null : meta.getJSONArray("columns");
    if (columns != null) {
      for (int i = 0; i < columns.size(); i++) {
        block.addMeta(toColumn(columns.getJSONObject(i)));
      }
    }
    putAll(block.getAttr(), json.getJSONObject("attr"));
    JSONArray rows = json.getJSONArray("rows");
    if (rows != null) {
      for (Object row : rows) {
        block.addRow(toJava(row));
      }
    }
    return block;
  }

  private static EiColumn toColumn(JSONObject json) {
    EiColumn column = new EiColumn(json.getString("name"));
    column.setDescName(json.getString("descName"));
    column.setCname(json.getString("cname"));
    if (json.getString("type") != null) {
      column.setType(json.getString("type"));
    }
    column.setFieldLength(json.getIntValue("fieldLength"));
    column.setScaleLength(json.getIntValue("scaleLength"));
    column.setMaxLength(json.getIntValue("maxLength"));
    column.setPrimaryKey(json.getBooleanValue("primaryKey"));
    column.setNullable(!Boolean.FALSE.equals(json.getBoolean("nullable")));
    column.setVisible(!Boolean.FALSE.equals(json.getBoolean("visible")));
    column.setWidth(json.getIntValue("width"));
    column.setAlign(json.getString("align"));
    return column;
  }

  private static void putAll(Map target, JSONObject json) {
    if (json != null) {
      target.putAll((Map) toJava(json));
    }
  }

  /** JSON objects as HashMaps and arrays as ArrayLists, recursively; other values as parsed. */
  private static Object toJava(Object value) {
    if (value instanceof Map) {
      Map<String, Object> map = new HashMap<>();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        map.put(String.valueOf(e.getKey()), toJava(e.getValue()));
      }
      return map;
    }
    if (value instanceof List) {
      List<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) {
        list.add(toJava(item));
      }
      return list;
    }
    return value;
  }
}
