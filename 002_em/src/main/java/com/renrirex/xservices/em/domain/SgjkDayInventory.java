/*
 * Carries one daily inventory row: production date, storage area code and name, pile number, two
 * material codes, a material name and a BigDecimal dry weight. The constructor registers eight
 * columns, none flagged as primary key, gives each a length and types only dryWgt as numeric.
 * fromMap fills the text fields through defaultIfEmpty and dryWgt through
 * NumberUtils.toBigDecimal, each with the field's current value as the fallback. toMap formats all
 * eight fields against the columns registered here, so column names must agree across the three
 * methods.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Daily Inventory DAO Java Bean
*/
public class SgjkDayInventory extends DaoEPBase {

    /** 生产日期 */
    private String prodDate=" ";
    /** 库区代码 */
    private String stockCode=" ";
    /** 库区名称 */
    private String stockCname=" ";
    /** 堆位/堆号 */
    private String srcPileNo=" ";
    /** 物料代码 */
    private String pscsMatCode=" ";
    /** 物料名称 */
    private String matProdCname=" ";
    /** 产销物料代码 */
    private String matProdCode=" ";
    /** 库存干量 */
    private BigDecimal dryWgt=new BigDecimal(0);

    /**
     * Every column here gets an explicit length, but none is marked as primary key, so this
     * metadata does not identify a row uniquely.
     */
    public void initMetaData() {
        EiColumn eiColumn;
        eiColumn = new EiColumn("prodDate");
        // prodDate is stored as a String limited to length 8, not as a date type.
        eiColumn.setFieldLength(8);
        eiColumn.setDescName("生产日期");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("stockCode");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("库区代码");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("stockCname");
        eiColumn.setFieldLength(100);
        eiColumn.setDescName("库区名称");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("srcPileNo");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("堆位/堆号");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("pscsMatCode");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("物料代码");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("matProdCname");
        eiColumn.setFieldLength(100);
        eiColumn.setDescName("物料名称");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("matProdCode");
        eiColumn.setFieldLength(20);
        eiColumn.setDescName("产销物料代码");
        eiMetadata.addMeta(eiColumn);

        // dryWgt is the only numeric column: type "N", length 11 and scale 0. toMap formats the
        // BigDecimal against these settings.
        eiColumn = new EiColumn("dryWgt");
        eiColumn.setType("N");
        eiColumn.setScaleLength(0);
        eiColumn.setFieldLength(11);
        eiColumn.setDescName("库存干量");
        eiMetadata.addMeta(eiColumn);
    }

    /**
     * Building the metadata in the constructor means every instance can serve toMap immediately.
     */
    public SgjkDayInventory() {
        initMetaData();
    }

    /**
     * 获取 : 生产日期
     */
    public String getProdDate() {
        return prodDate;
    }
    /**
     * 设置 : 生产日期
     */
    public void setProdDate(String prodDate) {
        this.prodDate = prodDate;
    }

    /**
     * 获取 : 库区代码
     */
    public String getStockCode() {
        return stockCode;
    }
    /**
     * 设置 : 库区代码
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * 获取 : 库区名称
     */
    public String getStockCname() {
        return stockCname;
    }
    /**
     * 设置 : 库区名称
     */
    public void setStockCname(String stockCname) {
        this.stockCname = stockCname;
    }

    /**
     * 获取 : 堆位/堆号
     */
    public String getSrcPileNo() {
        return srcPileNo;
    }
    /**
     * 设置 : 堆位/堆号
     */
    public void setSrcPileNo(String srcPileNo) {
        this.srcPileNo = srcPileNo;
    }

    /**
     * 获取 : 物料代码
     */
    public String getPscsMatCode() {
        return pscsMatCode;
    }
    /**
     * 设置 : 物料代码
     */
    public void setPscsMatCode(String pscsMatCode) {
        this.pscsMatCode = pscsMatCode;
    }

    /**
     * 获取 : 物料名称
     */
    public String getMatProdCname() {
        return matProdCname;
    }
    /**
     * 设置 : 物料名称
     */
    public void setMatProdCname(String matProdCname) {
        this.matProdCname = matProdCname;
    }

    /**
     * 获取 : 产销物料代码
     */
    public String getMatProdCode() {
        return matProdCode;
    }
    /**
     * 设置 : 产销物料代码
     */
    public void setMatProdCode(String matProdCode) {
        this.matProdCode = matProdCode;
    }

    /**
     * 获取 : 库存干量
     */
    public BigDecimal getDryWgt() {
        return dryWgt;
    }
    /**
     * 设置 : 库存干量
     */
    public void setDryWgt(BigDecimal dryWgt) {
        // Stores the reference as given, so a null here replaces the initial BigDecimal zero
        // without any check.
        this.dryWgt = dryWgt;
    }

    @Override
    public void fromMap(Map map) {
        // For example, a map holding only stockCode still runs all eight setters. Each of the
        // other seven is offered its present value as the fallback: a single space for text, or
        // the BigDecimal zero for dryWgt.
        this.setProdDate(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("prodDate"))), this.prodDate));
        this.setStockCode(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("stockCode"))), this.stockCode));
        this.setStockCname(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("stockCname"))), this.stockCname));
        this.setSrcPileNo(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("srcPileNo"))), this.srcPileNo));
        this.setPscsMatCode(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("pscsMatCode"))), this.pscsMatCode));
        this.setMatProdCname(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("matProdCname"))), this.matProdCname));
        this.setMatProdCode(StringUtils.defaultIfEmpty((StringUtils.toString(map.get("matProdCode"))), this.matProdCode));
        // dryWgt is turned into text before it is parsed to BigDecimal, so the map may carry it as
        // any type, with the current weight as the fallback.
        this.setDryWgt(NumberUtils.toBigDecimal((StringUtils.toString(map.get("dryWgt"))), this.dryWgt));
    }

    /**
     * Returns a new HashMap on each call, keyed by the same eight names that fromMap reads.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("prodDate", StringUtils.toString(this.prodDate,eiMetadata.getMeta("prodDate")));
        map.put("stockCode", StringUtils.toString(this.stockCode,eiMetadata.getMeta("stockCode")));
        map.put("stockCname", StringUtils.toString(this.stockCname,eiMetadata.getMeta("stockCname")));
        map.put("srcPileNo", StringUtils.toString(this.srcPileNo,eiMetadata.getMeta("srcPileNo")));
        map.put("pscsMatCode", StringUtils.toString(this.pscsMatCode,eiMetadata.getMeta("pscsMatCode")));
        map.put("matProdCname", StringUtils.toString(this.matProdCname,eiMetadata.getMeta("matProdCname")));
        map.put("matProdCode", StringUtils.toString(this.matProdCode,eiMetadata.getMeta("matProdCode")));
        // The BigDecimal is handed to the same StringUtils.toString overload as the strings,
        // together with its numeric column.
        map.put("dryWgt", StringUtils.toString(this.dryWgt,eiMetadata.getMeta("dryWgt")));
        return map;
    }
}
