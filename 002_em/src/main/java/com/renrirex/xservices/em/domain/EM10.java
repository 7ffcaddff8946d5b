/*
 * Holds one event definition row as a bean and converts it to and from a key-value map. The
 * constructor runs initMetaData first, which registers fourteen named columns in the inherited
 * eiMetadata, marks eventId as the primary key and gives lengths only to eventDesc and syncType.
 * fromMap reads each column by name, passing the field's current value as the fallback, and toMap
 * looks each column up again in eiMetadata to format its value. The names used in all three places
 * must therefore match. Every string field starts as a single space rather than null.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Event DAO Java Bean
*/

public class EM10 extends DaoEPBase {
    private static final long serialVersionUID=1L;

    /** 电文号 */
    private String eventId=" ";
    /** 事件描述 */
    private String eventDesc=" ";
    /** 同/异步标志 */
    private String syncType=" ";
    /** 电文类型 */
    private String teleType=" ";
    /** 电文类型描述 */
    private String teleTypeDesc=" ";
    /** 序列化微服务标识 */
    private String transTeleServiceId=" ";
    /** 反序列化微服务标识 */
    private String transEiinfoServiceId=" ";
    /** 目标系统代码 */
    private String remoteSysCode=" ";
    /** 消息分类 */
    private String category=" ";
    /** 创建人 */
    private String recCreator=" ";
    /** 创建时间 */
    private String recCreateTime=" ";
    /** 修改人 */
    private String recRevisor=" ";
    /** 修改时间 */
    private String recReviseTime=" ";
    /** 归档标记 */
    private String archiveFlag=" ";

    /**
     * Registers one column per field, in the same order as the fields are declared. A fresh
     * EiColumn is built for each field, so pointing the local variable at the next column leaves
     * the ones already added unchanged. Each column must be fully configured before its addMeta
     * call.
     */
    public void initMetaData() {
        EiColumn eiColumn;
        eiColumn = new EiColumn("eventId");
        // eventId is the only column flagged as primary key in this bean, and it gets no length.
        eiColumn.setPrimaryKey(true);
        eiColumn.setDescName("电文号");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("eventDesc");
        // The length 256 here and the length 2 on syncType below are read back by toMap. For these
        // two columns toMap passes the length and scale separately instead of handing over the
        // whole column.
        eiColumn.setFieldLength(256);
        eiColumn.setDescName("事件描述");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("syncType");
        eiColumn.setFieldLength(2);
        eiColumn.setDescName("同/异步标志");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("teleType");
        eiColumn.setDescName("电文类型");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("teleTypeDesc");
        eiColumn.setDescName("电文类型描述");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("transTeleServiceId");
        eiColumn.setDescName("序列化微服务标识");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("transEiinfoServiceId");
        eiColumn.setDescName("反序列化微服务标识");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("remoteSysCode");
        eiColumn.setDescName("目标系统代码");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("category");
        eiColumn.setDescName("消息分类");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("recCreator");
        eiColumn.setDescName("创建人");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("recCreateTime");
        eiColumn.setDescName("创建时间");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("recRevisor");
        eiColumn.setDescName("修改人");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("recReviseTime");
        eiColumn.setDescName("修改时间");
        eiMetadata.addMeta(eiColumn);

        // archiveFlag is the last column registered, matching the last key that fromMap reads and
        // toMap writes.
        eiColumn = new EiColumn("archiveFlag");
        eiColumn.setDescName("归档标记");
        eiMetadata.addMeta(eiColumn);
    }

    /**
     * Running initMetaData in the constructor fills eiMetadata before any caller can reach toMap,
     * whose getMeta lookups depend on it.
     */
    public EM10() {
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
        // Assigns the value as given, with no check, so a null or empty value replaces the
        // single-space default.
        this.eventId = eventId;
    }

    /**
     * 获取 : 事件描述
     */
    public String getEventDesc() {
        return eventDesc;
    }
    /**
     * 设置 : 事件描述
     */
    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    /**
     * 获取 : 同/异步标志
     */
    public String getSyncType() {
        return syncType;
    }
    /**
     * 设置 : 同/异步标志
     */
    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    /**
     * 获取 : 电文类型
     */
    public String getTeleType() {
        return teleType;
    }
    /**
     * 设置 : 电文类型
     */
    public void setTeleType(String teleType) {
        this.teleType = teleType;
    }

    /**
     * 获取 : 电文类型描述
     */
    public String getTeleTypeDesc() {
        return teleTypeDesc;
    }
    /**
     * 设置 : 电文类型描述
     */
    public void setTeleTypeDesc(String teleTypeDesc) {
        this.teleTypeDesc = teleTypeDesc;
    }

    /**
     * 获取 : 序列化微服务标识
     */
    public String getTransTeleServiceId() {
        return transTeleServiceId;
    }
    /**
     * 设置 : 序列化微服务标识
     */
    public void setTransTeleServiceId(String transTeleServiceId) {
        this.transTeleServiceId = transTeleServiceId;
    }

    /**
     * 获取 : 反序列化微服务标识
     */
    public String getTransEiinfoServiceId() {
        return transEiinfoServiceId;
    }
    /**
     * 设置 : 反序列化微服务标识
     */
    public void setTransEiinfoServiceId(String transEiinfoServiceId) {
        this.transEiinfoServiceId = transEiinfoServiceId;
    }

