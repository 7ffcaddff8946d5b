/*
 * Synchronises the members of one user group: the operator and group name come from the first row
 * of Table1, and each row of Table2 becomes a USER member record under that group. All records go
 * to service S_XS_21 in a single call. A failed call's result is returned as is; otherwise the
 * input comes back with a success message.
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
 * <p>Title: ServiceXSFA17</p>
 * <p>Description:平台同步客户端的所有分组用户关系（插入数据）</p>
 */
public class ServiceXSFA17 extends ServiceBase {
	
	private final  String  MEMBER_TYPE_USER ="USER";//用戶
	
	private final  String  BLOCK_USER_GROUP ="Table1";//用户组数据块
	private final  String  BLOCK_USER ="Table2";//用户数据块
	
	private final  String  OPERATOR = "user";//操作人
	private final  String  USER_NAME = "username";//用户名
	private final  String  GROUP_NAME ="groupname";
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public EiInfo insertGroupUser(EiInfo inInfo) {
		
		EiBlock operateBlock = inInfo.getBlock(BLOCK_USER_GROUP);
		// Row 0 is read directly, so Table1 must be present with at least one row.
		String operator = operateBlock.getCellStr(0, OPERATOR);
		// One group name is taken from the first row and stamped on every member built below.
		String groupName = XSFAUtils.processId(inInfo.getBlock(BLOCK_USER_GROUP).getCell(0, GROUP_NAME));
		
		EiInfo eiInfoGroupMember = new EiInfo();
		EiBlock eiBlockGroupMember = eiInfoGroupMember.addBlock(EiConstant.resultBlock); 
		eiInfoGroupMember.set(EiConstant.serviceId, "S_XS_21");
		List listGroupMember = new ArrayList();
		
		// 新增用户组成员解析
		EiBlock insertSourceBlock = inInfo.getBlock(BLOCK_USER);
		if (insertSourceBlock != null) {
			
			int sourceCount = insertSourceBlock.getRowCount();
			// An empty Table2 yields an empty list, but the call below is still made.
			for (int i = 0; i< sourceCount; i++) {
				
				Map sourceMap = insertSourceBlock.getRow(i);
				Map map = new HashMap();
				
				map.put("memberName", sourceMap.get(USER_NAME));
				map.put("memberType", MEMBER_TYPE_USER);
				map.put("parentName", groupName);
				map.put("recCreator", operator);
				listGroupMember.add(map);
				
			}
			
			// Rows are added only after the loop, so the whole group goes out in one call.
			eiBlockGroupMember.addRows(listGroupMember);
			
			EiInfo outInfo = XServiceManager.call(eiInfoGroupMember);
			
			// A negative status means the call failed; the callee's EiInfo is returned unchanged
			// and no success message is set.
			if(outInfo.getStatus() < 0)
				return outInfo;
		
		}
		
		// Reached when Table2 is absent or the call succeeded.
		inInfo.setMsg("同步用户组成功!");
		return inInfo;
		
		
	}
	
	
}
