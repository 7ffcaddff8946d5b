/*
 * Describes one field of a telegram layout for an eventId: its English and Chinese names, type,
 * length, scale and sort position. The constructor registers eight columns in eiMetadata, flags
 * both eventId and fieldEname as primary key and types the three Integer columns as "N". fromMap
 * reads text entries through defaultIfEmpty and numeric entries through NumberUtils.toInteger,
 * each with the field's current value as the fallback. toMap then formats every field against the
 * column registered under the same name.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Telegram field metadata DAO Java Bean
*/

public class EMTeleMetadata extends DaoEPBase {

    /** 电文号 */
    private String eventId=" ";
    /** 业务对象字段英文名 */
    private String fieldEname=" ";
    /** 业务对象字段中文名 */
    private String fieldCname=" ";
    /** 业务对象字段类型 */
    private String fieldType=" ";
    /** 业务对象字段长度 */
    private Integer fieldLength=new Integer(0);
    /** 业务对象字段精度 */
    private Integer fieldScaleLength=new Integer(0);
    /** 业务对象字段排序号 */
    private Integer fieldSortId=new Integer(0);
    /** 电文描述 */
    private String description=" ";

    public void initMetaData() {
        EiColumn eiColumn;
        eiColumn = new EiColumn("eventId");
        // Both eventId and fieldEname are marked as primary key, so a row is identified by the
        // pair. One eventId can therefore have several rows that differ in fieldEname.
        eiColumn.setPrimaryKey(true);
        eiColumn.setFieldLength(64);
        eiColumn.setDescName("电文号");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("fieldEname");
        eiColumn.setPrimaryKey(true);
        eiColumn.setFieldLength(32);
        eiColumn.setDescName("业务对象字段英文名");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("fieldCname");
        eiColumn.setFieldLength(64);
        eiColumn.setDescName("业务对象字段中文名");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("fieldType");
        eiColumn.setFieldLength(32);
        eiColumn.setDescName("业务对象字段类型");
        eiMetadata.addMeta(eiColumn);

        // The three numeric columns share the same settings: type "N", scale 0 and length 0. They
        // are the only columns in this bean that have a type set.
        eiColumn = new EiColumn("fieldLength");
        eiColumn.setType("N");
        eiColumn.setScaleLength(0);
        eiColumn.setFieldLength(0);
        eiColumn.setDescName("业务对象字段长度");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("fieldScaleLength");
        eiColumn.setType("N");
        eiColumn.setScaleLength(0);
        eiColumn.setFieldLength(0);
        eiColumn.setDescName("业务对象字段精度");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("fieldSortId");
        eiColumn.setType("N");
        eiColumn.setScaleLength(0);
        eiColumn.setFieldLength(0);
        eiColumn.setDescName("业务对象字段排序号");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("description");
        eiColumn.setFieldLength(255);
        eiColumn.setDescName("电文描述");
        eiMetadata.addMeta(eiColumn);
    }

    /**
     * Registers the metadata when the bean is built, so toMap's getMeta lookups always find these
     * eight columns.
     */
    public EMTeleMetadata() {
        initMetaData();
    }

    /**
     * 获取 : 电文号
     */
    public String getEventId() {
        return eventId;
    }
    /**
     * 设置 : 电文号
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * 获取 : 业务对象字段英文名
     */
    public String getFieldEname() {
        return fieldEname;
    }
    /**
     * 设置 : 业务对象字段英文名
     */
    public void setFieldEname(String fieldEname) {
        // Assigns the value as given; a null replaces the single-space default with no check.
        this.fieldEname = fieldEname;
    }

    /**
     * 获取 : 业务对象字段中文名
     */
    public String getFieldCname() {
        return fieldCname;
    }
    /**
     * 设置 : 业务对象字段中文名
     */
    public void setFieldCname(String fieldCname) {
        this.fieldCname = fieldCname;
    }

    /**
     * 获取 : 业务对象字段类型
     */
    public String getFieldType() {
        return fieldType;
    }
    /**
     * 设置 : 业务对象字段类型
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * 获取 : 业务对象字段长度
     */
    public Integer getFieldLength() {
        return fieldLength;
    }
    /**
     * 设置 : 业务对象字段长度
     */
    public void setFieldLength(Integer fieldLength) {
        this.fieldLength = fieldLength;
    }

    /**
     * 获取 : 业务对象字段精度
     */
    public Integer getFieldScaleLength() {
        return fieldScaleLength;
    }
    /**
     * 设置 : 业务对象字段精度
     */
    public void setFieldScaleLength(Integer fieldScaleLength) {
        this.fieldScaleLength = fieldScaleLength;
    }

    /**
     * 获取 : 业务对象字段排序号
     */
    public Integer getFieldSortId() {
        return fieldSortId;
    }
    /**
     * 设置 : 业务对象字段排序号
     */
    public void setFieldSortId(Integer fieldSortId) {
        this.fieldSortId = fieldSortId;
    }

    /**
     * 获取 : 电文描述
     */
    public String getDescription() {
        return description;
    }
    /**
     * 设置 : 电文描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void fromMap(Map map) {
        // The four text entries follow the same pattern: convert the value with
        // StringUtils.toString, then fall back to the field's present value through
        // defaultIfEmpty.
        this.setEventId(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("eventId"))), this.eventId));
        this.setFieldEname(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("fieldEname"))), this.fieldEname));
        this.setFieldCname(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("fieldCname"))), this.fieldCname));
        this.setFieldType(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("fieldType"))), this.fieldType));
        // Numeric entries are first turned into text and then into an Integer, with the current
        // Integer as the fallback. The map may therefore hold these keys as any type rather than
        // only as Integer; a fresh bean offers 0.
        this.setFieldLength(NumberUtils.toInteger((StringUtils.toString(map.get("fieldLength"))), this.fieldLength));
        this.setFieldScaleLength(NumberUtils.toInteger((StringUtils.toString(map.get("fieldScaleLength"))), this.fieldScaleLength));
        this.setFieldSortId(NumberUtils.toInteger((StringUtils.toString(map.get("fieldSortId"))), this.fieldSortId));
        this.setDescription(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("description"))), this.description));
    }

    /**
     * Returns a new HashMap on each call, keyed by the same eight names that fromMap reads.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("eventId", StringUtils.toString(this.eventId,eiMetadata.getMeta("eventId")));
        map.put("fieldEname", StringUtils.toString(this.fieldEname,eiMetadata.getMeta("fieldEname")));
        map.put("fieldCname", StringUtils.toString(this.fieldCname,eiMetadata.getMeta("fieldCname")));
        map.put("fieldType", StringUtils.toString(this.fieldType,eiMetadata.getMeta("fieldType")));
        // The Integer fields go through the same StringUtils.toString overload as the strings,
        // each with its "N" column, so every value is formatted by its registered column.
        map.put("fieldLength", StringUtils.toString(this.fieldLength,eiMetadata.getMeta("fieldLength")));
        map.put("fieldScaleLength", StringUtils.toString(this.fieldScaleLength,eiMetadata.getMeta("fieldScaleLength")));
        map.put("fieldSortId", StringUtils.toString(this.fieldSortId,eiMetadata.getMeta("fieldSortId")));
        map.put("description", StringUtils.toString(this.description,eiMetadata.getMeta("description")));
        return map;
    }
}
