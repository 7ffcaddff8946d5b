/*
 * Displays a stored fixed-length message body split into fields, and imports field metadata from a
 * DaoEPBase class. initLoad fetches an EM01 by id, decodes its body as UTF-8 and loads the
 * EMTeleMetadata rows for its event id. It walks those rows in query order, cutting each field
 * from the body by GBK byte length and formatting it with formatStr. Offsets accumulate, so the
 * metadata lengths must follow the same order the message was built in. importBean writes one
 * metadata row per class column.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EMTeleMetadata;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceEM0111 extends ServiceBase {
	/**
	 * This is the request key that holds the fully qualified class name read by importBean.
	 */
	public static final String BEAN_NAME = "beanName";
	public static final String INDEX_SPLIT = ",";
	public static final String ENCODING_FORMATE_UTF8 = "UTF-8";
	public static final String ENCODING_FORMATE_GBK = "GBK";
	public static final String EP_0021 = "ep.0021";
	
	public EiInfo initLoad(EiInfo inInfo) {
		String id = inInfo.getString("id");
		EM01 em01Bean = (EM01) dao.get("EMTeleMetadata.queryMessageBody","id",id);
		byte[] messageBodyByte = em01Bean.getMessageBody();
		String messageBodySubStr = "";
		String messageCenterStr = "";
		
		try {
			// The body is decoded as UTF-8, but the offsets below count GBK bytes, so a Chinese
			// character uses 2 bytes of a field's length.
			messageCenterStr = new String(messageBodyByte, "UTF-8");//字节码转化成字符串
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Map queryMap = new HashMap();
		queryMap.put(EiConstant.eventId, em01Bean.getEventId());
		List teleMetaDataList=dao.query("EMTeleMetadata.query",queryMap);
		 
		// This is the GBK byte offset where the current field starts, and it grows by each field's
		// length after the field is read.
		int index=0;//真实编码截取起始位置
		
		List teleList = new ArrayList();
		EMTeleMetadata teleBean = new EMTeleMetadata();
			
		for (int i = 0; i < teleMetaDataList.size(); i++) {
			teleBean = (EMTeleMetadata) teleMetaDataList.get(i);
			Map map = new HashMap();
			map.put("fieldEname", teleBean.getFieldEname());
			map.put("fieldCname", teleBean.getFieldCname());
			map.put("fieldType", teleBean.getFieldType());
			map.put("fieldLength", teleBean.getFieldLength());
			map.put("fieldScaleLength",teleBean.getFieldScaleLength());
			try {
				// Takes the bytes from index to the end (total length minus index) and decodes
				// them, so the next step can cut from offset 0.
				messageBodySubStr = getSubString(messageCenterStr.getBytes("GBK"),index,
						messageCenterStr.getBytes("GBK").length-index,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// Cuts the first fieldLength bytes; if fewer remain, getSubString returns an empty
				// string. For example, a 10-byte body with two 6-byte fields leaves 4 bytes for
				// the second field, which shows as empty.
				String fieldValue=getSubString(messageBodySubStr.getBytes("GBK"),0,teleBean.getFieldLength(),"GBK");
				map.put("fieldValue", formatStr(teleBean,fieldValue));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			index += teleBean.getFieldLength();
			
			teleList.add(map);
		}
		
		EiInfo outInfo = new EiInfo();
		// Rows are plain maps keyed by the column names from initMetaDataList, and the decoded
		// body is also returned as msg-0-messageBody.
		outInfo.addBlock(EiConstant.resultBlock).addRows(teleList);
		outInfo.getBlock(EiConstant.resultBlock).setBlockMeta(initMetaDataList());
		outInfo.set("msg-0-messageBody", messageCenterStr);
		
		return outInfo;
	}
	
    /**
     * The block meta gets only the columns passed to addMeta, and the call order sets the column
     * order.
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
    
    /**
     * Inserts one row per column of the named class, with fieldSortId starting at 1, and returns
     * inInfo unchanged on success. Any exception is reported through ep.0021 with the class name.
     */
    public EiInfo importBean(EiInfo inInfo) {
		String beanName = inInfo.getString(BEAN_NAME);
		String eventId = inInfo.getString(EiConstant.eventId);
		
		EMTeleMetadata teleMetadataBean=new EMTeleMetadata();
		try{
			Class beanClass = Class.forName(beanName, false, ServiceEM0111.class.getClassLoader())
					.asSubclass(DaoEPBase.class);
			DaoEPBase bean = (DaoEPBase) beanClass.newInstance();
			
			// The loop is bounded by getMetaCount and reads names from the comma-split list by the
			// same index.
			String[] metaArray = bean.eiMetadata.getMetaNames().split(INDEX_SPLIT);
			for (int i = 0; i<bean.eiMetadata.getMetaCount(); i++) { 
				EiColumn eicolumn = bean.eiMetadata.getMeta(metaArray[i]);
				teleMetadataBean.setEventId(eventId);
				teleMetadataBean.setFieldEname(eicolumn.getEname());
				teleMetadataBean.setFieldCname(eicolumn.getCname());
				teleMetadataBean.setFieldType(eicolumn.getType());
				teleMetadataBean.setFieldLength(eicolumn.getFieldLength());
				teleMetadataBean.setFieldScaleLength(eicolumn.getScaleLength());
				teleMetadataBean.setFieldSortId(i + 1);
				dao.insert("EMTeleMetadata.insert", teleMetadataBean);
	        }
			return inInfo;
		}catch(Exception ex){
			inInfo.setMsgByKey(EP_0021, new String[]{beanName});
			return inInfo;
		}
	}
    
    /**
	 * 截取字节实现substring
	 *
	 * @param dataBytes        字节
	 * @param startIndex       开始位置
	 * @param endIndex         截取长度
	 * @param charsetName      字符集名称
	 * @return 返回字符串
	 */
	public static String getSubString(byte[] dataBytes, int startIndex, int endIndex, String charsetName) {
		String infoStr = "";
		// endIndex is a byte count, not an end position; for example, startIndex 3 with endIndex 4
		// copies bytes 3 to 6. A negative count, or one larger than the array, returns an empty
		// string.
		if (endIndex >= 0 && dataBytes.length >= endIndex) {
			byte[] tmpBytes = new byte[endIndex];
			System.arraycopy(dataBytes, startIndex, tmpBytes, 0, endIndex);
			try {
				infoStr = new String(tmpBytes, charsetName);
			} catch (UnsupportedEncodingException e) {
				// An unknown charset yields a fixed error text instead of throwing.
				infoStr = "返回消息解析有误，详情参考返回消息体!";
			}
		}
		return infoStr;
	}
	
	/**
	 * 格式化电文字段值
	 * 值类型为N, 则去掉前边的0, 若值第一个位置为点号, 则在点号前补0 （如0.123）, 有精度时小数部分按精度截断或补0
	 * 其他类型仅去掉值两端的空格, 不影响本身包含的0
	 * @param teleBean 电文元数据
	 * @param fieldValue 电文字段值
	 * @return 格式化后的字段值
	 */
	public static String formatStr(EMTeleMetadata teleBean,String fieldValue){
		String formatFieldValue = "";
		
		// Numeric formatting applies only to non-blank values whose type is N in any case. For
		// example, 000034.3456 with scale 2 becomes 34.34, 00.5 with scale 3 becomes 0.500, and
		// 0000 becomes 0 before scaling.
		if(StringUtils.isNotBlank(fieldValue) && "N".equals(teleBean.getFieldType().toUpperCase())){
			formatFieldValue = fieldValue;
			// 去掉前面的0(如000034.345)
			String newFormatFieldValue = fieldValue.replaceAll("^(0+)", "");
			// 若去掉0后字符长度为0, 则变成0(如00000)
			if(newFormatFieldValue.length() == 0){
				newFormatFieldValue = "0";
			}
			// 若去掉0后第一个位置是. 则前补0
			if(newFormatFieldValue.startsWith(".")){
				newFormatFieldValue = "0"+newFormatFieldValue;
			}
			// 数字类型的, 小数部分按精度截断或补0
			if(teleBean.getFieldScaleLength() > 0){
				String[] splits = newFormatFieldValue.split("\\.");
				StringBuilder value = new StringBuilder();
				if(splits.length > 1){
					value.append(splits[0]);
					value.append(".");
					if(splits[1].length() > teleBean.getFieldScaleLength()){
						value.append(splits[1].substring(0, teleBean.getFieldScaleLength()));
					}else{
						value.append(splits[1]);
						int tailLength = teleBean.getFieldScaleLength() - splits[1].length();
						for (int i = 0; i < tailLength; i++) {
							value.append(0);
						}
					}
				}else if(splits.length == 1){
					// A value with no decimal point is kept without adding decimals; for example,
					// 0045 with scale 2 becomes 45.
					value.append(splits[0]);
				}
				
				formatFieldValue = value.toString();
			}
		}else{
			// Values of any other type, and blank values, are only trimmed, so inner zeros stay.
			formatFieldValue = fieldValue.trim();
		}
		return formatFieldValue;
	}
}
