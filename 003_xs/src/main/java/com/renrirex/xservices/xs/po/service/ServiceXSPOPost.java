/*
 * Exposes service methods over EiInfo requests for post membership, plus read-only lookups of
 * posts, users, organisations, user groups and company or account-set records. The three write
 * methods share one path: they run XSServiceUtils.apiDataHandleDecorator, then handle each row of
 * the "result" block in turn. Each row is checked, its post and user are resolved by id or English
 * name, the data is written through dao, and an XEyeEntity is logged. After the loop the written
 * maps are sent as one event through XEventManager. The query methods check that at least one key
 * is present and resolve it to an id where needed, then return the matching rows under "result"
 * with status 1 when rows are found and 0 when none are.
 */
package com.renrirex.xservices.xs.po.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.po.domain.XSPost;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Inherits dao and log from ServiceEPBase; keeps no fields of its own, so each call relies only on
 * its EiInfo argument.
 */
public class ServiceXSPOPost extends ServiceEPBase {

	/**
	 * 为岗位添加新的成员
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo insertPostMember(EiInfo inInfo) {
		// The decorator may flag the request; a status of -1 afterwards is returned as is, before
		// any row is read.
		XSServiceUtils.apiDataHandleDecorator(inInfo);

		if (inInfo.getStatus() == -1) {
			return inInfo;
		}

		// Rows are taken from the block named "result"; with no such block the call fails with
		// status -1 before any database access.
		EiBlock resultBlock = inInfo.getBlock("result");
		List<Map<String, String>> inserted = new ArrayList<>();

		if (resultBlock == null) {
			inInfo.setStatus(-1);
			inInfo.setMsg("缺少数据");
			return inInfo;
		}

		int rc = resultBlock.getRowCount();

		// Each row is validated, written and logged before the next row is read. An early return
		// at row i leaves rows 0 to i-1 already inserted and logged, but no event is fired for
		// them.
		for (int i = 0; i < rc; i++) {
			Map row = resultBlock.getRow(i);

			String postId = (String) row.get("postId");
			String postEname = (String) row.get("postEname");
			String userId = (String) row.get("userId");
			String loginName = (String) row.get("loginName");
			String type = (String) row.get("userType");
			String expireDate = (String) row.get("expireDate");
			String recCreator = (String) row.get("recCreator");

			// A row needs postId or postEname, userId or loginName, a userType and recCreator.
			// expireDate is required only when userType is "1": userType "1" with a blank
			// expireDate is rejected, while userType "0" with a blank expireDate passes.
			if ((StringUtils.isBlank(postId) & StringUtils.isBlank(postEname))
					|| (StringUtils.isBlank(userId) & StringUtils.isBlank(loginName)) || StringUtils.isBlank(type)
					|| ("1".equals(type) && StringUtils.isBlank(expireDate)) || StringUtils.isBlank(recCreator)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("岗位编码或岗位英文名、用户编码或用户英文名、岗位类型、创建者、岗位类型为代理岗位时的过期时间均不能为空");
				return inInfo;
			}

			Map<String, String> queryMap = new HashMap<>();

			// postId wins when both keys are given; only when it is blank is the post looked up by
			// postEname.
			queryMap.put(StringUtils.isBlank(postId) ? "postEname" : "postId",
					StringUtils.isBlank(postId) ? postEname : postId);
			List post = dao.query("XSUserManage.queryPost", queryMap);
			if (post.size() == 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("第" + (i + 1) + "条记录查无此岗");
				return inInfo;
			}
			// Both ids and names are overwritten from the first matching row, so later steps and
			// the log use the stored values, not the caller's.
			postId = ((Map) post.get(0)).get("postId").toString();
			postEname = ((Map) post.get(0)).get("postEname").toString();
			String postCname = ((Map) post.get(0)).get("postCname").toString();

			// The map is cleared and reused, so the post key from the previous query does not leak
			// into the user lookup.
			queryMap.clear();
			queryMap.put(StringUtils.isBlank(userId) ? "loginName" : "userId",
					StringUtils.isBlank(userId) ? loginName : userId);
			List user = dao.query("XSUser.query", queryMap);
			if (user.size() == 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("第" + (i + 1) + "条记录查无此人");
				return inInfo;
			}
			userId = ((Map) user.get(0)).get("userId").toString();
			loginName = ((Map) user.get(0)).get("loginName").toString();
			String userName = ((Map) user.get(0)).get("userName").toString();

			queryMap.clear();
			queryMap.put("postId", postId);
			queryMap.put("userId", userId);
			// An existing post-user pair makes the whole call fail, so duplicates within the same
			// batch fail at the second occurrence.
			List postMember = dao.query("XSPOPost.queryPostMember", queryMap);
			if (postMember.size() != 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("第" + (i + 1) + "条记录已存在");
				return inInfo;
			}

			Map<String, String> insertMap = new HashMap<>();
			insertMap.put("postId", postId);
			insertMap.put("userId", userId);
			insertMap.put("userType", type);
			// A blank expireDate is stored as a single space rather than null.
			insertMap.put("expireDate", StringUtils.isBlank(expireDate) ? " " : expireDate);
			insertMap.put("recCreator", recCreator);
			// The creation time always comes from DateUtils at insert time; any recCreateTime sent
			// in the row is ignored.
			insertMap.put("recCreateTime", DateUtils.curDateTimeStr14());
			// recRevisor and recReviseTime default to a single space and archiveFlag defaults to
			// "0" when absent from the row.
			insertMap.put("recRevisor", row.get("recRevisor") == null ? " " : row.get("recRevisor").toString());
			insertMap.put("recReviseTime", row.get("recReviseTime") == null ? " " : row.get("recReviseTime").toString());
			insertMap.put("archiveFlag", row.get("archiveFlag") == null ? "0" : row.get("archiveFlag").toString());

			dao.insert("XSPOPost.insertPostMember", insertMap);
			// Copies the resolved ids and defaults back into the request row, so the returned
			// inInfo carries them in its result block.
			row.putAll(insertMap);
			inserted.add(insertMap);
			XEyeEntity xEyeEntity = new XEyeEntity();
			xEyeEntity.setLogId("1303");
			xEyeEntity.setLogName("为岗位添加新的成员");
			xEyeEntity
					.setInvokeInfo(recCreator + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口将 "
							+ userName + "添加为" + postCname + " 岗位的成员");
			// The status logged is the request's status at this point, which has already passed
			// the -1 check above.
			xEyeEntity.setStatus(inInfo.getStatus() + "");
			xEyeEntity.set("x_xs_mi", userId);
			xEyeEntity.set("x_xs_pi", postId);
			xEyeEntity.set("x_xs_on", recCreator);
			xEyeEntity.set("x_xs_mn", loginName);
			xEyeEntity.set("x_xs_pn", postCname);
			log(xEyeEntity);
		}

		// Success is set only after every row has gone through, and the message counts all rc
		// rows.
		inInfo.setStatus(1);
		inInfo.setMsg("新增" + rc + "条记录成功");

		// All inserted maps go out in one event call; an empty block skips it and keeps status 1.
		if (inserted.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", inserted);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_07");
			EiInfo outInfo = XEventManager.call(eiInfo);
			// A negative event status turns the reply into a failure and copies the event's detail
			// message, but the rows stay inserted.
			if (outInfo.getStatus() < 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("新增岗位成员失败\n");
				inInfo.setDetailMsg(outInfo.getDetailMsg());
			}
		}

		return inInfo;
	}

	/**
	 * 修改岗位成员信息
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo updatePostMember(EiInfo inInfo) {
		// Same entry checks as insertPostMember: the decorator's -1 status and a missing "result"
		// block both end the call.
		XSServiceUtils.apiDataHandleDecorator(inInfo);

		if (inInfo.getStatus() == -1) {
			return inInfo;
		}

		EiBlock resultBlock = inInfo.getBlock("result");
		List<Map<String, String>> updated = new ArrayList<>();

		if (resultBlock == null) {
			inInfo.setStatus(-1);
			inInfo.setMsg("缺少数据");
			return inInfo;
		}

		int rc = resultBlock.getRowCount();

		for (int i = 0; i < rc; i++) {
			Map row = resultBlock.getRow(i);

			String postId = (String) row.get("postId");
			String postEname = (String) row.get("postEname");
			String userId = (String) row.get("userId");
			String loginName = (String) row.get("loginName");
			String type = (String) row.get("userType");
			String expireDate = (String) row.get("expireDate");
			String recRevisor = (String) row.get("recRevisor");

			// The required fields match the insert path, except that recRevisor replaces
			// recCreator.
			if ((StringUtils.isBlank(postId) & StringUtils.isBlank(postEname))
					|| (StringUtils.isBlank(userId) & StringUtils.isBlank(loginName)) || StringUtils.isBlank(type)
					|| ("1".equals(type) && StringUtils.isBlank(expireDate)) || StringUtils.isBlank(recRevisor)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("岗位编码或岗位英文名、用户编码或用户英文名、岗位类型、修改人、岗位类型为代理岗位时的过期时间均不能为空");
				return inInfo;
			}

			// Unlike the insert path, the post is looked up only when postId is blank; a given
			// postId is used without checking that the post exists.
			if (StringUtils.isBlank(postId)) {
				Map<String, String> queryMap = new HashMap<>();
				queryMap.put("postEname", postEname);
				List post = dao.query("XSUserManage.queryPost", queryMap);
				if (post.size() == 0) {
					inInfo.setStatus(-1);
					inInfo.setMsg("第" + (i + 1) + "条记录查无此岗");
					return inInfo;
				}
				postId = ((Map) post.get(0)).get("postId").toString();
			}
			// The user is resolved only when userId is blank, so loginName is used only as a
			// fallback key.
			if (StringUtils.isBlank(userId)) {
				Map<String, String> queryMap = new HashMap<>();
				queryMap.put("loginName", loginName);
				List user = dao.query("XSUser.query", queryMap);
				if (user.size() == 0) {
					inInfo.setStatus(-1);
					inInfo.setMsg("第" + (i + 1) + "条记录查无此人");
					return inInfo;
				}
				userId = ((Map) user.get(0)).get("userId").toString();
			}

			Map<String, String> queryMap = new HashMap<>();
			queryMap.put("postId", postId);
			queryMap.put("userId", userId);
			// The post-user pair must already exist, so this method never creates a membership.
			List postMember = dao.query("XSPOPost.queryPostMember", queryMap);
			if (postMember.size() == 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("第" + (i + 1) + "条记录查无此岗位人员关系存在");
				return inInfo;
			}

			Map<String, String> updateMap = new HashMap<>();
			updateMap.put("postId", postId);
			updateMap.put("userId", userId);
			updateMap.put("userType", type);
			// expireDate is passed as supplied, so it may be null when userType is not "1".
			updateMap.put("expireDate", expireDate);
			updateMap.put("recRevisor", recRevisor);
			updateMap.put("recReviseTime", DateUtils.curDateTimeStr14());
			// archiveFlag falls back to "0" when the row has none.
			updateMap.put("archiveFlag", row.get("archiveFlag") == null ? "0" : row.get("archiveFlag").toString());

			dao.update("XSPOPost.updatePostMember", updateMap);
			row.putAll(updateMap);
			updated.add(updateMap);
			XEyeEntity xEyeEntity = new XEyeEntity();
			xEyeEntity.setLogId("1305");
			xEyeEntity.setLogName("修改岗位成员信息");
			// The log text uses postEname and loginName as the caller supplied them, since they
			// are not resolved here, so either may be null when only ids were sent.
			xEyeEntity
					.setInvokeInfo(recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口修改 "
							+ postEname + "岗位的" + loginName + "成员的信息");
			xEyeEntity.setStatus(inInfo.getStatus() + "");
			xEyeEntity.set("x_xs_mi", userId);
			xEyeEntity.set("x_xs_pi", postId);
			xEyeEntity.set("x_xs_on", recRevisor);
			xEyeEntity.set("x_xs_mn", loginName);
			xEyeEntity.set("x_xs_pn", postEname);
			log(xEyeEntity);
		}

		inInfo.setStatus(1);
		inInfo.setMsg("修改" + rc + "条记录成功");

		// Updated maps are published together with event id E_XS_PO_08, and a failing event
		// overrides the success status set just above.
		if (updated.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", updated);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_08");
			EiInfo outInfo = XEventManager.call(eiInfo);
			if (outInfo.getStatus() < 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("更新岗位成员失败\n");
				inInfo.setDetailMsg(outInfo.getDetailMsg());
			}
		}
		return inInfo;
	}

	/**
	 * 删除指定成员
	 * 
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo deletePostMember(EiInfo inInfo) {
		// Entry checks and the per-row resolution follow updatePostMember; no userType or
		// expireDate is read here.
		XSServiceUtils.apiDataHandleDecorator(inInfo);

		if (inInfo.getStatus() == -1) {
			return inInfo;
		}

		EiBlock resultBlock = inInfo.getBlock("result");
		List<Map<String, String>> deleted = new ArrayList<>();

		if (resultBlock == null) {
			inInfo.setStatus(-1);
			inInfo.setMsg("缺少数据");
			return inInfo;
		}

		int rc = resultBlock.getRowCount();

		for (int i = 0; i < rc; i++) {
			Map row = resultBlock.getRow(i);

			String postId = (String) row.get("postId");
			String postEname = (String) row.get("postEname");
			String userId = (String) row.get("userId");
			String loginName = (String) row.get("loginName");
			String recRevisor = (String) row.get("recRevisor");

			// Only the post key, the user key and recRevisor are required for a delete.
			if ((StringUtils.isBlank(postId) & StringUtils.isBlank(postEname))
					|| (StringUtils.isBlank(userId) & StringUtils.isBlank(loginName)) || StringUtils.isBlank(recRevisor)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("岗位编码或岗位英文名、用户编码或用户英文名、修改人均不能为空");
				return inInfo;
			}

			if (StringUtils.isBlank(postId)) {
				Map<String, String> queryMap = new HashMap<>();
				queryMap.put("postEname", postEname);
				List post = dao.query("XSUserManage.queryPost", queryMap);
				if (post.size() == 0) {
					inInfo.setStatus(-1);
					inInfo.setMsg("第" + (i + 1) + "条记录查无此岗");
					return inInfo;
				}
				postId = ((Map) post.get(0)).get("postId").toString();
			}
			if (StringUtils.isBlank(userId)) {
				Map<String, String> queryMap = new HashMap<>();
				queryMap.put("loginName", loginName);
				List user = dao.query("XSUser.query", queryMap);
				if (user.size() == 0) {
					inInfo.setStatus(-1);
					inInfo.setMsg("第" + (i + 1) + "条记录查无此人");
					return inInfo;
				}
				userId = ((Map) user.get(0)).get("userId").toString();
			}

			// The pair must exist before the delete statement runs; a missing pair stops the batch
			// at that row.
			Map<String, String> queryMap = new HashMap<>();
			queryMap.put("postId", postId);
			queryMap.put("userId", userId);
			List postMember = dao.query("XSPOPost.queryPostMember", queryMap);
			if (postMember.size() == 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("第" + (i + 1) + "条记录查无此岗位人员关系存在");
				return inInfo;
			}

			// The statement receives only postId and userId, the same pair that is echoed back
			// into the row and sent in the event.
			Map<String, String> deleteMap = new HashMap<>();
			deleteMap.put("postId", postId);
			deleteMap.put("userId", userId);

			dao.insert("XSPOPost.deletePostMember", deleteMap);
			row.putAll(deleteMap);
			deleted.add(deleteMap);
			XEyeEntity xEyeEntity = new XEyeEntity();
			xEyeEntity.setLogId("1304");
			xEyeEntity.setLogName("删除岗位成员信息");
			xEyeEntity.setInvokeInfo(
					recRevisor + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "调用接口删除 " + postEname + "岗位的"
							+ loginName + "成员");
			xEyeEntity.setStatus(inInfo.getStatus() + "");
			xEyeEntity.set("x_xs_mi", userId);
			xEyeEntity.set("x_xs_pi", postId);
			xEyeEntity.set("x_xs_on", recRevisor);
			xEyeEntity.set("x_xs_mn", loginName);
			xEyeEntity.set("x_xs_pn", postEname);
			log(xEyeEntity);
		}

		inInfo.setStatus(1);
		inInfo.setMsg("删除" + rc + "条记录成功");

		// Deleted pairs are published with event id E_XS_PO_09 after the loop, using the same
		// failure handling as the other write methods.
		if (deleted.size() > 0) {
			EiInfo eiInfo = new EiInfo();
			eiInfo.set("list", deleted);
			eiInfo.set(EiConstant.eventId, "E_XS_PO_09");
			EiInfo outInfo = XEventManager.call(eiInfo);
			if (outInfo.getStatus() < 0) {
				inInfo.setStatus(-1);
				inInfo.setMsg("删除岗位成员失败\n");
				inInfo.setDetailMsg(outInfo.getDetailMsg());
			}
		}
		return inInfo;
	}

	/**
	 * 查询指定岗位的成员
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getPostUsers(EiInfo inInfo) {
		EiInfo result = new EiInfo();
		String postId = inInfo.getString("postId");
		String postEname = inInfo.getString("postEname");
		String type = inInfo.getString("userType");

		// Requires postId or postEname; with both blank the request itself is returned with status
		// -1.
		if (StringUtils.isBlank(postId) & StringUtils.isBlank(postEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("岗位ID与岗位英文名必须二选一");
			return inInfo;
		}
		Map<String, String> queryMap = new HashMap<>();
		// Exactly one key goes into the map, postId when present. For example, postEname "A" with
		// userType "1" gives {postEname=A, userType=1}.
		queryMap.put(StringUtils.isBlank(postId) ? "postEname" : "postId",
				StringUtils.isBlank(postId) ? postEname : postId);
		// userType is added only when it is not blank, so it filters both the post query and the
		// member query that follows.
		if (!StringUtils.isBlank(type)) {
			queryMap.put("userType", type);
		}
		List org = this.dao.query("XSPOPost.query", queryMap);
		if (org.size() == 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg("未查询到岗位信息");
			return inInfo;
		}

		// The first result is cast to XSPost, so the XSPOPost.query statement must return XSPost
		// objects.
		postId = ((XSPost) org.get(0)).getPostId();
		// putIfAbsent adds the resolved postId only when the caller used postEname; a given postId
		// is left as is.
		queryMap.putIfAbsent("postId", postId);
		List users = this.dao.query("XSPOPost.queryPostMemberInfo", queryMap, 0, -999999);
		// An empty member list is not an error: status 0 is returned, with an empty list under
		// "result".
		if (users.size() != 0) {
			result.setMsg("该岗位下存在" + users.size() + "个用户");
			result.setStatus(1);
		} else {
			result.setMsg("该岗位下不存在用户");
			result.setStatus(0);
		}
		result.set("result", users);
		return result;
	}

	/**
	 * 查询组织下岗位实例
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getOrgPosts(EiInfo inInfo) {
		EiInfo result = new EiInfo();
		String orgId = inInfo.getString("orgId");
		String orgEname = inInfo.getString("orgEname");
		String orgCname = "";

		// Both orgId and orgEname blank returns the request with status -1.
		if (StringUtils.isBlank(orgId) & StringUtils.isBlank(orgEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("组织ID与组织英文名必须二选一");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		queryMap.put(StringUtils.isBlank(orgId) ? "orgEname" : "orgId",
				StringUtils.isBlank(orgId) ? orgEname : orgId);
		// isDeleted "0" is passed to the organisation query, and the same map is later reused for
		// the post query.
		queryMap.put("isDeleted", "0");
		List org = this.dao.query("XSOG01.queryOrgInfo", queryMap);
		if (org.size() == 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg("未查询到组织信息");
			return inInfo;
		}

		// Id and names are taken from the first organisation row, so a name lookup with several
		// matches uses only the first.
		orgId = (String) ((Map) org.get(0)).get("orgId");
		orgEname = (String) ((Map) org.get(0)).get("orgEname");
		orgCname = (String) ((Map) org.get(0)).get("orgCname");

		// The post query receives the organisation key the caller used, isDeleted and, when it was
		// absent, the resolved orgId.
		queryMap.putIfAbsent("orgId", orgId);
		List posts = this.dao.query("XSPOPost.query", queryMap, 0, -999999);
		List<Map> resultData = new ArrayList();

		if (posts.size() != 0) {
			result.setMsg("该组织下存在" + posts.size() + "个岗位");
			result.setStatus(1);
			// Copies into effectively final locals so the lambda below can read them.
			String finalOrgEname = orgEname;
			String finalOrgCname = orgCname;
			// Each XSPost becomes a plain map, with the organisation names filled in from the
			// lookup rather than from the post.
			posts.forEach(r -> {
				XSPost post = (XSPost) r;
				Map resultRow = new HashMap();
				resultRow.put("postId", post.getPostId());
				resultRow.put("postEname", post.getPostEname());
				resultRow.put("postCname", post.getPostCname());
				resultRow.put("orgId", post.getOrgId());
				resultRow.put("orgEname", finalOrgEname);
				resultRow.put("orgCname", finalOrgCname);
				resultRow.put("postAttribute", post.getPostAttribute());
				resultRow.put("postProfession", post.getPostProfession());
				resultRow.put("phoneNumber", post.getPhoneNumber());
				resultData.add(resultRow);
			});
		} else {
			result.setMsg("该组织下不存在岗位");
			result.setStatus(0);
		}
		// resultData is always set, so callers get an empty list when the organisation has no
		// posts.
		result.set("result", resultData);
		return result;
	}

	/**
	 * 查询人员下岗位实例
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getUserPosts(EiInfo inInfo) {
		EiInfo result = new EiInfo();
		String userId = inInfo.getString("userId");
		String loginName = inInfo.getString("loginName");
		String userType = inInfo.getString("userType");

		// Requires userId or loginName; with both blank the request is returned with status -1.
		if (StringUtils.isBlank(userId) & StringUtils.isBlank(loginName)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("组织ID与组织英文名必须二选一");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		// userId is preferred; loginName is used only when userId is blank.
		queryMap.put(StringUtils.isBlank(userId) ? "loginName" : "userId",
				StringUtils.isBlank(userId) ? loginName : userId);
		List org = this.dao.query("XSUser.query", queryMap);
		if (org.size() == 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg("未查询到人员那信息");
			return inInfo;
		}

		userId = (String) ((Map) org.get(0)).get("userId");
		// putIfAbsent adds the resolved userId only when the lookup was done by loginName.
		queryMap.putIfAbsent("userId", userId);
		// The userType filter is added only when it is non-empty.
		if (StringUtils.isNotEmpty(userType)) {
			queryMap.put("userType", userType);
		}
		List posts = this.dao.query("XSPOPost.queryPostMemberWithinOrgInfo", queryMap, 0, -999999);

		if (posts.size() != 0) {
			result.setStatus(1);
			// The message labels the count by userType: "1" gives the first label, any other
			// non-blank value gives the second, and a blank value gives no label.
			result.setMsg("该人员有" + posts.size() + "个"
					+ (StringUtils.isBlank(userType) ? "" : ("1".equals(userType) ? "代理" : "普通"))
					+ "岗位");
		} else {
			result.setMsg("该人员没有"
					+ (StringUtils.isBlank(userType) ? "" : ("1".equals(userType) ? "代理" : "普通")) + "岗位");
			result.setStatus(0);
		}
		result.set("result", posts);
		return result;
	}
	
	/**
	 * 查询用户组成员岗位
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	@SuppressWarnings("unchecked")
	public EiInfo getUserGroupMemberPosts(EiInfo inInfo) {
		String groupId = inInfo.getString("groupId");
		String groupEname = inInfo.getString("groupEname");
		// Requires groupId or groupEname; the check and the rest of this method write status and
		// message into inInfo itself rather than a new EiInfo.
		if (StringUtils.isBlank(groupId) & StringUtils.isBlank(groupEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("用户组ID与用户组英文名必须二选一");
			return inInfo;
		}
		Map<String, String> map = new HashMap<>();
		// groupId is preferred as the lookup key and groupEname is used only when groupId is
		// blank.
		map.put(StringUtils.isBlank(groupId) ? "groupEname" : "groupId", StringUtils.isBlank(groupId) ? groupEname : groupId);
		List group = dao.query("XSUserManage.queryUserGroup", map);
		if (group.size() == 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg("传入的用户/用户组的信息不存在！");
			return inInfo;
		}
		// The group id from the first match becomes parentId, and memberType "POST" narrows the
		// query to post members.
		groupId = (String) ((Map) group.get(0)).get("groupId");
		map.put("parentId", groupId);
		// 查询用户组成员岗位
		map.put("memberType", "POST");
		List memberPosts = dao.query("XSPOPost.queryGroupMemberPosts", map, 0, -999999);
		// An empty list gives status 0 and no "result" entry, which getUserGroupMemberPostsCount
		// relies on.
		if (memberPosts.size() == 0) {
			inInfo.setStatus(0);
			inInfo.setMsg("用户组下无成员岗位");
			return inInfo;
		}
		
		inInfo.setStatus(1);
		inInfo.setMsg("用户组下有" + memberPosts.size() + "个岗位信息");
		// Puts the member posts into the caller's own EiInfo, which is also what is returned.
		inInfo.set("result", memberPosts);
		return inInfo;
	}
	
	/**
	 * 查询用户组成员岗位个数
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getUserGroupMemberPostsCount(EiInfo inInfo) {
		EiInfo out = new EiInfo();
		// Reuses getUserGroupMemberPosts and reads its list under EiConstant.resultBlock to turn
		// it into a count.
		EiInfo result = getUserGroupMemberPosts(inInfo);
		List block = (List) result.get(EiConstant.resultBlock);
		// Status 0 is checked first, so the no-members case never falls through to the null-block
		// branch.
		if (result.getStatus() == 0) {
			out.setStatus(0);
			out.setMsg("用户组下无成员岗位");
		} else if (block == null) {
			out.setStatus(-1);
			out.setMsg(result.getMsg());
		} else {
			// The count is returned under "result" as an int, not the list itself.
			int rc = block.size();
			out.setMsg("用户组下有" + rc + "个成员岗位");
			out.setStatus(1);
			out.set("result", rc);
		}
		return out;
	}
	

	/**
	 * 根据员工工号查询该人员下所属岗位实例
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getJobByUserId(EiInfo inInfo) {
		String msg = "";
		Integer size = 0;
		EiInfo result = new EiInfo();
		String userId = inInfo.getString("userId");
		String loginName = inInfo.getString("loginName");
		// 有一个就行，工号或员工号
		if (StringUtils.isBlank(userId) & StringUtils.isBlank(loginName)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("组织ID与组织英文名必须二选一");
			return inInfo;
		}


		// Resolves the user the same way getUserPosts does, with userId preferred over loginName.
		Map<String, String> queryMap = new HashMap<>();
		queryMap.put(StringUtils.isBlank(userId) ? "loginName" : "userId",
				StringUtils.isBlank(userId) ? loginName : userId);
		List org = this.dao.query("XSUser.query", queryMap);
		if (org.size() == 0) {
			inInfo.setStatus(-1);
			inInfo.setMsg("未查询到人员那信息");
			return inInfo;
		}

		userId = (String) ((Map) org.get(0)).get("userId");
		// The member query receives the caller's key plus the resolved userId when it was absent.
		queryMap.putIfAbsent("userId", userId);
		List posts = this.dao.query("XSPOPost.queryPostMemberById", queryMap, 0, -999999);

		// size mirrors the list length and is 0 when the list is empty.
		if (posts.size() != 0) {
			msg = "当前存在人员所属岗位所属组织的公司别和账套信息";
			size = posts.size();
			result.setStatus(1);
		} else {
			msg = "当前不存在人员所属岗位所属组织的公司别和账套信息";
			size = 0;
			result.setStatus(0);
		}
		result.setMsg(msg);
		result.set("size", size);
		result.set("result", posts);
		return result;
	}
	

	/**
	 * 根据组织名称和英文名查询所属组织信息
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo searchOrg(EiInfo inInfo) {
		String msg = "";
		Integer size = 0;
		EiInfo result = new EiInfo();
		String orgCname = inInfo.getString("orgCname");
		String orgEname = inInfo.getString("orgEname");

		// Requires orgCname or orgEname; both are put into the map even when one is blank or null.
		if (StringUtils.isBlank(orgCname) & StringUtils.isBlank(orgEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("组织代码与组织名必须二选一");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("orgCname", orgCname);
		queryMap.put("orgEname", orgEname);
		// Runs a single query with no prior lookup; size is the list length, with status 1 for
		// rows and 0 for none.
		List posts = this.dao.query("XSOG01.queryOrgByOrgIdAndEname", queryMap, 0, -999999);

		if (posts.size() != 0) {
			msg = "当前存在组织信息";
			size = posts.size();
			result.setStatus(1);
		} else {
			msg = "当前不存在组织信息";
			size = 0;
			result.setStatus(0);
		}
		result.setMsg(msg);
		result.set("size", size);
		result.set("result", posts);
		return result;
	}
	
	/**
	 *查询岗位下公司别和账套信息
	 *
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo queryJob(EiInfo inInfo) {
		String msg = "";
		Integer size = 0;
		EiInfo result = new EiInfo();
		String postCname = inInfo.getString("postCname");
		String postEname = inInfo.getString("postEname");

		// Requires postCname or postEname; both go into the map unchanged, null or blank included.
		if (StringUtils.isBlank(postCname) & StringUtils.isBlank(postEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("岗位代码与岗位名必须二选一");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("postCname", postCname);
		queryMap.put("postEname", postEname);
		List posts = this.dao.query("XSPOPost.queryPostMemberByPostId", queryMap, 0, -999999);

		if (posts.size() != 0) {
			msg = "当前存在岗位所属组织的公司别和账套信息";
			size = posts.size();
			result.setStatus(1);
		} else {
			msg = "当前不存在岗位所属组织的公司别和账套信息";
			size = 0;
			result.setStatus(0);
		}
		result.setMsg(msg);
		result.set("size", size);
		result.set("result", posts);
		return result;
	}

	/**
	 *查询公司账套信息
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo queryCompany(EiInfo inInfo) {
		String msg = "";
		Integer size = 0;
		EiInfo result = new EiInfo();
		String companyEname = inInfo.getString("companyEname");
		String companyCname = inInfo.getString("companyCname");
		String sobEname = inInfo.getString("sobEname");
		String sobCname = inInfo.getString("sobCname");


		// All four values blank fails the call; if any one is present the query runs with all four
		// keys in the map.
		if (StringUtils.isBlank(companyEname) & StringUtils.isBlank(companyCname) & StringUtils.isBlank(sobEname) & StringUtils.isBlank(sobCname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("公司和账套必须要有一个");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("companyEname", companyEname);
		queryMap.put("companyCname", companyCname);
		queryMap.put("sobEname", sobEname);
		queryMap.put("sobCname", sobCname);
		// Rows come from XSOG07.query, and status and size follow the same pattern as the other
		// lookup methods.
		List posts = this.dao.query("XSOG07.query", queryMap, 0, -999999);
		if (posts.size() != 0) {
			msg = "当前存在公司账套别信息";
			size = posts.size();
			result.setStatus(1);
		} else {
			msg = "当前不存在公司账套别信息";
			size = 0;
			result.setStatus(0);
		}
		result.setMsg(msg);
		result.set("size", size);
		result.set("result", posts);
		return result;
	}

	/**
	 * 查询用户组的岗位人员组织信息
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo getGroupUsersByGroupEname(EiInfo inInfo) {
		String msg = "";
		Integer size = 0;
		EiInfo result = new EiInfo();
		String groupCname = inInfo.getString("groupCname");
		String groupEname = inInfo.getString("groupEname");


		// Requires groupCname or groupEname; both are passed to the member query as given.
		if (StringUtils.isBlank(groupCname) & StringUtils.isBlank(groupEname)) {
			inInfo.setStatus(-1);
			inInfo.setMsg("群组代码和群组名必须要有一个");
			return inInfo;
		}

		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("groupCname", groupCname);
		queryMap.put("groupEname", groupEname);
		List posts = this.dao.query("XSPOPost.queryPostMemberByGroupId", queryMap, 0, -999999);

		if (posts.size() != 0) {
			msg = "当前存在所属用户组的岗位人员组织信息";
			size = posts.size();
			result.setStatus(1);
		} else {
			msg = "当前不存在所属用户组的岗位人员组织信息";
			size = 0;
			result.setStatus(0);
		}
		result.setMsg(msg);
		result.set("size", size);
		result.set("result", posts);
		return result;
	}
	
	/**
	 * 组织分层获取SOA接口
	 * @param inInfo
	 * @return EiInfo
	 */
	public EiInfo expandPath(EiInfo inInfo) {
		String msg = "";
		// status starts at -1 so that any path not setting it reports failure.
		int status = -1;
		List orgList = new ArrayList();
		// size starts at 1 and is set to 0 only when the query returns no rows; a blank orgEname
		// leaves it at 1 while status is -1.
		Integer size = 1;
		
		String orgEname = inInfo.getString("orgEname");
		
		try {
			// Only a non-empty orgEname triggers the query; otherwise an input error message is
			// returned.
			if (StringUtils.isNotEmpty(orgEname)) {
				Map parameter = new HashMap();
				parameter.put("orgEname", orgEname);
				orgList = dao.query("XSOG01.queryOrgByOrgEnameAndLevel", parameter);
				if (orgList.size() > 0) {
					status = 1;
					msg = "组织机构查询成功!";
				} else {
					size = 0;
					status = 0;
					msg = "组织机构查询成功!无数据";
				}
			} else {
				msg = "入参错误:组织机构编码不能为空!";
				status = -1;
			}
		} catch (PlatException e) {
			msg = e.getMessage();
			status = -1;
		}
		
		// 返回结果集
		EiInfo outInfo = new EiInfo();
		outInfo.setMsg(msg);
		outInfo.setStatus(status);
		outInfo.set("result", orgList);
		outInfo.set("size", size);
		return outInfo;
	}
}
