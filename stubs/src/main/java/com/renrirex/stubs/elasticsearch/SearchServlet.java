/*
 * Stand-in for Elasticsearch (the platform ships its trace log there as indices iplat-link-yyyy.MM.dd), which
 * cannot be had. PlatEye hands it every trace record it writes (index); POST /<index pattern>/_search answers the
 * search requests of EM0101 and XS11: from, size, sort, and a bool query of exists / term / range (must, must_not),
 * in the answer shape of Elasticsearch 6 (hits.total a number, hits.hits with _index, _id and _source).
 */
package com.renrirex.stubs.elasticsearch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class SearchServlet extends HttpServlet {

  private static final List<JSONObject> DOCUMENTS = new ArrayList<>();

  /** Stores one trace record (JSON text) in the index of its @timestamp's day. */
  public static void index(String json) {
    JSONObject source = JSON.parseObject(json);
    JSONObject doc = new JSONObject(true);
    doc.put("_index", "iplat-link-" + String.valueOf(source.get("@timestamp")).substring(0, 10).replace('-', '.'));
    doc.put("_id", UUID.randomUUID().toString().replace("-", ""));
    doc.put("_source", source);
    synchronized (DOCUMENTS) {
      DOCUMENTS.add(doc);
    }
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    String[] path = String.valueOf(req.getPathInfo()).split("/");
    if (path.length != 3 || !"_search".equals(path[2])) {
      resp.sendError(404, "only /<index>/_search");
      return;
    }
    JSONObject request = JSON.parseObject(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    JSONObject bool = request.getJSONObject("query").getJSONObject("bool");
    String indexPattern = path[1].replace(".", "\\.").replace("*", ".*");
    List<JSONObject> hits = new ArrayList<>();
    synchronized (DOCUMENTS) {
      for (JSONObject doc : DOCUMENTS) {
        if (doc.getString("_index").matches(indexPattern) && all(bool.getJSONArray("must"), doc, true)
            && all(bool.getJSONArray("must_not"), doc, false)) {
          hits.add(doc);
        }
      }
    }
    JSONArray sort = request.getJSONArray("sort");
    if (sort != null && !sort.isEmpty()) {
      String field = sort.getJSONObject(0).keySet().iterator().next();
      Comparator<JSONObject> order = Comparator.comparing(d -> String.valueOf(d.getJSONObject("_source").get(field)));
      boolean desc = "desc".equals(sort.getJSONObject(0).getJSONObject(field).getString("order"));
      hits.sort(desc ? order.reversed() : order);
    }
    int from = request.containsKey("from") ? request.getIntValue("from") : 0;
    int size = request.containsKey("size") ? request.getIntValue("size") : 10;
    JSONObject result = new JSONObject(true);
    result.put("total", hits.size());
    result.put("hits", hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
    JSONObject answer = new JSONObject(true);
    answer.put("hits", result);
    resp.setContentType("application/json;charset=UTF-8");
    resp.getWriter().write(answer.toJSONString());
  }

  /** Whether each clause matches the document (expected true, for must) or none does (expected false, must_not). */
  private static boolean all(JSONArray clauses, JSONObject doc, boolean expected) {
    for (int i = 0; clauses != null && i < clauses.size(); i++) {
      if (matches(clauses.getJSONObject(i), doc.getJSONObject("_source")) != expected) {
        return false;
      }
    }
    return true;
  }

  private static boolean matches(JSONObject clause, JSONObject source) {
    String type = clause.keySet().iterator().next();
    JSONObject body = clause.getJSONObject(type);
    if ("exists".equals(type)) {
      return source.get(body.getString("field")) != null;
    }
    String field = body.keySet().iterator().next();
    Object value = source.get(field.endsWith(".keyword") ? field.substring(0, field.length() - 8) : field);
    if ("term".equals(type)) {
      return value != null && String.valueOf(value).equals(body.getString(field));
    }
    if ("range".equals(type)) {
      JSONObject range = body.getJSONObject(field);
      double v = number(value);
      return (!range.containsKey("gte") || v >= range.getDoubleValue("gte")) && (!range.containsKey("gt") || v > range.getDoubleValue("gt"))
          && (!range.containsKey("lte") || v <= range.getDoubleValue("lte")) && (!range.containsKey("lt") || v < range.getDoubleValue("lt"));
    }
    throw new IllegalArgumentException("unsupported query " + type);
  }

  /** A number, or a date (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC) as epoch milliseconds; NaN when neither. */
  private static double number(Object value) {
    try {
      return Double.parseDouble(String.valueOf(value));
    } catch (NumberFormatException e) {
      SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      iso.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        return iso.parse(String.valueOf(value)).getTime();
      } catch (ParseException notADate) {
        return Double.NaN;
      }
    }
  }
}
