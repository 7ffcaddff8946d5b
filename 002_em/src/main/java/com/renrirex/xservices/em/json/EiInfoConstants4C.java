/*
 * Holds the string keys and type codes for two JSON layouts of an EiInfo: the _4J set and the _4C
 * set. The parser in this package writes and reads the _4C layout, but it checks column types
 * against the _4J codes. The two sets share most values. They differ where the _4C layout
 * capitalizes or renames a key, and the _4C side also has its own capitalized top-level keys and
 * single-letter type codes.
 */
package com.renrirex.xservices.em.json;

public class EiInfoConstants4C {

	//request、response、struct、item、etc etc     
	public static final String ATTRIBUTES_4J = "attr";
	
	// request
	public static final String EIINFO_NAME_4J = "name";

	/**
	 * Same text as COLUMN_DESC_NAME_4J, just as EIINFO_NAME_4J matches COLUMN_NAME_4J, so these
	 * keys are told apart only by where they sit in the JSON.
	 */
	public static final String EIINFO_DESC_NAME_4J = "descName";

	public static final String EIINFO_REGION_4J = "region";

	// response
	public static final String EIINFO_MESSAGE_4J = "msg";
	public static final String EIINFO_MESSAGE_KEY_4J = "msgKey";
	public static final String EIINFO_DETAIL_MESSAGE_4J = "detailMsg";
	public static final String EIINFO_STATUS_4J = "status";
	public static final String EIINFO_BLOCKS_4J = "blocks";

	// block
	public static final String BLOCK_META_4J = "meta";
	public static final String BLOCK_META_DESC_4J = "desc";
	/**
	 * Lower-case here, while the _4C twin is Columns, so code must use the constant of the layout
	 * it handles.
	 */
	public static final String BLOCK_META_COLUMNLIST_4J = "columns";
	public static final String BLOCK_META_COLUMNPOS_4J = "columnPos";
	public static final String BLOCK_DATA_4J = "rows";

	// column
	public static final String COLUMN_NAME_4J = "name";
	public static final String COLUMN_DESC_NAME_4J = "descName";
	public static final String COLUMN_TYPE_4J = "type";
	public static final String COLUMN_REGEX_4J = "regex";
	public static final String COLUMN_FORMATTER_4J = "formatter";
	public static final String COLUMN_EDITOR_4J = "editor";
	public static final String COLUMN_LENGTH_MIN_4J = "minLength";
	public static final String COLUMN_LENGTH_MAX_4J = "maxLength";
	public static final String COLUMN_PRIMARYKEY_4J = "primaryKey";
	public static final String COLUMN_NULLABLE_4J = "nullable";
	public static final String COLUMN_WIDTH_4J = "width";
	public static final String COLUMN_HEIGHT_4J = "height";
	public static final String COLUMN_ALIGN_4J = "align";
	public static final String COLUMN_DISPLAYTYPE_4J = "displayType";
	public static final String COLUMN_DATEFORMAT_4J = "dateFormat";
	public static final String COLUMN_VALIDATETYPE_4J = "validateType";
	public static final String COLUMN_DEFAULTVALUE_4J = "defaultValue";
	public static final String COLUMN_ERRORPROMPT_4J = "errorPrompt";
	public static final String COLUMN_VISIBLE_4J = "visible";
	public static final String COLUMN_READONLY_4J = "readonly";
	public static final String COLUMN_BLOCKNAME_4J = "blockName";
	public static final String COLUMN_SOURCENAME_4J = "sourceName";
	public static final String COLUMN_LABELPROPERTY_4J = "labelProperty";
	public static final String COLUMN_VALUEPROPERTY_4J = "valueProperty";
	public static final String COLUMN_ATTR_ENABLE_4J = "enable";
	public static final String COLUMN_ATTR_SERVICENAME_4J = "serviceName";
	public static final String COLUMN_ATTR_QUERYMETHOD_4J = "queryMethod";
	public static final String COLUMN_SORT_4J = "sort";
	public static final String COLUMN_CANPERSONAL_4J = "canPersonal";
	public static final String COLUMN_SUMTYPE_4J = "sumType";
	/**
	 * Compared with a column's type rather than used as a key; the parser drops columns of this
	 * type from its Columns output, via the _4C copy with the same text.
	 */
	public static final String TYPE_HIDDEN_4J = "hidden";

