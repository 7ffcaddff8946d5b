/*
 * Stand-in for the iPlat4j platform service base (the platform is not in the repo), written from its
 * subclasses: the injected dao and the query/insert/update/delete helpers over EiInfo blocks.
 * Conditions come from row 0 of the "inqu_status" block, paging from the attributes
 * limit/offset of the data block; results go to the data block ("result") with count/limit/offset,
 * domain beans as their toMap().
 */
package com.renrirex.iplat4j.core.service.impl;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.PlatEye;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.util.MethodParamConstants;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceBase {

  protected Dao dao;

  @Autowired
  public void setDao(Dao dao) {
    this.dao = dao;
  }

  public Dao getDao() {
    return dao;
  }

  public EiInfo initLoad(EiInfo inInfo) {
    return query(inInfo);
  }

  /** Page load: an empty data block carrying the bean's columns. */
  public EiInfo initLoad(EiInfo inInfo, DaoEPBase bean) {
    EiBlock block = inInfo.getBlock(EiConstant.resultBlock);
    if (block == null) {
      block = inInfo.addBlock(EiConstant.resultBlock);
    }
    block.addBlockMeta(bean.eiMetadata);
    return inInfo;
  }

  public EiInfo query(EiInfo inInfo) {
    return inInfo;
  }

  public EiInfo insert(EiInfo inInfo) {
    return inInfo;
  }

  public EiInfo update(EiInfo inInfo) {
    return inInfo;
  }

  public EiInfo delete(EiInfo inInfo) {
    return inInfo;
  }

  public EiInfo query(EiInfo inInfo, String sqlId) {
    return query(inInfo, sqlId, null);
  }

  public EiInfo query(EiInfo inInfo, String sqlId, DaoEPBase bean) {
    return query(inInfo, sqlId, bean, false, bean == null ? null : bean.eiMetadata,
        EiConstant.queryBlock, EiConstant.resultBlock, EiConstant.resultBlock);
  }

  /** The same query driven by the method params the caller set on the info. */
  public EiInfo query(EiInfo inInfo, boolean count) {
    String sqlId = (String) inInfo.getMethodParam(MethodParamConstants.sqlName);
    DaoEPBase bean = (DaoEPBase) inInfo.getMethodParam(MethodParamConstants.daoEPBaseBean);
    return query(inInfo, sqlId, bean, count, bean == null ? null : bean.eiMetadata,
        param(inInfo, MethodParamConstants.queryBlock, EiConstant.queryBlock),
        param(inInfo, MethodParamConstants.inDataBlock, EiConstant.resultBlock),
        param(inInfo, MethodParamConstants.outDataBlock, EiConstant.resultBlock));
  }

  private static String param(EiInfo inInfo, String key, String def) {
    Object value = inInfo.getMethodParam(key);
    return value == null ? def : value.toString();
  }

  public EiInfo query(EiInfo inInfo, String sqlId, DaoEPBase bean, boolean count, EiBlockMeta meta,
                      String queryBlockId, String inBlockId, String outBlockId) {
    Map params = new HashMap();
    EiBlock queryBlock = inInfo.getBlock(queryBlockId);
    if (queryBlock != null && queryBlock.getRowCount() > 0) {
      params.putAll(queryBlock.getRow(0));
    }
    EiBlock inBlock = inInfo.getBlock(inBlockId);
    int offset = inBlock == null ? 0 : inBlock.getInt(EiConstant.offsetStr);
    int limit = inBlock == null ? 0 : inBlock.getInt(EiConstant.limitStr);
    if (limit == 0) {
      limit = EiConstant.defaultLimit;
    }
    try {
      List rows = dao.query(sqlId, params, offset, limit);
      EiBlock outBlock = inInfo.getBlock(outBlockId);
      if (outBlock == null) {
        outBlock = inInfo.addBlock(outBlockId);
      }
      if (meta != null) {
        outBlock.addBlockMeta(meta);
      }
      outBlock.setRows(new ArrayList());
      outBlock.addRows(rows); // bean rows as maps
      outBlock.set(EiConstant.offsetStr, offset);
      outBlock.set(EiConstant.limitStr, limit);
      // a first page that is not full holds every row: no second run of the statement to count them
      outBlock.set(EiConstant.countStr, offset == 0 && rows.size() < limit ? rows.size() : dao.count(sqlId, params));
      inInfo.setStatus(1);
      inInfo.setMsg("查询成功");
    } catch (RuntimeException e) {
      fail(inInfo, e);
    }
    return inInfo;
  }

  public int count(String sqlId, Object param) {
    return dao.count(sqlId, param);
  }

  public EiInfo insert(EiInfo inInfo, String sqlId) {
    return write(inInfo, sqlId, null, EiConstant.resultBlock, 'I');
  }

  public EiInfo update(EiInfo inInfo, String sqlId) {
    return update(inInfo, sqlId, EiConstant.resultBlock);
  }

  public EiInfo delete(EiInfo inInfo, String sqlId) {
    return delete(inInfo, sqlId, EiConstant.resultBlock);
  }

  public EiInfo update(EiInfo inInfo, String sqlId, String blockId) {
    return write(inInfo, sqlId, null, blockId, 'U');
  }

  public EiInfo delete(EiInfo inInfo, String sqlId, String blockId) {
    return write(inInfo, sqlId, null, blockId, 'D');
  }

  public EiInfo insert(EiInfo inInfo, String sqlId, DaoEPBase bean, boolean b, String blockId) {
    return write(inInfo, sqlId, bean, blockId, 'I');
  }

  public EiInfo delete(EiInfo inInfo, String sqlId, DaoEPBase bean, boolean b, String blockId) {
    return write(inInfo, sqlId, bean, blockId, 'D');
  }

  /** Runs the statement once per row of the block (through the bean's fromMap/toMap when given). */
  private EiInfo write(EiInfo inInfo, String sqlId, DaoEPBase bean, String blockId, char op) {
    EiBlock block = inInfo.getBlock(blockId);
    int n = block == null ? 0 : block.getRowCount();
    try {
      for (int i = 0; i < n; i++) {
        Object row = block.getRow(i);
        if (bean != null) {
          bean.fromMap((Map) row);
          row = bean.toMap();
        }
        if (op == 'I') {
          dao.insert(sqlId, row);
        } else if (op == 'U') {
          dao.update(sqlId, row);
        } else {
          dao.delete(sqlId, row);
        }
      }
      inInfo.setStatus(1);
      inInfo.setMsg((op == 'I' ? "新增" : op == 'U' ? "修改" : "删除") + "成功" + n + "条记录");
    } catch (RuntimeException e) {
      fail(inInfo, e);
    }
    return inInfo;
  }

  private static void fail(EiInfo inInfo, RuntimeException e) {
    inInfo.setStatus(-1);
    inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
    inInfo.setDetailMsg(String.valueOf(e));
  }

  /** Records an operation log entry. */
  public void log(XEyeEntity entity) {
    PlatEye.linkTrace(entity);
  }
}
