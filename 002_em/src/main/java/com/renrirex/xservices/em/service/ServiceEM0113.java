/*
 * Lets a user view an event's field metadata, fill in values, build a message from them and send
 * it. query loads the EMTeleMetadata rows for inqu_status-0-eventId into the result block with a
 * fixed column layout. genMsg reads the edited result rows back, builds an EiBlockMeta and a value
 * map in row order, and passes both to TeleUtils.map2Str. testSendMsg runs genMsg and dispatches
 * the result under targetEventId through XEventManager.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.xservices.em.domain.EMTeleMetadata;
import com.renrirex.xservices.em.util.TeleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceEM0113 extends ServiceBase{
	
	public EiInfo initLoad(EiInfo inInfo) {
		return query(inInfo);
	}
	
	public EiInfo query(EiInfo inInfo) {
		
		EiBlock resultBlock = inInfo.getBlock(EiConstant.resultBlock);
		// Creates the result block when the request has none, so the meta and rows below have a
		// target.
		if (resultBlock == null) {
			 resultBlock = inInfo.addBlock(
                 EiConstant.resultBlock);		
		}		
		resultBlock.addBlockMeta(initMetaDataList());
		
		String eventId = inInfo.getString("inqu_status-0-eventId");		
		if(StringUtils.isBlank(eventId)){
			inInfo.setStatus(-1);
			inInfo.setMsg("必须传入电文号");
		}
		
		Map queryMap = new HashMap();
		queryMap.put("eventId", eventId);
		List teleMetaDataList=dao.query("EMTeleMetadata.query",queryMap);	
		
		resultBlock.setRows(teleMetaDataList);
		return inInfo;
	
	}
	
	//生成消息
	public EiInfo genMsg(EiInfo inInfo){
		// Expects result rows carrying fieldEname, fieldType, fieldLength, fieldScaleLength,
		// fieldCname and fieldValue, as laid out by query.
		EiBlock resultBlock = inInfo.getBlock(EiConstant.resultBlock);
		List<Map> rows = resultBlock.getRows();
		EiBlockMeta beanMeta = new EiBlockMeta();
		Map beanMap = new HashMap();
		
		// One bean is reused and filled from each row by fromMap before its values are read.
		EMTeleMetadata metadata = new EMTeleMetadata();
		for (Map row : rows) {
			metadata.fromMap(row);
			EiColumn column = new EiColumn(metadata.getFieldEname());
			column.setType(metadata.getFieldType());
			column.setScaleLength(metadata.getFieldScaleLength());
			column.setFieldLength(metadata.getFieldLength());
			column.setCname(metadata.getFieldCname());
			column.setDescName(metadata.getFieldCname());
			// Columns are added in row order, which sets the field order given to map2Str, and a
			// repeated fieldEname overwrites the earlier value in beanMap.
			beanMeta.addMeta(column);
			beanMap.put(metadata.getFieldEname(), row.get("fieldValue"));
		}
		
		String msg = TeleUtils.map2Str(beanMeta, beanMap, "", "DEFAULT"); 
		// The built string is stored as messageBody on the same inInfo that genMsg returns.
		inInfo.set("messageBody", msg);
		
		return inInfo;
	}
	

	public EiInfo testSendMsg(EiInfo inInfo){
		// The target event comes from targetEventId, not from the query's event id, so a body
		// built from one event's layout is sent under this id.
		String eventId = inInfo.getString("targetEventId");		
		if(StringUtils.isBlank(eventId)){
			inInfo.setStatus(-1);
			inInfo.setMsg("必须传入电文号");
			return inInfo;
		}
		EiInfo eiInfo = genMsg(inInfo);
		// genMsg returns inInfo itself, so the event id is set on the request object, which is
		// then passed to XEventManager.call, and that call's reply is returned.
		eiInfo.set(EiConstant.eventId, eventId);
		return XEventManager.call(eiInfo);
	}
	
	/**
	 * Builds the same column layout as ServiceEM0111.initMetaDataList, in the same addMeta order.
	 */
	public EiBlockMeta initMetaDataList() {
    	EiBlockMeta metadata = new EiBlockMeta();
    	EiColumn eiColumn = new EiColumn("fieldEname");
    	eiColumn.setDescName("字段英文名");
    	metadata = new EiBlockMeta();
    	eiColumn = new EiColumn("fieldCname");
    	eiColumn.setDescName("字段中文名");
    	metadata.addMeta(eiColumn);
    	eiColumn = new EiColumn("fieldType");
    	eiColumn.setDescName("字段类型");
    	metadata.addMeta(eiColumn);
    	eiColumn = new EiColumn("fieldValue");
    	eiColumn.setDescName("字段值");
    	metadata.addMeta(eiColumn);
    	eiColumn = new EiColumn("fieldLength");
    	eiColumn.setDescName("字段长度");
		metadata.addMeta(eiColumn);
    	eiColumn = new EiColumn("fieldScaleLength");
    	eiColumn.setDescName("字段精度");
		metadata.addMeta(eiColumn);
		return metadata;
	}


}
