/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: hands out the EiInfo parser for a text format ("json").
 */
package com.renrirex.iplat4j.core.ei.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class EiInfoParserFactory {

  private static final EiInfoParser JSON_PARSER = new EiInfoParser();

  public static EiInfoParser getParser(String format) {
    if (!"json".equalsIgnoreCase(format)) {
      throw new IllegalArgumentException("unsupported EiInfo format: " + format);
    }
    return JSON_PARSER;
  }

  /** The EiInfo JSON with attribute "__version__" set to version (as replies carry it). */
  public static String setVersion(String json, String version) {
    JSONObject root = JSON.parseObject(json, Feature.OrderedField);
    if (root == null) {
      throw new IllegalArgumentException("no EiInfo JSON: " + json);
    }
    JSONObject attr = root.getJSONObject("attr");
    if (attr == null) {
      attr = new JSONObject(true);
      root.put("attr", attr);
    }
    attr.put("__version__", version);
    return JSON.toJSONString(root,
        SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
  }
}