	// type
	public  static final String COLUMN_TYPE_NUMERIC_4J  = "N";
	public  static final String COLUMN_TYPE_FLOAT_4J    = "N";
	public  static final String COLUMN_TYPE_INT_4J      = "N";
	public  static final String COLUMN_TYPE_STRING_4J   = "C";
	/**
	 * Date and bool share C with string, so a check against COLUMN_TYPE_STRING_4J matches all
	 * three, as the parser's text branch for row cells does.
	 */
	public  static final String COLUMN_TYPE_DATE_4J     = "C";
	public  static final String COLUMN_TYPE_BOOL_4J     = "C";

	// editor
	public static final String EDITOR_TEXT_4J = "text";
	public static final String EDITOR_DATE_4J = "date";
	public static final String EDITOR_SELECT_4J = "select";
	public static final String EDITOR_SELECT_LIST_4J = "list";
	public static final String EDITOR_TEXT_AREA_4J = "textarea";
	public static final String EDITOR_MULTI_SELECT_4J = "multiselect";
	public static final String EDITOR_MULTI_SELECT_SERVICE_4J = "multiselectservice";
	public static final String EDITOR_MULTI_SELECT_COL_4J = "multiselectcol";
	/**
	 * Column length attribute keys placed after the editor values; they are not editor names.
	 */
	public static final String COLUMN_FIELDLENGTH_4J = "fieldLength";
	public static final String COLUMN_SCALELENGTH_4J = "scaleLength";

