/*
 * Checks the message-management services end to end: message groups and the scheduled job each
 * group gets, telegram types and event config, fixed-width telegram layouts read back by the
 * viewers, and conversion of an EiInfo to 4C JSON and back. The call helper appends rows to the
 * result block and fails the test on a negative status, so the one expected refusal is sent
 * through XLocalManager directly. Outcomes are read through the services themselves, the Quartz
 * scheduler bean, and plain SQL on EM_MESSAGE, ED_XM_EVENT and EM_TELE_CONFIG. The group's job
 * runs asynchronously after EJ01 execute, so the group test polls the messages' RETURN_STATUS.
 */
package com.renrirex.xservices.em;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.servlet.ReceiveMessageDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message groups with their ej jobs (EM06/EM07/EM08), telegram types and event config (EM09/EM10) over the event
 * registry, fixed-width telegram layout, tester and viewers (EM0110/EM0113/EM0111/EM012), 4C JSON (EMMessageUtil4C,
 * EM0112), as the program joins them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EMGroupTeleTest {

  /**
   * Read directly to check the job detail, trigger and existence of the job that a group gets.
   */
  @Autowired
  @Qualifier("iplat4j_jobScheduler")
  private Scheduler scheduler;

  @Autowired
  private DataSource dataSource;

  private static Map<String, Object> row(Object... keyValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      row.put((String) keyValues[i], keyValues[i + 1]);
    }
    return row;
  }

  /**
   * Reuses the result block when inInfo already has one, so rows are added after any set there,
   * and fails on a negative status before returning the reply.
   */
  private static EiInfo call(String service, String method, EiInfo inInfo, Map<String, Object>... rows) {
    for (Map<String, Object> row : rows) {
      (inInfo.getBlock(EiConstant.resultBlock) == null ? inInfo.addBlock(EiConstant.resultBlock)
          : inInfo.getBlock(EiConstant.resultBlock)).addRow(row);
    }
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    EiInfo outInfo = XLocalManager.call(inInfo);
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  /**
   * Without rows the request has no result block at all.
   */
  private static EiInfo call(String service, String method, Map<String, Object>... rows) {
    return call(service, method, new EiInfo(), rows);
  }

  /**
   * The pairs become top-level attributes of the request; a repeated key keeps its last value.
   */
  private static EiInfo attrs(Object... keyValues) {
    EiInfo inInfo = new EiInfo();
    row(keyValues).forEach(inInfo::set);
    return inInfo;
  }

  /**
   * Joins each message's RETURN_STATUS with single spaces in argument order, e.g. "0 0 0" for
   * three ids; queryForObject throws when an id has no row.
   */
  private String status(String... ids) {
    StringBuilder s = new StringBuilder();
    for (String id : ids) {
      s.append(s.length() > 0 ? " " : "").append(new JdbcTemplate(dataSource)
          .queryForObject("SELECT RETURN_STATUS FROM EM_MESSAGE WHERE ID = ?", String.class, id));
    }
    return s.toString();
  }

  @Test
  public void groupGetsItsEjJobWhichRunsTheGroupsMessagesInArrivalOrder() throws Exception {
    // Two events for the group, inserted straight into the event registry with sync type 1.
    new JdbcTemplate(dataSource).update("INSERT INTO ED_XM_EVENT (EVENT_ID, SYNC_TYPE) VALUES ('E_I17_G1', '1'), ('E_I17_G2', '1')");
    // Creating the group also creates job J_I17G in group N@&XSERVICES@&EM, carrying the handler's
    // service id and the group name, with cron trigger T_I17G.
    call("EM06", "insert", row("groupName", "I17G", "isSequence", "1", "intervalTime", "10", "maxRetryTimes", "3"));
    JobKey job = JobKey.jobKey("J_I17G", "N@&XSERVICES@&EM");
    JobDataMap data = scheduler.getJobDetail(job).getJobDataMap();
    assertEquals("S_EM_GROUPHANDLER I17G", data.get("serviceId") + " " + data.get("groupName"));
    CronTrigger trigger = (CronTrigger) scheduler.getTriggersOfJob(job).get(0);
    assertEquals("T_I17G", trigger.getKey().getName());
    assertTrue(trigger.getCronExpression().endsWith(" * * * * ?"));

    // Once events are linked to the group, deleting the group is refused with a message naming it.
    call("EM07", "insert", row("groupName", "I17G", "eventId", "E_I17_G1"), row("groupName", "I17G", "eventId", "E_I17_G2"));
    EiInfo refused = new EiInfo();
    refused.addBlock(EiConstant.resultBlock).addRow(row("groupName", "I17G"));
    refused.set(EiConstant.serviceName, "EM06");
    refused.set(EiConstant.methodName, "delete");
    assertEquals("分组[I17G]下有分组事件配置信息，请先删除！", XLocalManager.call(refused).getMsg());

    String[] ids = {"I17G-1", "I17G-2", "I17G-3"};
    for (int i = 0; i < ids.length; i++) {
      // The middle message goes to the second event; the 5 ms pauses keep the three arrival times
      // apart.
      call("EMManager", "sendMessage", attrs("id", ids[i], "eventId", i == 1 ? "E_I17_G2" : "E_I17_G1", "messageBody", "m"));
      Thread.sleep(5);
    }
    // One minute ahead as a 14-character date-time string, so the query's end time covers all
    // three messages.
    String later = DateUtils.toDateTimeStr14(new Date(System.currentTimeMillis() + 60000));
    assertEquals(3, call("EM08", "query", attrs("inqu_status-0-groupName", "I17G", "inqu_status-0-operateEndTime", later))
        .getBlock(EiConstant.resultBlock).getRowCount());
    // the monitor's first page shows only what has waited ten minutes
    assertFalse(call("EM08", "initLoad", new EiInfo()).getBlock(EiConstant.resultBlock).getRows().toString().contains("I17G"));

    // Runs the group's job now instead of waiting for its trigger, then polls up to 150 times, 200
    // ms apart, until all three are 0.
    call("EJ01", "execute", row("jobName", "J_I17G", "jobGroup", "N@&XSERVICES@&EM"));
    for (int i = 0; i < 150 && !"0 0 0".equals(status(ids)); i++) {
      Thread.sleep(200);
    }
    assertEquals("0 0 0", status(ids));
    // Read in arrival order, the EXT3 values must not decrease, which the test takes as the
    // messages being handled in that order.
    List<String> runs = new JdbcTemplate(dataSource).queryForList(
        "SELECT EXT3 FROM EM_MESSAGE WHERE GROUP_NAME = 'I17G' ORDER BY OPERATE_START_TIME, ID", String.class);
    assertTrue(runs.toString(), runs.get(0).compareTo(runs.get(1)) <= 0 && runs.get(1).compareTo(runs.get(2)) <= 0);

    // Changing the group keeps its trigger T_I17G; after its events are removed the group can be
    // deleted, and its job goes with it.
    call("EM06", "update", row("groupName", "I17G", "isSequence", "2", "intervalTime", "5", "maxRetryTimes", "1"));
    assertTrue(scheduler.getTriggersOfJob(job).stream().anyMatch(t -> t.getKey().getName().equals("T_I17G")));
    call("EM07", "delete", row("groupName", "I17G", "eventId", "E_I17_G1"), row("groupName", "I17G", "eventId", "E_I17_G2"));
    call("EM06", "delete", row("groupName", "I17G"));
    assertFalse(scheduler.checkExists(job));
  }

  @Test
  public void eventConfigRegistersItsEventsAndTheReceiverThenTakesTheirMessages() throws Exception {
    // A new telegram type shows up in the event page's type block.
    call("EM09", "insert", row("teleType", "i17", "teleTypeDesc", "测试类型"));
    assertTrue(call("EM10", "initLoad").getBlock("teleTypeBlock").getRows().stream()
        .anyMatch(type -> "i17".equals(((Map) type).get("teleType"))));
    // EM10 writes the event into ED_XM_EVENT, and its query joins in the type's description.
    call("EM10", "insert", row("eventId", "E_I17_EV", "eventDesc", "新事件", "syncType", "0", "teleType", "i17"));
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    assertEquals("新事件 0", jdbc.queryForObject("SELECT EVENT_DESC || ' ' || SYNC_TYPE FROM ED_XM_EVENT WHERE EVENT_ID = 'E_I17_EV'", String.class));
    Map found = call("EM10", "query", attrs("inqu_status-0-eventId", "E_I17_EV")).getBlock(EiConstant.resultBlock).getRow(0);
    assertEquals("新事件 测试类型", found.get("eventDesc") + " " + found.get("teleTypeDesc"));

    // The receiver is called with the serviceId header I17_EV, the event id without its E_ prefix;
    // $ext3$ in the body ends up in the stored message's EXT3.
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/receiveMessage");
    request.addHeader("serviceId", "I17_EV");
    request.setContent("{\"attr\":{\"$ext3$\":\"i17-ev\"}}".getBytes("UTF-8"));
    MockHttpServletResponse response = new MockHttpServletResponse();
    new ReceiveMessageDispatcher().doPost(request, response);
    // returnCode 0 in the response and RETURN_STATUS 0 on the stored message.
    assertEquals("0", response.getHeader("returnCode"));
    assertEquals("0", jdbc.queryForObject("SELECT RETURN_STATUS FROM EM_MESSAGE WHERE EXT3 = 'i17-ev'", String.class));

    // An update changes the description and sync type in ED_XM_EVENT and the telegram type in
    // EM_TELE_CONFIG.
    call("EM10", "update", row("eventId", "E_I17_EV", "eventDesc", "改名", "syncType", "1", "teleType", "text"));
    assertEquals("改名 1 text", jdbc.queryForObject("SELECT E.EVENT_DESC || ' ' || E.SYNC_TYPE || ' ' || C.TELE_TYPE"
        + " FROM ED_XM_EVENT E JOIN EM_TELE_CONFIG C ON C.EVENT_ID = E.EVENT_ID WHERE E.EVENT_ID = 'E_I17_EV'", String.class));
  }

  @Test
  public void telegramBuiltByTheTesterFromItsLayoutIsReadBackFieldByField() {
    String ev = "E_I17_TELE";
    // Layout: code as 6 characters, qty as a number of 8 with 2 decimals, name as 10 characters,
    // in fieldSortId order.
    call("EM0110", "insert", row("eventId", ev, "fieldEname", "code", "fieldCname", "代码", "fieldType", "C",
            "fieldLength", "6", "fieldScaleLength", "0", "fieldSortId", "1"),
        row("eventId", ev, "fieldEname", "qty", "fieldCname", "数量", "fieldType", "N", "fieldLength", "8",
            "fieldScaleLength", "2", "fieldSortId", "2"),
        row("eventId", ev, "fieldEname", "name", "fieldCname", "名称", "fieldType", "C", "fieldLength", "10",
            "fieldScaleLength", "0", "fieldSortId", "3"));
    // The tester starts from the layout rows as queried and fills each field's value from the map
    // by its English name.
    List<Map> layout = call("EM0113", "query", attrs("inqu_status-0-eventId", ev)).getBlock(EiConstant.resultBlock).getRows();
    Map<String, String> values = Map.of("code", "A1", "qty", "12.5", "name", "钢卷");
    layout.forEach(field -> field.put("fieldValue", values.get(field.get("fieldEname"))));
    EiInfo tester = new EiInfo();
    tester.addBlock(EiConstant.resultBlock).setRows(layout);
    String telegram = call("EM0113", "genMsg", tester).getString("messageBody");
    // A1 padded to 6 with four blanks, 12.5 as 00012.50, and 钢卷 followed by six blanks: each
    // Chinese character takes two of the 10 positions.
    assertEquals("A1    00012.50钢卷      ", telegram);

    call("EMManager", "putMessageLog", attrs("id", "I17T-1", "eventId", ev, "messageBody", telegram));
    // The viewer cuts the stored body by the same layout and gives the values back without
    // padding, the number as 12.50.
    EiInfo viewed = call("EM0111", "initLoad", attrs("id", "I17T-1"));
    StringBuilder fields = new StringBuilder();
    for (Map field : (List<Map>) viewed.getBlock(EiConstant.resultBlock).getRows()) {
      fields.append(field.get("fieldCname")).append('=').append(field.get("fieldValue")).append(';');
    }
    assertEquals("代码=A1;数量=12.50;名称=钢卷;", fields.toString());

    // The same telegram stored through EMManagerClob is read by EM012; row 2 is the name field.
    call("EMManagerClob", "putMessageLog", attrs("id", "I17T-2", "eventId", ev, "messageBody", telegram));
    assertEquals("钢卷", call("EM012", "initLoad", attrs("id", "I17T-2")).getBlock(EiConstant.resultBlock).getRow(2).get("fieldValue"));
  }

  @Test
  public void eiInfoGoesTo4CJsonAndBackAndTheJsonViewerReadsItThroughTheEventsConversion() {
    // $ext3$ goes into the JSON as the business key and comes back as the attribute UUID after
    // parsing.
    EiInfo info = attrs("eventId", "E_I17_4C", "$ext3$", "biz-4c");
    EiBlock coils = info.addBlock("coils");
    coils.addMeta(new EiColumn("coilNo"));
    EiColumn weight = new EiColumn("weight");
    // weight is typed N, so it is written as the number 12.5 and not as text.
    weight.setType("N");
    coils.addMeta(weight);
    coils.addRow(row("coilNo", "C1", "weight", 12.5));
    String json = call("EMMessageUtil4C", "invoke4C", info).getString("messageBody");
    // The JSON names the block and carries its rows as arrays of values in column order.
    assertTrue(json, json.contains("\"Name\":\"coils\"") && json.contains("[[\"C1\",12.5]]"));

    EiInfo back = attrs("eventId", "E_I17_4C", "messageBody", json, EiConstant.serviceId, "S_EM_4C_PARSE");
    back = XServiceManager.call(back);
    assertEquals("biz-4c C1 12.5", back.getString("UUID") + " " + back.getBlock("coils").getCell(0, "coilNo") + " "
        + back.getBlock("coils").getCell(0, "weight"));
    // The parse restores the column's type N as well as its value.
    assertEquals("N", back.getBlock("coils").getBlockMeta().getMeta("weight").getType());

    // With transEiinfoServiceId set, the JSON viewer converts the body through that service:
    // weight comes back as BigDecimal 12.5 and the raw JSON is kept in eaiMessageBody.
    call("EM10", "insert", row("eventId", "E_I17_4C", "syncType", "0", "teleType", "json", "transEiinfoServiceId", "S_EM_4C_PARSE"));
    call("EMManager", "putMessageLog", attrs("id", "I17C-1", "eventId", "E_I17_4C", "messageBody", json));
    EiInfo viewed = call("EM0112", "getDetail", attrs("id", "I17C-1"));
    assertEquals(new BigDecimal("12.5"), viewed.getBlock("coils").getCell(0, "weight"));
    assertEquals(json, viewed.getString(EiConstant.eaiMessageBody));

    // without a conversion the body is read as an EiInfo; its attributes (a cleared one too) become rows
    call("EMManager", "putMessageLog", attrs("id", "I17C-2", "eventId", "E_I17_PLAIN", "messageBody", "{\"attr\":{\"a\":\"1\",\"b\":null}}"));
    // Both attributes a and b become rows, b included though its value is null.
    assertEquals(2, call("EM0112", "getDetail", attrs("id", "I17C-2")).getBlock("attr_region").getRowCount());
    // An event configured as json but without a conversion service: its single attribute gives one
    // row.
    call("EM10", "insert", row("eventId", "E_I17_JSON", "syncType", "0", "teleType", "json"));
    call("EMManager", "putMessageLog", attrs("id", "I17C-3", "eventId", "E_I17_JSON", "messageBody", "{\"attr\":{\"a\":\"1\"}}"));
    assertEquals(1, call("EM0112", "getDetail", attrs("id", "I17C-3")).getBlock("attr_region").getRowCount());
  }
}
