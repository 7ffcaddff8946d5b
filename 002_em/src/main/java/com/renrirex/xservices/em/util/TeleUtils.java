/*
 * Converts between fixed-width GBK telegram text and the platform's data holders, where an
 * EiBlockMeta gives each column's byte width, type ('C' or 'N') and scale. Reading runs from
 * str2EiInfo, which splits blocks at a NUL character, to str2Block, which cuts one row width of
 * bytes per row, to str2Map, which cuts columns through getSubString. Writing runs the other way,
 * from eiInfo2Str through block2Str, map2Str or bean2Str to colToTeleStr. Text is space-padded and
 * numbers zero-padded: DEFAULT keeps a written decimal point and EXPAND uses an implied one. A
 * comma-separated filter names columns to leave out.
 */
package com.renrirex.xservices.em.util;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.util.DateUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

public class TeleUtils {
	/**
	 * Every width and offset in this class counts bytes in this encoding, not characters, so a
	 * common Chinese character takes two positions of a field.
	 */
	public static final String		ENCODING_FORMATE		= "GBK";

	public static final String		TELE_DEFAULT_TYPE		= "DEFAULT";		// 电文默认类型(DEFAULT):直接转换

	public static final String		TELE_EXPAND_TYPE		= "EXPAND";			// 电文扩展类型(EXPAND):将电文中浮点转变成标准的浮点数格式；列的类型为浮点时，转变后的电文浮点遵循特定规则

	/**
	 * block2Str writes no more than this many rows, and str2Block stops reading once its offset
	 * passes this many rows.
	 */
	public static final int			ROW_LENGTH				= 1000;				// 块中行数的最大值

	public static final String		FORMAT_CHAR				= "#";

	public static final String		POINT_FLAG				= ".";

	public static final String		NEGATIVE_FLAG			= "-";

	public static final String		EMPUTY_STR				= "";

	public static final String		INDEX_SPLIT				= ",";

	/**
	 * eiInfo2Str writes this after each block, and str2EiInfo searches for it to find where a
	 * block ends, so block data must not contain this character.
	 */
	public static String			END_STR					= ((char) 0) + "";

	public static final String		NUMBER_FILL_CHAR		= "0";

	public static final String		OutOfLength_Exception	= "电文字符串长度太短";

	public static final String		Not_Integer				= "非整数类型字符串";

	public static final String		Not_Double				= "非浮点数类型字符串";

	public static final String		ENCODING_ERROR			= "GBK编码出错!";

	/**
	 * Accepts an optional leading minus followed by digits, e.g. "-0042", but no point or spaces,
	 * which is why str2Map trims a field before matching.
	 */
	public static String			integerRegex			= "^[-]{0,1}[0-9]+[0-9]{0,}$|^[0]+$";

	/**
	 * Accepts the integer forms above or a signed number with digits on both sides of a single
	 * point, such as "-12.5"; a bare ".5" or "12." fails.
	 */
	public static String			doubleRegex				= "^[-]{0,1}[0-9]+[0-9]{0,}$|^[-]{0,1}[0-9]+[0-9]{0,}[.][0-9]+$|^[-]{0,1}[0]+[.][0-9]+$|^[0]+$";

	/**
	 * 功能描述: 根据字段长度和精度，生成DecimalFormat
	 * @param fieldLength
	 * @param scaleLength
	 */
	private static DecimalFormat getFormat(int fieldLength, int scaleLength) {
		StringBuffer formatStr = new StringBuffer("");
		// No pattern is built when the column has no width or no room for an integer digit beyond
		// its scale, and getFormatString then returns null for every value.
		if (fieldLength == 0 || fieldLength <= scaleLength) {
			return null;
		}
		// The integer part gets fieldLength - scaleLength - 1 optional digits plus one required
		// digit, and the fraction gets one required digit plus scaleLength - 1 optional ones. For
		// example, width 8 and scale 2 give "#####0.0#", so 3.456 formats as "3.46" and 5 as
		// "5.0".
		for (int i = fieldLength - scaleLength; i > 1; i--) {
			formatStr.append(FORMAT_CHAR);
		}
		formatStr.append(NUMBER_FILL_CHAR);
		if (scaleLength != 0) {
			formatStr.append(POINT_FLAG + NUMBER_FILL_CHAR);
			for (int i = scaleLength; i > 1; i--) {
				formatStr.append(FORMAT_CHAR);
			}
		}
		return new DecimalFormat(formatStr.toString());
	}

