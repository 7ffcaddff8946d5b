/*
 * Grants user groups access to resource groups from the rows of block Table1. For each row it
 * resolves the user group ename through XSFAUtils getUserGroup and the resource group ename
 * through getResourceGroup. Each resolved id is cached in a map, so a name that resolves is looked
 * up only once. A row is skipped if either lookup returns a status of zero or below. Each resolved
 * pair becomes one ACCESS authorization row, and all rows are posted together to S_XS_45.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title CA用户权限服务
 */
public class ServiceXSFA27 extends ServiceBase {
	
	private static final String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");
	
	/**
	 * CA市场导入用户组与资源组的关系 
	 * 权限属于用户组与资源组关系
	 * authority
	 * 用户组ID	groupid
	 * 资源组ID	resgroupid
	 */
	public EiInfo importAuth(EiInfo inInfo) {
		// Without a Table1 block nothing is looked up or written, and the reply reports zero
		// relations.
		EiBlock block = inInfo.getBlock("Table1");
		
		int count = 0;
		
		if(block != null) {
			// 字段索引
			String keyUserGroupEname = "groupid";
			String keyResourceGroupEname = "resgroupid";
			
			List<Map> relationList = new ArrayList<Map>();
			
			List<Map> rows = block.getRows();
			
			// 缓存用户组ID 加快数据处理
			Map<String, String> userGroupMap = new HashMap<String, String>();
			Map<String, String> resourceGroupMap = new HashMap<String, String>();
			
			// 遍历批量数据
			rows.forEach(row -> {
				
				String userGroupId;
				
					// 获取用户组ID
					String userGroupEname = StringUtils.toString(row.get(keyUserGroupEname));
					if(userGroupMap.containsKey(userGroupEname)) {
						userGroupId = userGroupMap.get(userGroupEname);
					} else {
						EiInfo eiInfo = new EiInfo();
						EiInfo outInfo1 = null;
						eiInfo.set(EiConstant.serviceName, "XSFAUtils");
						eiInfo.set(EiConstant.methodName, "getUserGroup");
						eiInfo.set("groupEname", userGroupEname);
						outInfo1 = XLocalManager.call(eiInfo);
						
						// A status above zero counts as found. Anything else returns from the
						// lambda and skips this row, with nothing queued and nothing cached.
						if(outInfo1.getStatus() <= 0) {
							return;
						}
						// The raw groupId value passes through XSFAUtils.processId before it is
						// used and cached.
						userGroupId = XSFAUtils.processId(outInfo1.get("groupId"));
						userGroupMap.put(userGroupEname, userGroupId);
					}
				
				// 获取资源组ID
				EiInfo outInfo1 = null;
				EiInfo eiInfo = null;
				
				String resourceGroupEname = StringUtils.toString(row.get(keyResourceGroupEname));
				String resourceGroupId;
					if(resourceGroupMap.containsKey(resourceGroupEname)) {
						resourceGroupId = resourceGroupMap.get(resourceGroupEname);
					} else {
						eiInfo = new EiInfo();
						eiInfo.set(EiConstant.serviceName, "XSFAUtils");
						eiInfo.set(EiConstant.methodName, "getResourceGroup");
						eiInfo.set("resourceGroupEname", resourceGroupEname);
						outInfo1 = XLocalManager.call(eiInfo);
						
						// A missing resource group drops the row, even though its user group id
						// may already have been cached.
						if(outInfo1.getStatus() <= 0) {
							return;
						}
						resourceGroupId = XSFAUtils.processId(outInfo1.get("resourceGroupId"));
						resourceGroupMap.put(resourceGroupEname, resourceGroupId);
					}
				outInfo1 = null;
				eiInfo = null;
				
				// 添加用户组资源组关系
				Map map = new HashMap<>();
				// The subject is the user group and the object is the resource group, both by id
				// rather than ename. No set removes repeated pairs, so repeated input rows give
				// repeated authorization rows.
				map.put("subjectId", userGroupId);
				map.put("subjectType", "USER_GROUP");
				map.put("objectId", resourceGroupId);
				map.put("objectType", "RESOURCE_GROUP");
				map.put("operationType", "ACCESS");
				map.put("sortIndex", "1");
				map.put("recCreator", "IPLAT4C");
				relationList.add(map);
				
			});
			
			// The count is taken before posting, so it reports queued rows rather than rows the
			// service confirmed.
			count = relationList.size();
			
			rows = null;
			
			// 授权关系
			EiInfo addInfo = new EiInfo();
			EiBlock addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(relationList);
			addInfo.set(EiConstant.serviceId, "S_XS_45");
			EiInfo outInfo = XServiceManager.call(addInfo);
			// A negative status is returned unchanged; otherwise the summary below is returned.
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
		}
		
		EiInfo retInfo = new EiInfo();
		retInfo.setMsg("新增授权关系" + count + "条");
		
		return retInfo;
	}
	
}
