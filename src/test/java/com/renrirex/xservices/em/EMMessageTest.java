/*
 * Integration tests for the message exchange. Senders post over HTTP to receivers on an embedded
 * Jetty server, and the receivers hand each message to the service mapped to its event. Handler,
 * archive and purge services are run the way a scheduled job would call them, by service id with
 * job data as attributes, and their effect is read straight from the message tables. The server,
 * the event, service and group rows, and the system properties that point senders at the server
 * are all created once, by the first @Before, and then shared by every test in the class.
 */
package com.renrirex.xservices.em;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.em.servlet.Receive4MMessageDispatcher;
import com.renrirex.stubs.auth4a.Auth4AServlet;
import com.renrirex.xservices.em.servlet.ReceiveMessageClobDispatcher;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import javax.sql.DataSource;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The message exchange as the program joins it: senders post to the receivers, mapped as in web.xml on a Jetty
 * started here (the bus setting points at it); receivers hand messages to their events; the queue and group
 * handlers run the way the ej job calls them; the message-log API, history pages, archive and purge.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EMMessageTest {

  /**
   * Static so the server outlives each test instance; JUnit makes a new instance per test, and
   * startBus starts the server only while this is null.
   */
  private static Server bus;
  private static String busUrl;

  @Autowired
  private ApplicationContext context;

  @Autowired
  private DataSource dataSource;

  private JdbcTemplate jdbc;

  /** The receivers on a free port, and the test's events: answered by the user read service, or failing. */
  @Before
  public void startBus() throws Exception {
    jdbc = new JdbcTemplate(dataSource);
    if (bus != null) {
      return;
    }
    // The web context's parent is the test context, so the scanned receivers and controllers can
    // reach the service beans.
    AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
    web.setParent(context);
    web.scan("com.renrirex.xservices.em.servlet", "com.renrirex.xservices.em.controller");
    ServletContextHandler handler = new ServletContextHandler();
    // DispatcherServlet serves everything not mapped more specifically; the clob receiver and the
    // 4a stub get their own paths.
    handler.addServlet(new ServletHolder(new DispatcherServlet(web)), "/");
    handler.addServlet(ReceiveMessageClobDispatcher.class, "/receiveMessageClob");
    handler.addServlet(Auth4AServlet.class, "/4a/*");
    // Port 0 lets the system pick a free port; the actual port is read back from the connector
    // once the server has started.
    bus = new Server(new InetSocketAddress("localhost", 0));
    bus.setHandler(handler);
    bus.start();
    busUrl = "http://localhost:" + ((ServerConnector) bus.getConnectors()[0]).getLocalPort();
    // Senders read their target addresses from these properties: the receiver path, and the 4a
    // stub for mobile messages.
    System.setProperty("xservices.message.targetUrl", busUrl + "/receiveMessage");
    System.setProperty("xservices.message.4m.targetUrl", busUrl + "/4a/service");
    // SYNC_TYPE '0' events answer at once; '1' events are queued (status 2, see the async test).
    // Every event maps to S_XS_12 except E_EMT_G2, whose unregistered service makes its messages
    // fail.
    jdbc.update("INSERT INTO ED_XM_EVENT (EVENT_ID, SYNC_TYPE) VALUES ('E_EMT_SYNC', '0'), ('E_EMT_SEND', '0'), ('E_EMT_ASYNC', '1'),"
        + " ('E_EMT_G1', '1'), ('E_EMT_G2', '1')");
    jdbc.update("INSERT INTO ED_XM_EVENT_SERVICE VALUES ('E_EMT_SYNC', 'S_XS_12', 1), ('E_EMT_SEND', 'S_XS_12', 1),"
        + " ('E_EMT_ASYNC', 'S_XS_12', 1),"
        + " ('E_EMT_G1', 'S_XS_12', 1), ('E_EMT_G2', 'S_EMT_UNREGISTERED', 1)");
    // Group EMTG holds events G1 and G2, with IS_SEQUENCE '2', no interval and at most three
    // retries.
    jdbc.update("INSERT INTO EM_GROUP (GROUP_NAME, IS_SEQUENCE, INTERVAL_TIME, MAX_RETRY_TIMES) VALUES ('EMTG', '2', 0, 3)");
    jdbc.update("INSERT INTO EM_GROUP_EVENT (GROUP_NAME, EVENT_ID) VALUES ('EMTG', 'E_EMT_G1'), ('EMTG', 'E_EMT_G2')");
  }

  @AfterClass
  public static void stopBus() throws Exception {
    // Setting bus to null makes a later startBus build the server again.
    bus.stop();
    bus = null;
    System.clearProperty("xservices.message.4m.targetUrl");
  }

  /**
   * Attributes alternate name and value, like job().
   */
  private static EiInfo call(String service, String method, Object... attrs) {
    EiInfo inInfo = new EiInfo();
    for (int i = 0; i < attrs.length; i += 2) {
      inInfo.set((String) attrs[i], attrs[i + 1]);
    }
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /** as the ej job (EiStatefulJob) runs a job of type serviceId: its job data as attributes, then the service id */
  private static EiInfo job(String serviceId, String... jobData) {
    EiInfo inInfo = new EiInfo();
    for (int i = 0; i < jobData.length; i += 2) {
      inInfo.set(jobData[i], jobData[i + 1]);
    }
    inInfo.set(EiConstant.serviceId, serviceId);
    return XServiceManager.call(inInfo);
  }

  /** status of each message row, "-" when the row is gone */
  private String status(String table, String... ids) {
    StringBuilder s = new StringBuilder();
    for (String id : ids) {
      // The id is bound as a parameter; a table holds at most one row per id here, so the first
      // row's status is taken. Three ids can give, for example, "1 -1 2".
      List<String> rows = jdbc.queryForList("SELECT RETURN_STATUS FROM " + table + " WHERE ID = ?", String.class, id);
      s.append(s.length() > 0 ? " " : "").append(rows.isEmpty() ? "-" : rows.get(0));
    }
    return s.toString();
  }

  private static String later() {
    // A 14-character date-time one minute ahead, used as an oTime cutoff so that every row already
    // written counts as older.
    return DateUtils.toDateTimeStr14(new Date(System.currentTimeMillis() + 60000));
  }

  /**
   * The serviceId header names the target, and the body is encoded in the given charset. The
   * caller reads the reply's header or stream from the returned connection.
   */
  private static HttpURLConnection post(String path, String serviceId, String body, String charset) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(busUrl + path).openConnection();
    conn.setDoOutput(true);
    conn.setRequestProperty("serviceId", serviceId);
    try (OutputStream out = conn.getOutputStream()) {
      out.write(body.getBytes(charset));
    }
    return conn;
  }

  @Test
  public void sentMessageIsReceivedHandedToItsEventAndLoggedOnBothSides() {
    // A synchronous send: status 0, and returnBody holds the reply EiInfo as JSON, status 1, with
    // S_XS_12's result for admin.
    EiInfo out = call("EMInvoke", "sendMsg", "eventId", "E_EMT_SEND", "loginName", "admin", "$ext3$", "biz-7");
    assertEquals(out.getMsg(), 0, out.getStatus());
    EiInfo reply = Json2EiInfo.parse(out.getString("returnBody"));
    assertEquals(1, reply.getStatus());
    assertEquals("admin", ((Map) reply.get("result")).get("loginName"));

    // The send and the receive are logged as two rows whose order is not fixed, so each is picked
    // by category. Send: returnStatus 0, state 200. Receive: 1 and 1, with $ext3$ stored in ext3.
    List<Map> rows = call("EM01", "query", "inqu_status-0-eventId", "E_EMT_SEND").getBlock("result").getRows();
    assertEquals(2, rows.size());
    Map send = rows.get(rows.get(0).get("category").equals("SEND") ? 0 : 1);
    Map receive = rows.get(rows.get(0).get("category").equals("SEND") ? 1 : 0);
    assertEquals("0 200", send.get("returnStatus") + " " + send.get("state"));
    assertEquals("1 1 biz-7", receive.get("returnStatus") + " " + receive.get("state") + " " + receive.get("ext3"));
  }

  @Test
  public void messageToAnUnregisteredEventGetsTheConfigurationText() {
    // With no event row the receiver answers with the configuration text; the log rows, ordered by
    // category, hold -1 and 2998.
    EiInfo out = call("EMInvoke", "sendMsg", "eventId", "E_EMT_NOWHERE");
    assertEquals("请在微服务中心配置好电文[E_EMT_NOWHERE]后再进行电文接收!", out.getString("returnBody"));
    assertEquals("-1 2998", String.join(" ", jdbc.queryForList(
        "SELECT RETURN_STATUS FROM EM_MESSAGE WHERE EVENT_ID = 'E_EMT_NOWHERE' ORDER BY CATEGORY", String.class)));
  }

  @Test
  public void asyncMessageIsQueuedThenRunByTheHandler() {
    // An async event answers "defaultBody" at once and leaves its row at status 2 until the
    // message handler runs it, which turns it to 1.
    EiInfo out = call("EMInvoke", "sendMsg", "eventId", "E_EMT_ASYNC", "loginName", "admin", "$ext3$", "async-1");
    assertEquals("defaultBody", out.getString("returnBody"));
    String id = jdbc.queryForObject("SELECT ID FROM EM_MESSAGE WHERE EXT3 = 'async-1'", String.class);
    assertEquals("2", status("EM_MESSAGE", id));

    job("S_EM_MESSAGEHANDLER", "soTimeout", "180000", "connectionTimeout", "180000");
    assertEquals("1", status("EM_MESSAGE", id));
  }

  @Test
  public void groupRunsInArrivalOrderAndAFailureHoldsItUntilExpired() throws Exception {
    // Three messages in a fixed order; the 5 ms pauses keep their creation times apart.
    for (String[] m : new String[][] {{"EMTG-1", "E_EMT_G1"}, {"EMTG-2", "E_EMT_G2"}, {"EMTG-3", "E_EMT_G1"}}) {
      call("EMManager", "sendMessage", "id", m[0], "eventId", m[1], "messageBody", "{\"attr\":{\"loginName\":\"admin\"}}");
      Thread.sleep(5);
    }
    String[] jobData = {"groupName", "EMTG", "soTimeout", "180000", "connectionTimeout", "180000"};
    // The group handler runs EMTG-1 (status 1), fails EMTG-2 on the unregistered service (status
    // -1), and stops with EMTG-3 still at 2, reporting the group as blocked.
    assertEquals("Group [EMTG] is blocked now!", job("S_EM_GROUPHANDLER", jobData).getMsg());
    assertEquals("1 -1 2", status("EM_MESSAGE", "EMTG-1", "EMTG-2", "EMTG-3"));

    EiInfo expire = new EiInfo();
    // EM01 expire takes ids from the result block. The expired EMTG-2 gets status 0, and the next
    // run reaches EMTG-3, giving "1 0 1".
    expire.addBlock(EiConstant.resultBlock).setCell(0, "id", "EMTG-2");
    expire.set(EiConstant.serviceName, "EM01");
    expire.set(EiConstant.methodName, "expire");
    assertEquals(1, XLocalManager.call(expire).getStatus());
    job("S_EM_GROUPHANDLER", jobData);
    assertEquals("1 0 1", status("EM_MESSAGE", "EMTG-1", "EMTG-2", "EMTG-3"));
  }

  @Test
  public void httpFailuresAreRequeuedBelowTheRetryLimit() {
    for (String id : new String[] {"EMTH-1", "EMTH-2"}) {
      call("EMManager", "sendMessage", "id", id, "eventId", "E_EMT_ASYNC", "messageBody", "x");
    }
    // An id in this form is rejected with status -1, while plain ids are accepted.
    EiInfo out = call("EMManager", "sendMessage", "id", "123e4567-e89b-12d3-a456-426614174000", "eventId", "E_EMT_ASYNC",
        "messageBody", "x");
    assertEquals(-1, out.getStatus());
    // Both rows are forced to failed with HTTP 502; EMTH-1 has one attempt and EMTH-2 has ten.
    jdbc.update("UPDATE EM_MESSAGE SET RETURN_STATUS = '-1', HTTP_STATUS = '502',"
        + " OPERATE_COUNT = CASE ID WHEN 'EMTH-1' THEN 1 ELSE 10 END WHERE ID LIKE 'EMTH-%'");
    job("S_EM_HTTPHANDLER");
    // The HTTP handler requeues EMTH-1 (status 2), while EMTH-2, at ten attempts, stays at -1.
    assertEquals("2 -1", status("EM_MESSAGE", "EMTH-1", "EMTH-2"));
  }

  @Test
  public void textBodyHandlersRunQueuedAndResendFailedMessages() {
    call("EMManagerClob", "sendMessage", "id", "EMTC-1", "eventId", "E_EMT_ASYNC", "messageBody", "x");
    call("EMManagerClob", "sendMessage", "id", "EMTC-2", "eventId", "E_EMT_ASYNC", "messageBody", "x");
    // EMTC-1 stays queued, and EMTC-2 is forced to failed with HTTP 404 after one attempt.
    jdbc.update("UPDATE EM_MESSAGE_CLOB SET RETURN_STATUS = '-1', HTTP_STATUS = '404', OPERATE_COUNT = 1 WHERE ID = 'EMTC-2'");
    job("S_EM_CLOBHANDLER", "soTimeout", "180000", "connectionTimeout", "180000");
    job("S_EM_CLOBHTTPHANDLER", "soTimeout", "180000", "connectionTimeout", "180000");
    // the user service answers 0 to a message without a login name
    assertEquals("0 0", status("EM_MESSAGE_CLOB", "EMTC-1", "EMTC-2"));
    // The resend through the text-body HTTP handler raises EMTC-2's count from 1 to 2.
    assertEquals(2, (int) jdbc.queryForObject("SELECT OPERATE_COUNT FROM EM_MESSAGE_CLOB WHERE ID = 'EMTC-2'", Integer.class));
  }

  @Test
  public void messageLogApiRecordsUpdatesAndCompensates() {
    call("EMManager", "putMessageLog", "id", "EMTL-1", "eventId", "E_EMT_LOG", "messageBody", "m");
    // A logged message defaults to status 1.
    assertEquals("1", status("EM_MESSAGE", "EMTL-1"));
    // Updating with -1 sets status -1 and the attempt count to 1.
    call("EMManager", "updateMessageLog", "id", "EMTL-1", "operateResult", "-1", "returnStatus", "-1", "returnBody", "r");
    assertEquals("-1 1", status("EM_MESSAGE", "EMTL-1") + " "
        + jdbc.queryForObject("SELECT OPERATE_COUNT FROM EM_MESSAGE WHERE ID = 'EMTL-1'", Integer.class));
    // Compensation finds the row through _mid in the message body; after it the row's status is 1,
    // even though the body carries returnStatus "0".
    call("EMManager", "compensateInvokeMessage", "messageBody", "{\"attr\":{\"_mid\":\"EMTL-1\",\"returnStatus\":\"0\",\"returnBody\":\"ok\"}}");
    assertEquals("1", status("EM_MESSAGE", "EMTL-1"));
    // changeMessageStatus writes the given status directly: -2.
    call("EMManager", "changeMessageStatus", "id", "EMTL-1", "returnStatus", "-2", "operateResult", "-2");
    assertEquals("-2", status("EM_MESSAGE", "EMTL-1"));
  }

  @Test
  public void historyPagesReinvokeOnlyFailedMessages() {
    call("EMManager", "sendMessage", "id", "EMTR-1", "eventId", "E_EMT_ASYNC", "messageBody", "x");
    call("EMManagerClob", "sendMessage", "id", "EMTR-2", "eventId", "E_EMT_ASYNC", "messageBody", "x");
    // Both rows are forced to status -3 with OPERATE_RESULT -1. Re-invoking by uuid through EM01
    // (EM_MESSAGE) and EM011 (EM_MESSAGE_CLOB) answers 1 and requeues each at status 2.
    jdbc.update("UPDATE EM_MESSAGE SET RETURN_STATUS = '-3', OPERATE_RESULT = -1 WHERE ID = 'EMTR-1'");
    jdbc.update("UPDATE EM_MESSAGE_CLOB SET RETURN_STATUS = '-3', OPERATE_RESULT = -1 WHERE ID = 'EMTR-2'");
    assertEquals(1, call("EM01", "reloadByUuid", "uuid", "EMTR-1").getStatus());
    assertEquals(1, call("EM011", "reloadByUuid", "uuid", "EMTR-2").getStatus());
    assertEquals("2 2", status("EM_MESSAGE", "EMTR-1") + " " + status("EM_MESSAGE_CLOB", "EMTR-2"));

    // A message logged with operateResult 1 is refused with the "不可调用成功的消息" message.
    call("EMManager", "putMessageLog", "id", "EMTR-3", "eventId", "E_EMT_LOG", "messageBody", "m", "operateResult", "1");
    EiInfo done = call("EM01", "reloadByUuid", "uuid", "EMTR-3");
    assertEquals("重新调用服务出错！原因:不可调用成功的消息", done.getMsg());

    // A failed SEND message for a synchronous event is sent again, and the reply of the event's
    // service comes back in returnBody.
    call("EMManager", "putMessageLog", "id", "EMTRS-1", "eventId", "E_EMT_SYNC", "category", "SEND",
        "messageBody", "{\"attr\":{\"loginName\":\"admin\"}}", "operateResult", "-1", "returnStatus", "-1");
    assertTrue(((String) call("EM01", "reSendById", "uuid", "EMTRS-1").get("returnBody")).contains("系统管理员"));
  }

  @Test
  public void oldSuccessfulMessagesAreArchivedThenPurged() {
    // EMTA-1 succeeded (default 1), EMTA-2 failed (-1), and the text-body EMTA-3 is set to 1.
    call("EMManager", "putMessageLog", "id", "EMTA-1", "eventId", "E_EMT_PURGE", "messageBody", "m");
    call("EMManager", "putMessageLog", "id", "EMTA-2", "eventId", "E_EMT_PURGE", "messageBody", "m", "returnStatus", "-1");
    call("EMManagerClob", "putMessageLog", "id", "EMTA-3", "eventId", "E_EMT_PURGE", "messageBody", "m");
    call("EMManagerClob", "changeMessageStatus", "id", "EMTA-3", "returnStatus", "1", "operateResult", "1");

    // With a cutoff a minute ahead, archiving moves the successful rows into the _HI tables and
    // leaves the failed EMTA-2 in place: "- -1 1 -", with EMTA-3 now in EM_MESSAGE_CLOB_HI.
    assertEquals(1, job("S_EM_ARCHIVE", "oTime", later()).getStatus());
    assertEquals(1, job("S_EM_CLOBARCHIVE", "oTime", later()).getStatus());
    assertEquals("- -1 1 -", status("EM_MESSAGE", "EMTA-1", "EMTA-2") + " " + status("EM_MESSAGE_HI", "EMTA-1")
        + " " + status("EM_MESSAGE_CLOB", "EMTA-3"));
    assertEquals("1", status("EM_MESSAGE_CLOB_HI", "EMTA-3"));

    // The history purge empties EM_MESSAGE_HI. deleteMessageLog fails without oTime; with it, it
    // removes EMTA-2 from EM_MESSAGE.
    assertEquals(1, job("S_EM_DELETEHILOG", "oTime", later()).getStatus());
    assertEquals(-1, call("EMManager", "deleteMessageLog", "eventId", "E_EMT_PURGE").getStatus());
    call("EMManager", "deleteMessageLog", "oTime", later(), "eventId", "E_EMT_PURGE");
    assertEquals("- -", status("EM_MESSAGE_HI", "EMTA-1") + " " + status("EM_MESSAGE", "EMTA-2"));
  }

  @Test
  public void storedMessageIsSentLater() {
    // The message is stored as a SEND row with status 2 and the call answers 0; S_EM_ASYNCSEND
    // later sends it, and the row's status becomes 0.
    EiInfo out = call("EMInvoke", "presendMsg", "eventId", "E_EMT_SYNC", "$ext3$", "presend-1",
        "messageBody", "{\"attr\":{\"loginName\":\"admin\"}}");
    assertEquals(0, out.getStatus());
    String id = jdbc.queryForObject("SELECT ID FROM EM_MESSAGE WHERE EXT3 = 'presend-1' AND CATEGORY = 'SEND'", String.class);
    assertEquals("2", status("EM_MESSAGE", id));
    job("S_EM_ASYNCSEND");
    assertEquals("0", status("EM_MESSAGE", id));
  }

  @Test
  public void otherReceiversAndSendersReachTheEvent() throws Exception {
    // The charset receiver decodes and answers in GBK, reporting success in the returnCode header.
    HttpURLConnection gbk = post("/receiveMessageCharset/GBK", "EMT_SYNC", "{\"attr\":{\"loginName\":\"admin\"}}", "GBK");
    assertEquals("0", gbk.getHeaderField("returnCode"));
    assertTrue(new String(gbk.getInputStream().readAllBytes(), Charset.forName("GBK")).contains("系统管理员"));

    // The clob receiver logs into EM_MESSAGE_CLOB, with $ext3$ becoming EXT3.
    HttpURLConnection clob = post("/receiveMessageClob", "EMT_SYNC", "{\"attr\":{\"$ext3$\":\"clob-1\"}}", "UTF-8");
    assertEquals("0", clob.getHeaderField("returnCode"));
    assertEquals("0", jdbc.queryForObject("SELECT RETURN_STATUS FROM EM_MESSAGE_CLOB WHERE EXT3 = 'clob-1'", String.class));
    // Each receiver gets the same UUID twice. queryForObject would throw on a second row, so each
    // table ends with one row, id resent-1, whose count is 2.
    for (String path : new String[] {"/receiveMessageClob", "/receiveMessage", "/receiveMessageClob", "/receiveMessage"}) {
      assertEquals("0", post(path, "EMT_SYNC", "{\"attr\":{\"UUID\":\"resent-1\",\"$ext3$\":\"resent\"}}", "UTF-8")
          .getHeaderField("returnCode"));
    }
    assertEquals("resent-1 2", jdbc.queryForObject("SELECT ID || ' ' || OPERATE_COUNT FROM EM_MESSAGE_CLOB WHERE EXT3 = 'resent'",
        String.class));
    assertEquals("resent-1 2", jdbc.queryForObject("SELECT ID || ' ' || OPERATE_COUNT FROM EM_MESSAGE WHERE EXT3 = 'resent'",
        String.class));

    // V3 sends to the embedded /RestService with the event as targetFuncId and gets S_XS_12's
    // result back.
    EiInfo v3 = call("EMInvokeV3", "sendMsg", "targetUrl4V3", busUrl + "/RestService", "targetFuncId", "E_EMT_SYNC",
        "loginName", "admin");
    assertEquals("admin", ((Map) v3.get("result")).get("loginName"));

    // Without loginName this sender is refused with its own message; with loginName it returns the
    // user.
    EiInfo xbus = call("EMInvokeXbus2V3", "sendMsg", "soaRemoteTargetCode", "PEER", "eventId", "E_EMT_SYNC");
    assertEquals("传入的用户ID不能为空", xbus.getMsg());
    xbus = call("EMInvokeXbus2V3", "sendMsg", "soaRemoteTargetCode", "PEER", "eventId", "E_EMT_SYNC", "loginName", "admin");
    assertEquals("admin", ((Map) xbus.get("result")).get("loginName"));
    // An event whose service is unregistered comes back as status -1 with a message naming that
    // service id.
    v3 = call("EMInvokeV3", "sendMsg", "targetUrl4V3", busUrl + "/RestService", "targetFuncId", "E_EMT_G2");
    assertEquals("-1 service id S_EMT_UNREGISTERED is not registered", v3.getStatus() + " " + v3.getMsg());
  }

  @Test
  public void mobileReceiverHandsTheRequestToItsEventForASignedInUserOnly() throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/receive4MMessage");
    request.setParameter("eiinfo", "{\"attr\":{\"eventId\":\"E_EMT_SYNC\",\"accessToken\":\"t\",\"appcode\":\"a\","
        + "\"loginName\":\"admin\"}}");
    MockHttpServletResponse response = new MockHttpServletResponse();
    // The mock request is passed straight to the servlet. With a remote user set, the event's
    // result comes back in the JSON response.
    request.setRemoteUser("admin");
    new Receive4MMessageDispatcher().doPost(request, response);
    assertEquals("admin", ((Map) Json2EiInfo.parse(response.getContentAsString()).get("result")).get("loginName"));

    // The same request with the user cleared gets the invalid accessToken or appcode message.
    request.setRemoteUser(null);
    response = new MockHttpServletResponse();
    new Receive4MMessageDispatcher().doPost(request, response);
    assertEquals("无效的accessToken或appcode,请核对accessToken或appcode!", Json2EiInfo.parse(response.getContentAsString()).getMsg());
  }

  @Test
  public void restSendLogReinvokesItsMessages() {
    // A failed (-1) REST send row that targets the embedded /RestService.
    jdbc.update("INSERT INTO EM_REST_SEND (REST_MESSAGE_ID, REST_MESSAGE_SEQ, REST_MESSAGE_REMOTE_TARGET, REST_MESSAGE_FUNC_ID,"
        + " REST_MESSAGE_STATE) VALUES ('EMTS-1', 0, ?, 'E_EMT_SYNC', -1)", busUrl + "/RestService");
    Map<String, Object> row = new HashMap<>();
    row.put("restMessageId", "EMTS-1");
    row.put("restMessageSeq", "0");
    row.put("restMessageRemoteTarget", busUrl + "/RestService");
    row.put("restMessageFuncId", "E_EMT_SYNC");
    // the page sends the body with one character around it, which EM03.fromMap cuts off
    row.put("restMessageBody", " {\"attr\":{\"eventId\":\"E_EMT_SYNC\",\"loginName\":\"admin\"}} ");
    EiInfo page = new EiInfo();
    page.addBlock(EiConstant.resultBlock).addRow(row);
    page.set(EiConstant.serviceName, "EM03");
    page.set(EiConstant.methodName, "update");
    // The update answers with a listToInvoke block holding the one row to send again.
    EiInfo updated = XLocalManager.call(page);
    assertEquals(1, updated.getBlock("listToInvoke").getRowCount());

    EiInfo invoke = new EiInfo();
    invoke.setBlock(updated.getBlock("listToInvoke"));
    invoke.set(EiConstant.serviceName, "EM03");
    invoke.set(EiConstant.methodName, "invokeRESTSingleT");
    XLocalManager.call(invoke);
    // After the send the row has state 1 and return status 200; the body column is read back as
    // bytes and must contain the service's reply.
    Map<String, Object> sent = jdbc.queryForMap("SELECT REST_MESSAGE_STATE, REST_MESSAGE_RETURN_STATUS, REST_MESSAGE_RETURN_BODY"
        + " FROM EM_REST_SEND WHERE REST_MESSAGE_ID = 'EMTS-1'");
    assertEquals("1 200", sent.get("REST_MESSAGE_STATE") + " " + sent.get("REST_MESSAGE_RETURN_STATUS"));
    assertTrue(new String((byte[]) sent.get("REST_MESSAGE_RETURN_BODY")).contains("系统管理员"));
  }
}
