/*
 * Starts an embedded Jetty server with the SMS gateway and search servlets on a free local port,
 * and a GreenMail SMTP server. It points the gateway URL, search host and mail port system
 * properties at them and seeds three users in one group. The tests drive EMManager, EMInvoke,
 * EM01, EM0101, XSUserManage and XS11 through XLocalManager. They check what the gateway servlet
 * recorded, what GreenMail received and what the trace and audit queries return. The servers and
 * seeded rows are set up once and shared by every test in the class, and the servers are stopped
 * after the last test.
 */
package com.renrirex.xservices.em;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import com.renrirex.stubs.elasticsearch.SearchServlet;
import com.renrirex.stubs.sms.SmsGatewayServlet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sql.DataSource;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SMS and e-mail of EMManager, to the SMS gateway stand-in and GreenMail, and the trace and audit viewers (EM0101,
 * XS11) over the search stand-in that PlatEye's records reach; the stand-ins are served on a free port as in web.xml.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EMNotifyTest {

  /**
   * Static so they outlive the per-test instances JUnit creates; start() uses standIns being
   * non-null as its run-once flag, and stop() shuts both servers down.
   */
  private static Server standIns;
  private static GreenMail smtp;

  @Autowired
  private DataSource dataSource;

  @Before
  public void start() throws Exception {
    if (standIns != null) {
      return;
    }
    ServletContextHandler handler = new ServletContextHandler();
    ServletHolder gateway = handler.addServlet(SmsGatewayServlet.class, "/stubs/sms/*");
    // The gateway servlet receives the configured BG login name and password as init parameters.
    gateway.setInitParameter("loginName", PlatApplicationContext.getProperty("xservices.message.BGloginname"));
    gateway.setInitParameter("password", PlatApplicationContext.getProperty("xservices.message.BGpassword"));
    handler.addServlet(SearchServlet.class, "/stubs/es/*");
    // Port 0 lets the operating system choose a free port; the port actually bound is read back
    // from the first connector once the server has started.
    standIns = new Server(new InetSocketAddress("localhost", 0));
    standIns.setHandler(handler);
    standIns.start();
    String host = "localhost:" + ((ServerConnector) standIns.getConnectors()[0]).getLocalPort();
    System.setProperty("xservices.message.BGAuthentication", "http://" + host + "/stubs/sms/BGAuthentication");
    System.setProperty("xservices.message.BGSendProxy", "http://" + host + "/stubs/sms/BGSendProxy");
    System.setProperty("esHost", host + "/stubs/es");
    // dynamicPort picks a free port rather than the fixed test port; the chosen port is published
    // as xservices.mail.port.
    smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    System.setProperty("xservices.mail.port", String.valueOf(smtp.getSmtp().getPort()));
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // n19a has both a mobile and an e-mail, n19b only a mobile, and n19c only an e-mail. The SMS
    // and e-mail counts asserted below depend on these gaps.
    jdbc.update("INSERT INTO XS_USER (USER_ID, LOGIN_NAME, MOBILE, EMAIL) VALUES ('N19A', 'n19a', '13900000191', 'n19a@example.com'),"
        + " ('N19B', 'n19b', '13900000192', NULL), ('N19C', 'n19c', NULL, 'n19c@example.com')");
    jdbc.update("INSERT INTO XS_USER_GROUP (ID, GROUP_ENAME) VALUES ('N19G', 'N19G')");
    // All three users belong to group N19G, so a group send reaches three members.
    jdbc.update("INSERT INTO XS_USER_GROUP_MEMBER (MEMBER_ID, PARENT_ID) VALUES ('N19A', 'N19G'), ('N19B', 'N19G'), ('N19C', 'N19G')");
  }

  /**
   * Both servers are started in the first start() call, so both exist here; the fields are left
   * set.
   */
  @AfterClass
  public static void stop() throws Exception {
    standIns.stop();
    smtp.stop();
  }

  /**
   * attrs alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException and a
   * non-String key throws ClassCastException. The service and method names are set last, so they
   * override any attrs that use the same keys.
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

  /**
   * Joins, in the order the gateway servlet recorded them, the contents of every message sent to
   * this mobile alone, each followed by ';'. It returns an empty string when nothing matched.
   */
  private static String sentTo(String mobile) {
    StringBuilder contents = new StringBuilder();
    for (Map<String, Object> message : SmsGatewayServlet.sent()) {
      // The comparison is against a one-element list, so a message addressed to several mobiles at
      // once never matches.
      if (message.get("mobiles").equals(Arrays.asList(mobile))) {
        contents.append(message.get("content")).append(';');
      }
    }
    return contents.toString();
  }

  @Test
  public void smsReachesTheGatewayForAUserAndAGroupAndNeedsAMobileNumber() {
    EiInfo out = call("EMManager", "sendMobileSMS", "loginName", "n19a", "content", "验证码1919");
    assertEquals(out.getMsg(), 0, out.getStatus());
    // The service prefixes the content with the bracketed XSERVICES tag before it reaches the
    // gateway.
    assertEquals("【XSERVICES】验证码1919;", sentTo("13900000191"));

    out = call("EMManager", "sendGroupMobileSMS", "groupEname", "N19G", "content", "group 19");
    // Group of three: n19a and n19b have mobiles, and n19c does not, giving 3 attempted, 2 sent
    // and 1 failed, with n19c named in the message.
    assertTrue(out.getMsg(), out.getMsg().startsWith("共发送3条短信,成功2条,失败1条,n19c手机号码没有设置"));
    // The gateway record keeps earlier messages, so n19a's list now holds both the single message
    // and the group message.
    assertEquals("【XSERVICES】验证码1919;【XSERVICES】group 19;", sentTo("13900000191"));
    assertEquals("【XSERVICES】group 19;", sentTo("13900000192"));

    // A user without a mobile gets status -1 and a message, rather than a gateway call.
    out = call("EMManager", "sendMobileSMS", "loginName", "n19c", "content", "x");
    assertEquals(-1, out.getStatus());
    assertEquals("该用户未填写手机号码", out.getMsg());
  }

  @Test
  public void emailWithAttachmentReachesTheSmtpServer() throws Exception {
    // A temp file in the default temp directory lies outside the configured attach directory, so
    // sending it is refused with a file-not-found message carrying its path.
    File outside = File.createTempFile("report19", ".txt");
    outside.deleteOnExit();
    EiInfo out = call("EMManager", "sendEmail", "loginName", "n19a", "subject", "周报", "message", "正文",
        "attachFile", outside.getAbsolutePath());
    assertEquals("该文件不存在: " + outside.getAbsolutePath(), out.getMsg());
    // Only a file inside xservices.mail.attachDir is accepted; mkdirs creates the directory on a
    // fresh machine.
    File attachDir = new File(PlatApplicationContext.getProperty("xservices.mail.attachDir"));
    attachDir.mkdirs();
    File file = File.createTempFile("report19", ".txt", attachDir);
    file.deleteOnExit();
    Files.write(file.toPath(), "附件内容".getBytes(StandardCharsets.UTF_8));
    out = call("EMManager", "sendEmail", "loginName", "n19a", "subject", "周报", "message", "正文",
        "attachFile", file.getAbsolutePath());
    assertEquals(out.getMsg(), 1, out.getStatus());
    // Index 0 is the single message sent to n19a just above.
    MimeMessage mail = smtp.getReceivedMessagesForDomain("example.com")[0];
    assertEquals("周报", mail.getSubject());
    // The mail is multipart: part 0 holds the body text, and part 1 holds the attachment with its
    // file name and UTF-8 content unchanged.
    MimeMultipart parts = (MimeMultipart) mail.getContent();
    assertEquals("正文", parts.getBodyPart(0).getContent());
    assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
    assertEquals("附件内容", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));

    out = call("EMManager", "sendGroupEmail", "groupEname", "N19G", "subject", "群发", "message", "hi");
    assertEquals(out.getMsg(), 1, out.getStatus());
    // 1 message from the single send, plus one each for n19a and n19c, the two members with an
    // e-mail address, gives 3; n19b has no address.
    assertEquals(3, smtp.getReceivedMessagesForDomain("example.com").length);
  }

  @Test
  public void messageTraceListsTheTraceOfASentMessage() {
    // targetUrl is pointed at a path under the search servlet only for the sendMsg call. The
    // finally block restores it, clearing it when it was unset, so other tests see the original
    // value.
    String bus = System.getProperty("xservices.message.targetUrl");
    System.setProperty("xservices.message.targetUrl", "http://" + System.getProperty("esHost") + "/none");
    try {
      call("EMInvoke", "sendMsg", "eventId", "E_EM19_TRACE");
    } finally {
      if (bus == null) {
        System.clearProperty("xservices.message.targetUrl");
      } else {
        System.setProperty("xservices.message.targetUrl", bus);
      }
    }
    // EM01 looks up the sent event by its id; the first result row's id is the message whose trace
    // is listed next.
    String id = (String) ((Map) call("EM01", "query", "inqu_status-0-eventId", "E_EM19_TRACE").getBlock("result")
        .getRows().get(0)).get("id");

    // The trace of that message holds exactly one row: a single SEND operation with state -1.
    List<Map> rows = call("EM0101", "initLoad", "inqu_status-0-id", id).getBlock("result").getRows();
    assertEquals(1, rows.size());
    assertEquals("E_EM19_TRACE SEND 1 -1", rows.get(0).get("eventId") + " " + rows.get(0).get("category") + " "
        + rows.get(0).get("operateCount") + " " + rows.get(0).get("state"));
  }

  @Test
  public void auditLogListsTheEntriesOfUserCalls() {
    // The user row goes in the result block; recCreator auditor19 is the name the audit query
    // later filters on as operationName.
    Map<String, Object> user = new HashMap<>();
    user.put("loginName", "audited19");
    user.put("userName", "审计19");
    user.put("password", "Pwd-19");
    user.put("rePass", "Pwd-19");
    user.put("recCreator", "auditor19");
    EiInfo inInfo = new EiInfo();
    inInfo.addBlock(EiConstant.resultBlock).addRow(user);
    inInfo.set(EiConstant.serviceName, "XSUserManage");
    inInfo.set(EiConstant.methodName, "insertUser");
    EiInfo out = XLocalManager.call(inInfo);
    // Any non-negative status counts as success, since only the audit entry matters here.
    assertTrue(out.getMsg(), out.getStatus() >= 0);

    EiInfo query = new EiInfo();
    query.set("inqu_status-0-operationName", "auditor19");
    // offset 0 and limit 10 page the audit result; exactly one entry is expected for this creator.
    query.addBlock(EiConstant.resultBlock).set("offset", 0);
    query.getBlock(EiConstant.resultBlock).set("limit", 10);
    query.set(EiConstant.serviceName, "XS11");
    query.set(EiConstant.methodName, "query");
    out = XLocalManager.call(query);
    List<Map> rows = out.getBlock(EiConstant.resultBlock).getRows();
    assertEquals(out.getMsg(), 1, rows.size());
    // The audit entry has log id 1000 for the user insert, and logTime is formatted as yyyy-MM-dd
    // HH:mm:ss.
    assertEquals("1000 新增用户 audited19", rows.get(0).get("logId") + " " + rows.get(0).get("logName") + " "
        + rows.get(0).get("loginName"));
    assertTrue(((String) rows.get(0).get("logTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

    // startTime is a yyyyMMddHHmmss lower bound; one far in the future leaves no rows.
    query.set("inqu_status-0-startTime", "29991231000000");
    assertEquals(0, XLocalManager.call(query).getBlock(EiConstant.resultBlock).getRowCount());

    user = new HashMap<>();
    user.put("loginName", "audited20");
    user.put("userName", "审计20");
    user.put("password", "Pwd-20");
    user.put("rePass", "Pwd-20");
    user.put("recCreator", "审计员20");
    // The same inInfo is reused: setRows replaces the previous user row, so only audited20 is
    // inserted.
    inInfo.getBlock(EiConstant.resultBlock).setRows(Arrays.asList(user));
    out = XLocalManager.call(inInfo);
    assertTrue(out.getMsg(), out.getStatus() >= 0);
    // An empty startTime drops the time filter; the query then finds the entry by a non-ASCII
    // creator name.
    query.set("inqu_status-0-startTime", "");
    query.set("inqu_status-0-operationName", "审计员20");
    assertEquals(1, XLocalManager.call(query).getBlock(EiConstant.resultBlock).getRowCount());
  }
}
