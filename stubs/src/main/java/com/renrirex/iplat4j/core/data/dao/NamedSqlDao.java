/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * literal SQL with :name parameters over Spring's NamedParameterJdbcTemplate.
 */
package com.renrirex.iplat4j.core.data.dao;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import javax.sql.DataSource;
import java.util.List;
import java.util.Map;

public class NamedSqlDao {

  private NamedParameterJdbcTemplate template;

  public void setDataSource(DataSource dataSource) {
    template = new NamedParameterJdbcTemplate(dataSource);
  }

  /** The types map names each parameter's type ("string"); values are bound as given. */
  public int execute(String sql, Map values, Map types) {
    return template.update(sql, values);
  }

  public int queryForInt(String sql, Map values, Map types) {
    Integer result = template.queryForObject(sql, values, Integer.class);
    return result == null ? 0 : result;
  }

  public List queryForList(String sql) {
    return template.getJdbcTemplate().queryForList(sql);
  }
}
