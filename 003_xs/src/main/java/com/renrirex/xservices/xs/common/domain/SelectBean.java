/*
 * Holds one selectable option as a text and value pair, plus two property-name strings, through
 * plain getters and setters, with no other logic.
 */
package com.renrirex.xservices.xs.common.domain;

public class SelectBean {
	private String textField;
	private String valueField;
	private String propertyCname;
	private String propertyEname;

	public String getPropertyCname() {
		return propertyCname;
	}

	public void setPropertyCname(String propertyCname) {
		this.propertyCname = propertyCname;
	}

	public String getPropertyEname() {
		return propertyEname;
	}

	public void setPropertyEname(String propertyEname) {
		this.propertyEname = propertyEname;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public String getValueField() {
		return valueField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	/**
	 * Assigns all four strings exactly as given, nulls included, without any checks.
	 */
	public SelectBean(String textField, String valueField,
			String propertyCname, String propertyEname) {
		super();
		this.textField = textField;
		this.valueField = valueField;
		this.propertyCname = propertyCname;
		this.propertyEname = propertyEname;
	}

	/**
	 * Leaves every field null until a setter runs.
	 */
	public SelectBean() {
		super();
	}

	
}