	/**
	 * 功能描述：获取数字的format后字符串
	 * @param obj
	 * @param fieldLength
	 * @param scaleLength
	 */
	private static String getFormatString(Object obj, int fieldLength, int scaleLength) {

		// The pattern is built before the null checks, so a column without a pattern yields null
		// even for Date and String values.
		DecimalFormat format = getFormat(fieldLength, scaleLength);

		if (null == obj || null == format) {
			return null;
		}
		if (obj instanceof Integer) {
			return format.format(((Integer) obj).intValue());
		}
		if (obj instanceof Long) {
			return format.format(((Long) obj).longValue());
		}
		if (obj instanceof Double) {
			return format.format(((Double) obj).doubleValue());
		}
		if (obj instanceof Float) {
			return format.format(((Float) obj).floatValue());
		}
		if (obj instanceof Date) {
			return DateUtils.toDateStr(((Date) obj));
		}
		if (obj instanceof BigDecimal) {
			return format.format(((BigDecimal) obj));
		}
		// Any other type, including String, is returned as its toString text with no formatting.
		return obj.toString();
	}

	/**
	 * 功能描述:从电文字符串中获取一个列的数据
	 * @param str
	 * @param start
	 * @param end
	 */
	public static String getSubString(String str, int start, int end) {
		// An empty or reversed range yields an empty string without encoding str.
		if (end <= start) {
			return EMPUTY_STR;
		}

		String tempStr = null;
		byte[] tempBytes = null;

		try {
			// The whole string is encoded and [start, end) is copied byte by byte, so a range that
			// ends past the last byte throws inside the loop and is reported by the catch below.
			tempBytes = str.getBytes(ENCODING_FORMATE);
			byte[] tempByte = new byte[end - start];
			for (int i = 0; i < end - start; i++) {
				tempByte[i] = tempBytes[i + start];
			}
			tempStr = new String(tempByte, ENCODING_FORMATE);

			return tempStr;
		} catch (Exception e) {
			e.printStackTrace();
			// A null byte array, or a range that fits, means the encoding step failed. Otherwise
			// the range overran the text: for example, a 10-byte text with start 6 and end 12
			// reports an actual length of 4 against a design length of 6.
			if (tempBytes == null || (end <= tempBytes.length && start <= end)) {
				throw new PlatException(ENCODING_ERROR);
			} else {
				throw new PlatException("电文字段长度不够！实际长度：" + (tempBytes.length - start) + "，字段设计长度：" + (end - start));
			}
		}
	}

	/**
	 * The parsers use this byte-array form. A range past the end of the array becomes the length
	 * error, and only a failure while decoding the copied bytes becomes the encoding error.
	 */
	public static String getSubString(byte[] bytes, int start, int end) {
		if (end <= start) {
			return EMPUTY_STR;
		}

		String tempStr = null;

		byte[] tempBytes = new byte[end - start];

		try {
			for (int i = 0; i < end - start; i++) {
				tempBytes[i] = bytes[i + start];
			}
		} catch (Exception e) {
			throw new PlatException("电文字段长度不够！实际长度：" + (bytes.length - start) + "，字段设计长度：" + (end - start));
		}

		try {
			tempStr = new String(tempBytes, ENCODING_FORMATE);

			return tempStr;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatException("ENCODING_ERROR");
		}
	}

	/**
	 * 功能描述:获取电文在行块中的长度
	 * @param meta
	 */
	public static int getRowLength(EiBlockMeta meta) {
		// Sums the byte widths of the first getMetaCount names in the comma-separated name list,
		// giving the length of one complete row; widths 4, 3 and 5 give 12.
		EiColumn eicolumn = null;
		int lengthCount = 0;
		String[] metaArray = meta.getMetaNames().split(INDEX_SPLIT);
		for (int i = 0; i < meta.getMetaCount(); i++) {
			eicolumn = meta.getMeta(metaArray[i]);
			lengthCount += eicolumn.getFieldLength();
		}

		return lengthCount;
	}