    /**
     * 获取 : 目标系统代码
     */
    public String getRemoteSysCode() {
        return remoteSysCode;
    }
    /**
     * 设置 : 目标系统代码
     */
    public void setRemoteSysCode(String remoteSysCode) {
        this.remoteSysCode = remoteSysCode;
    }

    /**
     * 获取 : 消息分类
     */
    public String getCategory() {
        return category;
    }
    /**
     * 设置 : 消息分类
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 获取 : 创建人
     */
    public String getRecCreator() {
        return recCreator;
    }
    /**
     * 设置 : 创建人
     */
    public void setRecCreator(String recCreator) {
        this.recCreator = recCreator;
    }

    /**
     * 获取 : 创建时间
     */
    public String getRecCreateTime() {
        return recCreateTime;
    }
    /**
     * 设置 : 创建时间
     */
    public void setRecCreateTime(String recCreateTime) {
        this.recCreateTime = recCreateTime;
    }

    /**
     * 获取 : 修改人
     */
    public String getRecRevisor() {
        return recRevisor;
    }
    /**
     * 设置 : 修改人
     */
    public void setRecRevisor(String recRevisor) {
        this.recRevisor = recRevisor;
    }

    /**
     * 获取 : 修改时间
     */
    public String getRecReviseTime() {
        return recReviseTime;
    }
    /**
     * 设置 : 修改时间
     */
    public void setRecReviseTime(String recReviseTime) {
        this.recReviseTime = recReviseTime;
    }

    /**
     * 获取 : 归档标记
     */
    public String getArchiveFlag() {
        return archiveFlag;
    }
    /**
     * 设置 : 归档标记
     */
    public void setArchiveFlag(String archiveFlag) {
        this.archiveFlag = archiveFlag;
    }

    @Override
    public void fromMap(Map map) {
        // Each entry is converted with StringUtils.toString and given to defaultIfEmpty, with the
        // field's present value as the fallback. For example, a map holding only eventId still
        // calls all fourteen setters, and each of the other thirteen is offered its current value.
        this.setEventId(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("eventId"))), this.eventId));
        // eventDesc and syncType are cast straight to String rather than converted. The map must
        // therefore hold a String or null under these two keys, or the cast throws
        // ClassCastException.
        this.setEventDesc(StringUtils.defaultIfEmpty((String)(map.get("eventDesc")), this.eventDesc));
        this.setSyncType(StringUtils.defaultIfEmpty((String)(map.get("syncType")), this.syncType));
        this.setTeleType(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("teleType"))), this.teleType));
        this.setTeleTypeDesc(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("teleTypeDesc"))), this.teleTypeDesc));
        this.setTransTeleServiceId(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("transTeleServiceId"))), this.transTeleServiceId));
        this.setTransEiinfoServiceId(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("transEiinfoServiceId"))), this.transEiinfoServiceId));
        this.setRemoteSysCode(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("remoteSysCode"))), this.remoteSysCode));
        this.setCategory(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("category"))), this.category));
        this.setRecCreator(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("recCreator"))), this.recCreator));
        this.setRecCreateTime(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("recCreateTime"))), this.recCreateTime));
        this.setRecRevisor(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("recRevisor"))), this.recRevisor));
        this.setRecReviseTime(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("recReviseTime"))), this.recReviseTime));
        this.setArchiveFlag(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("archiveFlag"))), this.archiveFlag));
    }

    /**
     * Builds a new HashMap on every call, keyed by the same fourteen names that fromMap reads.
     * Each value is formatted against the column registered for it in initMetaData.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("eventId", StringUtils.toString(this.eventId,eiMetadata.getMeta("eventId")));
        // eventDesc and syncType call the overload that takes a field length and scale, read from
        // their own columns. The other twelve keys pass the whole EiColumn, so these two names
        // must stay in step with initMetaData.
        map.put("eventDesc", StringUtils.toString(this.eventDesc,eiMetadata.getMeta("eventDesc").getFieldLength(),eiMetadata.getMeta("eventDesc").getScaleLength()));
        map.put("syncType", StringUtils.toString(this.syncType,eiMetadata.getMeta("syncType").getFieldLength(),eiMetadata.getMeta("syncType").getScaleLength()));
        map.put("teleType", StringUtils.toString(this.teleType,eiMetadata.getMeta("teleType")));
        map.put("teleTypeDesc", StringUtils.toString(this.teleTypeDesc,eiMetadata.getMeta("teleTypeDesc")));
        map.put("transTeleServiceId", StringUtils.toString(this.transTeleServiceId,eiMetadata.getMeta("transTeleServiceId")));
        map.put("transEiinfoServiceId", StringUtils.toString(this.transEiinfoServiceId,eiMetadata.getMeta("transEiinfoServiceId")));
        map.put("remoteSysCode", StringUtils.toString(this.remoteSysCode,eiMetadata.getMeta("remoteSysCode")));
        map.put("category", StringUtils.toString(this.category,eiMetadata.getMeta("category")));
        map.put("recCreator", StringUtils.toString(this.recCreator,eiMetadata.getMeta("recCreator")));
        map.put("recCreateTime", StringUtils.toString(this.recCreateTime,eiMetadata.getMeta("recCreateTime")));
        map.put("recRevisor", StringUtils.toString(this.recRevisor,eiMetadata.getMeta("recRevisor")));
        map.put("recReviseTime", StringUtils.toString(this.recReviseTime,eiMetadata.getMeta("recReviseTime")));
        map.put("archiveFlag", StringUtils.toString(this.archiveFlag,eiMetadata.getMeta("archiveFlag")));
        return map;
    }
}
