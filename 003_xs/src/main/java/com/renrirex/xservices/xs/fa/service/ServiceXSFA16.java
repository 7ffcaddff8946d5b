/*
 * Routes a group-sync request by the grouptype cell of Table1 to either the user-group or the
 * resource-group routine. Each routine turns the INSERT_BLOCK, DELETE_BLOCK and UPDATE_BLOCK rows
 * into request EiInfo objects and sends them by service id through XServiceManager. Inserts and
 * deletes each send two requests, one for the group records and one for their membership under a
 * fixed root node, while updates send only group records. The phases run insert, then delete, then
 * update. The first call whose status is negative is returned at once, and calls already made are
 * not undone; on full success the caller's own EiInfo comes back with a success message.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: ServiceXSFA16</p>
 * <p>Description: 功能权限客户端同步组,对于组信息再平台视角分为资源组和用户纽</p>
 */
public class ServiceXSFA16 extends ServiceBase {
	
	/**
	 * Values of the grouptype cell that syncGroup switches on; any other value matches no case and
	 * inInfo is returned unchanged.
	 */
	private final String OPERATE_GROUP_TYPE_USER = "0";// 用户组
	private final String OPERATE_GROUP_TYPE_RESOURCE = "1";// 资源组
	private final String DEFAULT_USER_GROUP_TYPE = "NORMAL";
	private final String DEFAULT_RESOURCE_GROUP_TYPE = "GROUP";// 分组
	
	/**
	 * memberType values written into membership rows, marking the member as a group in the user
	 * tree or the resource tree.
	 */
	private final String MEMBER_TYPE_USER_GROUP = "USER_GROUP";
	private final String MEMBER_TYPE_RESOURCE_GROUP = "RESOURCE_GROUP";
	
	/**
	 * Parent names that new groups are attached under; the user and resource trees use differently
	 * cased roots, so the two constants cannot be swapped.
	 */
	private final String USER_GROUP_ROOT_NODE = "root";
	private final String RESOURCE_GROUP_ROOT_NODE = "ROOT";
	
	private final  String  FIELD_GROUP_ID ="ID";//组ID 
	/**
	 * Column keys read from each source row; NAME must be present, because calling toString() on a
	 * missing value throws NullPointerException, while GROUPDESCRIPTION may be null.
	 */
	private final  String  FIELD_GROUP_ENAME ="NAME";//用户组名称 
	private final  String  FIELD_GROUP_CNAME ="GROUPDESCRIPTION";//用户组描述
	/**
	 * Names of the optional blocks in the incoming EiInfo; when a block is absent, that phase is
	 * skipped.
	 */
	private final  String  BLOCK_INSERT ="INSERT_BLOCK";//新增数据块
	private final  String  BLOCK_UPDATE ="UPDATE_BLOCK";//修改数据块
	private final  String  BLOCK_DELETE ="DELETE_BLOCK";//删除数据块
	private final String USER_ID = "userid";

	public EiInfo syncGroup(EiInfo inInfo) {
		
		EiInfo outInfo = inInfo;
		
		EiBlock operateBlock =inInfo.getBlock("Table1");
		// Only row 0 of Table1 is read, and the same row also supplies userid to both routines. A
		// null grouptype makes the String switch throw NullPointerException.
		String operateGroupType = operateBlock.getCellStr(0, "grouptype");
		
		switch (operateGroupType){
		case OPERATE_GROUP_TYPE_USER:
			outInfo = this.syncUserGroup(inInfo);
			break;
		case OPERATE_GROUP_TYPE_RESOURCE:
			outInfo = this.syncResourceGroup(inInfo);
			break;
		}
		
		return outInfo;
	}

	
	public EiInfo syncUserGroup(EiInfo inInfo) {
		
		// Operator id, stamped as recCreator on insert rows and as recRevisor on delete and update
		// rows.
		String userId = XSFAUtils.processId(inInfo.getBlock("Table1").getCell(0, USER_ID));
		
		// Two requests are built up front: group records go to S_XS_18 and root memberships go to
		// S_XS_21, each carrying its rows in the result block.
		EiInfo eiInfoGroup = new EiInfo();
		EiBlock eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock); 
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_18");
		List listGroup = new ArrayList();
		
