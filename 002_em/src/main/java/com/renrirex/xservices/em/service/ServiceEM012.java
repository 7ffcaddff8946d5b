/*
 * Splits a stored fixed-width message body into named field values and also fills the per-event
 * field-definition table from an entity class. initLoad loads a record by id and takes its body
 * and eventId. It fetches that event's field definitions and walks them in list order, cutting
 * each field from a running GBK byte offset and formatting it with formatStr. The resulting rows
 * and the column descriptions from initMetaDataList go into the result block. importBean writes
 * one definition row per column of an entity class, numbering the columns from 1.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.xservices.em.domain.EM011;
import com.renrirex.xservices.em.domain.EMTeleMetadata;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceEM012 extends ServiceBase {

	/**
	 * Key under which importBean reads the fully qualified class name of the entity whose columns
	 * become field definitions.
	 */
	public static final String BEAN_NAME = "beanName";// 实体名称 --入参
	/**
	 * Separator of the column-name list returned by getMetaNames, which importBean splits to look
	 * up each column.
	 */
	public static final String INDEX_SPLIT = ",";

	public static final String ENCODING_FORMATE_UTF8 = "UTF-8";
	public static final String ENCODING_FORMATE_GBK = "GBK";
	
	public static final String EP_0021="ep.0021";

	/**
	 * 解析返回报文-获取实体数组
	 */
	public EiInfo initLoad(EiInfo inInfo) {
		String id = inInfo.getString("id");
		EM011 em01Bean = (EM011) dao.get("EM011.queryMessageBody", "id", id);

		String messageBodySubStr = "";// 截取字符串
		String messageCenterStr = "";// 返回报文中的字符串信息

		// The body is treated as fixed-width text whose field boundaries come only from the
		// definitions fetched next by eventId.
		messageCenterStr = em01Bean.getMessageBody();

		Map queryMap = new HashMap<>();
		queryMap.put(EiConstant.eventId, em01Bean.getEventId());
		List teleMetaDataList = dao.query("EMTeleMetadata.query", queryMap);
		// Running offset counted in GBK bytes, not characters, so a field's length is a byte count
		// in that encoding.
		int index = 0;

		List teleList = new ArrayList<>();

		EMTeleMetadata teleBean = new EMTeleMetadata();

		for (int i = 0; i < teleMetaDataList.size(); i++) {
			teleBean = (EMTeleMetadata) teleMetaDataList.get(i);

			Map map = new HashMap<>();
			map.put("fieldEname", teleBean.getFieldEname());
			map.put("fieldCname", teleBean.getFieldCname());
			map.put("fieldType", teleBean.getFieldType());
			map.put("fieldLength", teleBean.getFieldLength());
			map.put("fieldScaleLength", teleBean.getFieldScaleLength());

			try {
				// Takes everything from the current offset to the end. For example, with a 10-byte
				// body and field lengths 4, 3 and 5, the slices start at 0, 4 and 7. The third
				// slice has only 3 bytes, so the next step returns an empty value for it.
				messageBodySubStr = getSubString(
						messageCenterStr.getBytes(ENCODING_FORMATE_GBK), index,
						messageCenterStr.getBytes(ENCODING_FORMATE_GBK).length
								- index,
						ENCODING_FORMATE_GBK);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String fieldValue = getSubString(
						messageBodySubStr.getBytes(ENCODING_FORMATE_GBK), 0,
						teleBean.getFieldLength(), ENCODING_FORMATE_GBK);

				map.put("fieldValue", formatStr(teleBean, fieldValue));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The offset grows by the declared length even when the field came back empty, so
			// every later field past the end is empty too.
			index = index + teleBean.getFieldLength();

			teleList.add(map);
		}

		EiInfo outInfo = new EiInfo();
		outInfo.addBlock(EiConstant.resultBlock).addRows(teleList);
		outInfo.getBlock(EiConstant.resultBlock).setBlockMeta(
				initMetaDataList());

		// The raw body is returned alongside the parsed rows so both can be shown together.
		outInfo.set("msg-0-messageBody", messageCenterStr);

		return outInfo;
	}

	/**
	 * 变量英文名、中文名、类型、长度
	 * 
	 * @return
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
	 * 导入实体到元数据中
	 */
	public EiInfo importBean(EiInfo inInfo) {
		String beanName = inInfo.getString(BEAN_NAME);
		String eventId = inInfo.getString(EiConstant.eventId);

		EMTeleMetadata teleMetadataBean = new EMTeleMetadata();
		try {
			// The class is loaded without static initialization, and asSubclass throws if it does
			// not extend DaoEPBase. That failure and a failed instantiation or insert all land in
			// the catch below.
			Class<? extends DaoEPBase> beanClass = Class.forName(beanName,
					false, ServiceEM012.class.getClassLoader()).asSubclass(
					DaoEPBase.class);
			DaoEPBase bean = beanClass.newInstance();

			String[] metaArray = bean.eiMetadata.getMetaNames().split(
					INDEX_SPLIT);

			// Walks the columns in the order getMetaNames lists them, which also sets fieldSortId
			// from 1 to n.
			for (int i = 0; i < bean.eiMetadata.getMetaCount(); i++) {
				EiColumn eicolumn = bean.eiMetadata.getMeta(metaArray[i]);
				// One bean is reused for every insert, with each of its fields overwritten before
				// each row is written.
				teleMetadataBean.setEventId(eventId);
				teleMetadataBean.setFieldEname(eicolumn.getEname());
				teleMetadataBean.setFieldCname(eicolumn.getCname());
				teleMetadataBean.setFieldType(eicolumn.getType());
				teleMetadataBean.setFieldLength(eicolumn.getFieldLength());
				teleMetadataBean.setFieldScaleLength(eicolumn.getScaleLength());
				teleMetadataBean.setFieldSortId(i + 1);
				dao.insert("EMTeleMetadata.insert", teleMetadataBean);
			}

		} catch (Exception ex) {
			// Any failure reports ep.0021 with the class name, and inInfo is returned on both
			// paths.
			inInfo.setMsgByKey(EP_0021, new String[]{beanName});
			return inInfo;
		}

		return inInfo;
	}

	/**
	 * 截取字符串
	 * 
	 * @param dataBytes
	 *            所有报文内容
	 * @param startIndex
	 *            截取开始位置
	 * @param endIndex
	 *            截取的字节长度
	 * @param charsetName
	 *            字符串编码格式
	 * @return
	 */
	public static String getSubString(byte[] dataBytes, int startIndex,
			int endIndex, String charsetName) {
		String infoStr = "";
		// endIndex is a byte length, not an end position. Only that length is checked against the
		// array, so callers must keep startIndex plus length within bounds, as initLoad does. A
		// negative or too-large length yields an empty string.
		if (endIndex >= 0 && dataBytes.length >= endIndex) {
			byte[] tmpBytes = new byte[endIndex];
			System.arraycopy(dataBytes, startIndex, tmpBytes, 0, endIndex);
			try {
				infoStr = new String(tmpBytes, charsetName);
			} catch (UnsupportedEncodingException e) {
				// A decoding failure returns a fixed message instead of throwing.
				infoStr = "返回消息解析有误，详情参考返回消息体!";
			}
		}
		return infoStr;
	}

	/**
	 * 格式化报文中的字符串
	 * 
	 * @param teleBean
	 * @param fieldValue
	 * @return
	 */
	public static String formatStr(EMTeleMetadata teleBean, String fieldValue) {
		String formatFieldValue = "";

		// For type N (any case), leading zeros are stripped, an all-zero value becomes 0, and a
		// positive scale divides by a power of ten. For example, 000123 with scale 2 gives 123 /
		// 100 = 1.23, and 0000 with scale 2 gives 0.00.
		if (StringUtils.isNotBlank(fieldValue)
				&& "N".equals(teleBean.getFieldType().toUpperCase())) {
			formatFieldValue = fieldValue.replaceAll(
					"^(0+)", "");
			if (formatFieldValue.length() == 0) {
				formatFieldValue = "0";
			}

			if (teleBean.getFieldScaleLength() > 0) {
				BigDecimal num_a = new BigDecimal(formatFieldValue.trim());
				BigDecimal num_b = new BigDecimal((int) Math.pow(10,
						teleBean.getFieldScaleLength()));
				BigDecimal value = (num_a.divide(num_b,
						teleBean.getFieldScaleLength(),
						RoundingMode.HALF_UP));

				formatFieldValue = value.toString();
			}
		} else {
			// Blank values and non-N types are only trimmed, so an empty slice stays empty.
			formatFieldValue = fieldValue.trim();
		}
		return formatFieldValue;
	}
}
