/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * keys of EiInfo.setMethodParam read by ServiceBase.query(EiInfo, boolean).
 */
package com.renrirex.iplat4j.core.service.util;

public class MethodParamConstants {
  public static final String sqlName = "sqlName";
  public static final String daoEPBaseBean = "daoEPBaseBean";
  public static final String inDataBlock = "inDataBlock";
  public static final String outDataBlock = "outDataBlock";
  public static final String queryBlock = "queryBlock";
}
