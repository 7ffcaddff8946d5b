/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: a named table of rows (HashMaps) with column metadata
 * and attributes (paging: limit/offset/count).
 */
package com.renrirex.iplat4j.core.ei;

import com.renrirex.iplat4j.core.data.DaoEPBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EiBlock implements Serializable {

  final String id;
  private EiBlockMeta meta;
  private Map attr = new HashMap();
  private List rows = new ArrayList();

  public EiBlock(String id) {
    this.id = id;
    this.meta = new EiBlockMeta(id);
  }

  public EiBlockMeta getBlockMeta() {
    return meta;
  }

  public void setBlockMeta(EiBlockMeta meta) {
    this.meta = meta != null ? meta : new EiBlockMeta(id);
  }

  /** Adds the columns of m to this block's metadata. */
  public void addBlockMeta(EiBlockMeta m) {
    meta.addMetas(m);
  }

  public void addMeta(EiColumn column) {
    meta.addMeta(column);
  }

  /** Live attribute map. */
  public Map getAttr() {
    return attr;
  }

  public void setAttr(Map attr) {
    this.attr = attr != null ? attr : new HashMap();
  }

  public Object get(String name) {
    return attr.get(name);
  }

  public void set(String name, Object value) {
    attr.put(name, value);
  }

  public String getString(String name) {
    Object value = attr.get(name);
    return value == null ? null : value.toString();
  }

  /** Attribute as int: 0 when absent or blank. */
  public int getInt(String name) {
    return EiInfo.toInt(attr.get(name));
  }

  /** Live list of rows. */
  public List getRows() {
    return rows;
  }

  /** Sets the live row list; a list of DaoEPBase beans (a bean query's result) becomes their rows as by addRow. */
  public void setRows(List rows) {
    this.rows = rows != null ? rows : new ArrayList();
    if (!this.rows.isEmpty() && this.rows.get(0) instanceof DaoEPBase) {
      this.rows = new ArrayList();
      addRows(rows);
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public Map getRow(int i) {
    return (Map) rows.get(i);
  }

  /** Appends a row: a HashMap as is, another Map copied, a DaoEPBase bean as its toMap(). */
  public void addRow(Object row) {
    if (row instanceof HashMap) {
      rows.add(row);
    } else if (row instanceof Map) {
      rows.add(new HashMap((Map) row));
    } else if (row instanceof DaoEPBase) {
      rows.add(new HashMap(((DaoEPBase) row).toMap()));
    } else {
      throw new IllegalArgumentException("not a row: " + row);
    }
  }

  public void addRows(List rows) {
    for (Object row : rows) {
      addRow(row);
    }
  }

  /** Cell value; null when the row does not exist. */
  public Object getCell(int row, String col) {
    return row < rows.size() ? getRow(row).get(col) : null;
  }

  public String getCellStr(int row, String col) {
    Object value = getCell(row, col);
    return value == null ? null : value.toString();
  }

  /** Writes a cell, adding empty rows up to that index first. */
  public void setCell(int row, String col, Object value) {
    while (rows.size() <= row) {
      rows.add(new HashMap());
    }
    getRow(row).put(col, value);
  }
}
