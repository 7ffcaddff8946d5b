/*
 * Serves the screen that grants data sets to authorization groups. initLoad prepares the result
 * blocks. query, insert, update and delete work on the rows of the "result" block through the dao
 * inherited from ServiceBase and the XSDA01 statements. The queryFor methods fill the lists of
 * groups, resources and SQL definitions. Insert and delete write an XEyeEntity audit record per
 * row through this.log, naming the current user from UserSession. Each write loop stops at the
 * first failing row, sets status -1 with a message and returns the input EiInfo, so later rows are
 * not processed.
 */
package com.renrirex.xservices.xs.da.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.da.domain.XSDA01;
import com.renrirex.xservices.xs.da.domain.XSDA02;
import com.renrirex.xservices.xs.da.domain.XSDA04;
import com.renrirex.xservices.xs.da.domain.XSDA09;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceXSDA01 extends ServiceBase {
	private static final Logger logger = Logger.getLogger(ServiceXSDA01.class);
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		// Lets the base class build the default blocks from an XSDA01 instance, then adds empty
		// "result" and "resultResGroup" blocks so both exist in the reply before any query runs.
		EiInfo outInfo = super.initLoad(inInfo, new XSDA01());
		outInfo.addBlock("result");
		outInfo.addBlock("resultResGroup");
		return outInfo;
	}

	/**
	 * 查询授权组的数据集授权
	 * 
	 * @param inInfo
	 *            输入查询条件
	 * @return 输出查询结果集
	 */
	@SuppressWarnings({ "rawtypes" })
	public EiInfo query(EiInfo inInfo) 
	{
		XSDA01  dao = new XSDA01();
		// Runs the XSDA01.query statement through ServiceBase with the conditions in inInfo; the
		// local XSDA01 instance goes to the base query, while the write methods use the inherited
		// dao.
		EiInfo outInfo = super.query(inInfo, "XSDA01.query", dao);

		return outInfo;	
	} 
   
	@SuppressWarnings({ "rawtypes", "static-access" })
	public EiInfo delete(EiInfo inInfo) {
		StringBuffer sb = new StringBuffer();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rows = eiBlock.getRowCount();
		for(int i = 0;i<rows;i++){
			Map curMap = eiBlock.getRow(i);
			// Each row must carry authResourceId, authGroupId and authObjectId; a missing key
			// gives null, and toString then throws outside the try block, so that exception leaves
			// the method without setting status -1.
			String authResourceId = curMap.get("authResourceId").toString();
			String authGroupId = curMap.get("authGroupId").toString();
			String authObjectId = curMap.get("authObjectId").toString();
			Map<String,String> paramterMap = new HashMap<String,String>();
			paramterMap.put("authResourceId", authResourceId);
			paramterMap.put("authGroupId", authGroupId);
			paramterMap.put("authObjectId",authObjectId);
						
			try{	
				// The three ids are the whole key for XSDA01.delete; the authGroupEname,
				// authResourceEname and sqlId values in the row are used only for the audit
				// record.
				dao.delete("XSDA01.delete", paramterMap);
				XEyeEntity xeye = new XEyeEntity();
				xeye.setLogId("1105");
				xeye.setLogName("解除权限");
				// The audit text is built from the row as sent in the request, not re-read after
				// the delete, with the current time formatted as yyyy-MM-dd HH:mm:ss.
				xeye.setInvokeInfo(UserSession.getUser().getUsername()+"在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "为群组： "+curMap.get("authGroupEname")+  "解除了名为： "+curMap.get("authResourceEname")+"的数据集，条件定义ID为:"+curMap.get("sqlId")+"的权限过滤信息");
				// The status recorded is the request's status at this moment, before the method
				// sets its own status at the end.
				xeye.setStatus(inInfo.getStatus()+"");
				xeye.set("x_xs_agi",authGroupId);
				xeye.set("x_xs_on",UserSession.getUser().getUsername());
				xeye.set("x_xs_age",curMap.get("authGroupEname"));
				xeye.set("x_xs_ari",authResourceId);
				xeye.set("x_xs_are",curMap.get("authResourceEname"));
				xeye.set("x_xs_sqi", curMap.get("sqlId"));
				this.log(xeye);
				
			}catch(Exception e){
				// On the first failure the message names the 1-based row, e.g. the third row gives
				// 删除第3条记录失败 followed by the exception text; rows before it have already been
				// deleted and logged and are not restored here.
				sb.append("删除第" + (i + 1) + "条记录失败\n"+ e.getMessage());
				inInfo.setStatus(-1);
				inInfo.setMsg(sb.toString());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		// Reached only when every row succeeded, so the count is the row count; an empty block
		// gives 删除0条记录成功 with status 1.
		sb.append("删除" + rows + "条记录成功\n");
		if (inInfo.getStatus() != -1)
			inInfo.setStatus(1);
		inInfo.setMsg(sb.toString());
		return inInfo;
	}

	@SuppressWarnings({ "rawtypes", "static-access", "unchecked" })
	public EiInfo update(EiInfo inInfo) {
		StringBuffer sb = new StringBuffer();
		EiBlock eiBlock = inInfo.getBlock("result");
		List updatedMemberList = new ArrayList();
		int rows = eiBlock.getRowCount();
		for (int i = 0; i < rows; i++) {
			Map curMap = eiBlock.getRow(i);
			String authResourceId = curMap.get("authResourceId").toString();
			String authGroupId = curMap.get("authGroupId").toString();
			// Update also reads authGroupType and archiveFlag; as in delete, a missing key throws
			// before the try.
			String authGroupType = curMap.get("authGroupType").toString();
			String archiveFlag = curMap.get("archiveFlag").toString();
			Map<String,String> paramterMap = new HashMap<String,String>();
			paramterMap.put("authResourceId", authResourceId);
			paramterMap.put("authGroupId", authGroupId);
			paramterMap.put("authGroupType", authGroupType);
			paramterMap.put("archiveFlag", archiveFlag);
			// Revisor and revise time are set here for every row from the session user and the
			// curDateTimeStr14 timestamp, whatever the row contains.
			paramterMap.put("recRevisor", UserSession.getUser().getUsername());
			paramterMap.put("recReviseTime", DateUtils.curDateTimeStr14());
			try{
				dao.update("XSDA01.update", paramterMap);
				sb.append("更新第" + (i + 1) + "条记录成功\n");
				
				// After the update the same parameter map is reused for XSDA01.query with
				// authResourceId and authGroupId blanked, and the first returned row is collected;
				// an empty result makes get(0) throw, which is reported as a failure of this row
				// although its update has already been issued.
				paramterMap.put("authResourceId", "");
				paramterMap.put("authGroupId", "");
				List updateMemberList = dao.query("XSDA01.query",paramterMap);
				Map updateMemberMap = (Map) updateMemberList.get(0);
				updatedMemberList.add(updateMemberMap);
				
			}catch(Exception e){
				sb.append("更新第" + (i + 1) + "条记录失败\n");
				inInfo.setStatus(-1);
				inInfo.setMsg(sb.toString());
				// This second setMsg replaces the row-numbered text, so the reply carries only the
				// exception message.
				inInfo.setMsg(e.getMessage());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		if (inInfo.getStatus() != -1)
			inInfo.setStatus(1);
		// The success message holds one 更新第n条记录成功 line per row, e.g. two rows give lines for 1 and
		// 2.
		inInfo.setMsg(sb.toString());
		if(updatedMemberList.size()>0){
			
		}

		return inInfo;
	}

	@SuppressWarnings({ "rawtypes", "static-access", "unchecked" })
	public EiInfo insert(EiInfo inInfo) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbDetail = new StringBuffer();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rows = eiBlock.getRowCount();
		List insertMemberList = new ArrayList();
		for (int i = 0; i < rows; i++) {
			Map curMap = eiBlock.getRow(i);

			try {
				// The four ids are read inside the try, so a missing key here is caught and
				// reported as a failed row, unlike in delete and update.
				String sqlId = curMap.get("sqlId").toString();
				String authResourceId = curMap.get("authResourceId").toString();
				String authGroupId = curMap.get("authGroupId").toString();
				String authObjectId = curMap.get("authObjectId").toString();
				
				// sqlId, authGroupId and authResourceId must be non-empty; authObjectId may be
				// empty. The first row failing this check ends the call with status -1, leaving
				// earlier rows inserted.
				if("".equals(sqlId)||"".equals(authGroupId)||"".equals(authResourceId)){
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,授权集合，授权资源以及SQL标识均不能为空\n");
					inInfo.setStatus(-1);
					return inInfo;
				}
				Map paramterMap = new HashMap();
				paramterMap.put("sqlId", sqlId);
				paramterMap.put("authResourceId", authResourceId);
				paramterMap.put("authGroupId", authGroupId);
				paramterMap.put("authObjectId", authObjectId);
				
				// The duplicate check uses all four ids; any matching row rejects the insert of
				// this row and stops the loop.
				List existList =  dao.query("XSDA01.query",paramterMap);
				if(existList!=null&&existList.size()>0){
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败,该记录已存在\n");
					inInfo.setStatus(-1);
					// Blanking the key fields changes the row inside the request's result block,
					// so the returned EiInfo shows them cleared.
					curMap.put("authResourceId", "");
					curMap.put("authGroupId", "");
					curMap.put("sqlId", "");
					return inInfo;
				}
				curMap.put("recCreator",UserSession.getUser().getUsername());
				curMap.put("recCreateTime",DateUtils.curDateTimeStr14());
				// archiveFlag defaults to "0" when absent or empty; a non-String value fails the
				// cast and is reported as a failed row.
				String archiveFlag = (String)curMap.get("archiveFlag");
				if(null==archiveFlag||"".equals(archiveFlag)){
					archiveFlag = "0";
					curMap.put("archiveFlag", archiveFlag);
				}
				// On insert the revisor fields get a single space rather than an empty string.
				curMap.put("recRevisor", " ");
				curMap.put("recReviseTime", " ");
				dao.insert("XSDA01.insert", curMap);
				
				// The new row is read back with the same four keys to get authGroupEname and
				// authResourceEname for the audit text; get(0) throws if nothing comes back,
				// reporting this row as failed after its insert.
				List updateMemberList = dao.query("XSDA01.query",paramterMap);
				Map updateMemberMap = (Map) updateMemberList.get(0);
				insertMemberList.add(updateMemberMap);
				XEyeEntity xeye = new XEyeEntity();
				xeye.setLogId("1104");
				xeye.setLogName("授予权限");
				xeye.setInvokeInfo(UserSession.getUser().getUsername()+"在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "为群组： "+updateMemberMap.get("authGroupEname")+  "授予了名为： "+updateMemberMap.get("authResourceEname")+"的数据集，条件定义ID为:"+sqlId+"的权限过滤信息");
				xeye.setStatus(inInfo.getStatus()+"");
				xeye.set("x_xs_agi",authGroupId);
				xeye.set("x_xs_on",UserSession.getUser().getUsername());
				xeye.set("x_xs_age",updateMemberMap.get("authGroupEname"));
				xeye.set("x_xs_ari",authResourceId);
				xeye.set("x_xs_are",updateMemberMap.get("authResourceEname"));
				xeye.set("x_xs_sqi", sqlId);
				this.log(xeye);
			} catch (Exception e) {
				sb.append("新增第" + (i + 1) + "条记录失败\n"+e.getMessage());
				curMap.put("authResourceId", "");
				curMap.put("authGroupId", "");
				curMap.put("sqlId", "");
				inInfo.setStatus(-1);
				inInfo.setMsg(sb.toString());
				sbDetail.append(e.getMessage());
				logger.error(e.getMessage());
				return inInfo;
			}
		}
		sb.append("新增" + rows + "条记录成功\n");
		if (inInfo.getStatus() != -1)
		{ 
			
			inInfo.setStatus(1);
		}
		inInfo.setMsg(sb.toString());
		inInfo.setDetailMsg(sbDetail.toString());
		
		if(insertMemberList.size()>0){
			// On success the result block's rows are replaced by the rows read back, one per
			// inserted row, so the reply carries the stored values.
			eiBlock.setRows(insertMemberList);
		}

		return inInfo;
	}


	
	 public EiInfo queryForMemberGroups(EiInfo inInfo) 
	    {
			// The groupId condition is always cleared, so the list is never narrowed by a group
			// chosen earlier.
			inInfo.setCell(EiConstant.queryBlock, 0, "groupId", "");
			// When only resultAuthGroup is sent, a standard result block with its attributes is
			// created so the base query finds its column attributes there.
			if(null==inInfo.getBlock(EiConstant.resultBlock)&&null!=inInfo.getBlock("resultAuthGroup")){
				EiBlock resultBlock = new EiBlock(EiConstant.resultBlock);
				resultBlock.setAttr(inInfo.getBlock("resultAuthGroup").getAttr());
				inInfo.setBlock(resultBlock);
			}
			String loginName = UserSession.getUser().getUsername();
			// Non-admin users get a loginName condition; admins, as judged by
			// LoginUserDetails.isUserAdmin, query without it.
			if(!LoginUserDetails.isUserAdmin(loginName)){

				inInfo.set("inqu_status-0-loginName", loginName);
			}
			
			EiInfo outInfo = super.query(inInfo, "XSDA01.queryForMemberGroups", new XSDA02());

			EiBlock eiBlock = new EiBlock("resultAuthGroup");
			// Rows move into a block named resultAuthGroup; attributes come from the request's
			// result block when resultAuthGroup was sent, otherwise from the query output.
			eiBlock.setRows(outInfo.getBlock(EiConstant.resultBlock).getRows());
			if(null!=inInfo.getBlock("resultAuthGroup")){
				eiBlock.setAttr(inInfo.getBlock(EiConstant.resultBlock).getAttr());
			}else{
				eiBlock.setAttr(outInfo.getBlock(EiConstant.resultBlock).getAttr());
			}
            
			outInfo.setBlock(eiBlock);
			// Clearing the message keeps the base query's message out of the reply.
			outInfo.setMsg("");
			return outInfo;	
	    }
	    
		public EiInfo queryForMemberResource(EiInfo inInfo) {
			if(null==inInfo.getBlock(EiConstant.resultBlock)&&null!=inInfo.getBlock("resultResource")){
				EiBlock resultBlock = new EiBlock(EiConstant.resultBlock);
				resultBlock.setAttr(inInfo.getBlock("resultResource").getAttr());
				inInfo.setBlock(resultBlock);
			}
			// Without a query block, type DATAS is set as the default condition.
			if(inInfo.getBlock(EiConstant.queryBlock)==null){
				inInfo.set("inqu_status-0-type", "DATAS");
			}

			String loginName = UserSession.getUser().getUsername();
			if(!LoginUserDetails.isUserAdmin(loginName)){

				inInfo.set("inqu_status-0-loginName", loginName);
			}
			
			// Uses the XSDA06.queryResource statement with an XSDA04 instance rather than an
			// XSDA01 statement.
			EiInfo outInfo = super.query(inInfo, "XSDA06.queryResource", new XSDA04());
			EiBlock eiBlock = new EiBlock("resultResource");
			eiBlock.setRows(outInfo.getBlock(EiConstant.resultBlock).getRows());
			if(null!=inInfo.getBlock("resultResource")){
				eiBlock.setAttr(inInfo.getBlock("resultResource").getAttr());
			}else{
				eiBlock.setAttr(outInfo.getBlock(EiConstant.resultBlock).getAttr());
			}
	        outInfo.setBlock(eiBlock);
			outInfo.setMsg("");
			return outInfo;	
	    }
		
		@SuppressWarnings({ "static-access", "unchecked" })
		public EiInfo queryForSqlId(EiInfo inInfo){
			if(null==inInfo.getBlock(EiConstant.resultBlock)&&null!=inInfo.getBlock("resultSqlId")){
				EiBlock resultBlock = new EiBlock(EiConstant.resultBlock);
				resultBlock.setAttr(inInfo.getBlock("resultSqlId").getAttr());
				inInfo.setBlock(resultBlock);
			}
			if(inInfo.getBlock(EiConstant.queryBlock)!=null){
				EiBlock queryBlock = inInfo.getBlock(EiConstant.queryBlock);
				List queryList = queryBlock.getRows();
				Map queryMap = (Map)queryList.get(0);
				// The authSqlId condition is copied to sqlId in the first query row before
				// XSDA09.query runs; a query block with no rows makes get(0) throw.
				queryMap.put("sqlId", queryMap.get("authSqlId"));				
			}
			EiInfo outInfo = super.query(inInfo, "XSDA09.query", new XSDA09());
			EiBlock eiBlock = new EiBlock("resultSqlId");
			eiBlock.setRows(outInfo.getBlock(EiConstant.resultBlock).getRows());
			if(null!=inInfo.getBlock("resultSqlId")){
				eiBlock.setAttr(inInfo.getBlock("resultSqlId").getAttr());
			}else{
				eiBlock.setAttr(outInfo.getBlock(EiConstant.resultBlock).getAttr());
			}
	        outInfo.setBlock(eiBlock);
			outInfo.setMsg("");
			return outInfo;
		}
		public EiInfo queryGroupResource(EiInfo inInfo) {
			// The three conditions are read from the first query row and passed to
			// XSDA01.queryGroupResource unchanged.
			String groupId = (String) inInfo.getCell(EiConstant.queryBlock, 0, "groupId");
			String resourceEnames = (String) inInfo.getCell(EiConstant.queryBlock, 0, "resourceEnames");
			String types = (String) inInfo.getCell(EiConstant.queryBlock, 0, "types");
			Map<String,String> pMap = new HashMap<String,String>();
			pMap.put("authGroupId", groupId);
			pMap.put("resourceEnames", resourceEnames);
			pMap.put("types", types);
			java.util.List<Map> rows = dao.query("XSDA01.queryGroupResource", pMap);
			// Unlike the other queries, the rows go straight into the resultResGroup block of the
			// incoming EiInfo, which is returned.
			inInfo.setRows("resultResGroup", rows);	
			return inInfo;
		}

}