	/**
	 * Start of the _4C set; values equal their _4J twins except BLOCK_META_COLUMNLIST,
	 * COLUMN_NAME, COLUMN_DESC_NAME and COLUMN_TYPE.
	 */
	public static final String ATTRIBUTES_4C = "attr";
	public static final String EIINFO_NAME_4C = "name";
	public static final String EIINFO_DESC_NAME_4C = "descName";
	public static final String EIINFO_REGION_4C = "region";
	public static final String EIINFO_MESSAGE_4C = "msg";
	public static final String EIINFO_MESSAGE_KEY_4C = "msgKey";
	public static final String EIINFO_DETAIL_MESSAGE_4C = "detailMsg";
	public static final String EIINFO_STATUS_4C = "status";
	public static final String EIINFO_BLOCKS_4C = "blocks";
	public static final String BLOCK_META_4C = "meta";
	public static final String BLOCK_META_DESC_4C = "desc";
	public static final String BLOCK_META_COLUMNLIST_4C = "Columns";
	public static final String BLOCK_META_COLUMNPOS_4C = "columnPos";
	public static final String BLOCK_DATA_4C = "rows";
	public static final String COLUMN_NAME_4C = "Name";
	/**
	 * The parser fills this with the column's descName, or with its name when descName is null.
	 */
	public static final String COLUMN_DESC_NAME_4C = "Caption";
	/**
	 * Holds the single-letter codes at the end of this class, not the N/C codes of the _4J side.
	 */
	public static final String COLUMN_TYPE_4C = "DataType";
	public static final String COLUMN_REGEX_4C = "regex";
	public static final String COLUMN_FORMATTER_4C = "formatter";
	public static final String COLUMN_EDITOR_4C = "editor";
	public static final String COLUMN_LENGTH_MIN_4C = "minLength";
	public static final String COLUMN_LENGTH_MAX_4C = "maxLength";
	public static final String COLUMN_PRIMARYKEY_4C = "primaryKey";
	public static final String COLUMN_NULLABLE_4C = "nullable";
	public static final String COLUMN_WIDTH_4C = "width";
	public static final String COLUMN_HEIGHT_4C = "height";
	public static final String COLUMN_ALIGN_4C = "align";
	public static final String COLUMN_DISPLAYTYPE_4C = "displayType";
	public static final String COLUMN_DATEFORMAT_4C = "dateFormat";
	public static final String COLUMN_VALIDATETYPE_4C = "validateType";
	public static final String COLUMN_DEFAULTVALUE_4C = "defaultValue";
	public static final String COLUMN_ERRORPROMPT_4C = "errorPrompt";
	public static final String COLUMN_VISIBLE_4C = "visible";
	public static final String COLUMN_READONLY_4C = "readonly";
	public static final String COLUMN_BLOCKNAME_4C = "blockName";
	public static final String COLUMN_SOURCENAME_4C = "sourceName";
	public static final String COLUMN_LABELPROPERTY_4C = "labelProperty";
	public static final String COLUMN_VALUEPROPERTY_4C = "valueProperty";
	public static final String COLUMN_ATTR_ENABLE_4C = "enable";
	public static final String COLUMN_ATTR_SERVICENAME_4C = "serviceName";
	public static final String COLUMN_ATTR_QUERYMETHOD_4C = "queryMethod";
	public static final String COLUMN_SORT_4C = "sort";
	public static final String COLUMN_CANPERSONAL_4C = "canPersonal";
	public static final String COLUMN_SUMTYPE_4C = "sumType";
	public static final String TYPE_HIDDEN_4C = "hidden";
	public static final String EDITOR_TEXT_4C = "text";
	public static final String EDITOR_DATE_4C = "date";
	public static final String EDITOR_SELECT_4C = "select";
	public static final String EDITOR_SELECT_LIST_4C = "list";
	public static final String EDITOR_TEXT_AREA_4C = "textarea";
	public static final String EDITOR_MULTI_SELECT_4C = "multiselect";
	public static final String EDITOR_MULTI_SELECT_SERVICE_4C = "multiselectservice";
	public static final String EDITOR_MULTI_SELECT_COL_4C = "multiselectcol";
	public static final String COLUMN_FIELDLENGTH_4C = "fieldLength";
	public static final String COLUMN_SCALELENGTH_4C = "scaleLength";

	/**
	 * Top-level key whose object carries sender, UUID, service name, message and status; Tables
	 * next to it carries the block list.
	 */
	public static final String EIINFO_SYSINFO_4C = "SysInfo";
	public static final String EIINFO_UUID_4C = "UUID";
	public static final String EIINFO_MSG_4C = "Msg";
	/**
	 * Written only for event ids starting with E_, with that prefix cut off; on input the value
	 * becomes the funcId entry.
	 */
	public static final String EIINFO_SVCNAME_4C = "SvcName";
	/**
	 * Carries the EiInfo status; input accepts any value whose text parses as an int.
	 */
	public static final String EIINFO_FLAG_4C = "Flag";
	public static final String EIINFO_TABLES_4C = "Tables";
	/**
	 * Same text as COLUMN_NAME_4C: one names a table in Tables, the other a column in Columns.
	 */
	public static final String EIINFO_TABLES_NAME_4C = "Name";
	public static final String EIINFO_COLUMNS_4C = "Columns";
	/**
	 * Capitalized unlike BLOCK_DATA_4C; each entry is an array of cells ordered like the table's
	 * Columns list.
	 */
	public static final String EIINFO_ROWS_4C = "Rows";
	public static final String EIINFO_SENDER_4C = "Sender";

	public  static final String COLUMN_TYPE_FLOAT_4C    = "F";
	public  static final String COLUMN_TYPE_INT_4C      = "I";
	/**
	 * Output writes S for every non-numeric column, including a null type; input sets no type for
	 * S, D or B columns.
	 */
	public  static final String COLUMN_TYPE_STRING_4C   = "S";
	public  static final String COLUMN_TYPE_DATE_4C     = "D";
	public  static final String COLUMN_TYPE_BOOL_4C     = "B";

}
