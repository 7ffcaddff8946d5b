/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: one REST message to send (a row of EM03; it is also the
 * parameter of "EM03.update", so its properties are named as EM03's).
 */
package com.renrirex.iplat4j.ed.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RestEntity01 extends DaoEPBase {
  private String restMessageId = " ";
  private byte[] restMessageBody = new byte[0];
  private String restMessageRemoteTarget = " ";
  private String restMessageFuncId = " ";
  private String restMessageSourceAppCode = " ";
  private Integer restMessageType = 0;
  private Integer restMessageState = 0;
  private String restMessageSendTime = " ";
  private String restMessageOperateStart = " ";
  private String restMessageOperateEnd = " ";
  private Integer restMessageOperateCount = 0;
  private String restMessageOperateResult = " ";
  private byte[] restMessageReturnBody = new byte[0];
  private Integer restMessageReturnStatus = 0;
  private Integer restMessageDepth = 0;
  private Integer restMessageSeq = 0;
  private String restMessageExt1 = " ";
  private String restMessageExt2 = " ";
  private String restMessageExt3 = " ";
  private String restMessageExt4 = " ";
  private String restMessageExt5 = " ";

  /** Fills every field from the row; absent or blank values give the defaults. */
  @Override
  public void fromMap(Map map) {
    restMessageId = str(map.get("restMessageId"));
    restMessageBody = bytes(map.get("restMessageBody"));
    restMessageRemoteTarget = str(map.get("restMessageRemoteTarget"));
    restMessageFuncId = str(map.get("restMessageFuncId"));
    restMessageSourceAppCode = str(map.get("restMessageSourceAppCode"));
    restMessageType = num(map.get("restMessageType"));
    restMessageState = num(map.get("restMessageState"));
    restMessageSendTime = str(map.get("restMessageSendTime"));
    restMessageOperateStart = str(map.get("restMessageOperateStart"));
    restMessageOperateEnd = str(map.get("restMessageOperateEnd"));
    restMessageOperateCount = num(map.get("restMessageOperateCount"));
    restMessageOperateResult = str(map.get("restMessageOperateResult"));
    restMessageReturnBody = bytes(map.get("restMessageReturnBody"));
    restMessageReturnStatus = num(map.get("restMessageReturnStatus"));
    restMessageDepth = num(map.get("restMessageDepth"));
    restMessageSeq = num(map.get("restMessageSeq"));
    restMessageExt1 = str(map.get("restMessageExt1"));
    restMessageExt2 = str(map.get("restMessageExt2"));
    restMessageExt3 = str(map.get("restMessageExt3"));
    restMessageExt4 = str(map.get("restMessageExt4"));
    restMessageExt5 = str(map.get("restMessageExt5"));
  }

  private static String str(Object v) {
    return v == null || v.toString().isEmpty() ? " " : v.toString();
  }

  private static Integer num(Object v) {
    if (v instanceof Number) {
      return ((Number) v).intValue();
    }
    return v == null || v.toString().trim().isEmpty() ? 0 : Integer.valueOf(v.toString().trim());
  }

  private static byte[] bytes(Object v) {
    if (v instanceof byte[]) {
      return (byte[]) v;
    }
    return v == null ? new byte[0] : v.toString().getBytes(StandardCharsets.UTF_8);
  }

  public String getRestMessageId() {
    return restMessageId;
  }

  public void setRestMessageId(String restMessageId) {
    this.restMessageId = restMessageId;
  }

  public byte[] getRestMessageBody() {
    return restMessageBody;
  }

  public void setRestMessageBody(byte[] restMessageBody) {
    this.restMessageBody = restMessageBody;
  }

  public String getRestMessageRemoteTarget() {
    return restMessageRemoteTarget;
  }

  public void setRestMessageRemoteTarget(String restMessageRemoteTarget) {
    this.restMessageRemoteTarget = restMessageRemoteTarget;
  }

  public String getRestMessageFuncId() {
    return restMessageFuncId;
  }

  public void setRestMessageFuncId(String restMessageFuncId) {
    this.restMessageFuncId = restMessageFuncId;
  }

  public String getRestMessageSourceAppCode() {
    return restMessageSourceAppCode;
  }

  public void setRestMessageSourceAppCode(String restMessageSourceAppCode) {
    this.restMessageSourceAppCode = restMessageSourceAppCode;
  }

  public Integer getRestMessageType() {
    return restMessageType;
  }

  public void setRestMessageType(Integer restMessageType) {
    this.restMessageType = restMessageType;
  }

  public Integer getRestMessageState() {
    return restMessageState;
  }

  public void setRestMessageState(Integer restMessageState) {
    this.restMessageState = restMessageState;
  }

  public String getRestMessageSendTime() {
    return restMessageSendTime;
  }

  public void setRestMessageSendTime(String restMessageSendTime) {
    this.restMessageSendTime = restMessageSendTime;
  }

  public String getRestMessageOperateStart() {
    return restMessageOperateStart;
  }

  public void setRestMessageOperateStart(String restMessageOperateStart) {
    this.restMessageOperateStart = restMessageOperateStart;
  }

  public String getRestMessageOperateEnd() {
    return restMessageOperateEnd;
  }

  public void setRestMessageOperateEnd(String restMessageOperateEnd) {
    this.restMessageOperateEnd = restMessageOperateEnd;
  }

  public Integer getRestMessageOperateCount() {
    return restMessageOperateCount;
  }

  public void setRestMessageOperateCount(Integer restMessageOperateCount) {
    this.restMessageOperateCount = restMessageOperateCount;
  }

  public String getRestMessageOperateResult() {
    return restMessageOperateResult;
  }

  public void setRestMessageOperateResult(String restMessageOperateResult) {
    this.restMessageOperateResult = restMessageOperateResult;
  }

  public byte[] getRestMessageReturnBody() {
    return restMessageReturnBody;
  }

  public void setRestMessageReturnBody(byte[] restMessageReturnBody) {
    this.restMessageReturnBody = restMessageReturnBody;
  }

  public Integer getRestMessageReturnStatus() {
    return restMessageReturnStatus;
  }

  public void setRestMessageReturnStatus(Integer restMessageReturnStatus) {
    this.restMessageReturnStatus = restMessageReturnStatus;
  }

  public Integer getRestMessageDepth() {
    return restMessageDepth;
  }

  public void setRestMessageDepth(Integer restMessageDepth) {
    this.restMessageDepth = restMessageDepth;
  }

  public Integer getRestMessageSeq() {
    return restMessageSeq;
  }

  public void setRestMessageSeq(Integer restMessageSeq) {
    this.restMessageSeq = restMessageSeq;
  }

  public String getRestMessageExt1() {
    return restMessageExt1;
  }

  public void setRestMessageExt1(String restMessageExt1) {
    this.restMessageExt1 = restMessageExt1;
  }

  public String getRestMessageExt2() {
    return restMessageExt2;
  }

  public void setRestMessageExt2(String restMessageExt2) {
    this.restMessageExt2 = restMessageExt2;
  }

  public String getRestMessageExt3() {
    return restMessageExt3;
  }

  public void setRestMessageExt3(String restMessageExt3) {
    this.restMessageExt3 = restMessageExt3;
  }

  public String getRestMessageExt4() {
    return restMessageExt4;
  }

  public void setRestMessageExt4(String restMessageExt4) {
    this.restMessageExt4 = restMessageExt4;
  }

  public String getRestMessageExt5() {
    return restMessageExt5;
  }

  public void setRestMessageExt5(String restMessageExt5) {
    this.restMessageExt5 = restMessageExt5;
  }
}
