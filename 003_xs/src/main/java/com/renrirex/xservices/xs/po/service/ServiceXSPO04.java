/*
 * Serves a user–post maintenance page: it reads users and their posts from local queries and
 * passes post inserts, updates and deletes on to remote services. The page sends post rows in
 * block "resultA" and a second query result in "resultB". Each write method moves the "resultA"
 * rows to the platform result block and stamps each row with the login name. It then calls a
 * remote service by id and moves the returned rows back to "resultA", so the page grid finds them
 * where it sent them. Failures come back as status -1 with a message instead of being thrown.
 */
package com.renrirex.xservices.xs.po.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

public class ServiceXSPO04 extends ServiceEPBase {

	/**
	 * 加载
	 *
	 * @param EiInfo输入信息
	 */
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		inInfo = super.initLoad(inInfo);
		return inInfo;
	}

	/**
	 * 根据条件查询用户
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo queryUser(EiInfo inInfo) {
		// Runs the "XSPO04.queryUser" statement with the base class's default query and result
		// blocks.
		return super.query(inInfo, "XSPO04.queryUser");
	}

	/**
	 * 查询用户下岗位
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo queryUserPosts(EiInfo inInfo) {
		EiInfo outInfo = null;
		try {
			// Reuses the page's "resultA" column layout so the query result fits the grid that
			// asked for it.
			EiBlockMeta blockMeta = inInfo.getBlock("resultA").getBlockMeta();
			// A null or empty user id returns the input at once with status -1, so the post query
			// never runs without a user filter.
			if (null == inInfo.get("inqu_status-0-userId") || "".equals(inInfo.get("inqu_status-0-userId"))) {
				inInfo.setStatus(-1);
				inInfo.setMsg("查询用户下岗位时传入的用户ID为空!");
				return inInfo;
			}
			// 调用平台提供获取查询服务数据的方法
			outInfo = super.query(inInfo, "XSPO04.queryUserPosts", null, false, blockMeta, EiConstant.queryBlock,"resultA","resultA");
		} catch (Exception e) {
			// Any exception, including a missing "resultA" block, is reported on the input itself
			// as status -1 with the exception message.
			outInfo = inInfo;
			outInfo.setMsg(e.getMessage());
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	/**
	 * 添加用户下岗位信息
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo insertUserPosts(EiInfo inInfo) {
		EiInfo outInfo = null;
		try {
			EiBlock resultABlock = inInfo.getBlock("resultA");
			// The rows go under the platform result block key for the remote call, and "resultA"
			// is removed so the rows are sent only once.
			inInfo.getBlocks().put(EiConstant.resultBlock, resultABlock);
			inInfo.getBlocks().remove("resultA");
			String loginName = UserSession.getLoginName();
			EiBlock inResultBlock = inInfo.getBlock(EiConstant.resultBlock);
			// Sets "recCreator" on every row, so three rows get three stamps; an empty block
			// leaves nothing to stamp.
			for(int i=0;i<inResultBlock.getRowCount();i++) {
				inResultBlock.setCell(i, "recCreator", loginName);
			}
			inInfo.set(EiConstant.serviceId, "S_XS_PO_07");
			// The service id set just above picks which remote service handles this call.
			outInfo = XServiceManager.call(inInfo);
			// A negative status is rethrown so that each failure ends in the same catch block.
			if(outInfo.getStatus() < 0) {
				throw new PlatException(outInfo.getMsg());
			}
			EiBlock outResultBlock = outInfo.getBlock(EiConstant.resultBlock);
			// Moves the returned rows back under "resultA" for the page grid.
			outInfo.getBlocks().put("resultA", outResultBlock);
			outInfo.getBlocks().remove(EiConstant.resultBlock);
		} catch (PlatException e) {
			outInfo.setMsg(e.getMessage());
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	/**
	 * 修改用户下岗位信息
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo updateUserPosts(EiInfo inInfo) {
		EiInfo outInfo = null;
		try {
			EiBlock resultABlock = inInfo.getBlock("resultA");
			inInfo.getBlocks().put(EiConstant.resultBlock, resultABlock);
			inInfo.getBlocks().remove("resultA");
			String loginName = UserSession.getLoginName();
			EiBlock inResultBlock = inInfo.getBlock(EiConstant.resultBlock);
			for (int i = 0; i < inResultBlock.getRowCount(); i++) {
				// Updates stamp "recRevisor" rather than "recCreator".
				inResultBlock.setCell(i, "recRevisor", loginName);
			}
			inInfo.set(EiConstant.serviceId, "S_XS_PO_08");
			outInfo = XServiceManager.call(inInfo);
			if (outInfo.getStatus() < 0) {
				throw new PlatException(outInfo.getMsg());
			}
			EiBlock outResultBlock = outInfo.getBlock(EiConstant.resultBlock);
			outInfo.getBlocks().put("resultA", outResultBlock);
			outInfo.getBlocks().remove(EiConstant.resultBlock);
		} catch (PlatException e) {
			outInfo.setMsg(e.getMessage());
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	/**
	 * 删除用户下岗位信息
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo deleteUserPosts(EiInfo inInfo) {
		EiInfo outInfo = null;
		try {
			EiBlock resultABlock = inInfo.getBlock("resultA");
			inInfo.getBlocks().put(EiConstant.resultBlock, resultABlock);
			inInfo.getBlocks().remove("resultA");
			String loginName = UserSession.getLoginName();
			EiBlock inResultBlock = inInfo.getBlock(EiConstant.resultBlock);
			for (int i = 0; i < inResultBlock.getRowCount(); i++) {
				// Deletes also stamp "recRevisor" before the rows are sent to "S_XS_PO_09".
				inResultBlock.setCell(i, "recRevisor", loginName);
			}
			inInfo.set(EiConstant.serviceId, "S_XS_PO_09");
			outInfo = XServiceManager.call(inInfo);
			if (outInfo.getStatus() < 0) {
				throw new PlatException(outInfo.getMsg());
			}
			EiBlock outResultBlock = outInfo.getBlock(EiConstant.resultBlock);
			outInfo.getBlocks().put("resultA", outResultBlock);
			outInfo.getBlocks().remove(EiConstant.resultBlock);
		} catch (PlatException e) {
			outInfo.setMsg(e.getMessage());
			outInfo.setStatus(-1);
		}
		return outInfo;
	}

	/**
	 * 查询岗位信息
	 *
	 * @param EiInfo输入信息
	 */
	public EiInfo queryPost(EiInfo inInfo) {
		EiInfo outInfo = null;
		try {
			EiBlockMeta blockMeta = inInfo.getBlock("resultB").getBlockMeta();
			// 调用平台提供获取查询服务数据的方法
			outInfo = super.query(inInfo, "XSPO04.queryPost", null, false, blockMeta, EiConstant.queryBlock,"resultB","resultB");
		} catch (Exception e) {
			outInfo = inInfo;
			outInfo.setMsg(e.getMessage());
			outInfo.setStatus(-1);
		}
		return outInfo;
	}
}
