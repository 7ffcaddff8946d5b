/*
 * Stand-in for the iPlat4j platform's event registry services (the platform is not in the repo), written from
 * the callers of their service ids: S_ED_06 counts the events of attr eventIdEquals (attr totalCount, rows in
 * "result"), S_ED_XM_01 / S_ED_XM_03 create / change the events of attr list (eventId, eventDesc, syncType,
 * recCreator / recRevisor) in the registry table ED_XM_EVENT.
 */
package com.renrirex.iplat4j.ed.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;
import java.util.List;
import java.util.Map;

public class ServiceEDEvent extends ServiceBase {

  private JdbcTemplate jdbc;

  @Autowired
  public void setDataSource(DataSource dataSource) {
    jdbc = new JdbcTemplate(dataSource);
  }

  public EiInfo query(EiInfo inInfo) {
    List rows = jdbc.queryForList("SELECT EVENT_ID AS \"eventId\", EVENT_DESC AS \"eventDesc\", SYNC_TYPE AS \"syncType\""
        + " FROM ED_XM_EVENT WHERE EVENT_ID = ?", inInfo.getString("eventIdEquals"));
    inInfo.addBlock(EiConstant.resultBlock).setRows(rows);
    inInfo.set("totalCount", rows.size());
    return inInfo;
  }

  public EiInfo insert(EiInfo inInfo) {
    for (Map e : (List<Map>) inInfo.get("list")) {
      jdbc.update("INSERT INTO ED_XM_EVENT (EVENT_ID, EVENT_DESC, SYNC_TYPE, REC_CREATOR, REC_CREATE_TIME) VALUES (?, ?, ?, ?, ?)",
          e.get("eventId"), e.get("eventDesc"), e.get("syncType"), e.get("recCreator"), DateUtils.curDateTimeStr14());
    }
    return inInfo;
  }

  public EiInfo update(EiInfo inInfo) {
    for (Map e : (List<Map>) inInfo.get("list")) {
      jdbc.update("UPDATE ED_XM_EVENT SET EVENT_DESC = ?, SYNC_TYPE = ?, REC_REVISOR = ?, REC_REVISE_TIME = ? WHERE EVENT_ID = ?",
          e.get("eventDesc"), e.get("syncType"), e.get("recRevisor"), DateUtils.curDateTimeStr14(), e.get("eventId"));
    }
    return inInfo;
  }
}
