/*
 * Imports custom resource groups from the rows of block Table1 and writes them in batches to
 * services S_XS_40 and S_XS_43. Each distinct group ename is checked once through the local
 * XSFAUtils getResourceGroup call, and a status of 0 queues a group row plus a ROOT membership
 * row. Each row whose fname parses as a project resource, and whose resource ename passes the
 * getResource check, queues a RESOURCE membership under its group. The batches then run in order,
 * and the first negative status is returned as is, so batches already posted stay posted.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Title CA市场导入自定义资源组
 */
public class ServiceXSFA25 extends ServiceBase {
	
	/**
	 * 资源组导入
	 * 资源组表：
	 * resourceGroups|resourceGroupCount|resourceGroupId,resourceGroupEname,resourceGroupCname,resourceGroupType,sortIndex,comments
	 * ID,GROUPENAME,GROUPCNAME,FNAME,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,NAME
	 * 
	 * 资源关系表：
	 * resourceMemberships|resourceMembershipCount|resourceParentId,resourceParentEname,resourceMemberId,resourceMemberEname,resourceMemberType,memberType,sortIndex,comments
	 * name @ 分割的前面是按钮标识
	 */
	public EiInfo importResourceGroup(EiInfo inInfo) {
		// Without a Table1 block nothing is looked up or written, and the reply reports zero
		// groups and zero relations.
		EiBlock block = inInfo.getBlock("Table1");
		
		int resourceGroupCount = 0;
		int count = 0;
		
		if(block != null) {
			// 字段索引
			String keyGroupId = "GROUP_ID";
			String keyGroupEname = "groupename";
			String keyGroupName = "groupcname";
			String keyFormName = "fname";
			String keyButtonName = "name";
			List<Map> groupList = new ArrayList<Map>();
			List<Map> memberList = new ArrayList<Map>();
			List<Map> relationList = new ArrayList<Map>();
			
			// Holds the group enames already checked, so a group named on many rows costs one
			// lookup and at most one queued group row. The ename is recorded whatever the lookup
			// returned, so it is never retried.
			Set<String> savedGroupEname = new HashSet<String>();
			// One request object is shared by every row's group lookup; each use overwrites the
			// same three keys before the call.
			EiInfo eiInfo = new EiInfo();
			List<Map> rows = block.getRows();
			rows.forEach(row -> {
				String groupEname = StringUtils.toString(row.get(keyGroupEname));
				if(!savedGroupEname.contains(groupEname)){
					
					eiInfo.set(EiConstant.serviceName, "XSFAUtils");
					eiInfo.set(EiConstant.methodName, "getResourceGroup");
					eiInfo.set("resourceGroupEname", groupEname);
					EiInfo outInfo1 = XLocalManager.call(eiInfo);
					// Only an exact status of 0 queues the group and its ROOT membership. A null
					// reply or any other status queues neither, though the row can still add a
					// resource relation below.
					if(outInfo1 != null && outInfo1.getStatus() == 0) {
						// 添加资源组数据
						Map map = new HashMap<>();
						map.put("resourceGroupEname", StringUtils.toString(row.get(keyGroupEname)));
						map.put("resourceGroupCname", StringUtils.toString(row.get(keyGroupName)));
						map.put("resourceGroupType", "GROUP");
						map.put("sortIndex", "1");
						map.put("recCreator", "IPLAT4C");
						groupList.add(map);
						
						// 添加资源组分组信息
						map = new HashMap<>();
						map.put("resourceParentEname", "ROOT");
						map.put("resourceMemberEname", groupEname);
						map.put("memberType", "RESOURCE_GROUP");
						map.put("sortIndex", "1");
						map.put("recCreator", "IPLAT4C");
						memberList.add(map);
					}
					savedGroupEname.add(groupEname);
				}
				
				// 添加资源关系
				String resourceEname = StringUtils.toString(row.get(keyFormName));
				Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceEname);
				
				if(!ProjectUtils.isProjectResource(resourceMap)) {
					// Returning from the lambda skips only this row; forEach goes on with the next
					// one.
					return;// 非实施化资源，则跳过
				}
				
				String formEname = resourceMap.get("resourceName");
				
				// 按钮名称  name @ 分割的前面是按钮标识
				String buttonEname = "";// 按钮标识
				String buttonInfo = StringUtils.toString(row.get(keyButtonName));
				// The text before the first @ is the button ename: "save@保存" gives "save", so the
				// resource ename becomes formEname + ".save". An empty name splits into one empty
				// string, which leaves the bare form ename.
				String[] buttonInfos = buttonInfo.split("@");
				if(buttonInfos.length > 0) {
					buttonEname = buttonInfos[0];
				}
				
				resourceEname = formEname;
				if(StringUtils.isNotEmpty(buttonEname)) {
					resourceEname = formEname + "." + buttonEname;
				}
				EiInfo checkResourceInfo = new EiInfo();
				checkResourceInfo.set("resourceEname", resourceEname);
				checkResourceInfo.set(EiConstant.serviceName, "XSFAUtils");
				checkResourceInfo.set(EiConstant.methodName, "getResource");
				EiInfo checkResult = XLocalManager.call(checkResourceInfo);
				// A status of zero or below means the resource is not taken as present, so no
				// relation row is queued for this row.
				if(checkResult.getStatus() <= 0) {
					return;
				}
				
				Map map = new HashMap<>();
				map.put("resourceParentEname", groupEname);
				map.put("resourceMemberEname", resourceEname);
				map.put("memberType", "RESOURCE");
				map.put("sortIndex", "1");
				map.put("recCreator", "IPLAT4C");
				// Relation rows are queued whether or not this row's group was newly queued, so
				// they can name a group that already exists.
				relationList.add(map);
				
			});
			
			// Both counts come from the queued lists before any batch runs, so the reply reports
			// queued rows, not rows the services confirmed.
			resourceGroupCount = groupList.size();
			count = relationList.size();
			
			rows = null;
			
			// 调用资源组、分组关系表、资源关系表服务进行数据批量操作
			
			// 资源组
			EiInfo addInfo = new EiInfo();
			EiBlock addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(groupList);
			addInfo.set(EiConstant.serviceId, "S_XS_40");
			// Groups are posted first so that the membership and relation batches that follow can
			// name them by ename.
			EiInfo outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
			addBlock = null;
			addInfo = null;
			
			// 资源分组信息
			addInfo = new EiInfo();
			addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(memberList);
			addInfo.set(EiConstant.serviceId, "S_XS_43");
			outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
			addBlock = null;
			addInfo = null;
			
			// 资源关系
			addInfo = new EiInfo();
			addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(relationList);
			// The relation batch goes to the same service id as the ROOT membership batch; both
			// carry parent and member ename pairs with a memberType.
			addInfo.set(EiConstant.serviceId, "S_XS_43");
			outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
		}
		EiInfo retInfo = new EiInfo();
		// Reached when all three batches return a non-negative status, or when Table1 is absent.
		retInfo.setMsg("新增资源组" + resourceGroupCount + "条，新增关系" + count + "条");
		return retInfo;
	}
	
}
