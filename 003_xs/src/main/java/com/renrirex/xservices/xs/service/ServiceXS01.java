/*
 * Backs a user-administration screen. Writes stamp audit fields on every row of the request's
 * result block and forward that block to a remote service chosen by id. Most query methods take a
 * grid-specific block (resultA, resultB, resultD, resultF or resultG), copy its attributes into a
 * temporary result block for the base query to read, then move the rows into a block of the same
 * name. queryUserAuthInfo instead loads every authorization row and pages it in memory into
 * resultE. Filter values are read from inqu_status-0-* keys in the request.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.domain.XS01;
import com.renrirex.xservices.xs.domain.XS02;
import com.renrirex.xservices.xs.util.UserSession;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceXS01 extends ServiceEPBase {

  private static final Logger logger = LoggerFactory.getLogger(ServiceXS01.class);

  private static final String loginFailCountCache = "iplat:security:loginFailCountCache";
  private Map<String, Integer> failCountCache = CacheManager.getCache(loginFailCountCache);// 缓存

  @Override
  public EiInfo initLoad(EiInfo inInfo) {
    return super.initLoad(inInfo, new XS01());
  }

  public EiInfo insert(EiInfo inInfo) {
    // A fresh EiInfo carries only the stamped result block and the service id, so no other block
    // of the request reaches S_XS_15.
    EiInfo eiInfo = new EiInfo();
    EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
    // A request without a result block fails here, because eiBlock is dereferenced before anything
    // is forwarded.
    for (int i = 0; i < eiBlock.getRowCount(); i++) {
      Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
      inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
      inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
    }
    eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
    eiInfo.set(EiConstant.serviceId, "S_XS_15");
    return XServiceManager.call(eiInfo);
  }

  public EiInfo query(EiInfo inInfo) {
    return super.query(inInfo, "XS01.query", new XS01());
  }


  public EiInfo delete(EiInfo inInfo) {
    EiInfo eiInfo = new EiInfo();
    // Same stamping as insert, but it fills the revisor fields; delete and update differ only in
    // the target service id.
    EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
    for (int i = 0; i < eiBlock.getRowCount(); i++) {
      Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
      inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
      inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
    }
    eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
    eiInfo.set(EiConstant.serviceId, "S_XS_16");
    return XServiceManager.call(eiInfo);
  }

  public EiInfo update(EiInfo inInfo) {
    EiInfo eiInfo = new EiInfo();
    EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
    for (int i = 0; i < eiBlock.getRowCount(); i++) {
      Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
      inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
      inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
    }
    eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
    eiInfo.set(EiConstant.serviceId, "S_XS_17");
    return XServiceManager.call(eiInfo);
  }
  
  /**
   * 获取符合条件的所有记录数
   * 不分页
   * 
   * @param buffer
   *          出错时追加错误信息
   * @param param
   *          查询条件
   * @return 记录数，出错时为 -1
   */
  public int getAllRecordCount(StringBuffer buffer,Map param) {
    try {      
      // An empty count list makes get(0) throw, so it ends in the catch and returns -1 like any
      // other failure.
      List countList = dao.query("XS01.count", param);
      return (Integer) countList.get(0);
    } catch (Exception ex) {
      buffer.append(ex.getMessage()).append("\n");
      return -1;
    }
  }

  /**
   * 查询用户组信息
   * @param inInfo
   *          服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryGroup(EiInfo inInfo) {
    // The base query reads the block named result, so a caller that sends only resultB gets a
    // result block with resultB's attributes.
    if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
      EiBlock inBlock = new EiBlock("result");
      inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
      inInfo.setBlock(inBlock);
    }
    EiInfo outInfo = super.query(inInfo, "XS02.queryGroup", new XS02());
    EiBlock eiBlock = new EiBlock("resultB");
    eiBlock.setRows(outInfo.getBlock("result").getRows());
    // If the caller sent resultB, the attributes come from the input result block (either built
    // above or already present); otherwise they come from the query output.
    if (null != inInfo.getBlock("resultB")) {
      eiBlock.setAttr(inInfo.getBlock("result").getAttr());
    } else {
      eiBlock.setAttr(outInfo.getBlock("result").getAttr());
    }
    outInfo.setBlock(eiBlock);
    // Any message set by the base query is replaced with an empty one.
    outInfo.setMsg("");
    return outInfo;
  }

  /**
   * 查询用户信息
   * @param inInfo
   *          服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryA(EiInfo inInfo) {
    // Same block renaming as queryGroup, but for resultA, and it queries user rows with
    // XS01.query.
    if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultA")) {
      EiBlock inBlock = new EiBlock("result");
      inBlock.setAttr(inInfo.getBlock("resultA").getAttr());
      inInfo.setBlock(inBlock);
    }
    EiInfo outInfo = super.query(inInfo, "XS01.query", new XS01());
    EiBlock eiBlock = new EiBlock("resultA");
    eiBlock.setRows(outInfo.getBlock("result").getRows());
    if (null != inInfo.getBlock("resultA")) {
      eiBlock.setAttr(inInfo.getBlock("result").getAttr());
    } else {
      eiBlock.setAttr(outInfo.getBlock("result").getAttr());
    }
    outInfo.setBlock(eiBlock);
    outInfo.setMsg("");
    return outInfo;
  }

  /**
   * 查询用户上级组信息
   * @param inInfo
   *          服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryUserParentGroups(EiInfo inInfo) {
    if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultD")) {
      EiBlock inBlock = new EiBlock("result");
      inBlock.setAttr(inInfo.getBlock("resultD").getAttr());
      inInfo.setBlock(inBlock);
    }
    String userIdForParentGroups = (String) inInfo.get("inqu_status-0-userIdForParentGroups");
    // A null or empty user id is replaced with a single space, so the statement always receives a
    // non-empty parameter.
    if (!StringUtils.isNotEmpty(userIdForParentGroups)) {
      inInfo.set("inqu_status-0-userIdForParentGroups", " ");
    }
    EiInfo outInfo = super.query(inInfo, "XS01.queryUserParentGroups", new XS02());
    EiBlock eiBlock = new EiBlock("resultD");
    eiBlock.setRows(outInfo.getBlock("result").getRows());
    if (null != inInfo.getBlock("resultD")) {
      eiBlock.setAttr(inInfo.getBlock("result").getAttr());
    } else {
      eiBlock.setAttr(outInfo.getBlock("result").getAttr());
    }
    outInfo.setBlock(eiBlock);
    outInfo.setMsg("");
    return outInfo;
  }

  /**
   * 查询用户授权信息
   * @param inInfo
   *          服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryUserAuthInfo(EiInfo inInfo) {
    String userIdForAuthInfo = (String) inInfo.get("inqu_status-0-userIdForAuthInfo");
    String sql = (String) inInfo.get("inqu_status-0-sql");
    // As in queryUserParentGroups, a missing user id becomes a single space before it is used as
    // subjectId.
    if (!StringUtils.isNotEmpty(userIdForAuthInfo)) {
      userIdForAuthInfo = " ";
    }
    int status = 0;
    int count = 0;
    EiBlock eiBlock = null;
    List resultList = new ArrayList();
    String msg = "";
    try {
      Map map = new HashMap();
      map.put("subjectId", userIdForAuthInfo);
      // 补充查询条件
      if (StringUtils.isNotEmpty(sql)) {
        // The encoded sequence is turned back into a single quote before
        // XSServiceUtils.getConditions builds the extra condition from the text.
        sql = sql.replace("&#x2f;", "'");
        map.put("sql", XSServiceUtils.getConditions(sql));
      }
      // 查询总数
      List countList = dao.query("XSAuthorization.countAllResourceAuthBySubjectId", map);
      count = (Integer) countList.get(0);
      // 查询所有资源授权
      List authList = dao.query("XSAuthorization.queryAllResourceAuthBySubjectId", map, 0, -999999);
      int offset = EiConstant.defaultOffset, limit = EiConstant.defaultLimit;
      // With no resultE block in the request, a new block with the default offset and limit is
      // used. Otherwise its values are read, and a missing one counts as 0, so a block without
      // limit returns no rows.
      if (inInfo.getBlock("resultE") == null) {
        eiBlock = new EiBlock("resultE");
        eiBlock.set("offset", offset);
        eiBlock.set("limit", limit);
      } else {
        eiBlock = inInfo.getBlock("resultE");
        limit = eiBlock.get("limit") == null ? 0 : (Integer) eiBlock.get("limit");
        offset = eiBlock.get("offset") == null ? 0 : (Integer) eiBlock.get("offset");
      }
      eiBlock.set("count", count);
      // 校验页参
      int authOffset = offset > count ? 0 : offset;
      int authCount = authOffset + limit > count ? count : authOffset + limit;
      if (authList != null && authList.size() > 0) {
        // If authList holds fewer rows than count, get(i) throws and the catch turns the call into
        // a failure. Null rows are skipped.
        for (int i = authOffset; i < authCount; i++) {
          Map resultMap = (Map) authList.get(i);
          if (resultMap != null) {
            resultList.add(resultMap);
          }
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage());
      status = -1;
      msg = "查询失败！";
    }
    // 查询出错时结果块可能尚未创建
    if (eiBlock == null) {
      eiBlock = new EiBlock("resultE");
    }
    eiBlock.setRows(resultList);
    // The request object itself is returned, holding resultE, the status and the message.
    inInfo.setBlock(eiBlock);
    inInfo.setStatus(status);
    inInfo.setMsg(msg);
    return inInfo;
  }

  /**
   * 查询成员用户信息时，需要传入结果块为resultF的参数
   * 
   * @param inInfo
   * 服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryForMemberUsers(EiInfo inInfo) {
    if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultF")) {
      EiBlock inBlock = new EiBlock("result");
      inBlock.setAttr(inInfo.getBlock("resultF").getAttr());
      inInfo.setBlock(inBlock);
    }
    // The authCopy filter values overwrite loginName and userName in the request, even when they
    // are null, and sqlCondition is cleared before the query runs.
    String authCopyLoginName = (String) inInfo.get(
      "inqu_status-0-authCopyLoginName");
    String authCopyUserName = (String) inInfo.get(
      "inqu_status-0-authCopyUserName");
    inInfo.set("inqu_status-0-loginName", authCopyLoginName);
    inInfo.set("inqu_status-0-userName", authCopyUserName);
    inInfo.set("inqu_status-0-sqlCondition", "");
    EiInfo resultInfo = super.query(inInfo, "XS03.queryForMemberUsers", new XS01());
    // Unlike queryGroup, resultF always takes its attributes from the query output.
    EiBlock resultBBlock = new EiBlock("resultF");
    resultBBlock.setAttr(resultInfo.getBlock("result").getAttr());
    resultBBlock.setRows(resultInfo.getBlock("result").getRows());
    resultInfo.setBlock(resultBBlock);
    resultInfo.setMsg("");
    return resultInfo;

  }

  /**
   * 查询成员用户时，需要传入结果块为resultG的参数
   * 
   * @param inInfo
   * 服务请求信息值对象 EiInfo
   * @return 服务返回信息值对象 EiInfo
   */
  public EiInfo queryForAuthMemberUsers(EiInfo inInfo) {
    if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultG")) {
      EiBlock inBlock = new EiBlock("result");
      inBlock.setAttr(inInfo.getBlock("resultG").getAttr());
      inInfo.setBlock(inBlock);
    }
    String checkParentId = (String) inInfo.get("inqu_status-0-checkUserParentId");
    // A missing parent id becomes a single space, the same rule used for the user ids above.
    if (!StringUtils.isNotEmpty(checkParentId)) {
      inInfo.set("inqu_status-0-checkUserParentId", " ");
    }
    // The output is wrapped in resultG, with attributes and rows taken from the query's result
    // block.
    EiInfo resultInfo = super.query(inInfo, "XS01.queryAuthMemberUsers", new XS01());
    EiBlock resultBBlock = new EiBlock("resultG");
    resultBBlock.setAttr(resultInfo.getBlock("result").getAttr());
    resultBBlock.setRows(resultInfo.getBlock("result").getRows());
    resultInfo.setBlock(resultBBlock);
    resultInfo.setMsg("");
    return resultInfo;
  }

}
