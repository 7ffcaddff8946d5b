/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: one column of a block's metadata.
 */
package com.renrirex.iplat4j.core.ei;

import java.io.Serializable;

public class EiColumn implements Serializable {

  private final String name;
  private String descName;
  private String cname;
  private String type = "C";
  private int fieldLength;
  private int scaleLength;
  private int maxLength;
  private boolean nullable = true;
  private boolean primaryKey;
  private int width;
  private String align;
  private boolean visible = true;
  private String blockName;
  private String sourceName;

  public EiColumn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getEname() {
    return name;
  }

  public String getDescName() {
    return descName;
  }

  public void setDescName(String descName) {
    this.descName = descName;
  }

  /** The Chinese name: cname when set, else the display label. */
  public String getCname() {
    return cname != null ? cname : descName;
  }

  public void setCname(String cname) {
    this.cname = cname;
  }

  /** "N" numeric or "C" character. */
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getFieldLength() {
    return fieldLength;
  }

  public void setFieldLength(int fieldLength) {
    this.fieldLength = fieldLength;
  }

  public int getScaleLength() {
    return scaleLength;
  }

  public void setScaleLength(int scaleLength) {
    this.scaleLength = scaleLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public String getAlign() {
    return align;
  }

  public void setAlign(String align) {
    this.align = align;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getBlockName() {
    return blockName;
  }

  public String getSourceName() {
    return sourceName;
  }
}
