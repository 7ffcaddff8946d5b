/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: names of EiInfo attributes, blocks and block attributes.
 */
package com.renrirex.iplat4j.core.ei;

public final class EiConstant {

  // EiInfo attributes naming what to call
  public static final String serviceId = "serviceId";
  public static final String serviceName = "serviceName";
  public static final String methodName = "methodName";
  public static final String eventId = "eventId";
  public static final String funcId = "funcId";
  public static final String eaiMessageBody = "messageBody";

  // blocks
  public static final String resultBlock = "result";
  public static final String queryBlock = "inqu_status";

  // paging attributes of a data block
  public static final String limitStr = "limit";
  public static final String offsetStr = "offset";
  public static final String countStr = "count";
  public static final String isCountFlag = "isCountFlag";
  public static final String orderByStr = "orderBy";
  public static final int defaultLimit = 10;
  public static final int defaultOffset = 0;

  public static final String COLUMN_TYPE_NUMBER = "N";
  public static final String anonymous = "anonymous";
  /** Delimiter around parameter names in report SQL text; also used as a split regex. */
  public static final String reportPlaceholder = "#";

  private EiConstant() {
  }
}
