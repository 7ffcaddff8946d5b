/*
 * Stand-in for the iPlat4j platform data access interface (the platform is not in the repo).
 */
package com.renrirex.iplat4j.core.data.ibatis.dao;

import java.util.List;

public interface Dao {

  List query(String sqlId, Object param);

  /** One page of rows; limit -999999 means all rows from offset. */
  List query(String sqlId, Object param, int offset, int limit);

  /** Number of rows the select gives; a statement that counts itself gives its number. */
  int count(String sqlId, Object param);

  Object get(String sqlId, String paramName, Object paramValue);

  void insert(String sqlId, Object param);

  int update(String sqlId, Object param);

  int delete(String sqlId, Object param);

  void insertBatch(String sqlId, List params);

  void deleteBatch(String sqlId, List params);
}
