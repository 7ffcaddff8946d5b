/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: the message passed between services, made of
 * attributes, named blocks (EiBlock), a status (negative = failure) and messages.
 */
package com.renrirex.iplat4j.core.ei;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.resource.I18nMessages;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class EiInfo implements Serializable {

  private Map attr = new HashMap();
  private final Map<String, EiBlock> blocks = new LinkedHashMap<>();
  private final Map<String, Object> methodParams = new HashMap<>();
  private int status;
  private String msg = "";
  private String detailMsg = "";
  private String traceId;

  public static EiInfo parseJSONString(String json) {
    return Json2EiInfo.parse(json);
  }

  /** The JSON text of this info (EiInfo2Json form). */
  public Object toJSON() {
    return EiInfo2Json.toJsonString(this);
  }

  /** Jackson form (RabbitMQ's JSON message converter): the EiInfo2Json object. */
  @JsonValue
  public Map toJsonMap() {
    return JSON.parseObject(EiInfo2Json.toJsonString(this), Feature.OrderedField);
  }

  @JsonCreator
  public static EiInfo fromJsonMap(Map json) {
    return Json2EiInfo.parse(JSON.toJSONString(json));
  }

  // attributes; keys "block-row-col" address a cell, "block-attr" an attribute of that block

  /** Value for key: a cell, a block attribute or a plain attribute (see split); null when absent. */
  public Object get(String key) {
    String[] p = split(key);
    if (p == null) {
      return attr.get(key);
    }
    if (p.length == 3) {
      return getCell(p[0], Integer.parseInt(p[1]), p[2]);
    }
    EiBlock block = blocks.get(p[0]);
    return block == null ? null : block.get(p[1]);
  }

  /** Sets a cell (creating block and rows), a block attribute or a plain attribute. */
  public void set(String key, Object value) {
    String[] p = split(key);
    if (p == null) {
      attr.put(key, value);
    } else if (p.length == 3) {
      setCell(p[0], Integer.parseInt(p[1]), p[2], value);
    } else {
      blocks.computeIfAbsent(p[0], EiBlock::new).set(p[1], value);
    }
  }

  /**
   * {block, row, col} for "block-row-col" (row a number); {block, attr} for "block-attr" when
   * that block exists or is the data block "result"; null for a plain attribute key.
   */
  private String[] split(String key) {
    String[] p = key.split("-", 3);
    if (p.length == 3 && p[1].matches("\\d{1,9}")) {
      return p;
    }
    if (p.length == 2 && (blocks.containsKey(p[0]) || EiConstant.resultBlock.equals(p[0]))) {
      return p;
    }
    return null;
  }

  public String getString(String key) {
    Object value = get(key);
    return value == null ? null : value.toString();
  }

  /** Value as int: 0 when absent or blank, numeric strings parsed. */
  public int getInt(String key) {
    return toInt(get(key));
  }

  public Map getMap(String key) {
    return (Map) get(key);
  }

  /** Live attribute map. */
  public Map getAttr() {
    return attr;
  }

  public void setAttr(Map attr) {
    this.attr = attr != null ? attr : new HashMap();
  }

  /** Attribute keys joined with ",". */
  public String getAttrKeys() {
    return join(attr.keySet());
  }

  // blocks

  /** Live, insertion-ordered map id -> block. */
  public Map<String, EiBlock> getBlocks() {
    return blocks;
  }

  public EiBlock getBlock(String id) {
    return blocks.get(id);
  }

  /** Block ids joined with ",". */
  public String getBlockIds() {
    return join(blocks.keySet());
  }

  /** Stores a new empty block under id (replacing any) and returns it. */
  public EiBlock addBlock(String id) {
    EiBlock block = new EiBlock(id);
    blocks.put(id, block);
    return block;
  }

  public void addBlock(EiBlock block) {
    blocks.put(block.id, block);
  }

  public void setBlock(EiBlock block) {
    blocks.put(block.id, block);
  }

  public void addRows(String blockId, List rows) {
    blocks.computeIfAbsent(blockId, EiBlock::new).addRows(rows);
  }

  public void setRows(String blockId, List rows) {
    blocks.computeIfAbsent(blockId, EiBlock::new).setRows(rows);
  }

  /** Cell value; null when the block or row does not exist. */
  public Object getCell(String blockId, int row, String col) {
    EiBlock block = blocks.get(blockId);
    return block == null ? null : block.getCell(row, col);
  }

  public String getCellStr(String blockId, int row, String col) {
    Object value = getCell(blockId, row, col);
    return value == null ? null : value.toString();
  }

  public void setCell(String blockId, int row, String col, Object value) {
    blocks.computeIfAbsent(blockId, EiBlock::new).setCell(row, col, value);
  }

  // status and messages

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg == null ? "" : msg;
  }

  public void addMsg(String msg) {
    this.msg += msg == null ? "" : msg;
  }

  /** Message from the i18n text of key (else key itself) formatted with args. */
  public void setMsgByKey(String key, String[] args) {
    setMsg(MessageFormat.format(I18nMessages.getText(key, key), (Object[]) args));
  }

  public String getDetailMsg() {
    return detailMsg;
  }

  public void setDetailMsg(String detailMsg) {
    this.detailMsg = detailMsg == null ? "" : detailMsg;
  }

  public void addDetailMsg(String detailMsg) {
    this.detailMsg += detailMsg == null ? "" : detailMsg;
  }

  public String getTraceId() {
    return traceId;
  }

  public void setTraceId(String traceId) {
    this.traceId = traceId;
  }

  // parameters for the ServiceBase helpers (not part of the message)

  public void setMethodParam(String key, Object value) {
    methodParams.put(key, value);
  }

  public Object getMethodParam(String key) {
    return methodParams.get(key);
  }

  static int toInt(Object value) {
    if (value == null || value.toString().trim().isEmpty()) {
      return 0;
    }
    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
  }

  private static String join(Collection<?> keys) {
    StringJoiner joiner = new StringJoiner(",");
    for (Object key : keys) {
      joiner.add(String.valueOf(key));
    }
    return joiner.toString();
  }
}
