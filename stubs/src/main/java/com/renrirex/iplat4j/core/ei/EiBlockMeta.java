/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: the ordered columns of a block.
 */
package com.renrirex.iplat4j.core.ei;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EiBlockMeta implements Serializable {

  private final String blockId;
  private final Map<String, EiColumn> metas = new LinkedHashMap<>();

  public EiBlockMeta() {
    this(null);
  }

  public EiBlockMeta(String blockId) {
    this.blockId = blockId;
  }

  public String getBlockId() {
    return blockId;
  }

  /** Adds (or replaces) the column of that name, keeping the first position. */
  public void addMeta(EiColumn column) {
    metas.put(column.getName(), column);
  }

  public void addMetas(EiBlockMeta other) {
    metas.putAll(other.metas);
  }

  public EiColumn getMeta(String name) {
    return metas.get(name);
  }

  /** Live map name -> column, in insertion order. */
  public Map getMetas() {
    return metas;
  }

  public int getMetaCount() {
    return metas.size();
  }

  /** Column names joined with ",", in insertion order ("" when there are none). */
  public String getMetaNames() {
    return String.join(",", metas.keySet());
  }
}
