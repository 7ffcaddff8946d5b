/*
 * Integration tests that drive the job scheduler's page services and service ids through the local
 * service managers, inside the Spring context from applicationContext.xml. They cover job
 * definitions, triggers, immediate runs and their log, cancelling and standby, a log-retention
 * rule job, view counters, paging and the editor's lookups. Small static helpers build
 * result-block input, name services or service ids, and assert a status of zero or more. Runs are
 * asynchronous, so these tests poll with await. Each test creates jobs under its own names, but
 * all tests share one scheduler bean and one database.
 */
package com.renrirex.xservices.ej;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.ej.job.quartz.EiStatefulJob;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The job scheduler's pages (EJ01..EJ10, EJManager, EjJobTree) and the jobs they run, as the program joins them. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EJSchedulerTest {

  /**
   * The Quartz scheduler itself, read directly to check standby mode and a job's trigger count,
   * which no service returns here.
   */
  @Autowired
  @Qualifier("iplat4j_jobScheduler")
  private Scheduler scheduler;

  /**
   * Used only to write and count EJ_QRTZ_LOGGING rows with plain SQL.
   */
  @Autowired
  private DataSource dataSource;

  /**
   * Arguments alternate key and value: row("a", 1, "b", 2) gives {a=1, b=2}. An odd count fails on
   * keyValues[i + 1], and a non-String key fails the cast.
   */
  private static Map<String, Object> row(Object... keyValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      row.put((String) keyValues[i], keyValues[i + 1]);
    }
    return row;
  }

  /**
   * A job definition run by EiStatefulJob, with operateId holding the service id and type
   * "serviceId". The description "作业" + name is what the paging and tree tests match on.
   */
  private static Map<String, Object> job(String jobName, String serviceId, String jobData) {
    return row("jobName", jobName, "className", EiStatefulJob.class.getName(), "operateId", serviceId,
        "type", "serviceId", "jobData", jobData, "jobDesc", "作业" + jobName);
  }

  /**
   * Each map becomes one row of the result block. With no maps the block exists but is empty,
   * which the runCancel test relies on.
   */
  private static EiInfo rows(Map<String, Object>... rows) {
    EiInfo inInfo = new EiInfo();
    EiBlock block = inInfo.addBlock(EiConstant.resultBlock);
    for (Map<String, Object> row : rows) {
      block.addRow(row);
    }
    return inInfo;
  }

  /**
   * Calls by service name and method; the status is not checked here, so tests that expect -1 use
   * this directly.
   */
  private static EiInfo call(String service, String method, EiInfo inInfo) {
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /**
   * Fails with the service's own message when status is negative, and returns the same EiInfo so
   * calls can be chained.
   */
  private static EiInfo ok(EiInfo outInfo) {
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  /**
   * Routes by service id (S_EJ_xx) through XServiceManager instead of by page name and method.
   */
  private static EiInfo byId(String serviceId, EiInfo inInfo) {
    inInfo.set(EiConstant.serviceId, serviceId);
    return XServiceManager.call(inInfo);
  }

  /**
   * Pairs become flattened attributes: query("EJ06", "query", "jobName", "x") sets
   * inqu_status-0-jobName to "x".
   */
  private static EiInfo query(String service, String method, String... inqu) {
    EiInfo inInfo = new EiInfo();
    for (int i = 0; i < inqu.length; i += 2) {
      inInfo.set("inqu_status-0-" + inqu[i], inqu[i + 1]);
    }
    return call(service, method, inInfo);
  }

  private static List<Map> log(String jobName) {
    return ok(query("EJ06", "query", "jobName", jobName)).getBlock(EiConstant.resultBlock).getRows();
  }

  private static List<Map> triggers(String jobName) {
    EiInfo inInfo = new EiInfo();
    inInfo.set("jobName", jobName);
    // This service answers in a "list" attribute, not in a result block.
    return (List<Map>) ok(call("EJ02", "queryJobTrigger", inInfo)).get("list");
  }

  private static Object state(String jobName, String triggerName) {
    // Takes the first trigger with that name; if there is none, get() throws
    // NoSuchElementException.
    return triggers(jobName).stream().filter(t -> triggerName.equals(t.get("triggerName"))).findFirst().get().get("state");
  }

  /**
   * The supplier returns null for "not yet". It is polled up to 150 times with 200 ms pauses,
   * about 30 seconds plus call time. fail throws, so the trailing return is never reached after a
   * timeout.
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

  @Test
  public void jobDefinitionsAreCreatedUpdatedAndDeleted() {
    // Create by service id: the job data " loginName = admin ,x" comes back as "loginName=admin,",
    // so spaces are removed and the piece without '=' is dropped.
    EiInfo outInfo = ok(byId("S_EJ_00", rows(job("ejDefJob", "S_XS_03", " loginName = admin ,x"))));
    assertEquals("loginName=admin,", outInfo.getBlock(EiConstant.resultBlock).getRow(0).get("jobData"));
    // A second insert under the same name fails, as do a missing operateId and a missing
    // className; null job data is accepted.
    assertEquals(-1, call("EJ01", "insert", rows(job("ejDefJob", "S_XS_03", ""))).getStatus());
    assertEquals(-1, call("EJ01", "insert", rows(job("ejNoService", null, ""))).getStatus());
    assertEquals(-1, call("EJ01", "insert", rows(row("jobName", "ejNoClass"))).getStatus());
    ok(call("EJ01", "insert", rows(job("ejNoData", "S_XS_03", null))));

    // The update replaces operateId. EJ10 then reports isTriggerDefine "false", because the job
    // has no triggers.
    ok(byId("S_EJ_02", rows(job("ejDefJob", "S_XS_12", "loginName=admin"))));
    Map job = query("EJ10", "query", "jobName", "ejDefJob").getBlock(EiConstant.resultBlock).getRow(0);
    assertEquals("S_XS_12", job.get("operateId"));
    assertEquals("false", job.get("isTriggerDefine"));

    // After deletion the EJ10 lookup fails, and a second delete reports the failure message for
    // that job name.
    ok(byId("S_EJ_01", rows(row("jobName", "ejDefJob"))));
    assertEquals(-1, query("EJ10", "query", "jobName", "ejDefJob").getStatus());
    assertTrue(byId("S_EJ_01", rows(row("jobName", "ejDefJob"))).getMsg().startsWith("删除任务(ejDefJob)失败!"));
  }

  @Test
  public void triggersAreCreatedPausedResumedUpdatedAndDeleted() {
    ok(call("EJ01", "insert", rows(job("ejTrgJob", "S_XS_03", "loginName=admin"))));
    // One S_EJ_03 call adds two triggers: a simple one-shot with no repeats and a start time far
    // ahead, and a cron trigger for 03:00 daily.
    ok(byId("S_EJ_03", rows(
        row("jobName", "ejTrgJob", "triggerName", "ejTrgOnce", "triggerType", "simple",
            "startTime", "2099-01-01 00:00:00", "repeatInterval", "0", "repeatCount", "0"),
        row("jobName", "ejTrgJob", "triggerName", "ejTrgCron", "triggerType", "cron", "cronExpression", "0 0 3 * * ?"))));
    assertEquals(2, triggers("ejTrgJob").size());
    // Rejected: a five-field cron expression (Quartz needs at least six fields), and a valid cron
    // whose end time has already passed.
    assertEquals(-1, call("EJ02", "insert", rows(row("jobName", "ejTrgJob", "triggerName", "ejTrgBad",
        "triggerType", "cron", "cronExpression", "0 0 3 * *"))).getStatus());
    assertEquals(-1, call("EJ02", "insert", rows(row("jobName", "ejTrgJob", "triggerName", "ejTrgOver",
        "triggerType", "cron", "cronExpression", "0 0 3 * * ?", "endTime", "2000-01-01 00:00:00"))).getStatus());

    // Pause and resume answer status 1; the Quartz state read back through queryJobTrigger moves
    // from PAUSED to NORMAL.
    assertEquals(1, call("EJ02", "triggerPaused", rows(row("triggerName", "ejTrgCron"))).getStatus());
    assertEquals(Trigger.TriggerState.PAUSED, state("ejTrgJob", "ejTrgCron"));
    assertEquals(1, call("EJ02", "triggerResume", rows(row("triggerName", "ejTrgCron"))).getStatus());
    assertEquals(Trigger.TriggerState.NORMAL, state("ejTrgJob", "ejTrgCron"));

    // The update changes the cron to 04:30 daily, and queryTrigger returns it in its "trigger"
    // map.
    ok(byId("S_EJ_05", rows(row("jobName", "ejTrgJob", "triggerName", "ejTrgCron", "triggerType", "cron",
        "cronExpression", "0 30 4 * * ?"))));
    EiInfo inInfo = new EiInfo();
    inInfo.set("triggerName", "ejTrgCron");
    assertEquals("0 30 4 * * ?", ((Map) ok(call("EJ02", "queryTrigger", inInfo)).get("trigger")).get("cronExpression"));

    // After deleting the cron trigger only the one-shot trigger remains, and queryTrigger for the
    // deleted name fails.
    ok(byId("S_EJ_04", rows(row("triggerName", "ejTrgCron"))));
    assertEquals(-1, call("EJ02", "queryTrigger", inInfo).getStatus());
    assertEquals(1, triggers("ejTrgJob").size());
  }

  @Test
  public void runNowCallsTheJobsServiceWithItsDataAndLogsTheRun() throws Exception {
    // S_XS_15 gets passwordMode=SystemDefault from the job data; the run row adds the user fields.
    ok(call("EJ01", "insert", rows(job("ejRunJob", "S_XS_15", "passwordMode=SystemDefault"))));
    EiInfo inInfo = rows(row("jobName", "ejRunJob", "jobGroup", "DEFAULT",
        "loginName", "ejrunuser", "userName", "定时用户", "recCreator", "ej"));
    inInfo.set("jobExecuteParam", "true");
    // The returned sid identifies this run's log row; the run itself goes on after the call
    // returns.
    String sid = ok(call("EJ01", "execute", inInfo)).getString("sid");

    // Waits for the log row of this sid with status 1. exeStatus 1 then marks success, and
    // startTime must be formatted as date, space, time with seconds.
    Map run = await(() -> log("ejRunJob").stream().filter(r -> sid.equals(r.get("sid"))
        && "1".equals(String.valueOf(r.get("status")))).findFirst().orElse(null));
    assertEquals("1", String.valueOf(run.get("exeStatus")));
    assertTrue(String.valueOf(run.get("startTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    // The user named in the run row exists afterwards, which shows the service ran with the row's
    // attributes.
    assertEquals(1, query("XS01", "query", "loginName", "ejrunuser").getBlock(EiConstant.resultBlock).getRowCount());

    // Deleting by sid removes the only log row this job has.
    ok(call("EJ06", "delete", rows(row("sid", sid))));
    assertTrue(log("ejRunJob").isEmpty());

    // A job whose service id is not registered still runs; its log row has exeStatus -1 and a
    // message naming that service.
    ok(call("EJ01", "insert", rows(job("ejFailJob", "S_EJ_NONE", ""))));
    inInfo = new EiInfo();
    inInfo.set("jobName", "ejFailJob");
    ok(call("EJManager", "execute", inInfo));
    Map failed = await(() -> log("ejFailJob").stream().filter(r -> "1".equals(String.valueOf(r.get("status"))))
        .findFirst().orElse(null));
    assertEquals("-1", String.valueOf(failed.get("exeStatus")));
    assertTrue(String.valueOf(failed.get("exeMsg")).contains("S_EJ_NONE"));
  }

  @Test
  public void runningExecutionsAreCancelledAndTheSchedulerStandsBy() throws Exception {
    ok(call("EJ01", "insert", rows(job("ejCancelJob", "S_XS_03", "loginName=admin"))));
    ok(call("EJ02", "insert", rows(row("jobName", "ejCancelJob", "triggerName", "ejCancelTrg",
        "triggerType", "cron", "cronExpression", "0 0 3 * * ?"))));
    // Listing running executions must succeed before one of them is cancelled.
    ok(call("EJ03", "query", new EiInfo()));
    // Cancelling by trigger name leaves the job with no triggers; a call with an empty block
    // fails.
    ok(call("EJ03", "runCancel", rows(row("triggerName", "ejCancelTrg"))));
    assertTrue(triggers("ejCancelJob").isEmpty());
    assertEquals(-1, call("EJ03", "runCancel", rows()).getStatus());

    call("EJ04", "scheduleStandby", new EiInfo());
    // The finally block restarts the shared scheduler even when the standby assertion fails, so
    // later tests do not find it paused.
    try {
      assertTrue(scheduler.isInStandbyMode());
    } finally {
      call("EJ04", "scheduleStart", new EiInfo());
    }
    assertTrue(scheduler.isStarted() && !scheduler.isInStandbyMode());
  }

  @Test
  public void retentionRulePurgesTheOldLogRowsOfItsJob() throws Exception {
    // One day is 86,400,000 ms. START_TIME is written as epoch milliseconds: ejOld is 10 days old,
    // ejNew is 1 day old, and ejOther is 10 days old but belongs to another job.
    long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    String insert = "INSERT INTO EJ_QRTZ_LOGGING (SID, START_TIME, JOB_NAME, STATUS) VALUES (?, ?, ?, 1)";
    jdbc.update(insert, "ejOld", now - 10 * day, "ejPurged");
    jdbc.update(insert, "ejNew", now - day, "ejPurged");
    jdbc.update(insert, "ejOther", now - 10 * day, "ejKept");

    // The rule job runs S_EJ_06 with oTime=3 and jobName=ejPurged. It should remove only that
    // job's rows older than three days, which is ejOld.
    Map<String, Object> rule = job("ejRule", "S_EJ_06", "oTime=3,jobName=ejPurged");
    rule.put("projectEname", "XSERVICES");
    rule.put("moduleEname", "EJ");
    rule.put("cronExpression", "0 0 2 * * ?");
    ok(call("EJ0801", "insert", rows(rule)));
    // Inserting the same rule again fails with the duplicate-name message; a five-field cron fails
    // with its own message and creates no job.
    assertTrue(call("EJ0801", "insert", rows(rule)).getMsg().endsWith("已经存在同名的任务定义,请重新命名!"));
    Map<String, Object> badCron = new HashMap<>(rule);
    badCron.put("jobName", "ejBadCron");
    badCron.put("cronExpression", "0 0 2 * *");
    assertEquals("corn表达式不正确，请查阅相关规则！", call("EJ0801", "insert", rows(badCron)).getMsg());
    assertEquals(-1, query("EJ10", "query", "jobName", "ejBadCron").getStatus());
    // The listing splits oTime "3" out of the job data and shows the rule's cron expression.
    Map listed = ok(query("EJ08", "query", "projectEname", "XSERVICES", "moduleEname", "EJ", "jobName", "ejRule"))
        .getBlock(EiConstant.resultBlock).getRow(0);
    assertEquals("3", listed.get("oTime"));
    assertEquals("0 0 2 * * ?", listed.get("cronExpression"));

    // Run now in the group the listing reported. Completion is seen when the job is back to a
    // single trigger, its cron one.
    ok(call("EJ01", "execute", rows(row("jobName", "ejRule", "jobGroup", listed.get("jobGroup")))));
    JobKey ruleKey = JobKey.jobKey("ejRule", (String) listed.get("jobGroup"));
    await(() -> {
      try {
        return scheduler.getTriggersOfJob(ruleKey).size() == 1 ? true : null; // the run-now trigger is done
      } catch (SchedulerException e) {
        throw new IllegalStateException(e);
      }
    });
    String count = "SELECT COUNT(*) FROM EJ_QRTZ_LOGGING WHERE SID = ?";
    // Counts 0, 1, 1: the old row of ejPurged is gone, while the recent row and the other job's
    // old row stay.
    assertEquals(0, (int) jdbc.queryForObject(count, Integer.class, "ejOld"));
    assertEquals(1, (int) jdbc.queryForObject(count, Integer.class, "ejNew"));
    assertEquals(1, (int) jdbc.queryForObject(count, Integer.class, "ejOther"));

    // Deletion through EJ08 leaves the filtered listing with no rows.
    ok(call("EJ08", "delete", rows(row("jobName", "ejRule", "projectEname", "XSERVICES", "moduleEname", "EJ"))));
    assertEquals(0, query("EJ08", "query", "projectEname", "XSERVICES", "moduleEname", "EJ", "jobName", "ejRule")
        .getBlock(EiConstant.resultBlock).getRowCount());
  }

  @Test
  public void logPurgeNeedsAnEndNotBeforeItsStart() {
    // A purge without times fails, and so does one whose end is earlier than its start.
    assertEquals(-1, call("EJManager", "deleteJobLog", new EiInfo()).getStatus());
    EiInfo inInfo = new EiInfo();
    inInfo.set("startTime", "20240102000000");
    inInfo.set("endStartTime", "20240101000000");
    assertEquals(-1, call("EJManager", "deleteJobLog", inInfo).getStatus());
  }

  @Test
  public void viewCounterAddsUpPerJob() {
    ok(call("EJ01", "insert", rows(job("ejViewJob", "S_XS_03", "loginName=admin"))));
    EiInfo inInfo = new EiInfo();
    inInfo.set("jobName", "ejViewJob");
    inInfo.set("viewCount", "3");
    // EJ01 and EJ10 reach the same counter: set 3 (flag 0), add 2 to get 5, read 5. An empty
    // viewCount is refused with flag -1.
    assertEquals(0, call("EJ01", "setViewedCount", inInfo).get("flag"));
    inInfo.set("increment", "2");
    assertEquals(5, call("EJ10", "addViewedCount", inInfo).get("viewCount"));
    assertEquals(5, call("EJ01", "getViewedCount", inInfo).get("viewCount"));
    inInfo.set("viewCount", "");
    assertEquals(-1, call("EJ10", "setViewedCount", inInfo).get("flag"));

    // A job with project and module names keeps its own counter: set 4, read 4, then add the
    // still-set increment 2 to get 6.
    Map<String, Object> grouped = job("ejViewGrp", "S_XS_03", "loginName=admin");
    grouped.put("projectEname", "XSERVICES");
    grouped.put("moduleEname", "EJ");
    ok(call("EJ01", "insert", rows(grouped)));
    inInfo.set("jobName", "ejViewGrp");
    inInfo.set("viewCount", "4");
    assertEquals(0, call("EJ01", "setViewedCount", inInfo).get("flag"));
    assertEquals(4, call("EJ01", "getViewedCount", inInfo).get("viewCount"));
    assertEquals(6, call("EJ10", "addViewedCount", inInfo).get("viewCount"));
  }

  @Test
  public void jobListCountsAndPagesOnlyTheMatchingJobs() {
    // Three jobs carry the description "作业…"; ejPageA0 is named alike but described "other".
    for (String name : new String[] {"ejPageA1", "ejPageA2", "ejPageA3"}) {
      ok(call("EJ01", "insert", rows(job(name, "S_XS_03", "loginName=admin"))));
    }
    ok(call("EJ01", "insert", rows(row("jobName", "ejPageA0", "className", EiStatefulJob.class.getName(), "operateId", "S_XS_03",
        "type", "serviceId", "jobData", "loginName=admin", "jobDesc", "other"))));
    EiInfo inInfo = new EiInfo();
    inInfo.set("inqu_status-0-jobName", "ejPage");
    inInfo.set("inqu_status-0-jobDesc", "作业");
    // The paging settings sit on the result block itself: offset 1, limit 1.
    inInfo.addBlock(EiConstant.resultBlock).set("offset", 1);
    inInfo.getBlock(EiConstant.resultBlock).set("limit", 1);
    EiBlock result = ok(call("EJ01", "query", inInfo)).getBlock(EiConstant.resultBlock);
    // The count covers all three matches, so partial name and description filters exclude
    // ejPageA0. The single page row is ejPageA2, the second match.
    assertEquals(3, result.get("count"));
    assertEquals("ejPageA2", result.getRow(0).get("jobName"));
  }

  @Test
  public void editorLooksUpProjectsModulesServicesAndTheJobTree() {
    EiInfo outInfo = ok(call("EJ01", "initLoad", new EiInfo()));
    // initLoad supplies the project list, plus an inquiry list whose first entry is "默认-".
    assertTrue(((List<Map>) outInfo.getBlock("project").getRows()).stream().anyMatch(p -> "XSERVICES".equals(p.get("projectEname"))));
    assertEquals("默认-", outInfo.getBlock("project_inqu").getRow(0).get("projectCname"));
    // The module inquiry list for a project starts with "全部-" and includes EJ.
    List<Map> modules = query("EJ01", "queryModule", "projectEname", "XSERVICES").getBlock("module_inqu").getRows();
    assertEquals("全部-", modules.get(0).get("moduleCname"));
    assertTrue(modules.stream().anyMatch(m -> "EJ".equals(m.get("moduleEname"))));

    // The service search answers in block resultA: exactly one service has id S_EJ_06, and its
    // serviceEname is EJManager.
    outInfo = query("EJ01", "queryService", "sql", "serviceId = &#x2f;S_EJ_06&#x2f;");
    assertEquals(1, outInfo.getBlock("resultA").get("count"));
    assertEquals("EJManager", outInfo.getBlock("resultA").getRow(0).get("serviceEname"));

    ok(call("EJ01", "insert", rows(job("ejTreeJob", "S_XS_03", "loginName=admin"))));
    // Tree nodes arrive in block "$", with label holding the job name and text holding its
    // description.
    List<Map> nodes = call("EjJobTree", "initLoad", new EiInfo()).getBlock("$").getRows();
    assertTrue(nodes.stream().anyMatch(n -> "ejTreeJob".equals(n.get("label")) && "作业ejTreeJob".equals(n.get("text"))));
  }
}
