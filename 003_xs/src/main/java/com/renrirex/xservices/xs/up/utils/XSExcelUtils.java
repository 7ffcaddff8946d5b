package com.renrirex.xservices.xs.up.utils;

import com.renrirex.xservices.xs.fa.utils.ReadExcelUtils;

/**
 * 升级及迁移的Excel读取：与ReadExcelUtils.getDataByInputStream相同
 */
public class XSExcelUtils extends ReadExcelUtils {
}
