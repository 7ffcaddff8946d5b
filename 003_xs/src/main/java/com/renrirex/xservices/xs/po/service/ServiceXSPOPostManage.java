/*
 * Provides insert, update, delete and lookup services for posts (岗位), reading rows from the EiInfo
 * "result" block. Each write method first runs XSServiceUtils.apiDataHandleDecorator and then
 * walks the rows. For each row it checks the required fields, resolves the organization through
 * checkOrgInfo (insert and update only), writes through the dao, copies the stored values back
 * into the row and logs an XEye entry. The rows that succeed are collected and sent as one
 * XEventManager event per call. A row failure either returns at once with status -1 and a message,
 * or is added to the message buffers while the loop goes on.
 */
package com.renrirex.xservices.xs.po.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.xservices.xs.po.domain.XSPost;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 岗位管理API
 */
public class ServiceXSPOPostManage extends ServiceEPBase {

	/**
	 * Shared by every method for error logging; processException also writes to it.
	 */
	private static final Logger logger = LogManager.getLogger(ServiceXSPOPostManage.class);

	/**
	 * 新增岗位
	 *
	 * @param inInfo
	 * @return
	 */
	public EiInfo insertPost(EiInfo inInfo) {
		// Runs the shared request preprocessing. A status of -1 afterwards means the request was
		// rejected, and it is returned unchanged.
		XSServiceUtils.apiDataHandleDecorator(inInfo);
		if (inInfo.getStatus() == -1) {
			return inInfo;
		}
		// buffer collects caller-facing failure messages and detail collects the exception causes.
		// Both are written to inInfo after the loop.
		StringBuilder buffer = new StringBuilder();
		StringBuilder detail = new StringBuilder();
		// Maps of the rows that were written. They are sent as the E_XS_PO_02 event at the end.
		List insertedPost = new ArrayList();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			XSPost xsPost = new XSPost();
			try {
				Map row = eiBlock.getRow(i);
				xsPost.fromMap(row);
				// A blank postId gets a generated UUID, so callers may leave it out.
				if (StringUtils.isBlank(xsPost.getPostId())) {
					xsPost.setPostId(XSServiceUtils.getUUID());
				}
				//岗位英文名、岗位中文名、操作人不能为空
				boolean flag = !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostEname())
						|| !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostCname())
						|| !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getRecCreator());
				// A missing field ends the whole call at once. Rows before it stay inserted, and
				// this return comes before the event step.
				if (flag) {
					inInfo.setStatus(-1);
					inInfo.setMsg("传入的岗位英文名、岗位中文名及操作者不能为空");
					return inInfo;
				}
				// checkOrgInfo must run before the insert because it fills orgId and orgEname from
				// the organization service. Any exception it throws becomes the returned status
				// through processException.
				try { //存在性校验
					checkOrgInfo(xsPost);
				} catch (Exception e) {
					return processException(inInfo, e);
				}
				xsPost.setRecCreateTime(DateUtils.curDateTimeStr14());
				dao.insert("XSPOPost.insert", xsPost);
				// Writes the final values (generated postId, resolved org fields, timestamp) back
				// into the request row, so the response carries them.
				row.putAll(xsPost.toMap());
				//日志
				XEyeEntity xEyeEntity = new XEyeEntity();
				xEyeEntity.setLogId("1300");
				xEyeEntity.setLogName("新增岗位");
				String invokeInfoBuilder = xsPost.getRecCreator() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "新增了组织机构[" + xsPost.getOrgEname() + "]下岗位[" + xsPost.getPostEname() + "][" + xsPost.getPostCname() + "]的岗位信息";
				xEyeEntity.setInvokeInfo(invokeInfoBuilder);
				// Records the current status of inInfo, which is already -1 if an earlier row
				// failed.
				xEyeEntity.setStatus(inInfo.getStatus() + "");
				xEyeEntity.set("postEname", xsPost.getPostEname());
				xEyeEntity.set("orgEname", xsPost.getOrgEname());
				xEyeEntity.setUserId(xsPost.getRecCreator());
				this.log(xEyeEntity);
			} catch (Exception ex) {
				// Errors from fromMap, the dao or logging are accumulated here. The loop then
				// moves on without adding this row to insertedPost.
				buffer.append("新增失败\n").append(ex.getMessage());
				inInfo.setStatus(-1);
				detail.append(ex.getCause().toString());
				logger.error(ex.getCause().getMessage());
				continue;
			}
			insertedPost.add(xsPost.toMap());
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		// An event is sent only when at least one row succeeded. For example, with 3 rows where
		// row 2 throws, the event list holds rows 1 and 3.
		if (insertedPost.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", insertedPost);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_02");
			EiInfo outInfo = XEventManager.call(eiInfo);
			// A negative event status marks the whole call failed and appends to the messages
			// already set above.
			if (outInfo.getStatus() < 0) {
				buffer.append("新增岗位失败\n").append(outInfo.getMsg());
				inInfo.setStatus(-1);
				detail.append(outInfo.getDetailMsg());
				inInfo.setMsg(buffer.toString());
				inInfo.setDetailMsg(detail.toString());
			}
		}
		return inInfo;
	}

	/**
	 * 修改岗位
	 *
	 * @param inInfo
	 * @return
	 */
	public EiInfo updatePost(EiInfo inInfo) {
		// Same preprocessing gate as insertPost.
		XSServiceUtils.apiDataHandleDecorator(inInfo);
		if (inInfo.getStatus() == -1) {
			return inInfo;
		}
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List updatedPost = new ArrayList();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			XSPost xsPost = new XSPost();
			try {
				Map row = eiBlock.getRow(i);
				xsPost.fromMap(row);
				// 岗位编码、岗位英文名、岗位中文名、操作人不能为空
				boolean flag = !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostId())
						|| !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostEname())
						|| !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostCname())
						|| !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getRecRevisor());
				// Unlike insert, postId is required here, and recRevisor takes the place of
				// recCreator.
				if (flag) {
					inInfo.setStatus(-1);
					inInfo.setMsg("传入的岗位编码、英文名、岗位中文名及操作者不能为空");
					return inInfo;
				}


				try { //存在性校验
					checkOrgInfo(xsPost);
				} catch (Exception e) {
					return processException(inInfo, e);
				}
				xsPost.setRecReviseTime(DateUtils.curDateTimeStr14());
				// Zero affected rows means no post matches postId, so the call returns at once.
				if (dao.update("XSPOPost.update", xsPost) < 1) {
					inInfo.setStatus(-1);
					inInfo.setMsg("修改岗位信息失败，不存在岗位[ " + xsPost.getPostId() + "]");
					return inInfo;
				}
				row.putAll(xsPost.toMap());


				//日志
				XEyeEntity xEyeEntity = new XEyeEntity();
				xEyeEntity.setLogId("1302");
				xEyeEntity.setLogName("修改岗位");
				// The log text and userId use recCreator as read from the request row.
				String invokeInfoBuilder = xsPost.getRecCreator() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "修改了组织机构[" + xsPost.getOrgEname() + "]下岗位[" + xsPost.getPostEname() + "][" + xsPost.getPostCname() + "]的岗位信息";
				xEyeEntity.setInvokeInfo(invokeInfoBuilder);
				xEyeEntity.setStatus(inInfo.getStatus() + "");
				xEyeEntity.set("postEname", xsPost.getPostEname());
				xEyeEntity.set("orgEname", xsPost.getOrgEname());
				xEyeEntity.setUserId(xsPost.getRecCreator());
				this.log(xEyeEntity);
			} catch (Exception ex) {
				buffer.append("修改失败\n").append(ex.getMessage());
				inInfo.setStatus(-1);
				detail.append(ex.getCause().toString());
				logger.error(ex.getCause().getMessage());
				continue;
			}
			updatedPost.add(xsPost.toMap());
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());

		// Rows that were updated are sent as the E_XS_PO_04 event.
		if (updatedPost.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", updatedPost);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_04");
			EiInfo outInfo = XEventManager.call(eiInfo);
			if (outInfo.getStatus() < 0) {
				buffer.append("修改岗位失败\n").append(outInfo.getMsg());
				inInfo.setStatus(-1);
				detail.append(outInfo.getDetailMsg());
				inInfo.setMsg(buffer.toString());
				inInfo.setDetailMsg(detail.toString());
			}
		}
		return inInfo;
	}

	/**
	 * 删除岗位
	 *
	 * @param inInfo
	 * @return
	 */
	public EiInfo deletePost(EiInfo inInfo) {
		XSServiceUtils.apiDataHandleDecorator(inInfo);
		if (inInfo.getStatus() == -1) {
			return inInfo;
		}
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List deletedPost = new ArrayList();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			XSPost xsPost = new XSPost();
			try {
				Map row = eiBlock.getRow(i);
				xsPost.fromMap(row);
				//岗位编码、岗位英文名不能都为空
				boolean flag = !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostId())
						&& !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostEname());
				// Either postId or postEname can identify the post. This check fails only when
				// both are empty.
				if (flag) {
					inInfo.setStatus(-1);
					inInfo.setMsg("传入的岗位编码、岗位英文名不能都为空");
					return inInfo;
				}
				//操作人不能为空
				flag = !com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getRecRevisor());
				if (flag) {
					inInfo.setStatus(-1);
					inInfo.setMsg("传入的操作人不能都为空");
					return inInfo;
				}

				//校验岗位是否存在
				Map queryDetailMap = new HashMap();
				String queryKey;
				// postId takes priority. When both are given, only postId is used for the lookup.
				if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getPostId())) {
					queryDetailMap.put("postId", xsPost.getPostId());
					queryKey = xsPost.getPostId();
				} else {
					queryDetailMap.put("postEname", xsPost.getPostEname());
					queryKey = xsPost.getPostEname();
				}
				List postList = dao.query("XSPOPost.queryDetail", queryDetailMap);
				if (postList.size() < 1) {
					inInfo.setStatus(-1);
					inInfo.setMsg("删除岗位信息失败，不存在岗位[ " + queryKey + "]");
					return inInfo;
				}
				// Only the first match is used. Its postId replaces the input, so the later checks
				// and the delete use the stored id even when the row gave only postEname.
				Map postMap = (Map) postList.get(0);
				xsPost.setPostId((String) postMap.get("postId"));

				xsPost.setRecReviseTime(DateUtils.curDateTimeStr14());

				//判断岗位是否存在用户组
                queryDetailMap.clear();
                queryDetailMap.put("postId", xsPost.getPostId());
                List checkResult = dao.query("XSPOPost.checkUserGroup", queryDetailMap);
                // Deletion is refused while user groups, users or authorizations reference the
                // post. The checks run in that order, and the first hit decides the message.
                if (checkResult.size() > 0) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("删除岗位信息失败，岗位[ " + xsPost.getPostEname() + "]有关联用户组");
                    return inInfo;
                }

				//判断岗位是否存在用户
                checkResult = dao.query("XSPOPost.checkUser", queryDetailMap);
                if (checkResult.size() > 0) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("删除岗位信息失败，岗位[ " + xsPost.getPostEname() + "]有关联用户");
                    return inInfo;
                }

				//判断岗位是否存在授权
                checkResult = dao.query("XSPOPost.checkAuth", queryDetailMap);
                if (checkResult.size() > 0) {
                    inInfo.setStatus(-1);
                    inInfo.setMsg("删除岗位信息失败，岗位[ " + xsPost.getPostEname() + "]有关联授权");
                    return inInfo;
                }

				// No organization lookup is done on delete, so orgEname in the log comes only from
				// the request row.
				dao.delete("XSPOPost.delete", xsPost);
				row.putAll(xsPost.toMap());

				//日志
				XEyeEntity xEyeEntity = new XEyeEntity();
				xEyeEntity.setLogId("1301");
				xEyeEntity.setLogName("删除岗位");
				String invokeInfoBuilder = xsPost.getRecCreator() + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss")
						+ "修改了组织机构[" + xsPost.getOrgEname() + "]下岗位[" + xsPost.getPostEname() + "][" + xsPost.getPostCname() + "]的岗位信息";
				xEyeEntity.setInvokeInfo(invokeInfoBuilder);
				xEyeEntity.setStatus(inInfo.getStatus() + "");
				xEyeEntity.set("postEname", xsPost.getPostEname());
				xEyeEntity.set("orgEname", xsPost.getOrgEname());
				xEyeEntity.setUserId(xsPost.getRecCreator());
				this.log(xEyeEntity);
			} catch (Exception ex) {
				buffer.append("修改失败\n").append(ex.getMessage());
				inInfo.setStatus(-1);
				detail.append(ex.getCause().toString());
				logger.error(ex.getCause().getMessage());
				continue;
			}
			deletedPost.add(xsPost.toMap());
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());

		// Rows that were deleted are sent as the E_XS_PO_03 event.
		if (deletedPost.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", deletedPost);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_03");
			EiInfo outInfo = XEventManager.call(eiInfo);
			if (outInfo.getStatus() < 0) {
				buffer.append("删除岗位失败\n").append(outInfo.getMsg());
				inInfo.setStatus(-1);
				detail.append(outInfo.getDetailMsg());
				inInfo.setMsg(buffer.toString());
				inInfo.setDetailMsg(detail.toString());
			}
		}
		return inInfo;
	}

	/**
	 * 组织机构编码和组织机构英文名存在性校验,并给xsPost赋值组织机构编码和组织机构英文名
	 *
	 * @param xsPost
	 */
	private void checkOrgInfo(XSPost xsPost) {
		// Queries the organization service S_XS_57, limited to entries with isDeleted "0".
		EiInfo eiInfo = new EiInfo();
		eiInfo.set("isDeleted", "0");
		eiInfo.set(EiConstant.serviceId, "S_XS_57");

		// orgId takes priority over orgEname. If neither is given, a PlatException is thrown
		// before any service call.
		if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getOrgId())) {
			eiInfo.set("orgId", xsPost.getOrgId());
		} else if (com.renrirex.iplat4j.core.util.StringUtils.isNotEmpty(xsPost.getOrgEname())) {
			eiInfo.set("orgEname", xsPost.getOrgEname());
		} else {
			throw new PlatException("传入岗位对应的组织机构编码或者英文名为空");
		}

		EiInfo checkInfo = XServiceManager.call(eiInfo);
		Map result = (Map) checkInfo.get("result");
		// A negative status or a missing result map means the organization was not found.
		if (checkInfo.getStatus() < 0 || result == null) {
			throw new PlatException("传入岗位对应的组织机构编码或者英文名不正确");
		} else {
			// Overwrites both fields with the stored values, so a post given only orgEname gains
			// its orgId.
			xsPost.setOrgId((String) result.get("orgId"));
			xsPost.setOrgEname((String) result.get("orgEname"));
		}

	}

	/**
	 * 异常处理
	 *
	 * @param inInfo
	 * @param e
	 * @return
	 */
	private EiInfo processException(EiInfo inInfo, Exception e) {

		// A PlatException, such as those thrown by checkOrgInfo, has its message passed to the
		// caller as is. Other exceptions are logged and reported by their root-cause message.
		if (e instanceof PlatException) {
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
		} else {
			logger.error(e);
			inInfo.setStatus(-1);
			inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
		}

		return inInfo;
	}

	/**
	 * Looks up one post together with its organization, by postId or postEname, and returns a new
	 * EiInfo. An input error is reported on inInfo instead.
	 */
	public EiInfo getPostInfo(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		String postId = inInfo.getString("postId");
		String postEname = inInfo.getString("postEname");
		String orgCname = "";
		if(StringUtils.isBlank(postId) & StringUtils.isBlank(postEname)){
			inInfo.setStatus(-1);
			inInfo.setMsg("岗位ID与岗位英文名必须二选一");
			return inInfo;
		}
		Map<String,String> queryMap = new HashMap<>();
		// postId wins when both are given. For example, a blank postId with postEname "X" builds
		// the map {postEname: X}.
		queryMap.put(StringUtils.isBlank(postId)?"postEname":"postId",StringUtils.isBlank(postId)?postEname:postId);
		List<Map> posts = this.dao.query("XSPOPost.queryPostWithOrg", queryMap);
		// Zero matches and several matches both count as not found. Only exactly one row fills
		// result.
		if (posts.size() != 1) {
			outInfo.setStatus(-1);
			outInfo.setMsg("没有查到对应岗位记录！");
		} else {
			Map result = posts.get(0);
			outInfo.set("result",result);
		}
		return outInfo;
	}



}
