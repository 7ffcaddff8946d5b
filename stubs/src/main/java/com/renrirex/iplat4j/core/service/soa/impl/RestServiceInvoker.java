/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: sends stored REST messages (EM03 rows) to their targets.
 * Spring bean "soaInvokerRestRemote".
 */
package com.renrirex.iplat4j.core.service.soa.impl;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.ed.domain.RestEntity01;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RestServiceInvoker {

  private static final int THREADS = 5;

  /**
   * POSTs the message body to the entity's target and records the outcome on the entity
   * (operate start/end, count, result, return body and HTTP status, state 1 done / -1 failed).
   * Returns status 0 on a 2xx answer, else -1 with the reason as msg.
   */
  public EiInfo invokeRest(RestEntity01 e) {
    EiInfo out = new EiInfo();
    e.setRestMessageOperateStart(DateUtils.curDateMselStr17());
    e.setRestMessageReturnStatus(0);
    e.setRestMessageReturnBody(new byte[0]);
    String result;
    try {
      URL url = new URL(e.getRestMessageRemoteTarget().trim());
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(60000);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      conn.setRequestProperty("funcId", e.getRestMessageFuncId().trim());
      try (OutputStream os = conn.getOutputStream()) {
        os.write(e.getRestMessageBody() == null ? new byte[0] : e.getRestMessageBody());
      }
      int code = conn.getResponseCode();
      InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
      if (is != null) {
        try (is) {
          e.setRestMessageReturnBody(is.readAllBytes());
        }
      }
      e.setRestMessageReturnStatus(code);
      result = code / 100 == 2 ? null : "HTTP " + code;
    } catch (Exception ex) {
      result = ex.toString();
    }
    e.setRestMessageOperateEnd(DateUtils.curDateMselStr17());
    Integer count = e.getRestMessageOperateCount();
    e.setRestMessageOperateCount((count == null ? 0 : count) + 1);
    if (result == null) {
      e.setRestMessageState(1);
      e.setRestMessageOperateResult("OK");
      out.setStatus(0);
    } else {
      e.setRestMessageState(-1);
      e.setRestMessageOperateResult(result.length() > 1000 ? result.substring(0, 1000) : result);
      out.setStatus(-1);
      out.setMsg("REST call to " + e.getRestMessageRemoteTarget() + " failed: " + result);
    }
    return out;
  }

  /**
   * Invokes every row of the block named by attr "BlockId" on a small thread pool, waits for all,
   * then stores each outcome with "EM03.update".
   */
  public void invokeMultiThreads(EiInfo in) {
    EiBlock block = in.getBlock(in.getString("BlockId"));
    if (block == null || block.getRowCount() == 0) {
      return;
    }
    List<RestEntity01> entities = new ArrayList<>();
    List<Callable<EiInfo>> calls = new ArrayList<>();
    for (Object row : block.getRows()) {
      RestEntity01 e = new RestEntity01();
      e.fromMap((Map) row);
      entities.add(e);
      calls.add(() -> invokeRest(e));
    }
    ExecutorService pool = Executors.newFixedThreadPool(Math.min(THREADS, calls.size()));
    try {
      pool.invokeAll(calls);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new PlatException(ex);
    } finally {
      pool.shutdown();
    }
    Dao dao = (Dao) PlatApplicationContext.getBean("dao");
    for (RestEntity01 e : entities) {
      dao.update("EM03.update", e);
    }
  }
}
