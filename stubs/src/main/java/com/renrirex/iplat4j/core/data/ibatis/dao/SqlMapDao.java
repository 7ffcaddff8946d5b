/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * iBatis 2 sql maps over the Spring-managed DataSource, joining the current Spring transaction;
 * SQL errors come out as Spring DataAccessExceptions.
 */
package com.renrirex.iplat4j.core.data.ibatis.dao;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapSession;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

import javax.sql.DataSource;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlMapDao implements Dao {

  public static int MAX_QUERY_COUNT = 1000;

  private static final int ALL = -999999;

  private DataSource dataSource;

  private SqlMapClient sqlMapClient;

  private interface Work<T> {
    T run(SqlMapSession session) throws SQLException;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  public void setConfigLocation(String configLocation) throws IOException {
    try (Reader reader = Resources.getResourceAsReader(configLocation)) {
      sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(reader);
    }
  }

  private <T> T execute(Work<T> work) {
    Connection connection = DataSourceUtils.getConnection(dataSource);
    SqlMapSession session = sqlMapClient.openSession(connection);
    try {
      return work.run(session);
    } catch (SQLException e) {
      DataAccessException dae = new SQLErrorCodeSQLExceptionTranslator(dataSource).translate("iBatis", null, e);
      throw dae != null ? dae : new UncategorizedSQLException("iBatis", null, e);
    } finally {
      session.close();
      DataSourceUtils.releaseConnection(connection, dataSource);
    }
  }

  public List query(String sqlId, Object param) {
    return execute(s -> s.queryForList(sqlId, param));
  }

  public List query(String sqlId, Object param, int offset, int limit) {
    return execute(s -> limit == ALL ? s.queryForList(sqlId, param, offset, Integer.MAX_VALUE)
        : s.queryForList(sqlId, param, offset, limit));
  }

  public int count(String sqlId, Object param) {
    List rows = query(sqlId, param);
    if (rows.size() == 1 && rows.get(0) instanceof Number) {
      return ((Number) rows.get(0)).intValue();
    }
    return rows.size();
  }

  public Object get(String sqlId, String paramName, Object paramValue) {
    Map param = new HashMap();
    param.put(paramName, paramValue);
    return execute(s -> s.queryForObject(sqlId, param));
  }

  public void insert(String sqlId, Object param) {
    execute(s -> s.insert(sqlId, param));
  }

  public int update(String sqlId, Object param) {
    return execute(s -> s.update(sqlId, param));
  }

  public int delete(String sqlId, Object param) {
    return execute(s -> s.delete(sqlId, param));
  }

  public void insertBatch(String sqlId, List params) {
    for (Object param : params) {
      insert(sqlId, param);
    }
  }

  public void deleteBatch(String sqlId, List params) {
    for (Object param : params) {
      delete(sqlId, param);
    }
  }
}
