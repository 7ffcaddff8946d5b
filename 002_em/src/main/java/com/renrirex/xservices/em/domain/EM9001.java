/*
 * Defines a sample fixed-length record with one Double, Float, Integer, Long and String field,
 * whose metadata carries a type, a field length and a scale for each column. The numeric fields
 * default to null, and only the string starts as a space.
 */
package com.renrirex.xservices.em.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

/**
 * 定长电文示例 (EM99): 各类型字段, 数字字段按长度和精度补位
 */
public class EM9001 extends DaoEPBase {

	private Double typeDouble;
	private Float typeFloat;
	private Integer typeInteger;
	private Long typeLong;
	private String typeString = " ";

	public EM9001() {
		initMetaData();
	}

	public void initMetaData() {
		// Each row is a name, a type, a field length and a scale. For example, typeDouble is 12
		// long with 2 decimals, typeInteger is 5 long with none, and typeString is 20 characters.
		Object[][] cols = { { "typeDouble", "N", 12, 2 }, { "typeFloat", "N", 8, 2 }, { "typeInteger", "N", 5, 0 },
				{ "typeLong", "N", 10, 0 }, { "typeString", "C", 20, 0 } };
		for (Object[] c : cols) {
			EiColumn col = new EiColumn((String) c[0]);
			col.setDescName((String) c[0]);
			col.setType((String) c[1]);
			col.setFieldLength((Integer) c[2]);
			col.setScaleLength((Integer) c[3]);
			eiMetadata.addMeta(col);
		}
	}

	public Double getTypeDouble() {
		return typeDouble;
	}

	public void setTypeDouble(Double typeDouble) {
		this.typeDouble = typeDouble;
	}

	public Float getTypeFloat() {
		return typeFloat;
	}

	public void setTypeFloat(Float typeFloat) {
		this.typeFloat = typeFloat;
	}

	public Integer getTypeInteger() {
		return typeInteger;
	}

	public void setTypeInteger(Integer typeInteger) {
		this.typeInteger = typeInteger;
	}

	public Long getTypeLong() {
		return typeLong;
	}

	public void setTypeLong(Long typeLong) {
		this.typeLong = typeLong;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}
}
