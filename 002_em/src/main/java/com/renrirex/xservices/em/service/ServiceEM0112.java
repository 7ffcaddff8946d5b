/*
 * Turns a stored message body into grid blocks for display. getDetail fetches an EM01 by id,
 * decodes the body as UTF-8 and picks a conversion service. It first asks
 * EMTeleConigUtil.getTeleConfig for the event's config, using its service only when the type is
 * not text, and otherwise falls back to the iplat.message.jsonToGrid.serviceId property. With a
 * service id the body goes through XServiceManager; without one it is parsed as a JSON EiInfo. The
 * result then gets filled column descriptions and an attr_region block built from its attr map.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EMTeleConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceEM0112 extends ServiceBase  {
	private final String CONVERT_SERVICE_ID = "iplat.message.jsonToGrid.serviceId"; 
	
	private EiBlockMeta attrVirtualMeta = new EiBlockMeta(); //约定报文里面的attr 转成两列 key 、value;
	/**
	 * Builds the fixed two-column key/value meta once per instance, and each getDetail call adds
	 * this same instance to its attr_region block.
	 */
	public ServiceEM0112(){
		
		EiColumn eiColumn =new EiColumn("key");
		eiColumn.setDescName("attr 键");
		this.attrVirtualMeta.addMeta(eiColumn);
		eiColumn =new EiColumn("value");
		eiColumn.setDescName("attr 值");
		this.attrVirtualMeta.addMeta(eiColumn);
	}
	
	public EiInfo initLoad(EiInfo inInfo) {
		return inInfo;
	}
	
	public EiInfo getDetail(EiInfo inInfo){
		String id = inInfo.getString("id");
		EM01 em01Bean = (EM01) dao.get("EMTeleMetadata.queryMessageBody","id",id);
		byte[] messageBodyByte = em01Bean.getMessageBody();
		String messageCenterStr = "";
		
		try {
			messageCenterStr = new String(messageBodyByte, "UTF-8");//字节码转化成字符串
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String eventId=em01Bean.getEventId();
		
		String serviceId=null;
		EiInfo eiInfo = new EiInfo();  //调试电文配置，找报文体转换服务id
		eiInfo.set(EiConstant.eventId, eventId);
		eiInfo.set(EiConstant.serviceName, "EMTeleConigUtil");
		eiInfo.set(EiConstant.methodName, "getTeleConfig");
		// callNoTx runs the lookup without a transaction, and a negative status or a zero
		// resultCount leaves serviceId null.
		eiInfo = XLocalManager.callNoTx(eiInfo);  
		if (eiInfo.getStatus()>=0){ //报文调式中报文转换服务优先
			if (eiInfo.getInt("resultCount")>0){
				EMTeleConfig teleConfig = new EMTeleConfig();
				teleConfig.fromMap((Map) eiInfo.get("EMTeleConfig"));
				// Text-type configs keep serviceId null; for other types, the configured service
				// id is trimmed.
				if (!teleConfig.getTeleType().equals("text"))
					serviceId=teleConfig.getTransEiinfoServiceId().trim();
			}
		}
		// This double negation runs when serviceId is null or empty, including a configured id
		// that trimmed to empty.
		if(!StringUtils.isNotEmpty(serviceId)){ //调式服务优先未取得,在用全局优先
			serviceId = PlatApplicationContext.getProperty(CONVERT_SERVICE_ID);
		}
		EiInfo outInfo=null;
		if(StringUtils.isNotEmpty(serviceId)){
			EiInfo info = new EiInfo();
			info.set(EiConstant.eventId, em01Bean.getEventId());
			info.set("id",id);
			info.set(EiConstant.eaiMessageBody, messageCenterStr);
			info.set(EiConstant.serviceId, serviceId);
			// The service receives the event id, record id, decoded body and target serviceId, and
			// its reply becomes the result.
			outInfo=XServiceManager.call(info);
		}else{
			outInfo = EiInfo.parseJSONString(messageCenterStr);			
		}
		//列描述为空时用列名代替
		Map blocks = outInfo.getBlocks(); 
		if(blocks!=null){
			Iterator<Map.Entry> iterator = blocks.entrySet().iterator();
			while(iterator.hasNext()){
				EiBlock block = (EiBlock)iterator.next().getValue();
			
				Map columnMap=block.getBlockMeta().getMetas();
				if(columnMap !=null){
					Iterator<Map.Entry> itColumn = columnMap.entrySet().iterator();
					while(itColumn.hasNext()){
						EiColumn meta= (EiColumn)itColumn.next().getValue();
						// Any description that is empty or a single space takes the column name,
						// so each grid header has text.
						if(!StringUtils.isNotEmpty(meta.getDescName()) ||" ".equals(meta.getDescName())) meta.setDescName(meta.getName());//项描述为空或空格时，转换格栅头的列描述（即columnNames）
					}
				}
				
			}
		}
		//attr 属性转换一个block 两列key value
		if(outInfo.getAttr()!=null){
			Map attr=outInfo.getAttr();
			// Each attr entry becomes one row: the key goes through toString and the value through
			// String.valueOf, so a null value shows as the text null.
			EiBlock attrBlock = outInfo.addBlock("attr_region");//约定区域attr_region放约定报文格式里面的attr属性
			attrBlock.addBlockMeta(this.attrVirtualMeta);
			Iterator attrKeys = outInfo.getAttr().keySet().iterator();
			while(attrKeys.hasNext()){
				Map row = new HashMap();
				Object key= attrKeys.next().toString();
				row.put("key",key);
				Object	value=attr.get(key);
				row.put("value", String.valueOf(value));
				attrBlock.addRow(row);
			}
		}
		// The decoded body is put on the reply under the message body key, next to the converted
		// blocks.
		outInfo.set(EiConstant.eaiMessageBody,messageCenterStr);
		return outInfo;
	}
}
