/*
 * Manages base user groups and the authorizations granted to them. initLoad sets up an empty
 * result grid and an "auth" grid, query and queryAuth fill them, insert and delete create and
 * remove groups through the XSUserManage service, and deleteAuth revokes authorizations through
 * XSAuthorizationManage. Insert and delete walk the result rows in order and stop at the first row
 * that fails, returning status -1 and a message. Before any remote call is made through
 * XLocalManager, each row is checked against the DAO for a duplicate English name, for remaining
 * authorization records or for child groups. The current UserSession user is recorded as creator
 * or revisor.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.ba.domain.AuthorizationTemplate;
import com.renrirex.xservices.xs.ba.domain.AuthorizationToBaseGroup;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA01 extends ServiceEPBase {

	private static Logger logger = LogManager.getLogger(ServiceXSBA01.class);

	public ServiceXSBA01() {
	}

	@Override
	public EiInfo initLoad(final EiInfo inInfo) {
		// A new EiInfo is returned instead of inInfo, so only column metadata goes back:
		// AuthorizationTemplate columns for the result grid and AuthorizationToBaseGroup columns
		// for the "auth" grid that queryAuth fills.
		EiInfo outInfo = new EiInfo();			
		EiBlock resultBlock = outInfo.addBlock(EiConstant.resultBlock);
		resultBlock.addBlockMeta(new AuthorizationTemplate().eiMetadata);
		EiBlock authBlock = outInfo.addBlock("auth");
		authBlock.addBlockMeta(new AuthorizationToBaseGroup().eiMetadata);
		return outInfo;
	}
	
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XSBA01.query", new AuthorizationTemplate());
	}
	
	public EiInfo queryAuth(EiInfo inInfo) {
		//查询授权时如果没有选择授权的主体，则不查询
		String groupId = inInfo.getString("inqu_status-0-subjectId");
		EiInfo outInfo;
		if (StringUtils.isEmpty(groupId)) {
			// With no group chosen, the request comes back unchanged and the auth grid stays
			// empty.
			outInfo = inInfo;
		} else {
			// Reads its conditions from inqu_status and writes the rows into the "auth" block.
			outInfo = super.query(inInfo, "XSBA01.queryAuth", new AuthorizationToBaseGroup(), false, new AuthorizationToBaseGroup().eiMetadata, "inqu_status", "auth", "auth");
		}
		return outInfo;
	}	
	
	public EiInfo insert(EiInfo inInfo) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		List insertedGroups = new ArrayList();
		EiBlock eiBlock 	=inInfo.getBlock("result");
		int rowCount	=eiBlock.getRowCount();	
		// The creator and timestamp are read once, so every group inserted in one call shares
		// them.
		String recCreator = UserSession.getUser().getUsername();
		String recCreateTime = DateUtils.curDateTimeStr14();
		for (int i = 0; i < rowCount; i++) {
			Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
			String groupEname = inInfoRowMap.get("groupEname").toString();
			String groupCname = inInfoRowMap.get("groupCname").toString();
			// Because of trim, a name made only of spaces counts as empty. Groups from earlier
			// rows have already gone through insertUserGroup when a later row is rejected.
			if("".equals(groupEname.trim()) || "".equals(groupCname.trim())) {
				inInfo.setMsg("新增第" + (i + 1) + "条记录失败,群组英文名及中文名均不能为空\n");
				inInfo.setStatus(-1);
				return inInfo;
			}
			try {
				//先判断该用户组英文名在系统中是否已经存在，若存在则不添加
				Map paramMap = new HashMap();
				paramMap.put("groupEname", groupEname);
				List existGroup = dao.query("XSBA01.queryUserGroup", paramMap);
				if(null == existGroup || existGroup.size() <= 0){
					// Removing the four hyphens from the 36-character UUID leaves a 32-character
					// hex id.
					String groupId = UUID.randomUUID().toString().replaceAll("-", "");
					String sortIndex = (String) inInfoRowMap.get("sortIndex");
					if (StringUtils.isBlank(sortIndex)) {
						sortIndex = "0";
					}
					//若表中没有相同的记录，则将数据添加到表中
					EiInfo info = new EiInfo();			
					info.set(EiConstant.serviceName, "XSUserManage");
					info.set(EiConstant.methodName, "insertUserGroup");
					info.set("result-0-groupEname", groupEname);
					info.set("result-0-groupCname", groupCname);
					info.set("result-0-groupId", groupId);
					info.set("result-0-groupType", "BASE");
					info.set("result-0-manageGroupEname", " ");
					info.set("result-0-recCreator", recCreator);
					info.set("result-0-recCreateTime", recCreateTime);
					info.set("result-0-recRevisor", "");
					info.set("result-0-recReviseTime", "");
					info.set("result-0-archiveFlag", "0");
					info.set("result-0-sortIndex", sortIndex);
					EiInfo oInfo = XLocalManager.call(info);
					// A negative status from the called service is thrown as PlatException, so the
					// catch below reports it with the 1-based row number.
					if (oInfo.getStatus() < 0) {
						throw new PlatException(oInfo.getMsg());
					}
					// 取出刚插入的数据		
					Map map = new HashMap();
					map.put("groupId", groupId);
					// Reloads the new group by id so that the reply carries the stored columns;
					// get(0) expects the insert to be visible to this query.
					List insertGroupList = dao.query("XSBA01.query", map);
					Map groupMap = (Map)insertGroupList.get(0);
					insertedGroups.add(groupMap);
				} else {
					inInfo.setMsg("新增第" + (i + 1) + "条记录失败," + "该用户组已存在" + "\n");
					// Clears the failing row's groupId before the request is returned to the page.
					inInfoRowMap.put("groupId", "");
					inInfo.setStatus(-1);
					return inInfo;
				}
			} catch (Exception ex) {
				buffer.append("新增第" + (i + 1) + "条记录失败\n" + ex.getMessage());
				inInfoRowMap.put("groupId", "");
				inInfo.setStatus(-1);
				inInfo.setMsg(buffer.toString());
				detail.append(ex.getMessage());
				logger.error(ex.getMessage());
				return inInfo;
			}		
		}
		// Reached only when every row succeeded, because each failure returns early; for an empty
		// block this reports 0 records with status 1.
		buffer.append("新增" + rowCount + "条记录成功\n");
		if (inInfo.getStatus() != -1) {
			inInfo.setStatus(1);
		}
		inInfo.setMsg(buffer.toString());
		inInfo.setDetailMsg(detail.toString());
		//返回插入的数据
		if(insertedGroups.size() > 0 ) {
			// Replaces the submitted rows with the reloaded ones; when nothing was inserted, the
			// block is left as sent.
			eiBlock.setRows(insertedGroups);
		}
		return inInfo;
	}	
	
	public EiInfo delete(EiInfo inInfo) {
		EiBlock block = inInfo.getBlock(EiConstant.resultBlock);	
		// outInfo is replaced by each deleteUserGroup reply, so the caller gets the last service
		// reply, or inInfo with -1 when a check blocks a row; an empty block returns inInfo
		// unchanged.
		EiInfo outInfo = inInfo;
		for (int i=0; i<block.getRowCount(); i++) {
			Map row = block.getRow(i);
			String groupId	= (String)row.get("groupId");			
			if(StringUtils.isEmpty(groupId)){
				outInfo.setStatus(-1);
				outInfo.setMsg("用户组ID["+groupId+"]为空，请重新查询");
				break;
			}
			String groupEname = (String) row.get("groupEname");
			//判断在XS07中存在用户组的授权数据，则给出提示信息
			Map map = new HashMap();
			map.put("subjectId", groupId);
			// Any XS07 record that has this group as its subject blocks the deletion.
			List groupAsSubjects = dao.query("XS07.query", map);			
			if(null != groupAsSubjects && groupAsSubjects.size() > 0){
				outInfo.setStatus(-1);
				outInfo.setMsg("用户组["+groupEname+"]下有未清理的授权数据，请先清理授权数据");
				break;
			}
			//判断在XS03中存在用户组的子用户组，则给出提示信息
			map.clear();
			map.put("parentId", groupId);
			List groupAsParents = dao.query("XS03.query", map);			
			if(null != groupAsParents && groupAsParents.size() > 0){
				outInfo.setStatus(-1);
				outInfo.setMsg("用户组["+groupEname+"]有关联的子用户组，请先删除子用户组");
				break;
			}
			//一切正常，调用deleteUserGroup服务执行删除
			EiInfo eiInfo = new	EiInfo();
			EiBlock resultBlock = new	EiBlock("result");
			eiInfo.setBlock(resultBlock);
			eiInfo.set(EiConstant.serviceName, "XSUserManage");
			eiInfo.set(EiConstant.methodName, "deleteUserGroup");
			eiInfo.set("result-0-groupId",groupId);
			eiInfo.set("result-0-groupEname", groupEname);
			eiInfo.set("result-0-recRevisor", UserSession.getUser().getUsername());
			// Groups deleted in earlier iterations stay deleted if this call or a later check
			// fails.
			outInfo = XLocalManager.call(eiInfo);	
			if(outInfo.getStatus() < 0){
				break;
			}
		}
		return outInfo;
	}	
	
	/**
	 * 执行授权时，在取消授权时，执行该方法；
	 * 1，从授权页面获取需要删除的授权记录，并将结果集存入对象，供调用授权管理的服务调用
	 * 2，返回调用授权管理服务时的返回结果
	 */
	public EiInfo deleteAuth(EiInfo inInfo) {
		StringBuffer buffer 					= new StringBuffer();
		StringBuffer detail 					= new StringBuffer();
		// All rows of the auth grid go into one deleteAuthorization request, each stamped with the
		// current user as revisor.
		EiBlock eiBlock 	=inInfo.getBlock("auth");
		int rowCount	=eiBlock.getRowCount();	
		EiInfo eiInfo = new EiInfo();			
		EiBlock resultBlock = eiInfo.addBlock(EiConstant.resultBlock);
		eiInfo.set(EiConstant.serviceName, "XSAuthorizationManage");
		eiInfo.set(EiConstant.methodName, "deleteAuthorization");
		resultBlock.setBlockMeta(new AuthorizationToBaseGroup().eiMetadata);
		for (int i = 0; i < rowCount; i++) {
			Map row = eiBlock.getRow(i);
			row.put("recRevisor", UserSession.getUser().getUsername());
			resultBlock.addRow(row);
		}
		EiInfo outInfo = XLocalManager.call(eiInfo);
		
		// On failure the service's message and detail replace those on inInfo; on success the
		// message gives the number of rows sent.
		if(outInfo.getStatus() < 0){
			inInfo.setStatus(-1);
			inInfo.setMsg(outInfo.getMsg());
			inInfo.setDetailMsg(outInfo.getDetailMsg());			
		} else {			
			buffer.append("删除" + rowCount + "条记录成功\n");
			if (inInfo.getStatus() != -1) {
				inInfo.setStatus(1);
			}
			inInfo.setMsg(buffer.toString());
			inInfo.setDetailMsg(detail.toString());
		}	
		return inInfo;
	}// end deleteAuth
	
}
