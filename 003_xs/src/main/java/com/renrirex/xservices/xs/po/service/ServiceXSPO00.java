/*
 * Lists the logged-in user's posts and their organizations, and stores a chosen post in the user
 * session. initLoad drops the result block, so the first query call rebuilds it with the column
 * metadata from getPostMeta. Both query and selectPost run the same "XSPO00.query" statement,
 * keyed only by the session user's uuid. selectPost accepts a post name only if that query returns
 * it for the current user.
 */
package com.renrirex.xservices.xs.po.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PO端：1.查询当前登录用户的岗位和所属部门
 * <br> 2.设置当前登录用户的岗位信息
 */
public class ServiceXSPO00 extends ServiceBase {
	
	/**
	 * 默认服务初始化，将结果块Block移除
	 */
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		inInfo =super.initLoad(inInfo);
		// Without this removal, query would reuse the inherited result block and never attach the
		// post column metadata.
		inInfo.getBlocks().remove(EiConstant.resultBlock);
		return inInfo;
	}
	
	/**
	 * 查询当前登录用户的岗位和所属部门
	 * 
	 * @param inInfo EiInfo 对象
	 * 
	 * @return  inInfo EiInfo 对象
	 */
	public EiInfo query(EiInfo inInfo) {
		EiBlock block = inInfo.getBlock(EiConstant.resultBlock);
		// An existing result block keeps its own metadata; only a freshly added block gets the
		// post columns.
		if (block == null) {
			block = inInfo.addBlock(EiConstant.resultBlock);
			block.addBlockMeta(getPostMeta());
		}
		String userId = UserSession.getUserUuid();
		Map queryMap = new HashMap();
		queryMap.put("userId", userId);
		// Only the session user id is passed, so the caller cannot query another user's posts.
		List<Map> result = dao.query("XSPO00.query", queryMap);
		//给查询的结果，设置块
		block.setRows(result);
		//存入查询结果的数量
		block.set(EiConstant.countStr, result.size());
		//设置偏移量
		block.set(EiConstant.offsetStr, EiConstant.defaultOffset);
		//设置单次查询的上限
		block.set(EiConstant.limitStr, 1000);
		return inInfo;
	}
	/**
	 * 设置岗位信息，将查询到的岗位信息，放入当前用户的session中
	 * 
	 * @param inInfo Eiinfo 对象
	 * 
	 * @return  inInfo EiInfo 对象
	 */
	public EiInfo selectPost(EiInfo inInfo) {
		// The result entry is read as a plain map carrying postEname; if it is absent,
		// findUserPost gets null and the session is left unchanged.
		Map data = (Map)inInfo.get(EiConstant.resultBlock);
		Map post = findUserPost(data == null ? null : data.get("postEname"));
		// A name that is not one of the user's posts yields null here, so it is never written into
		// the session.
		if (post != null) {
			UserSession.setProperty("postEname", post.get("postEname"));
	        UserSession.setProperty("postCname", post.get("postCname"));
		}
		return inInfo;
	}

	/**
	 * Returns the first row whose postEname equals the argument, or null when the argument is
	 * null, the user has no rows, or nothing matches.
	 */
	private Map findUserPost(Object postEname) {
		if (postEname == null) {
			return null;
		}
		Map queryMap = new HashMap();
		queryMap.put("userId", UserSession.getUserUuid());
		List<Map> posts = dao.query("XSPO00.query", queryMap);
		for (Map post : posts) {
			// Calling equals on the argument means a value of another type, for example an
			// Integer, never matches a String column value.
			if (postEname.equals(post.get("postEname"))) {
				return post;
			}
		}
		return null;
	}
	
	private EiBlockMeta getPostMeta() {
		// Columns are added in this order, and only postId is marked as the primary key.
		EiBlockMeta eiMetadata = new EiBlockMeta();
		// The single variable is reassigned for each column, which is safe because every column is
		// added to the metadata before the next one is created.
		EiColumn eiColumn = new EiColumn("postId");
		eiColumn.setPrimaryKey(true);
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("岗位编码");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("postEname");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("岗位英文名");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("postCname");
		eiColumn.setFieldLength(128);
		eiColumn.setDescName("岗位中文名");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("orgId");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("组织机构编码");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("orgEname");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("组织机构英文名");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("orgCname");
		eiColumn.setFieldLength(128);
		eiColumn.setDescName("组织机构中文名");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("postAttribute");
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("岗位性质");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("postProfession");
		eiColumn.setFieldLength(10);
		eiColumn.setDescName("专业");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("phoneNumber");
		eiColumn.setFieldLength(20);
		eiColumn.setDescName("电话号码");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("recCreator");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("创建人");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("recCreateTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("创建时间");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("recRevisor");
		eiColumn.setFieldLength(32);
		eiColumn.setDescName("修改人");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("recReviseTime");
		eiColumn.setFieldLength(14);
		eiColumn.setDescName("修改时间");
		eiMetadata.addMeta(eiColumn);
		eiColumn = new EiColumn("archiveFlag");
		eiColumn.setFieldLength(1);
		eiColumn.setDescName("归档标记");
		eiMetadata.addMeta(eiColumn);
		return eiMetadata;
	}
	
	
}
