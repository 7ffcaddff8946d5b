/*
 * Handles query, insert, update and delete requests for rows of the "result" block of an EiInfo,
 * where each row is keyed by sqlId and carries sqlText and archiveFlag. Each write method walks
 * the block row by row and builds a fresh parameter map for the named XS09 statements. It then
 * calls dao and records an XEyeEntity audit entry through log, using the current user from
 * UserSession. The first failing row ends the method at once with status -1 and a message naming
 * that row; otherwise the status becomes 1, and insert and update replace the block rows with
 * re-queried data.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS09;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS09 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS09.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS09());
	}

	/**
	 * 查询逻辑
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS09.query", new XS09());
	}

	/**
	 * 删除逻辑
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo delete(EiInfo inInfo) {
		StringBuffer error = new StringBuffer();

		EiBlock block = inInfo.getBlock("result");
		int rows = block.getRowCount();

		for (int i = 0; i < rows; i++) {
			// 获取要删除的行的数据
			Map<String, Object> map = (Map<String, Object>) block.getRow(i);
			// sqlId must be present in every row; a missing key throws a NullPointerException
			// here, outside the try block, so it is not turned into a -1 status and message.
			String key = map.get("sqlId").toString();
			// 将ID传入DAO层执行删除操作
			Map hmap = new HashMap();
			hmap.put("sqlId", key);
			// A failure on, say, the third of five rows returns "删除第3条记录失败" plus the exception
			// text; the first two rows have already been passed to dao.delete.
			try {
				dao.delete("XS09.delete", hmap);
				XEyeEntity xEye = new XEyeEntity();
				xEye.setLogId("2101");
				xEye.setLogName("删除数据集条件定义");
				// The audit text takes sqlText from the incoming row, not from the database, so it
				// records what the client sent.
				xEye.setInvokeInfo(UserSession.getUser().getUsername() + "在"
						+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "删除了SQLID为 " + key + " 内容为："
						+ map.get("sqlText") + " 的数据集条件定义信息");
				xEye.setStatus(inInfo.getStatus() + "");
				xEye.set("x_xs_sqi", key);
				xEye.set("x_xs_on", UserSession.getUser().getUsername());
				xEye.set("x_xs_sqt", map.get("sqlText"));
				log(xEye);
			} catch (Exception e) {
				error.append("删除第" + (i + 1) + "条记录失败\n" + e.getMessage());
				inInfo.setStatus(-1);
				inInfo.setMsg(error.toString());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		// The success message reports the full count of block rows, so three rows give "删除3条记录成功".
		error.append("删除" + rows + "条记录成功\n");
		// Status is set to 1 only when the incoming EiInfo was not already -1; failures inside the
		// loop return before reaching this point.
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(error.toString());
		return inInfo;
	}

	/**
	 * 更新逻辑
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo update(EiInfo inInfo) {
		StringBuffer error = new StringBuffer();

		EiBlock block = inInfo.getBlock("result");
		List list = new ArrayList();
		int rows = block.getRowCount();

		for (int i = 0; i < rows; i++) {
			// 获取要更新的行的数据
			Map<String, Object> map = (Map<String, Object>) block.getRow(i);
			// sqlId, sqlText and archiveFlag are all required; a null value throws here, before
			// the try block.
			String sqlId = map.get("sqlId").toString();
			String sqlText = map.get("sqlText").toString();
			String archiveFlag = map.get("archiveFlag").toString();
			Map hmap = new HashMap();
			hmap.put("sqlId", sqlId);
			hmap.put("sqlText", sqlText);
			hmap.put("archiveFlag", archiveFlag);
			// Revisor and revision time are stamped on the server from the session user and the
			// current 14-character time string, not taken from the row.
			hmap.put("recRevisor", UserSession.getUser().getUsername());
			hmap.put("recReviseTime", DateUtils.curDateTimeStr14());
			try {
				dao.update("XS09.update", hmap);
				error.append("更新第" + (i + 1) + "条记录成功\n");
				// sqlId is blanked before the follow-up query, and the first row it returns is
				// collected for the reply; an empty result makes get(0) throw inside the try,
				// which ends with status -1.
				hmap.put("sqlId", "");
				List dataList = dao.query("XS09.query", hmap);
				Map dataMap = (Map) dataList.get(0);
				list.add(dataMap);
				XEyeEntity xEye = new XEyeEntity();
				xEye.setLogId("2102");
				xEye.setLogName("更新数据集条件定义");
				xEye.setInvokeInfo(UserSession.getUser().getUsername() + "在"
						+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "修改了SQLID为 " + sqlId
						+ " 的数据集条件定义信息修改后内容为：" + sqlText);
				xEye.setStatus(inInfo.getStatus() + "");
				xEye.set("x_xs_sqi", sqlId);
				xEye.set("x_xs_on", UserSession.getUser().getUsername());
				xEye.set("x_xs_sqt", sqlText);
				log(xEye);
			} catch (Exception e) {
				error.append("更新第" + (i + 1) + "条记录失败\n" + e.getMessage());
				inInfo.setStatus(-1);
				inInfo.setMsg(error.toString());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		inInfo.setMsg(error.toString());
		// Block rows are replaced only if at least one row was re-read; with zero input rows the
		// block is left as sent.
		if (list.size() > 0) {
			block.setRows(list);
		}
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		return inInfo;
	}

	/**
	 * 新增逻辑
	 * 
	 * @param inInfo
	 * @return
	 */
	public EiInfo insert(EiInfo inInfo) {
		StringBuffer error = new StringBuffer();

		EiBlock block = inInfo.getBlock("result");
		int rows = block.getRowCount();
		List list = new ArrayList();

		for (int i = 0; i < rows; i++) {
			// 获取要新增的行的数据
			Map map = block.getRow(i);
			String sqlId = map.get("sqlId").toString();
			String sqlText = map.get("sqlText").toString();

			Map hmap = new HashMap();
			hmap.put("sqlId", sqlId);

			List lists = new ArrayList();
			// Any stored row under this sqlId stops the whole request with status -1 before this
			// row is inserted; rows earlier in the loop have already been inserted.
			lists = dao.query("XS09.queryResult", hmap);
			if (lists != null && lists.size() > 0) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该记录已存在\n");
				inInfo.setStatus(-1);
				hmap.put("sqlId", "");
				return inInfo;
			}
			hmap.put("sqlText", sqlText);
			hmap.put("recCreator", UserSession.getUser().getUsername());
			hmap.put("recCreateTime", DateUtils.curDateTimeStr14());

			// A missing or empty archiveFlag defaults to "0".
			String archiveFlag = map.get("archiveFlag") == null ? null : map.get("archiveFlag").toString();
			if (null == archiveFlag || "".equals(archiveFlag)) {
				archiveFlag = "0";
			}
			hmap.put("archiveFlag", archiveFlag);
			// hmap holds neither recRevisor nor recReviseTime yet, so both reads give null,
			// !"".equals(null) is true, and each field is stored as a single space.
			String recRevisor = (String) hmap.get("recRevisor");
			String recReviseTime = (String) hmap.get("recReviseTime");

			if (!"".equals(recRevisor)) {
				hmap.put("recRevisor", " ");
			}

			if (!"".equals(recReviseTime)) {
				hmap.put("recReviseTime", " ");
			}
			try {
				dao.insert("XS09.insert", hmap);
				// Per-row success goes only to the logger; the reply message gets one total line
				// after the loop.
				logger.info("新增第" + (i + 1) + "条记录成功\n");
				hmap.put("sqlId", "");
				List dataList = dao.query("XS09.query", hmap);
				Map dataMap = (Map) dataList.get(0);
				list.add(dataMap);
				XEyeEntity xEye = new XEyeEntity();
				xEye.setLogId("2100");
				xEye.setLogName("新增数据集条件定义");
				xEye.setInvokeInfo(UserSession.getUser().getUsername() + "在"
						+ DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "新增了SQLID为 " + sqlId + " 内容为：" + sqlText
						+ " 的数据集条件定义信息");
				xEye.setStatus(inInfo.getStatus() + "");
				xEye.set("x_xs_sqi", sqlId);
				xEye.set("x_xs_on", UserSession.getUser().getUsername());
				xEye.set("x_xs_sqt", sqlText);
				log(xEye);
			} catch (Exception e) {
				error.append("新增第" + (i + 1) + "条记录失败\n" + e.getMessage());
				inInfo.setStatus(-1);
				inInfo.setMsg(error.toString());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		// The count is the number of block rows, so two rows give "新增2条记录成功".
		error.append("新增" + rows + "条记录成功\n");
		inInfo.setMsg(error.toString());
		if (list.size() > 0) {
			block.setRows(list);
		}
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		return inInfo;
	}
}
