/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo).
 */
package com.renrirex.iplat4j.core.data.ibatis.dao;

import org.springframework.jdbc.datasource.DataSourceUtils;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.SQLException;

public class IbatisDaoUtils {

  /** Product name of the database behind the dao. */
  public static String getDbType(SqlMapDao dao) {
    DataSource dataSource = dao.getDataSource();
    Connection connection = DataSourceUtils.getConnection(dataSource);
    try {
      return connection.getMetaData().getDatabaseProductName();
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      DataSourceUtils.releaseConnection(connection, dataSource);
    }
  }
}
