/*
 * Handles XS07 authorization records, each linking a subject to an object and an operation type.
 * initLoad runs a full query when a subjectId filter arrives and otherwise does a plain initial
 * load. Insert and delete stamp audit fields and forward the result block to remote services,
 * while update writes locally and returns re-read rows with a message for each row.
 * insertUserGroupAuth resolves a resource name to its id before handing off to insert, and
 * queryForGridObject maps the object name filter and returns rows under resultA.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS07;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS07 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS07.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		// A null or empty subjectId both take the base initLoad branch. Whichever branch runs, the
		// message is cleared before returning.
		String subjectId = (String)inInfo.get("inqu_status-0-subjectId");
		EiInfo outInfo = null;
		if(subjectId != null && !"".equals(subjectId)){
			outInfo = this.query(inInfo);
		}else{
			outInfo = super.initLoad(inInfo, new XS07());			
		}
		outInfo.setMsg("");
		return outInfo;
	}

	public EiInfo insert(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_45");
		return XServiceManager.call(eiInfo);
	}
	
	/**
	 * Looks up the resource whose resourceEname equals objectName and writes the first match's
	 * resourceId into objectId on every result row, so all rows point at the same object. If
	 * nothing matches, it returns status -1 with a message asking for the page or button to be
	 * registered on the XS04 page, and inserts nothing.
	 */
	public EiInfo insertUserGroupAuth(EiInfo inInfo) {
		String objectName = (String) inInfo.get("objectName");
		Map map = new HashMap();
		map.put("resourceEname", objectName);
		try {
			List objectIdList = this.dao.query("XSResourceManage.queryResource", map);
			if(null != objectIdList && objectIdList.size() >0 ){
				String resourceId = ((Map) objectIdList.get(0)).get("resourceId").toString();
				EiBlock eiBlock = inInfo.getBlock("result");
				int rowCount = eiBlock.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					Map resultMap = eiBlock.getRow(i);
					resultMap.put("objectId", resourceId);
				}
			}else{
				inInfo.setMsg("该页面/按钮信息还未注册，请至XS04页面注册！");
				inInfo.setStatus(-1);
				return inInfo;
			}
		}catch(Exception ex){
			logger.error(ex.getMessage());
		}
		return insert(inInfo);
	}

	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS07.query", new XS07());
	}
	
	public EiInfo queryForGridObject(EiInfo inInfo) {
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultA")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultA").getAttr());
			inInfo.setBlock(inBlock);
		}
		// Only the first inqu_status row is changed, and a missing or empty inqu_status block
		// leaves the conditions untouched. For example, objectCname "Orders" gives objectName
		// "Orders", and a blank objectCname gives a single space.
		EiBlock queryBlock = inInfo.getBlock("inqu_status");
		if(null != queryBlock && queryBlock.getRowCount() > 0){
			Map queryMap =  queryBlock.getRow(0);
			//用objectCname过滤条件作为objectName，未填时置为空格
			String objectCname = (String)queryMap.get("objectCname");
			if(null != objectCname && !"".equals(objectCname)){
				queryMap.put("objectName", queryMap.get("objectCname"));			
			}else{
				queryMap.put("objectName", " ");				
			}
		}		
		// Non-admin users are limited by adding loginName as a query condition.
		String loginName = UserSession.getUser().getUsername();
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			inInfo.set("inqu_status-0-loginName",loginName);
		}		
		EiInfo outInfo = super.query(inInfo, "XS07.queryForGridObject", new XS07());
		// The query's rows move from result to resultA, which keeps the caller's resultA
		// attributes when they were sent; the message is then cleared.
		EiBlock eiBlock = new EiBlock("resultA");
		eiBlock.setRows(outInfo.getBlock("result").getRows());
		
		if (null != inInfo.getBlock("resultA")) {
			eiBlock.setAttr(inInfo.getBlock("resultA").getAttr());
		} else {
			eiBlock.setAttr(outInfo.getBlock("result").getAttr());
		}
		outInfo.setBlock(eiBlock);
		outInfo.setMsg("");
		return outInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_46");
		return XServiceManager.call(eiInfo);
	}

	/**
	 * Follows the same row-by-row flow as the XS06 update. Each row is stamped, written with
	 * XS07.update, then read back by subjectId, objectId and operationType. Any exception marks
	 * the whole call with status -1, but the remaining rows still run.
	 */
	public EiInfo update(EiInfo inInfo) {
		StringBuffer buffer= new StringBuffer();
		StringBuffer detail = new StringBuffer();
		
		List<Map> updatedAuthList = new ArrayList<Map>();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
			try {
				this.dao.update("XS07.update", inInfoRowMap);
				buffer.append("更新授权主体:"
						 +  inInfo.getBlock("result").getCell(i, "subjectName") 
						+" 授权客体:"+ inInfo.getBlock("result").getCell(i, "objectName")
						+ " 的记录成功\n");
				// A null subjectId or objectId, or an empty re-read, throws after the update has
				// been written, and that row is then counted as failed.
				String subjectId = inInfoRowMap.get("subjectId").toString();
				String objectId = inInfoRowMap.get("objectId").toString();
				
				Map map = new HashMap();
				map.put("subjectId", subjectId);
				map.put("objectId", objectId);
				map.put("operationType", inInfoRowMap.get("operationType"));
				List updateAuthList = this.dao.query("XS07.query", map);
				
				Map updateAuthMap = (Map) updateAuthList.get(0);
				updatedAuthList.add(updateAuthMap);
			} catch (Exception ex) {
				buffer.append("更新授权主体:"  + inInfo.getBlock("result").getCell(i, "subjectName") 
						+ " 授权客体:"+ inInfo.getBlock("result").getCell(i, "objectName")
						+ " 的记录失败\n");
				inInfo.setStatus(-1);
				detail.append(ex.getMessage());
				logger.error(ex.getMessage());
			}			
		}
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		// Successful re-reads replace the block rows. If none succeeded, the caller's stamped rows
		// stay in place.
		if(updatedAuthList.size() > 0){
			eiBlock.setRows(updatedAuthList);
		}
		return inInfo;
	}

	/**
	 * Returns the first element of XS07.count as the total, or -1 with the exception message
	 * appended to buffer on any failure.
	 */
	public int getAllRecordCount(StringBuffer buffer, Map param) {
		try {
			List countList = this.dao.query("XS07.count", param);
			return ((Integer) countList.get(0)).intValue();
		} catch (Exception ex) {
			buffer.append(ex.getMessage()).append("\n");
		}
		return -1;
	}
	
	/**
	 * Chooses the lookup by subjectType. RESOURCE reads XS04 by resourceId, RESOURCE_GROUP reads
	 * XS05 by resourceGroupId, USER_GROUP reads XS02 by groupId, and any other value, including
	 * null, reads XS01 by userId and returns loginName. Only the first row's name column is used,
	 * so an empty result throws.
	 */
	private String getSubjectName(String subjectType, String subjectId){
		Map map = new HashMap();
		String subjectName = null;
		List subjectList = null;
		
		if ("RESOURCE".equals(subjectType)) {
			map.put("resourceId", subjectId);
			subjectList = this.dao.query("XS04.query", map);
			subjectName = ((Map) subjectList.get(0)).get("resourceEname").toString();
		} else if ("RESOURCE_GROUP".equals(subjectType)) {
			map.put("resourceGroupId", subjectId);
			subjectList = this.dao.query("XS05.query", map);
			subjectName = ((Map) subjectList.get(0)).get("resourceGroupEname").toString();
		} else if ("USER_GROUP".equals(subjectType)) {
			map.put("groupId", subjectId);
			subjectList = this.dao.query("XS02.query", map);
			subjectName = ((Map) subjectList.get(0)).get("groupEname").toString();
		} else {
			map.put("userId", subjectId);
			subjectList = this.dao.query("XS01.query", map);
			subjectName = ((Map) subjectList.get(0)).get("loginName").toString();
		}
		return subjectName;
	}
}