		EiInfo eiInfoGroupMember = new EiInfo();
		EiBlock eiBlockGroupMember = eiInfoGroupMember.addBlock(EiConstant.resultBlock); 
		eiInfoGroupMember.set(EiConstant.serviceId, "S_XS_21");
		List listGroupMember = new ArrayList();
		
		// 新增权限组解析
		EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_INSERT);
		if (insertSourceBlock != null) {
			
			// There is no row-count guard here, so an empty INSERT_BLOCK still sends both requests
			// with no rows; syncResourceGroup skips that case.
			int sourceCount = insertSourceBlock.getRowCount();
			for (int i = 0; i < sourceCount; i++) {
				
				Map sourceMap = insertSourceBlock.getRow(i);
				Map map = new HashMap();
				String groupEname = sourceMap.get(FIELD_GROUP_ENAME).toString();
				
				//增加用户组对象
				map.put("groupEname", groupEname);
				// A missing description is sent as an empty string on insert and delete, but as
				// null on update.
				map.put("groupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? "" : sourceMap.get(FIELD_GROUP_CNAME).toString());
				map.put("groupType", DEFAULT_USER_GROUP_TYPE);
				map.put("recCreator", userId);
				
				listGroup.add(map);
				
				//用户组关系对象
				map = new HashMap();
				map.put("memberName", groupEname);
				map.put("memberType", MEMBER_TYPE_USER_GROUP);
				map.put("parentName", USER_GROUP_ROOT_NODE);
				map.put("recCreator", userId);
				
				listGroupMember.add(map);
				
			}
			
			eiBlockGroup.setRows(listGroup);
			eiBlockGroupMember.setRows(listGroupMember);
			
			// Groups are sent before memberships; a negative status from either call returns that
			// call's EiInfo and skips all later phases.
			EiInfo outInfo1 = XServiceManager.call(eiInfoGroup);
			if (outInfo1.getStatus() < 0) {
				return outInfo1;
			} 
			
			outInfo1 = XServiceManager.call(eiInfoGroupMember);
			if (outInfo1.getStatus() < 0) {
				return outInfo1;
			} 
			
		}
		
		// 删除权限组解析
		listGroup.clear();
		// Fresh request objects are built for deletion: group rows go to S_XS_19 and membership
		// rows go to S_XS_22.
		eiInfoGroup = new EiInfo();
		eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock); 
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_19");
		
		listGroupMember.clear();
		eiInfoGroupMember = new EiInfo();
		eiBlockGroupMember = eiInfoGroupMember.addBlock(EiConstant.resultBlock); 
		eiInfoGroupMember.set(EiConstant.serviceId, "S_XS_22");
		
		EiBlock deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE);
		
		if (deleteSourceBlock != null) {
			
			listGroup = new ArrayList();
			int sourceCount = deleteSourceBlock.getRowCount();
			for (int i = 0; i < sourceCount; i++) {
				
				Map sourceMap = deleteSourceBlock.getRow(i);
				Map map = new HashMap();
				String groupEname = sourceMap.get(FIELD_GROUP_ENAME).toString();
				
				//删除用户组对象
				map.put("groupEname", groupEname);
				map.put("groupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? "" : sourceMap.get(FIELD_GROUP_CNAME).toString());
				map.put("groupType", DEFAULT_USER_GROUP_TYPE);
				map.put("recRevisor", userId);
				
				listGroup.add(map);

				//关系组织对象
				map = new HashMap();
				map.put("memberName", groupEname);
				map.put("memberType", MEMBER_TYPE_USER_GROUP);
				map.put("parentName", USER_GROUP_ROOT_NODE);
				map.put("recRevisor", userId);
				
				listGroupMember.add(map);
				
			}
			
			eiBlockGroup.setRows(listGroup);
			eiBlockGroupMember.setRows(listGroupMember);
			
			// Deletion reverses the insert order, so memberships under root are removed through
			// S_XS_22 before the group rows are sent to S_XS_19.
			EiInfo outInfo1 = XServiceManager.call(eiInfoGroupMember);
			if (outInfo1.getStatus() < 0) {
				return outInfo1;
			} 
			
			outInfo1 = XServiceManager.call(eiInfoGroup);
			if (outInfo1.getStatus() < 0) {
				return outInfo1;
			} 
			
		}
		
		
		// 修改权限组
		eiInfoGroup = new EiInfo();
		eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock); 
		// Update sends only group rows, to S_XS_20; membership under root is not touched in this
		// phase.
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_20");
		
		EiBlock updateSourceBlock = inInfo.getBlock(BLOCK_UPDATE);
		
		if (updateSourceBlock != null) {
			
			listGroup = new ArrayList();
			int sourceCount = updateSourceBlock.getRowCount();
			for (int i = 0; i < sourceCount; i++) {
				
				Map sourceMap = updateSourceBlock.getRow(i);
				Map map = new HashMap();
				String groupEname = sourceMap.get(FIELD_GROUP_ENAME).toString();
				
				//修改用户组对象
				map.put("groupEname", groupEname);
				// Unlike insert and delete, a null description stays null here.
				map.put("groupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? null : sourceMap.get(FIELD_GROUP_CNAME).toString());
				map.put("groupType", DEFAULT_USER_GROUP_TYPE);
				map.put("recRevisor", userId);
				
				listGroup.add(map);
				
			}
			
			eiBlockGroup.setRows(listGroup);
			EiInfo ouInfo = XServiceManager.call(eiInfoGroup);
			if (ouInfo.getStatus() < 0) {
				return ouInfo;
			} 
		}
		
		// Reached only when every phase was either skipped or returned a non-negative status; the
		// message is set on the caller's object, which is returned.
		inInfo.setMsg("同步用户组成功!");
		return inInfo;
	}
	
	
	/**
	 * Follows the same insert, delete, update sequence as syncUserGroup, using S_XS_40 then
	 * S_XS_43 for insert, S_XS_44 then S_XS_41 for delete and S_XS_42 for update. It uses
	 * resource-side field names and a fixed sortIndex of "1".
	 */
	public EiInfo syncResourceGroup(EiInfo inInfo) {

		String userId = XSFAUtils.processId(inInfo.getBlock("Table1").getCell(0, USER_ID));

		EiInfo eiInfoGroup = new EiInfo();
		EiBlock eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock);
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_40");
		List listGroup = new ArrayList();

		EiInfo eiInfoGroupMember = new EiInfo();
		EiBlock eiBlockGroupMember = eiInfoGroupMember.addBlock(EiConstant.resultBlock);
		eiInfoGroupMember.set(EiConstant.serviceId, "S_XS_43");
		List listGroupMember = new ArrayList();
		
		// 新增资源组解析
		EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_INSERT);
		if (insertSourceBlock != null) {
			int sourceCount = insertSourceBlock.getRowCount();
			// Here an empty block skips the phase, so no request with zero rows is sent.
			if (sourceCount > 0){
				
				for (int i = 0; i < sourceCount; i++) {
					
					Map sourceMap = insertSourceBlock.getRow(i);
					Map map = new HashMap();
					String resourceGroupEname = sourceMap.get(FIELD_GROUP_ENAME).toString();
					
					map.put("resourceGroupEname", sourceMap.get(FIELD_GROUP_ENAME).toString());
					map.put("resourceGroupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? "" : sourceMap.get(FIELD_GROUP_CNAME).toString());
					map.put("resourceGroupType", DEFAULT_RESOURCE_GROUP_TYPE);
					map.put("sortIndex", "1");
					map.put("recCreator", userId);
					
					listGroup.add(map);
					
					map = new HashMap();
					// Each new resource group is attached under ROOT as a RESOURCE_GROUP member
					// with the same sortIndex of "1".
					map.put("resourceParentEname", RESOURCE_GROUP_ROOT_NODE);
					map.put("resourceMemberEname", resourceGroupEname);
					map.put("memberType", MEMBER_TYPE_RESOURCE_GROUP);
					map.put("sortIndex", "1");
					map.put("recCreator", userId);
					
					listGroupMember.add(map);
				}
				eiBlockGroup.setRows(listGroup);
				eiBlockGroupMember.setRows(listGroupMember);

				EiInfo outInfo1 = XServiceManager.call(eiInfoGroup);
				if (outInfo1.getStatus() < 0) {
					return outInfo1;
				}

				outInfo1 = XServiceManager.call(eiInfoGroupMember);
				if (outInfo1.getStatus() < 0) {
					return outInfo1;
				}
			}

		}

		// 删除资源组解析
		listGroup.clear();
		eiInfoGroup = new EiInfo();
		eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock);
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_41");

		listGroupMember.clear();
		eiInfoGroupMember = new EiInfo();
		eiBlockGroupMember = eiInfoGroupMember.addBlock(EiConstant.resultBlock);
		eiInfoGroupMember.set(EiConstant.serviceId, "S_XS_44");

		EiBlock deleteSourceBlock = inInfo.getBlock(BLOCK_DELETE);
		if (deleteSourceBlock != null) {
			int sourceCount = deleteSourceBlock.getRowCount();
			listGroup = new ArrayList();
			if (sourceCount > 0){
				for (int i = 0; i < sourceCount; i++) {

					Map sourceMap = deleteSourceBlock.getRow(i);
					Map map = new HashMap();
					String resourceGroupEname  = sourceMap.get(FIELD_GROUP_ENAME).toString();
					
					map.put("resourceGroupEname", resourceGroupEname);
					map.put("resourceGroupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? "" : sourceMap.get(FIELD_GROUP_CNAME).toString());
					map.put("resourceGroupType", DEFAULT_RESOURCE_GROUP_TYPE);
					map.put("recRevisor", userId);
					
					listGroup.add(map);
					
					map = new HashMap();
					map.put("resourceParentEname", RESOURCE_GROUP_ROOT_NODE);
					map.put("resourceMemberEname", resourceGroupEname);
					map.put("memberType", MEMBER_TYPE_RESOURCE_GROUP);
					map.put("sortIndex", "1");
					map.put("recRevisor", userId);

					listGroupMember.add(map);
				}
				eiBlockGroup.setRows(listGroup);
				eiBlockGroupMember.setRows(listGroupMember);

				// Membership rows under ROOT are removed before the group rows, the reverse of the
				// insert order.
				EiInfo outInfo1 = XServiceManager.call(eiInfoGroupMember);
				if (outInfo1.getStatus() < 0) {
					return outInfo1;
				}

				outInfo1 = XServiceManager.call(eiInfoGroup);
				if (outInfo1.getStatus() < 0) {
					return outInfo1;
				}
			}

		}

		// 修改资源组解析
		listGroup.clear();
		eiInfoGroup = new EiInfo();
		eiBlockGroup = eiInfoGroup.addBlock(EiConstant.resultBlock);
		eiInfoGroup.set(EiConstant.serviceId, "S_XS_42");
		EiBlock sourceBlockUpdate = inInfo.getBlock(BLOCK_UPDATE);
		if (sourceBlockUpdate != null) {
			int sourceCount = sourceBlockUpdate.getRowCount();
			if (sourceCount > 0){
				for (int i = 0; i < sourceCount; i++) {

					Map sourceMap = sourceBlockUpdate.getRow(i);
					Map map = new HashMap();

					map.put("resourceGroupEname", sourceMap.get(FIELD_GROUP_ENAME).toString());
					// As in the user-group update, a null description is passed on as null rather
					// than as an empty string.
					map.put("resourceGroupCname", sourceMap.get(FIELD_GROUP_CNAME) == null ? null : sourceMap.get(FIELD_GROUP_CNAME).toString());
					map.put("resourceGroupType", DEFAULT_RESOURCE_GROUP_TYPE);
					map.put("sortIndex", "1");
					map.put("recRevisor", userId);
					
					listGroup.add(map);
				}
				eiBlockGroup.setRows(listGroup);
				EiInfo outInfo1 = XServiceManager.call(eiInfoGroup);
				if (outInfo1.getStatus() < 0) {
					return outInfo1;
				}
			}
		}
		
		// Reached only when no call returned a negative status; the caller's EiInfo is returned
		// with the success message.
		inInfo.setMsg("同步资源组成功!");
		return inInfo;
	}
}