	/**
	 * Reads one row leniently into a map from name to text. It applies no pattern checks, keeps
	 * the padding on 'C' values and trims 'N' values. At the first column whose full width does
	 * not fit in the remaining bytes it returns the columns read so far. An unknown column type
	 * returns null.
	 */
	public static Map str2DebugMap(String teleStr, EiBlockMeta meta, String outIndexStr, String type) {
		Map listMap = new HashMap();
		byte[] teleBytes = null;
		try {
			teleBytes = teleStr.getBytes(ENCODING_FORMATE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatException("ENCODING_ERROR");
		}
		int teleLength = teleBytes.length;

		int pos = 0;// 电文字符串读取的位置

		int lengthCount = getRowLength(meta);

		EiColumn eicolumn = null;

		String[] metaArray = meta.getMetaNames().split(INDEX_SPLIT);

		boolean outFlage = true; // 为true表示当前列不在过滤列中，需要处理

		boolean allFlage = true; // 外部标记 true表示当前moudle在计算行的时候用了全部的字段

		// A telegram exactly one full row long is taken to still hold the filtered columns, so
		// their bytes are skipped; any other length is taken to lack them, so pos stays put. With
		// widths A4, B3, C5 and filter "B", C is read from byte 7 of a 12-byte text and from byte
		// 4 of a 9-byte text.
		if (lengthCount == teleLength) {
			allFlage = true;
		} else {
			allFlage = false;
		}

		for (int i = 0; i < meta.getMetaCount(); i++) {
			eicolumn = meta.getMeta(metaArray[i]);
			// With no filter list, outFlage keeps its initial true and every column is read.
			if (outIndexStr != null && !EMPUTY_STR.equals(outIndexStr)) {
				// Wrapping both sides in commas matches whole names only: ",A,B," contains ",A,"
				// but not ",AB,".
				if ((INDEX_SPLIT + outIndexStr + INDEX_SPLIT).indexOf(INDEX_SPLIT + metaArray[i] + INDEX_SPLIT) != -1) {
					if (allFlage) {
						pos += eicolumn.getFieldLength();
					}
					outFlage = false;
				} else {
					outFlage = true;
				}
			}

			if (outFlage) {
				switch (eicolumn.getType().charAt(0)) {
					case 'C':// 字符类型
						if ((pos + eicolumn.getFieldLength()) <= teleLength) {
							listMap.put(metaArray[i], getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()));
							pos += eicolumn.getFieldLength();
						} else {
							return listMap;
						}
						break;
					case 'N':// 数字类型
						if ((pos + eicolumn.getFieldLength()) <= teleLength) {
							if (eicolumn.getScaleLength() == 0) {
								String tempStr = getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()).trim();
								listMap.put(metaArray[i], tempStr);
								pos += eicolumn.getFieldLength();
							} else {
								String tempStr = getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()).trim();
								listMap.put(metaArray[i], tempStr);
								pos += eicolumn.getFieldLength();
							}
						} else {
							return listMap;
						}
						break;
					default:
						return null;
				}
			}
		}

		return listMap;

	}

	/**
	 * 功能描述: 将电文字符串中对应的列权限的字段数据转变成map,并能处理负数和浮点未对齐的情况
	 * @param teleStr
	 *            电文字符串
	 * @param meta
	 *            实体聚合根
	 * @param outIndexStr
	 *            过滤列数据项
	 */
	public static Map str2Map(String teleStr, EiBlockMeta meta, String outIndexStr, String type) {
		Map listMap = new HashMap();
		byte[] teleBytes = null;
		try {
			teleBytes = teleStr.getBytes(ENCODING_FORMATE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatException("ENCODING_ERROR");
		}
		int teleLength = teleBytes.length;

		int pos = 0;// 电文字符串读取的位置

		int lengthCount = getRowLength(meta);

		EiColumn eicolumn = null;

		String[] metaArray = meta.getMetaNames().split(INDEX_SPLIT);

		boolean outFlage = true; // 为true表示当前列不在过滤列中，需要处理

		boolean allFlage = true; // 外部标记 true表示当前moudle在计算行的时候用了全部的字段

		// This uses the same full-row rule as str2DebugMap: only a telegram of exactly
		// getRowLength bytes has the bytes of its filtered columns skipped.
		if (lengthCount == teleLength) {
			allFlage = true;
		} else {
			allFlage = false;
		}

		for (int i = 0; i < meta.getMetaCount(); i++) {
			eicolumn = meta.getMeta(metaArray[i]);
			if (outIndexStr != null && !EMPUTY_STR.equals(outIndexStr)) {
				if ((INDEX_SPLIT + outIndexStr + INDEX_SPLIT).indexOf(INDEX_SPLIT + metaArray[i] + INDEX_SPLIT) != -1) {
					if (allFlage) {
						pos += eicolumn.getFieldLength();
					}
					outFlage = false;
				} else {
					outFlage = true;
				}
			}

			if (outFlage) {
				switch (eicolumn.getType().charAt(0)) {
					case 'C':// 字符类型
						// Only the start of the field is checked here; a field that starts inside
						// the text but runs past its end fails in getSubString with the length
						// error instead.
						if (pos >= teleLength) {
							throw new PlatException(eicolumn.getEname() + ":" + eicolumn.getCname() + OutOfLength_Exception + "电文字符串长度:" + teleLength + ",实际长度:" + pos);
						}
						// Unlike str2DebugMap, this trims text values, so trailing padding spaces
						// are dropped.
						listMap.put(metaArray[i], getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()).trim());
						pos += eicolumn.getFieldLength();
						break;
					case 'N':// 数字类型
						if (pos >= teleLength) {
							throw new PlatException(eicolumn.getEname() + ":" + eicolumn.getCname() + OutOfLength_Exception + "电文字符串长度:" + teleLength + ",实际长度:" + pos);
						}
						if (eicolumn.getScaleLength() == 0) {
							String tempStr = getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()).trim();
							// The trimmed text must be digits with at most a leading minus, e.g.
							// "-0042"; an all-blank field trims to "" and fails.
							if (!Pattern.compile(integerRegex).matcher(tempStr).find()) {
								throw new PlatException(eicolumn.getEname() + ":" + eicolumn.getCname() + ":" + tempStr + ":" + Not_Integer);
							} else {
								if (tempStr.indexOf(NEGATIVE_FLAG) != -1) {
									tempStr = tempStr.substring(1);
									listMap.put(metaArray[i], NEGATIVE_FLAG + tempStr);
								} else {
									listMap.put(metaArray[i], tempStr);
								}
							}
							pos += eicolumn.getFieldLength();
						} else {
							String tempStr = getSubString(teleBytes, pos, pos + eicolumn.getFieldLength()).trim();
							// A blank field also fails here, so every numeric column in the
							// telegram must carry digits.
							if (!Pattern.compile(doubleRegex).matcher(tempStr).find()) {
								throw new PlatException(eicolumn.getEname() + ":" + eicolumn.getCname() + ":" + tempStr + ":" + Not_Double);
							}
							// EXPAND reads the digits as an implied-decimal number by inserting a
							// point before the last scaleLength characters: with scale 2, "12345"
							// becomes "123.45" and "-12345" becomes "-123.45".
							if (type.equals(TELE_EXPAND_TYPE)) {
								if (tempStr.indexOf(NEGATIVE_FLAG) != -1) {
									tempStr = tempStr.substring(0, 1) + tempStr.substring(1);
								}
								tempStr = tempStr.trim();
								if (tempStr.length() > eicolumn.getScaleLength()) {
									if (tempStr.length() > eicolumn.getScaleLength()) {
										tempStr = tempStr.substring(0, tempStr.length() - eicolumn.getScaleLength()) + POINT_FLAG + tempStr.substring(tempStr.length() - eicolumn.getScaleLength());
									}
								} else {
									// Text no longer than the scale is left-padded with zeros to
									// scaleLength digits and prefixed with "0.": with scale 3, "5"
									// gives "0.005" and "-5" gives "-0.005". When k equals the
									// original length, no minus was stripped.
									String _tempStr;
									if (tempStr.indexOf(NEGATIVE_FLAG) != -1) {
										_tempStr = tempStr.substring(1);
									} else {
										_tempStr = tempStr;
									}
									int k = _tempStr.length();
									for (int j = 0; j < eicolumn.getScaleLength() - k; j++)
										_tempStr = "0" + _tempStr;
									_tempStr = "0." + _tempStr;
									if (k == tempStr.length()) {
										tempStr = _tempStr;
									} else {
										tempStr = "-" + _tempStr;
									}
								}
							}
							// In DEFAULT mode the checked text, such as "12.34", is stored as it
							// was read.
							if (tempStr.indexOf(NEGATIVE_FLAG) != -1) {
								tempStr = tempStr.substring(1);
								listMap.put(metaArray[i], NEGATIVE_FLAG + tempStr);
							} else {
								listMap.put(metaArray[i], tempStr);
							}
							pos += eicolumn.getFieldLength();
						}
						break;
					default:
						// An unknown column type abandons the row and returns null instead of a
						// partial map.
						return null;
				}
			}
		}

		return listMap;
	}

	/**
	 * 功能描述: 将电文数据转化到DaoEPBase中
	 * @param teleStr
	 *            电文字符串
	 * @param bean
	 *            DaoEPBase
	 * @param outIndex
	 *            过滤列字段
	 */
	public static boolean str2Bean(String teleStr, DaoEPBase bean, String outIndex) {
		// Empty input leaves the bean unchanged and returns false. Otherwise the bean's own
		// metadata drives str2Map in DEFAULT mode, and parse errors propagate as PlatException.
		if (null == teleStr || EMPUTY_STR.equals(teleStr)) {
			return false;
		}

		bean.fromMap(str2Map(teleStr, bean.eiMetadata, outIndex, TELE_DEFAULT_TYPE));

		return true;
	}

	/**
	 * 功能描述: 将电文数据转化到DaoEPBase中
	 * @param teleStr
	 *            电文字符串
	 * @param bean
	 *            DaoEPBase
	 * @param outIndex
	 *            过滤列字段
	 * @param type
	 *            转换的数据类型
	 */
	public static boolean str2Bean(String teleStr, DaoEPBase bean, String outIndex, String type) {
		// This is the same as the method above but takes the caller's mode, e.g. TELE_EXPAND_TYPE
		// for implied-decimal numbers.
		if (null == teleStr || EMPUTY_STR.equals(teleStr)) {
			return false;
		}

		bean.fromMap(str2Map(teleStr, bean.eiMetadata, outIndex, type));

		return true;
	}

	/**
	 * 功能描述: 列数据转化到电文行中
	 * @param TeleStr
	 *            电文行缓存
	 * @param eicolumn
	 *            列的模型
	 * @param tempStr
	 *            列的数据
	 */
	public static void colToTeleStr(StringBuffer TeleStr, EiColumn eicolumn, String tempStr, String type) {
		byte[] tempStrBytes = null;
		String tempNumbStr;
		switch (eicolumn.getType().charAt(0)) {
			case 'C':// 字符类型
				try {
					// Width is measured in GBK bytes: shorter text is padded with spaces up to
					// fieldLength bytes, and longer text is cut to fieldLength bytes.
					tempStrBytes = tempStr.getBytes(ENCODING_FORMATE);
					int count = 0, j = 0;
					if (tempStrBytes.length > eicolumn.getFieldLength()) {
						byte[] bytes = new byte[eicolumn.getFieldLength()];
						for (; j < eicolumn.getFieldLength(); j++) {
							bytes[j] = tempStrBytes[j];
							// Bytes in 0..126 are counted as single-byte characters, and the other
							// kept bytes are counted as halves of two-byte characters.
							if (bytes[j] >= 0 && bytes[j] <= 126) {
								count++;
							}
						}
						// 截断落在双字节字符中间时，以空格替换最后一个字节
						if ((eicolumn.getFieldLength() - count) % 2 == 1) {
							// For example, with width 5 and "ab中文" the kept bytes are a, b, both
							// bytes of 中 and the first byte of 文. The count is 2 and 5 - 2 = 3 is
							// odd, so the stray byte becomes a space and "ab中 " is written.
							bytes[j - 1] = 0x20;
						}
						tempStr = new String(bytes, ENCODING_FORMATE);
						TeleStr.append(tempStr);
					} else if (tempStrBytes.length <= eicolumn.getFieldLength()) {
						TeleStr.append(tempStr);
						for (j = tempStr.getBytes(ENCODING_FORMATE).length; j < eicolumn.getFieldLength(); j++) {
							TeleStr.append(" ");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new PlatException("ENCODING_ERROR");
				}
				break;
			case 'N':// 数字类型
				boolean flage = false;
				tempNumbStr = tempStr;
				// For integer columns, text that is too long keeps its leftmost fieldLength
				// characters. Otherwise the value is left-padded with zeros to the full width,
				// with any minus placed ahead of the zeros.
				if (eicolumn.getScaleLength() == 0) {
					// ---整数类型开始---
					if (eicolumn.getFieldLength() < tempStr.trim().length()) {
						tempNumbStr = tempStr.substring(0, eicolumn.getFieldLength());
					} else {
						if (tempStr.indexOf(NEGATIVE_FLAG) != -1) {
							flage = true;
							tempNumbStr = tempStr.substring(1);
						} else {
							flage = false;
						}
						if (!flage) {
							// Non-negative values have their zeros written straight into the
							// buffer ahead of the number: width 5 and "42" give "00042", and the
							// blank " " that map2Str and bean2Str pass for a missing value gives
							// "00000".
							for (int j = tempNumbStr.trim().length(); j < eicolumn.getFieldLength(); j++) {
								TeleStr.append(NUMBER_FILL_CHAR);
							}
						} else {
							// Negative values are padded to one less than the width to leave room
							// for the sign: width 5 and "-42" give "-0042".
							for (int j = tempNumbStr.trim().length(); j < eicolumn.getFieldLength() - 1; j++) {
								tempNumbStr = NUMBER_FILL_CHAR + tempNumbStr;
							}
							tempNumbStr = NEGATIVE_FLAG + tempNumbStr;
						}
					}
					TeleStr.append(tempNumbStr.trim());
				} else {
					// ---浮点类型开始---
					if (type.equals(TELE_EXPAND_TYPE)) {
						// j is the number of zeros needed to bring the fraction to scaleLength
						// digits: the scale minus the digits after the point, or the full scale
						// when there is no point. With scale 2, "12.3" gives 1 and "12.345" gives
						// -1.
						int j = eicolumn.getScaleLength() - tempStr.trim().length() + (tempStr.trim().indexOf(POINT_FLAG) == -1 ? tempStr.trim().length() - 1 : tempStr.trim().indexOf(POINT_FLAG)) + 1;
						if (j < 0) {
							// Extra fraction digits are cut off, not rounded: "12.345" becomes
							// "12.34" and then "1234".
							tempNumbStr = tempStr.substring(0, tempStr.indexOf(POINT_FLAG) + eicolumn.getScaleLength() + 1);
							tempNumbStr = tempNumbStr.replaceFirst("\\" + POINT_FLAG, EMPUTY_STR);// 去掉小数点
						} else {
							for (int i = 1; i <= j; i++) {
								tempNumbStr = tempNumbStr + NUMBER_FILL_CHAR;
							}
							tempNumbStr = tempNumbStr.replaceAll("\\" + POINT_FLAG, EMPUTY_STR);// 去掉小数点
						}
						// The point-free digits are left-padded to fieldLength, or to fieldLength
						// - 1 behind a minus. With width 8 and scale 2, "12.3" is written as
						// "00001230" and "-5" as "-0000500".
						if (tempNumbStr.indexOf(NEGATIVE_FLAG) == -1) {
							for (j = tempNumbStr.trim().length(); j < eicolumn.getFieldLength(); j++) {
								tempNumbStr = NUMBER_FILL_CHAR + tempNumbStr;
							}
						} else {
							tempNumbStr = tempNumbStr.substring(1);
							for (j = tempNumbStr.trim().length(); j < eicolumn.getFieldLength() - 1; j++) {
								tempNumbStr = NUMBER_FILL_CHAR + tempNumbStr;
							}
							tempNumbStr = NEGATIVE_FLAG + tempNumbStr;
						}
						// A value that is still longer than the width keeps its leftmost
						// fieldLength characters, so its low-order digits are lost.
						tempNumbStr = tempNumbStr.substring(0, eicolumn.getFieldLength());
						TeleStr.append(tempNumbStr);
					} else {
						// ---传统补位方式开始---
						if (tempStr.trim().length() >= eicolumn.getFieldLength()) {
							tempNumbStr = tempStr.substring(0, eicolumn.getFieldLength());
						}
						String[] tempArray = tempNumbStr.split("\\" + POINT_FLAG);
						if (tempArray.length == 1) {
							// A value without a point gets ". " appended so that the split always
							// yields a fraction element; that element trims to empty and is filled
							// with zeros below.
							tempNumbStr = tempNumbStr + POINT_FLAG + " ";
							tempArray = tempNumbStr.split("\\" + POINT_FLAG);
						}
						if (tempArray[0].trim().length() > eicolumn.getFieldLength() - eicolumn.getScaleLength() - 1) {
							tempArray[0] = tempArray[0].substring(0, eicolumn.getFieldLength() - eicolumn.getScaleLength() - 1);
						}
						if (tempArray[0].indexOf(NEGATIVE_FLAG) != -1) {
							flage = true;
							tempArray[0] = tempArray[0].substring(1);
						} else {
							flage = false;
						}
						// For example, with width 8 and scale 2, "12.3" is written as "00012.30",
						// "-12.3" as "-0012.30", and the blank " " for a missing value as
						// "00000.00".
						if (!flage) {
							for (int j = tempArray[0].trim().length(); j < eicolumn.getFieldLength() - eicolumn.getScaleLength() - 1; j++) {
								tempArray[0] = NUMBER_FILL_CHAR + tempArray[0].trim();
							}
						} else {
							for (int j = tempArray[0].trim().length(); j < eicolumn.getFieldLength() - eicolumn.getScaleLength() - 2; j++) {
								tempArray[0] = NUMBER_FILL_CHAR + tempArray[0];
							}
							tempArray[0] = NEGATIVE_FLAG + tempArray[0].trim();
						}
						// Extra fraction digits are cut, not rounded, and a short fraction is
						// zero-filled by the loop below.
						if (tempArray[1].trim().length() > eicolumn.getScaleLength()) {
							tempArray[1] = tempArray[1].substring(0, eicolumn.getScaleLength()).trim();
						}
						TeleStr.append(tempArray[0].trim());
						TeleStr.append(POINT_FLAG);
						TeleStr.append(tempArray[1].trim());
						for (int j = tempArray[1].trim().length(); j < eicolumn.getScaleLength(); j++) {
							TeleStr.append(NUMBER_FILL_CHAR);
						}

					}

				}
				break;
			default:
				// Any column type other than 'C' or 'N' stops the write with an exception, whereas
				// the readers return null.
				throw new PlatException("列的类型不正确！");
		}
	}

	/**
	 * 功能描述: 将模型对象转化成电文字符串
	 * @param meta
	 *            模型对象
	 * @param listMap
	 *            列数据
	 */
	public static String map2Str(EiBlockMeta meta, Map listMap, String outIndex, String type) {
		EiColumn eicolumn = null;

		boolean outFlage = true; // 为true表示当前列不在过滤列中，需要处理

		StringBuffer TeleStr = new StringBuffer();

		String[] metaArray = meta.getMetaNames().split(INDEX_SPLIT);

		for (int i = 0; i < meta.getMetaCount(); i++) {
			eicolumn = meta.getMeta(metaArray[i]);
			// Values are cast to String, so a row map must hold text for each column. A missing or
			// empty value becomes one space, which colToTeleStr then writes as spaces or zeros.
			String tempStr = (String) listMap.get(metaArray[i]);
			if (null == tempStr || EMPUTY_STR.equals(tempStr)) {
				tempStr = " ";
			}
			if (null != outIndex && !EMPUTY_STR.equals(outIndex)) {
				if ((INDEX_SPLIT + outIndex + INDEX_SPLIT).indexOf(INDEX_SPLIT + metaArray[i] + INDEX_SPLIT) != -1) {
					outFlage = false;
				} else {
					outFlage = true;
				}
			}
			// Filtered columns are left out entirely, not padded, so the row is shorter than
			// getRowLength; str2Map reads such a shorter row by assuming those columns are absent.
			if (outFlage) {
				colToTeleStr(TeleStr, eicolumn, tempStr, type);
			}
		}

		return TeleStr.toString();
	}

	/**
	 * 功能描述: 将模型对象转化成电文字符串
	 * @param bean
	 *            DaoEPBase
	 * @param outIndex
	 *            过滤列数据项
	 */
	public static String bean2Str(DaoEPBase bean, String outIndex) {
		// Uses DEFAULT mode, so numeric columns carry an explicit point.
		return bean2Str(bean, outIndex, TELE_DEFAULT_TYPE);
	}

	/**
	 * 功能描述: 将模型对象转化成电文字符串
	 * @param bean
	 *            DaoEPBase
	 * @param outIndex
	 *            过滤列数据项
	 */
	public static String bean2Str(DaoEPBase bean, String outIndex, String type) {
		EiColumn eicolumn = null;

		boolean outFlage = true; // 为true表示当前列不在过滤列中，需要处理

		StringBuffer TeleStr = new StringBuffer();

		String[] metaArray = bean.eiMetadata.getMetaNames().split(INDEX_SPLIT);

		for (int i = 0; i < bean.eiMetadata.getMetaCount(); i++) {
			eicolumn = bean.eiMetadata.getMeta(metaArray[i]);

			// This stays a single space when reading the property fails, because the assignment
			// below is skipped after an exception.
			String tempStr = " ";

			try {
				// Numbers are rounded by getFormat before padding: a Double 3.456 in a column of
				// width 8 and scale 2 becomes "3.46" and is then written as "00003.46".
				tempStr = getFormatString(PropertyUtils.getProperty(bean, metaArray[i]), eicolumn.getFieldLength(), eicolumn.getScaleLength());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null == tempStr || EMPUTY_STR.equals(tempStr)) {
				tempStr = " ";
			}
			if (null != outIndex && !EMPUTY_STR.equals(outIndex)) {
				if ((INDEX_SPLIT + outIndex + INDEX_SPLIT).indexOf(INDEX_SPLIT + metaArray[i] + INDEX_SPLIT) != -1) {
					outFlage = false;
				} else {
					outFlage = true;
				}
			}
			if (outFlage) {
				colToTeleStr(TeleStr, eicolumn, tempStr, type);
			}
		}

		return TeleStr.toString();
	}

	/**
	 * 功能描述: 将电文字符串转化到EiInfo中
	 * @param teleStr
	 *            数据通信原始IO的数据缓存实际为电文字符串
	 * @param info
	 *            需要存值的EIInfo实体
	 */
	public static boolean str2EiInfo(String teleStr, EiInfo info) {
		// Empty input leaves info untouched and returns false.
		if (null == teleStr || EMPUTY_STR.equals(teleStr)) {
			return false;
		}

		int blockPos = 0;
		EiBlock block = null;
		String tempBlockStr = null;
		String blockIds = info.getBlockIds();
		String[] blockArray = blockIds.split(INDEX_SPLIT);
		// Segments are paired with blocks in sorted id order, the same order eiInfo2Str writes, so
		// both sides must hold the same set of block ids.
		Arrays.sort(blockArray);
		for (int i = 0; i < blockArray.length; i++) {
			block = info.getBlock(blockArray[i]);
			// Each segment runs from blockPos up to the next NUL; a segment without its terminator
			// makes indexOf return -1, and substring then throws.
			tempBlockStr = teleStr.substring(blockPos, teleStr.indexOf(END_STR, blockPos));
			// Segments are parsed without a filter and in DEFAULT mode.
			str2Block(tempBlockStr, block, EMPUTY_STR);
			blockPos = teleStr.indexOf(END_STR, blockPos) + END_STR.length();
		}

		return true;
	}

	/**
	 * 功能描述: 将EIInfo转化成字符串
	 * @param info
	 *            需要转化的EIInfo实体
	 */
	public static String eiInfo2Str(EiInfo info) {
		EiBlock block = null;
		StringBuffer TeleStr = new StringBuffer();
		String blockIds = info.getBlockIds();
		String[] blockArray = blockIds.split(INDEX_SPLIT);
		// Sorting fixes the block order so that str2EiInfo can pair segments with blocks by id.
		Arrays.sort(blockArray);

		for (int i = 0; i < blockArray.length; i++) {
			block = info.getBlock(blockArray[i]);
			TeleStr.append(block2Str(block));
			// str2EiInfo needs the NUL after every block, including the last, to find each block's
			// end.
			TeleStr.append(END_STR);
		}

		return TeleStr.toString();
	}

	/**
	 * 功能描述: 将Block转化成电文字符串
	 * @param block
	 *            需要转化的EitBlock实体
	 */
	public static String block2Str(EiBlock block) {
		StringBuffer TeleStr = new StringBuffer();

		// Rows past ROW_LENGTH are not written, and each row is written at full width with no
		// filter in DEFAULT mode.
		int blockLength = block.getRowCount() > ROW_LENGTH ? ROW_LENGTH : block.getRowCount(); // 获得块中的行数
		for (int j = 0; j < blockLength; j++) {
			TeleStr.append(map2Str(block.getBlockMeta(), block.getRow(j), EMPUTY_STR, TELE_DEFAULT_TYPE));
		}
		return TeleStr.toString();
	}

	/**
	 * 功能描述: 将Block转化成电文字符串
	 * @param block
	 *            需要转化的EitBlock实体
	 */
	public static String block2Str(EiBlock block, String outIndex, String type) {
		StringBuffer TeleStr = new StringBuffer();

		// This applies the same row cap and passes the filter and mode through to each row.
		int blockLength = block.getRowCount() > ROW_LENGTH ? ROW_LENGTH : block.getRowCount(); // 获得块中的行数
		for (int j = 0; j < blockLength; j++) {
			TeleStr.append(map2Str(block.getBlockMeta(), block.getRow(j), outIndex, type));
		}
		return TeleStr.toString();
	}

	/**
	 * This variant takes a mode but no filter, so every column of each row is written.
	 */
	public static String block2Str(EiBlock block, String type) {
		StringBuffer TeleStr = new StringBuffer();

		int blockLength = block.getRowCount() > ROW_LENGTH ? ROW_LENGTH : block.getRowCount(); // 获得块中的行数
		for (int j = 0; j < blockLength; j++) {
			TeleStr.append(map2Str(block.getBlockMeta(), block.getRow(j), EMPUTY_STR, type));
		}
		return TeleStr.toString();
	}

	/**
	 * 功能描述: 将电文字符串中对应的列权限的字段数据转变成EIBlock
	 * @param teleStr
	 *            电文字符串
	 * @param block
	 *            存放数据的EiBlock
	 * @param outIndex
	 *            过滤列数据项
	 */
	public static boolean str2Block(String teleStr, EiBlock block, String outIndex) {
		return str2Block(teleStr, block, outIndex, TELE_DEFAULT_TYPE);
	}

	/**
	 * Reads every column in DEFAULT mode.
	 */
	public static boolean str2Block(String teleStr, EiBlock block) {
		return str2Block(teleStr, block, EMPUTY_STR, TELE_DEFAULT_TYPE);
	}

	/**
	 * Cuts the bytes into consecutive full-width rows and appends each row's str2Map result to the
	 * block; a row width of 12 and 36 bytes add three rows.
	 */
	public static boolean str2Block(String teleStr, EiBlock block, String outIndex, String type) {
		if (EMPUTY_STR.equals(teleStr) || null == teleStr) {
			return false;
		}

		int pos = 0;// 电文字符串读取的位置
		byte[] bytes = null;
		try {
			bytes = teleStr.getBytes(ENCODING_FORMATE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatException("ENCODING_ERROR");
		}

		EiBlockMeta meta = block.getBlockMeta();
		// The step is the full row width even when a filter is given, so each slice has exactly
		// getRowLength bytes and str2Map skips the filtered columns in place.
		int offset = getRowLength(meta);
		// Reading stops at the end of the bytes or once pos passes offset * ROW_LENGTH; a trailing
		// partial row fails in getSubString with the length error.
		while (pos < bytes.length && offset * ROW_LENGTH >= pos) {
			block.addRow(str2Map(getSubString(bytes, pos, pos + offset), meta, outIndex, type));
			pos = pos + offset;
		}

		return true;
	}

}
