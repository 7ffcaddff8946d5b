/*
 * Runs queued jobs and parameterised AC works end to end by calling their services locally inside
 * the Spring context from applicationContext.xml, with checks made through the services and, where
 * needed, plain SQL. The static helpers build EiInfo requests (row, block, call), fail on a
 * negative status (ok), pull rows and columns out of a reply (rows, column) and poll for results
 * of asynchronous runs (await). Queued-job tests write a queue row into TEJPD01 first, submit
 * through EJPD00 and read the queue and run history back through EJPD02 and EJPD03. AC tests
 * define works and their parameters through EJAC01, then start them through EJAC02 or EJAC03 and
 * poll EJAC02 until no trigger is left. Each test uses its own job or work names, since all of
 * them share one database.
 */
package com.renrirex.xservices.ej;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Queued jobs (EJPD00/02/03 through the job queues and their dispatcher) and parameterised AC jobs (EJAC01-03). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EJQueuedAndACJobTest {

  /**
   * Used only for direct SQL: seeding queue definitions and log rows, and counting what a run left
   * behind.
   */
  @Autowired
  private DataSource dataSource;

  /**
   * Pairs alternate arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException on
   * the last key, a non-String key throws ClassCastException, and a repeated key keeps its last
   * value.
   */
  private static Map<String, Object> row(Object... keyValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      row.put((String) keyValues[i], keyValues[i + 1]);
    }
    return row;
  }

  /**
   * Returns a new EiInfo holding one block named blockId with the rows in argument order; with no
   * rows the block exists but is empty.
   */
  private static EiInfo block(String blockId, Map<String, Object>... rows) {
    EiInfo inInfo = new EiInfo();
    EiBlock block = inInfo.addBlock(blockId);
    for (Map<String, Object> row : rows) {
      block.addRow(row);
    }
    return inInfo;
  }

  /**
   * Attributes are written onto the caller's inInfo before the service and method names, so an
   * attribute with either of those names would be replaced; the request object is changed as well
   * as sent.
   */
  private static EiInfo call(String service, String method, EiInfo inInfo, Object... attrs) {
    for (int i = 0; i < attrs.length; i += 2) {
      inInfo.set((String) attrs[i], attrs[i + 1]);
    }
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /**
   * A status of zero or more passes; a negative one fails the test with the service's own message
   * as the assertion text.
   */
  private static EiInfo ok(EiInfo outInfo) {
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  /**
   * Checks the status first, so a failed call is reported with its message rather than surfacing
   * later as a missing block.
   */
  private static List<Map> rows(EiInfo outInfo, String blockId) {
    return ok(outInfo).getBlock(blockId).getRows();
  }

  /**
   * One entry per row in row order, null where a row lacks the column, so results can be compared
   * with Arrays.asList directly.
   */
  private static List<Object> column(List<Map> rows, String column) {
    return rows.stream().map(r -> r.get(column)).collect(Collectors.toList());
  }

  /**
   * A null from the supplier means not yet; 150 tries with 200 ms sleeps give roughly 30 s plus
   * the time of the calls. fail throws, so the trailing return only satisfies the return type.
   */
  private static <T> T await(Supplier<T> found) throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      T value = found.get();
      if (value != null) {
        return value;
      }
      Thread.sleep(200);
    }
    fail("not seen in time");
    return null;
  }

  /**
   * Values go in by position: queue name, the Chinese name (read back later as jobCname), the
   * service parameters every queued job inherits, then the concurrency limit, the queue length
   * limit and the time limit.
   */
  private void defineQueue(String jobEname, String jobParams, int maxConcurrent, int maxRequest, int maxSeconds) {
    new JdbcTemplate(dataSource).update("INSERT INTO TEJPD01 VALUES (?, ?, ?, ?, ?, ?)",
        jobEname, "队列" + jobEname, jobParams, maxConcurrent, maxRequest, maxSeconds);
  }

  /**
   * A null restartFlag is still set, as an attribute with a null value; the reply carries the new
   * run's jobNo.
   */
  private static EiInfo submit(String jobEname, String jobParams, String restartFlag) {
    return call("EJPD00", "excute", new EiInfo(), "jobEname", jobEname, "jobParams", jobParams, "restartFlag", restartFlag);
  }

  private static List<Map> history(String jobEname) {
    return rows(call("EJPD03", "query", new EiInfo(), "inqu_status-0-jobEname", jobEname), EiConstant.resultBlock);
  }

  @Test
  public void queuedJobsRunOneAfterAnotherAndTheirHistoryEndsInTheirRealState() throws Exception {
    // One run at a time, up to ten waiting, one second allowed per run.
    defineQueue("ejpdRun", "serviceName=EJPD00,methodName=test", 1, 10, 1);
    String slow = ok(submit("ejpdRun", "sleepTime=3", null)).getString("jobNo");
    String purge = ok(submit("ejpdRun", "serviceId=S_EJ_06,jobName=ejpdNone,endStartTime=20000101000000", "1")).getString("jobNo");
    String quick = ok(submit("ejpdRun", "sleepTime=0", null)).getString("jobNo");

    // The 3 s sleep outruns the 1 s limit, so polling must catch the slow run while its state is
    // Timeout; the final state asserted below is Failed, so the Timeout state is only seen while
    // polling.
    await(() -> history("ejpdRun").stream().anyMatch(r -> slow.equals(r.get("jobNo")) && "Timeout".equals(r.get("jobState"))) ? true : null);
    // Waits until all three runs are in history and every one has an end time, so the order and
    // time checks below see finished runs.
    List<Map> runs = await(() -> {
      List<Map> done = history("ejpdRun");
      return done.size() == 3 && done.stream().allMatch(r -> r.get("jobEndtime") != null) ? done : null;
    });
    // times are to the second: runs that start in the same second keep their submission order (jobNo)
    runs.sort(Comparator.comparing((Map r) -> (String) r.get("jobStarttime")).thenComparing(r -> (String) r.get("jobNo")));
    // Sorted by start time, the runs come back in submission order, so the queue ran them first
    // in, first out.
    assertEquals(Arrays.asList(slow, purge, quick), column(runs, "jobNo"));
    assertEquals(Arrays.asList("Failed", "End", "Failed"), column(runs, "jobState"));
    // Each start is not before the previous run's end, which is what a concurrency limit of 1 must
    // give.
    for (int i = 1; i < runs.size(); i++) {
      assertTrue(((String) runs.get(i).get("jobStarttime")).compareTo((String) runs.get(i - 1).get("jobEndtime")) >= 0);
    }
    // A run that slept 3 units reports a total time of at least 2.
    assertTrue(Integer.parseInt((String) runs.get(0).get("jobTotalTime")) >= 2);
    assertEquals("队列ejpdRun", runs.get(1).get("jobCname"));
  }

  @Test
  public void queueKeepsItsLimitAndIsReordered() {
    // With a concurrency limit of 0 the test expects submitted jobs to stay in the queue, which
    // keeps the listing and reordering below stable; the length limit is 2.
    defineQueue("ejpdHold", "serviceName=EJPD00,methodName=test", 0, 2, 60);
    EiInfo first = ok(submit("ejpdHold", "sleepTime=1", null));
    // Expected to be 0 for the first job into an empty queue.
    assertEquals(0, first.get("jobPriorNo"));
    String a = first.getString("jobNo");
    String b = ok(submit("ejpdHold", "sleepTime=2", null)).getString("jobNo");
    // The third submission passes the length limit of 2: status -1 and a message naming the limit
    // as [2].
    EiInfo full = submit("ejpdHold", "sleepTime=3", null);
    assertEquals(-1, full.getStatus());
    assertTrue(full.getMsg().contains("[2]"));

    List<Map> queued = rows(call("EJPD02", "query", new EiInfo(), "inqu_status-0-jobEname", "ejpdHold"), EiConstant.resultBlock);
    assertEquals(Arrays.asList(a, b), column(queued, "jobNo"));
    // Queue positions are numbered from 1 in submission order.
    assertEquals(Arrays.asList(1, 2), column(queued, "seq"));
    // The stored parameters are the queue's own followed by a comma and the submitted ones.
    assertEquals("serviceName=EJPD00,methodName=test,sleepTime=1", queued.get(0).get("jobParams"));

    // The new order is given by the order of the rows sent, b before a.
    EiInfo reorder = block(EiConstant.resultBlock, row("jobNo", b), row("jobNo", a));
    List<Map> reordered = rows(call("EJPD02", "update", reorder, "inqu_status-0-jobEname", "ejpdHold"), EiConstant.resultBlock);
    assertEquals(Arrays.asList(b, a), column(reordered, "jobNo"));
  }

  @Test
  public void acWorksAndTheirParametersAreDefinedUpdatedAndDeleted() {
    Map<String, Object> work = row("workEname", "ejacCrud", "workCname", "作业", "serviceEname", "EJ06", "methodEname", "query");
    ok(call("EJAC01", "insert", block(EiConstant.resultBlock, work)));
    // The duplicate is not passed through ok; only its message, which says the work already
    // exists, is checked.
    assertTrue(call("EJAC01", "insert", block(EiConstant.resultBlock, work)).getMsg().contains("已经存在"));
    work.put("workCname", "查询日志");
    List<Map> works = rows(call("EJAC01", "update", block(EiConstant.resultBlock, work), "inqu_status-0-workEname", "ejacCrud"),
        EiConstant.resultBlock);
    assertEquals("查询日志", works.get(0).get("workCname"));

    // Parameter rows travel in a block named param and are filtered with the param_inqu_status
    // prefix, apart from the work's own result block.
    ok(call("EJAC01", "insertParam", block("param", row("workEname", "ejacCrud", "paramEname", "jobName", "paramType", "C"))));
    List<Map> params = rows(call("EJAC01", "queryParam", new EiInfo(), "param_inqu_status-0-workEname", "ejacCrud"), "param");
    assertEquals(Arrays.asList("jobName"), column(params, "paramEname"));

    // Deleting the work is expected to leave neither the work nor any of its parameter rows.
    ok(call("EJAC01", "delete", block(EiConstant.resultBlock, row("workEname", "ejacCrud"))));
    assertTrue(rows(call("EJAC01", "query", new EiInfo(), "inqu_status-0-workEname", "ejacCrud"), EiConstant.resultBlock).isEmpty());
    assertTrue(rows(call("EJAC01", "query1", new EiInfo(), "param_inqu_status-0-workEname", "ejacCrud"), "param").isEmpty());
  }

  @Test
  public void acParameterRowsTakeNothingFromTheRowBefore() {
    // Only the first of the two rows has a regex, so the second must not inherit it.
    ok(call("EJAC01", "insertParam", block("param", row("workEname", "ejacRows", "paramEname", "a", "paramType", "C", "regex", "\\d+"),
        row("workEname", "ejacRows", "paramEname", "b", "paramType", "C"))));
    List<Map> params = rows(call("EJAC01", "queryParam", new EiInfo(), "param_inqu_status-0-workEname", "ejacRows"), "param");
    assertEquals("\\d+", params.get(0).get("regex"));
    // Either null or an empty string counts as no regex.
    assertTrue(params.get(1).get("regex") == null || "".equals(params.get(1).get("regex")));
  }

  /**
   * Polls until triggerNum equals Integer 0; Integer.valueOf(0).equals is false for null, so a
   * reply without the field keeps waiting, and a Long 0 would never match.
   */
  private static EiInfo statusWhenDone(String jobName) throws InterruptedException {
    return await(() -> {
      EiInfo status = call("EJAC02", "queryCurStatus", new EiInfo(), "jobName", jobName);
      return Integer.valueOf(0).equals(status.get("triggerNum")) ? status : null;
    });
  }

  @Test
  public void acJobRunsItsServiceWithTheGivenParametersAndReportsItsStatus() throws Exception {
    ok(call("EJAC01", "insert", block(EiConstant.resultBlock, row("workEname", "ejacPurge", "workCname", "清日志",
        "serviceEname", "EJManager", "methodEname", "deleteJobLog"))));
    ok(call("EJAC01", "insertParam", block("param", row("workEname", "ejacPurge", "paramEname", "jobName", "paramType", "C"),
        row("workEname", "ejacPurge", "paramEname", "endStartTime", "paramType", "D"))));
    // The start form lists serviceName and methodName first, filled from the work, then its
    // parameters, with endStartTime ahead of jobName though they were inserted the other way
    // round.
    List<Map> form = rows(call("EJAC02", "getWorkInfo", new EiInfo(), "workEname", "ejacPurge"), "param");
    assertEquals(Arrays.asList("serviceName", "methodName", "endStartTime", "jobName"), column(form, "paraContext"));
    assertEquals(Arrays.asList("EJManager", "deleteJobLog"), column(form, "paraDefaultValue").subList(0, 2));
    // Row 2 is endStartTime, the parameter of type D.
    assertEquals("true", form.get(2).get("paraReadonly"));

    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // A log row whose START_TIME of 1000 lies before any end time the purge below is given.
    jdbc.update("INSERT INTO EJ_QRTZ_LOGGING (SID, START_TIME, JOB_NAME, STATUS) VALUES ('ejacOld', 1000, 'ejacLogged', 1)");
    EiInfo started = call("EJAC02", "startParamJob", new EiInfo(), "jobName", "ejacPurge",
        "jobData", "serviceName=EJManager,methodName=deleteJobLog,jobName=ejacLogged,endStartTime=20991231000000");
    // flag 0 means the job was accepted; jobDesc comes from the work's Chinese name.
    assertEquals(0, started.get("flag"));
    assertEquals("清日志", started.get("jobDesc"));
    assertEquals(1, statusWhenDone(started.getString("jobName")).get("runFlag"));
    // runFlag 1 and the seeded row gone show the service ran with the jobData given.
    assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM EJ_QRTZ_LOGGING WHERE SID = 'ejacOld'", Integer.class));

    // Same job started through EJAC03 but without endStartTime; deleteJobLog refuses that (see
    // logPurgeNeedsAnEndNotBeforeItsStart), so runFlag ends at -1.
    EiInfo failing = call("EJAC03", "startACParamJob", new EiInfo(), "jobName", "ejacPurge",
        "jobData", "serviceName=EJManager,methodName=deleteJobLog,jobName=ejacLogged");
    assertEquals(-1, statusWhenDone(failing.getString("jobName")).get("runFlag"));
  }
}
