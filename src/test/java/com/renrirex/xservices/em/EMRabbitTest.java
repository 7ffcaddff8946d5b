package com.renrirex.xservices.em;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.em.util.EMServiceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RabbitMQ on the broker of xservices.message.mq.* (started by .ci/run): the samples EM66.direct / EM66.fanout publish
 * through EMInvokeRabbit, ChannelMesageListener consumes from this program's queues and hands each message to its
 * event, and both sides land in the text-body history.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EMRabbitTest {

  @Autowired
  private DataSource dataSource;

  /**
   * Publishes one sample message through EM66; $ext3$ carries the business id that the history
   * query looks rows up by.
   */
  private static EiInfo publish(String method, String eventId, String ext3) {
    EiInfo inInfo = new EiInfo();
    inInfo.set(EiConstant.eventId, eventId);
    inInfo.set("loginName", "admin");
    inInfo.set("messageBody", "hello " + ext3);
    inInfo.set("$ext3$", ext3);
    inInfo.set(EiConstant.serviceName, "EM66");
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /** "category returnStatus" of the rows of that business id, SEND first, once the listener has finished with it */
  private String history(JdbcTemplate jdbc, String ext3) throws InterruptedException {
    // Polls every 500 ms for at most 90 s. ORDER BY CATEGORY DESC puts SEND before RECEIVE, so
    // rows.get(1) is the listener's row, and status 3 means it is not finished yet.
    long end = System.currentTimeMillis() + 90000;
    List<String> rows;
    do {
      Thread.sleep(500);
      rows = jdbc.queryForList("SELECT CATEGORY || ' ' || RETURN_STATUS FROM EM_MESSAGE_CLOB WHERE EXT3 = ?"
          + " ORDER BY CATEGORY DESC", String.class, ext3);
    } while ((rows.size() < 2 || rows.get(1).endsWith(" 3")) && System.currentTimeMillis() < end);
    // On timeout this returns whatever rows exist, so the caller's assertEquals fails and shows
    // them.
    return String.join(", ", rows);
  }

  @Test
  public void directAndFanoutMessagesAreConsumedHandedToTheirEventAndLoggedOnBothSides() throws Exception {
    // a business id of this run only: the broker is shared, other programs on it get a copy too
    String id = EMServiceUtils.getUUID();
    assertEquals("send successful", publish("direct", "E_EM_DEMO", id + "-d").getString("returnBody"));
    assertEquals("send successful", publish("fanout", "E_EM_DEMO", id + "-f").getString("returnBody"));
    // No reply is asserted here; the consumer side of an event that has no handler is expected to
    // log RECEIVE -1.
    publish("direct", "E_EMR_NOWHERE", id + "-n");
    // A null eventId is refused with this message before anything reaches the broker, so no
    // history rows are expected for "-x".
    assertEquals("eventId不能为空！请检查是否传入了eventId", publish("fanout", null, id + "-x").getMsg());
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    assertEquals("SEND 1, RECEIVE 1", history(jdbc, id + "-d"));
    assertEquals("SEND 1, RECEIVE 1", history(jdbc, id + "-f"));
    assertEquals("SEND 1, RECEIVE -1", history(jdbc, id + "-n"));
    assertTrue(jdbc.queryForObject("SELECT RETURN_BODY FROM EM_MESSAGE_CLOB WHERE EXT3 = ? AND CATEGORY = 'RECEIVE'",
        String.class, id + "-f").contains("系统管理员"));
  }
}
