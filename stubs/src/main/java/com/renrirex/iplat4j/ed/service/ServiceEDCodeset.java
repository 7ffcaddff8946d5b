/*
 * Stand-in for the iPlat4j platform's code-set service S_ED_02 (the platform is not in the repo): the items of
 * the code set "codeset" (table ED_XM_CODE_ITEM) that meet the SQL "condition", as attribute list [{value, label}].
 */
package com.renrirex.iplat4j.ed.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;

public class ServiceEDCodeset {

  public EiInfo query(EiInfo inInfo) {
    String condition = inInfo.getString("condition");
    inInfo.set("list", new JdbcTemplate(PlatApplicationContext.getApplicationContext().getBean(DataSource.class))
        .queryForList("SELECT ITEM_CODE AS \"value\", ITEM_CNAME AS \"label\" FROM ED_XM_CODE_ITEM WHERE CODESET_CODE = ?"
            + (condition == null || condition.isEmpty() ? "" : " AND (" + condition + ")") + " ORDER BY SORT_INDEX, ITEM_CODE",
            inInfo.getString("codeset")));
    inInfo.setStatus(1);
    return inInfo;
  }
}
