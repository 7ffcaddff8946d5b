/*
 * Converts between an EiInfo and a JSON layout whose top level holds a SysInfo object and a Tables
 * array, keyed by the _4C constants of EiInfoConstants4C. Output runs toJSON(EiInfo), getSysInfo
 * and getBlocksJSONArray, then toJSON(EiBlock) for each block. That builds the block's Columns
 * list with columnToJsonArray and toJsonObject and writes each row as an array ordered like that
 * list. Input runs parseJSON, parseEiSysInfo, then parseBlocks and setRows, matching row values to
 * columns by position. Column types shrink to numeric versus other on both sides.
 */
package com.renrirex.xservices.em.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.util.NumberUtils;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 阿里JSON序列化
 */

public class IPlat4CJSONParserAlibaba {

    private static final Logger logger = LoggerFactory.getLogger(IPlat4CJSONParserAlibaba.class);

    /**
     * EiInfo转JSON
     * 系统内部转的JSON
     *
     * @param info EiInfo
     * @return JSONObject
     */
    public JSONObject toJSON(EiInfo info) {
        // A JSONException is logged with its stack trace and rethrown as an IllegalStateException
        // carrying only the message.
        try {
            JSONObject jsonEi = new JSONObject();
            List eiBlocks = getBlocksJSONArray(info);
            JSONObject sys = getSysInfo(info);

            jsonEi.put(EiInfoConstants4C.EIINFO_SYSINFO_4C, sys);
            jsonEi.put(EiInfoConstants4C.EIINFO_TABLES_4C, eiBlocks);
            jsonEi.remove("__version__");

            return jsonEi;
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage());
        }
    }


    /**
     * 取得系统信息
     *
     * @param info
     * @return JSONObject
     */
    public JSONObject getSysInfo(EiInfo info) {
        // Built straight from EiInfo attributes; UUID is read from the $ext3$ entry, while
        // parseEiSysInfo stores it back under UUID instead.
        JSONObject jsonSysInfo = new JSONObject();
        jsonSysInfo.put(EiInfoConstants4C.EIINFO_SENDER_4C, info.getString("sender"));
        jsonSysInfo.put(EiInfoConstants4C.EIINFO_UUID_4C, info.getString("$ext3$"));

        String eventId = info.getString(EiConstant.eventId);
        // SvcName is written only for ids with the E_ prefix, which is stripped: E_ABC01 gives
        // ABC01, and a null or other id leaves SvcName out.
        if (eventId != null && eventId.startsWith("E_")) {
            eventId = eventId.substring(2, eventId.length());
            jsonSysInfo.put(EiInfoConstants4C.EIINFO_SVCNAME_4C, eventId);
        }
        jsonSysInfo.put(EiInfoConstants4C.EIINFO_MSG_4C, info.getMsg());
        // The status is boxed as Integer; parseEiSysInfo reads it back through toString and
        // Integer.parseInt.
        jsonSysInfo.put(EiInfoConstants4C.EIINFO_FLAG_4C, new Integer(info.getStatus()));

        return jsonSysInfo;
    }


    /**
     * 转储JSON 工具类
     * @param jsonEi
     * @param map
     */
    private void putAll(JSONObject jsonEi, Map map) {
        // Copies each entry of map into jsonEi; JSONObject keys are cast to String, and keys of
        // any other map go through String.valueOf, so an Integer key 7 becomes "7" and a null key
        // becomes "null".
        if (map instanceof JSONObject) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                jsonEi.put(key, value);
            }
        } else {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                jsonEi.put(key, value);
            }
        }
    }

    /**
     * JSON转EiInfo
     * 系统内部JSON转EiInfo
     *
     * @param jsonObject JSON对象
     * @return EiInfo
     */
    public EiInfo parseJSON(JSONObject jsonObject) {
        EiInfo eiInfo = new EiInfo();
        // With SysInfo present, the empty EiInfo is replaced by the one parseEiSysInfo builds, so
        // blocks must be parsed afterwards into that instance or they would be lost; without
        // SysInfo the empty one is kept.
        if (jsonObject.containsKey(EiInfoConstants4C.EIINFO_SYSINFO_4C)) {
            JSONObject sys = jsonObject.getJSONObject(EiInfoConstants4C.EIINFO_SYSINFO_4C);
            eiInfo = parseEiSysInfo(sys);
        }
        if (jsonObject.containsKey(EiInfoConstants4C.EIINFO_TABLES_4C)) {
            // The Tables value must be a JSON array, since it is cast without a check.
            JSONArray jsonBlocks = (JSONArray) jsonObject.get(EiInfoConstants4C.EIINFO_TABLES_4C);
            parseBlocks(jsonBlocks, eiInfo);
        }
        return eiInfo;
    }

    /**
     * 解析系统信息
     *
     * @param sysInfo JSONObject
     * @return EiInfo
     */
    public EiInfo parseEiSysInfo(JSONObject sysInfo) {

        EiInfo eiInfo = new EiInfo();
        // Each key is copied only when present, and a missing key leaves the entry unset.
        if (sysInfo.containsKey(EiInfoConstants4C.EIINFO_SENDER_4C)) {
            String _temp = (String) sysInfo.get(EiInfoConstants4C.EIINFO_SENDER_4C);
            eiInfo.set("sender", _temp);
        }
        if (sysInfo.containsKey(EiInfoConstants4C.EIINFO_UUID_4C)) {
            String _temp = (String) sysInfo.get(EiInfoConstants4C.EIINFO_UUID_4C);
            eiInfo.set("UUID", _temp);
        }
        if (sysInfo.containsKey(EiInfoConstants4C.EIINFO_SVCNAME_4C)) {
            String _temp = (String) sysInfo.get(EiInfoConstants4C.EIINFO_SVCNAME_4C);
            // SvcName is stored as funcId, not as the eventId that getSysInfo read it from, and
            // the E_ prefix is not added back.
            eiInfo.set(EiConstant.funcId, _temp);
        }
        if (sysInfo.containsKey(EiInfoConstants4C.EIINFO_MSG_4C)) {
            // A present but null Msg becomes the empty string, so setMsg gets no null from here.
            String _temp = "";
            Object objMsg = sysInfo.get(EiInfoConstants4C.EIINFO_MSG_4C);
            if (objMsg != null) {
                _temp = (String) sysInfo.get(EiInfoConstants4C.EIINFO_MSG_4C);
            }
            eiInfo.setMsg(_temp);
        }
        if (sysInfo.containsKey(EiInfoConstants4C.EIINFO_FLAG_4C)) {
            // Going through toString lets Flag arrive as a JSON number or a numeric string, e.g. 0
            // or "-1"; other text makes parseInt throw NumberFormatException.
            String _status = sysInfo.get(EiInfoConstants4C.EIINFO_FLAG_4C).toString();
            int _temp = Integer.parseInt(_status);
            eiInfo.setStatus(_temp);
        }
        return eiInfo;
    }

    /**
     * 解析表
     *
     * @param jsonBlocks JSONArray
     * @param eiInfo     EiInfo
     */
    public void parseBlocks(JSONArray jsonBlocks, EiInfo eiInfo) {
        int len = jsonBlocks.size();
        for (int i = 0; i < len; i++) {
            //外层表
            JSONObject tableObj = (JSONObject) jsonBlocks.get(i);
            // Each table needs a string Name because it is trimmed; a blank one is replaced by the
            // table's position, so a blank third table becomes block2.
            String tableName = (String) tableObj.get(EiInfoConstants4C.EIINFO_TABLES_NAME_4C);
            if (tableName.trim().equals("")) {
                tableName = "block" + i;
            }
            EiBlock block = new EiBlock(tableName);
            //Column
            JSONArray columnList = tableObj.getJSONArray(EiInfoConstants4C.EIINFO_COLUMNS_4C);
            int lenCol = columnList.size();
            for (int j = 0; j < lenCol; j++) {
                JSONObject jsonColumn = (JSONObject) columnList.get(j);
                String name = (String) jsonColumn.get(EiInfoConstants4C.COLUMN_NAME_4C);
                String type = (String) jsonColumn.get(EiInfoConstants4C.COLUMN_TYPE_4C);

                //类型转换：F、I 转为数值类型
                EiColumn column = new EiColumn(name);
                if ( EiInfoConstants4C.COLUMN_TYPE_FLOAT_4C.equals(type) ||
                        EiInfoConstants4C.COLUMN_TYPE_INT_4C.equals(type)) {
                    column.setType(EiInfoConstants4C.COLUMN_TYPE_NUMERIC_4J);
                }
                block.addMeta(column);
            }

            //row
            Object _rowList = tableObj.get(EiInfoConstants4C.EIINFO_ROWS_4C);
            // Rows is optional: a missing or non-array value leaves the block with columns only.
            if (_rowList instanceof JSONArray) {
                JSONArray rowList = (JSONArray) _rowList;
                block = this.setRows(block, rowList);
            }
            eiInfo.addBlock(block);
        }
    }

    /**
     * 解析行数据
     *
     * @param block   EiBlock
     * @param rowList JSONArray
     * @return EiBlock
     */
    private EiBlock setRows(EiBlock block, JSONArray rowList) {

        int length = rowList.size();
        // Values go to columns by position against the comma-split metadata names. A short record
        // pads with null and extra values are ignored, so with columns a,b,c the record [1,2] sets
        // a=1, b=2, c=null.
        String[] columnNames = block.getBlockMeta().getMetaNames().split(",");
        for (int i = 0; i < length; i++) {
            Object value = null;
            // Each row must itself be a JSON array for this cast.
            JSONArray record = (JSONArray) rowList.get(i);
            for (int j = 0; j < columnNames.length; j++) {
                if (j < record.size()) {
                    value = record.get(j);
                } else {
                    value = null;
                }
                block.setCell(i, columnNames[j], value);
            }
        }

        return block;
    }

    /**
     * 取得表信息
     *
     * @param info EiInfo
     * @return List
     */
    public List getBlocksJSONArray(EiInfo info) {
        List blocksJSONArray = new ArrayList();
        //Block
        Map blocks = info.getBlocks();
        // Blocks come out in the key order of the map from getBlocks, and ids that getBlock
        // resolves to null are skipped.
        for (Iterator keyIt = blocks.keySet().iterator(); keyIt.hasNext(); ) {
            String blockId = (String) keyIt.next();
            EiBlock block = info.getBlock(blockId);
            if (block != null) {
                blocksJSONArray.add(this.toJSON(block));
            }
        }

        return blocksJSONArray;
    }

    /**
     * Block转JSON
     *
     * @param block EiBlock
     * @return JSONObject
     */
    protected JSONObject toJSON(EiBlock block) {
        try {
            JSONObject jsonBlock = new JSONObject();
            // The table Name is the block id, which parseBlocks uses when it rebuilds the block.
            String blockName = block.getBlockMeta().getBlockId();

            jsonBlock.put(EiInfoConstants4C.EIINFO_TABLES_NAME_4C, blockName);

            JSONArray columnsList = this.columnToJsonArray(block.getBlockMeta());
            jsonBlock.put(EiInfoConstants4C.EIINFO_COLUMNS_4C, columnsList);

            block.getRows();

            JSONArray records = new JSONArray();
            // Cells follow the emitted Columns array rather than the block's full column set, so
            // hidden columns drop out of each row and value j lines up with column j.
            for (int i = 0; i < block.getRowCount(); i++) {    //行循环

                JSONArray record = new JSONArray();
                for (int j = 0; j < columnsList.size(); j++) { //列循环
                    String column = (String) ((Map) columnsList.get(j)).get(EiInfoConstants4C.COLUMN_NAME_4C);
                    EiColumn eiColumn = block.getBlockMeta().getMeta(column);
                    if (eiColumn != null) {
                        Object property = block.getCell(i, column);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Set " + i + "th row " + column + " property to " + property);
                            if (property != null) {
                                logger.debug("whose class is" + property.getClass());
                            }
                        }

                        //转储时注意转运算 EiConstant 数据转换成字符串处理
                        if (property != null) {
                            // Columns of type C, which on the _4J side also covers date and bool,
                            // are sent as text.
                            if (eiColumn.getType().equals(EiInfoConstants4C.COLUMN_TYPE_STRING_4J)) {
                                record.add(j, property.toString());
                            } else if (eiColumn.getType().equals(EiInfoConstants4C.COLUMN_TYPE_NUMERIC_4J) &&
                            		!"off".equals(PlatApplicationContext.getProperty("iplat4j24c.convertDecimalSwitch"))  ) { // 是否开启浮点转换
                                // Numeric cells become BigDecimal through their string form unless
                                // the property iplat4j24c.convertDecimalSwitch is exactly off, so
                                // a missing property leaves conversion on; other types pass
                                // unchanged.
                                BigDecimal bd = NumberUtils.toBigDecimal(StringUtils.toString(property));
                                record.add(j, bd);
                            } else {
                                record.add(j, property);
                            }
                        } else {    //为空时的规则处理
                            // Null cells are written as 0 for numeric columns and as a single
                            // space for all others, never as JSON null.
                            if (eiColumn.getType().equals(EiInfoConstants4C.COLUMN_TYPE_NUMERIC_4J)) {
                                record.add(j, 0);
                            } else {
                                record.add(j, " ");
                            }
                        }
                    }
                }
                records.add(i, record);
            }
            jsonBlock.put(EiInfoConstants4C.EIINFO_ROWS_4C, records);

            return jsonBlock;
        } catch (JSONException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage());
        }
    }


    /**
     * 列信息转JSONArray，隐藏列不输出
     *
     * @param eiBlockMeta EiBlockMeta
     * @return JSONArray
     */
    public JSONArray columnToJsonArray(EiBlockMeta eiBlockMeta) {
        try {
            JSONArray columnArray = new JSONArray();
            Map metas = eiBlockMeta.getMetas();
            int index = 0;
            // Null lookups and hidden columns are skipped, and index advances only for emitted
            // columns, so positions stay dense: metas a, h (hidden), b put a at 0 and b at 1.
            for (Iterator keyIt = metas.keySet().iterator(); keyIt.hasNext(); ) {
                String metaN = (String) keyIt.next();
                EiColumn eiColumn = eiBlockMeta.getMeta(metaN);
                if (eiColumn != null && !(EiInfoConstants4C.TYPE_HIDDEN_4C.equals(eiColumn.getType()))) {
                    JSONObject jsonBlockMeta = this.toJsonObject(eiColumn, index);
                    columnArray.add(index, jsonBlockMeta);    //列索引从0开始
                    index++;
                }
            }

            return columnArray;
        } catch (JSONException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /**
     * EiColumn转JSONObject
     *
     * @param eiColumn EiColumn
     * @param index    列索引
     * @return JSONObject
     */
    public JSONObject toJsonObject(EiColumn eiColumn, int index) {
        try {
            JSONObject jsonColumn = new JSONObject();

            String tempString = "";
            // name 不可或缺的项目
            String colName = eiColumn.getName();
            if (colName != null) {
                jsonColumn.put(EiInfoConstants4C.COLUMN_NAME_4C, colName);
            }
            // Caption falls back to the column name when descName is null.
            if ((tempString = eiColumn.getDescName()) != null) {
                jsonColumn.put(EiInfoConstants4C.COLUMN_DESC_NAME_4C, tempString);
            } else {
                jsonColumn.put(EiInfoConstants4C.COLUMN_DESC_NAME_4C, colName);
            }
            // blockName and sourceName are written only when set, and parseBlocks reads neither
            // back.
            if ((tempString = eiColumn.getBlockName()) != null) {
                jsonColumn.put(EiInfoConstants4C.COLUMN_BLOCKNAME_4C, tempString);
            }
            if ((tempString = eiColumn.getSourceName()) != null) {
                jsonColumn.put(EiInfoConstants4C.COLUMN_SOURCENAME_4C, tempString);
            }

            tempString = eiColumn.getType();
            if (tempString != null) {
                //统一转换成一种数值
                if (EiInfoConstants4C.COLUMN_TYPE_NUMERIC_4J.equals(tempString)) {
                    jsonColumn.put(EiInfoConstants4C.COLUMN_TYPE_4C, EiInfoConstants4C.COLUMN_TYPE_FLOAT_4C);
                } else {
                    jsonColumn.put(EiInfoConstants4C.COLUMN_TYPE_4C, EiInfoConstants4C.COLUMN_TYPE_STRING_4C);
                }
            } else {
                jsonColumn.put(EiInfoConstants4C.COLUMN_TYPE_4C, EiInfoConstants4C.COLUMN_TYPE_STRING_4C);
            }

            return jsonColumn;
        } catch (JSONException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage());
        }
    }
}
