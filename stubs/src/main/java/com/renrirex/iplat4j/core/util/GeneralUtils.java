/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo).
 */
package com.renrirex.iplat4j.core.util;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.HashMap;

public class GeneralUtils {

  /** A block holding all rows of the statement, with the bean's columns (for lookup lists). */
  public static EiBlock generateBlock(String blockId, DaoEPBase bean, String sqlId) {
    EiBlock block = new EiBlock(blockId);
    block.addBlockMeta(bean.eiMetadata);
    block.addRows(((Dao) PlatApplicationContext.getBean("dao")).query(sqlId, new HashMap()));
    return block;
  }
}
