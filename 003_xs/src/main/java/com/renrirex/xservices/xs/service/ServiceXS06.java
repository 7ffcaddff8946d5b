/*
 * Manages XS06 links between a member and its parent. Plain reads use the base query with XS06
 * statements. The two resource lookups add a login-name condition for non-admin users and rename
 * the generic result block to resultA or resultB, so one page can carry both grids. Insert and
 * delete stamp audit fields and forward rows to remote services, and deleteGroupFromTree gathers
 * every link that touches one id and sends them through delete. Update writes each row locally
 * through the DAO, re-reads it, and returns the refreshed rows with a message for each row.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.domain.XS04;
import com.renrirex.xservices.xs.domain.XS05;
import com.renrirex.xservices.xs.domain.XS06;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS06 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS06.class);

	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		return super.initLoad(inInfo, new XS06());
	}

	public EiInfo insert(EiInfo inInfo) {
		EiInfo eiInfo = new EiInfo();
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		for (int i = 0; i < eiBlock.getRowCount(); i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			
			inInfoRowMap.remove("resourceGroupId");
			inInfoRowMap.put("recCreator", UserSession.getUser().getUsername());
			inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
		}
		eiInfo.addBlock(inInfo.getBlock(EiConstant.resultBlock));
		eiInfo.set(EiConstant.serviceId, "S_XS_43");
		return XServiceManager.call(eiInfo);
	}

	public EiInfo queryForGridMember(EiInfo inInfo) {
		EiInfo outInfo = super.query(inInfo, "XS06.queryForGridMember", new XS06());
		outInfo.getBlock(EiConstant.resultBlock);
		return outInfo;
	}

	public EiInfo queryForGridParent(EiInfo inInfo) {
		EiInfo outInfo = super.query(inInfo, "XS06.queryForGridParent", new XS06());
		outInfo.getBlock(EiConstant.resultBlock);
		return outInfo;
	}
	
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XS06.query", new XS06());
	}
	
	/**
	 * The base query reads and fills the block named result. When the caller sent only resultA,
	 * its attributes are first copied into a new result block so the query sees them.
	 */
	public EiInfo queryForMemberResourceGroups(EiInfo inInfo)
	{
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultA")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultA").getAttr());
			inInfo.setBlock(inBlock);
		}		
		String loginName = UserSession.getUser().getUsername();
		// For non-admin users, loginName is added as a condition on the first inqu_status row;
		// admins run the query without it.
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			inInfo.set("inqu_status-0-loginName",loginName);
		}
		EiInfo outInfo = super.query(inInfo, "XS06.queryMemberResourceGroups", new XS05());
		// The rows are returned under resultA. That block takes the caller's resultA attributes
		// when present and the query's own attributes otherwise, and the message is cleared.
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
	
	/**
	 * Uses the same renaming as queryForMemberResourceGroups, but with resultB, the
	 * XS06.queryResource statement and the XS04 row type.
	 */
	public EiInfo queryForMemberResource(EiInfo inInfo)
	{
		if (null == inInfo.getBlock("result") && null != inInfo.getBlock("resultB")) {
			EiBlock inBlock = new EiBlock("result");
			inBlock.setAttr(inInfo.getBlock("resultB").getAttr());
			inInfo.setBlock(inBlock);
		}		
		String loginName = UserSession.getUser().getUsername();
		if (!LoginUserDetails.isUserAdmin(loginName)) {
			inInfo.set("inqu_status-0-loginName",loginName);
		}		
		EiInfo outInfo = super.query(inInfo, "XS06.queryResource", new XS04());
		EiBlock eiBlock = new EiBlock("resultB");
		eiBlock.setRows(outInfo.getBlock("result").getRows());
		
		if (null != inInfo.getBlock("resultB")) {
			eiBlock.setAttr(inInfo.getBlock("resultB").getAttr());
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
		eiInfo.set(EiConstant.serviceId, "S_XS_44");
		return XServiceManager.call(eiInfo);
	}
	
	/**
	 * Collects the rows where the id is the member and the rows where it is the parent, and
	 * deletes them all in one block. For example, id G with links (G under P) and (C under G)
	 * yields both rows. Because delete stamps and forwards these rows, the remote service receives
	 * the rows exactly as the DAO returned them.
	 */
	public EiInfo deleteGroupFromTree(EiInfo inInfo) {
		String resourceMemberId = (String) inInfo.get("resourceMemberId");
		
		Map map = new HashMap();
		map.put("resourceMemberId", resourceMemberId);
		List members = this.dao.query("XS06.query", map);
		
		map.put("resourceMemberId", "");
		map.put("resourceParentId", resourceMemberId);
		List parents = this.dao.query("XS06.query", map);
		
		List resultList = new ArrayList();
		resultList.addAll(members);
		resultList.addAll(parents);
		
		EiBlock eiBlock = new EiBlock("result");
		eiBlock.setRows(resultList);
		
		EiInfo eiInfo = new EiInfo();

		eiInfo.setBlock(eiBlock);
		
		return this.delete(eiInfo);
	}
	
	
	/**
	 * Unlike insert and delete, this writes through the local DAO one row at a time and does not
	 * stop on error. Each failure adds a failure line, appends the exception text to the detail
	 * message and sets status -1, and the remaining rows are still attempted. Status is set to 1
	 * only when it is not already -1.
	 */
	public EiInfo update(EiInfo inInfo) {
		StringBuffer buffer= new StringBuffer();
		StringBuffer detail = new StringBuffer();
		
		List<Map> updatedMemberList = new ArrayList<Map>();
		EiBlock eiBlock = inInfo.getBlock("result");
		int rowCount = eiBlock.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Map inInfoRowMap = eiBlock.getRow(i);
			inInfoRowMap.put("recRevisor", UserSession.getUser().getUsername());
			inInfoRowMap.put("recReviseTime", DateUtils.curDateTimeStr14());
			try {
				this.dao.update("XS06.update", inInfoRowMap);
				buffer.append("更新资源:"
						+ eiBlock.getCell(i, "memberEname") 
						+ " 资源所属组:"+eiBlock.getCell(i, "resourceParentName")
						+ " 的记录成功\n");
			
				// After a successful write, the row is read back by its member and parent ids. A
				// null id or an empty re-read throws at this point, so that row is reported as
				// failed even though its update has already run.
				String resourceMemberId = inInfoRowMap.get("resourceMemberId").toString();
				String resourceParentId = inInfoRowMap.get("resourceParentId").toString();
				
				Map map = new HashMap();
				map.put("resourceMemberId", resourceMemberId);
				map.put("resourceParentId", resourceParentId);
				List updateMemberList = this.dao.query("XS06.query", map);
				Map updateMemberMap = (Map) updateMemberList.get(0);
				updatedMemberList.add(updateMemberMap);

			} catch (Exception ex) {
				buffer.append("更新资源:"  + eiBlock.getCell(i, "memberEname")
						+ " 资源所属组:"+eiBlock.getCell(i, "resourceParentName")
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
		// The block rows are replaced by the re-read rows only if at least one row succeeded. With
		// mixed results, the failed rows drop out of the returned block; with no successes, the
		// caller's stamped rows come back.
		if(updatedMemberList.size() > 0){
			eiBlock.setRows(updatedMemberList);
		}
		return inInfo;
	}

	/**
	 * Works the same way as the other count methods: it returns the first element of XS06.count as
	 * the total, or -1 with the message appended to buffer on any failure.
	 */
	public int getAllRecordCount(StringBuffer buffer, Map param) {
		try {
			List countList = this.dao.query("XS06.count", param);
			return ((Integer) countList.get(0)).intValue();
		} catch (Exception ex) {
			buffer.append(ex.getMessage()).append("\n");
		}
		return -1;
	}

}
