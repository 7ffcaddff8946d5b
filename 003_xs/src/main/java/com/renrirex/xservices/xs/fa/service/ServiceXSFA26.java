/*
 * Imports users, user groups and the links between them from the rows of block Table1. Each
 * distinct login name is checked once through service S_XS_03, and each distinct group ename once
 * through the local XSFAUtils getUserGroup call. A status of 0 queues a new user, or a new group
 * plus its root membership. Every row also queues a USER membership that links its login name to
 * its group. The four lists are then posted in order (users, groups, group memberships, user
 * links), and the first negative status stops the chain and is returned.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Title CA市场导入用户组数据服务
 */
public class ServiceXSFA26 extends ServiceBase {
	/**
	 * Read once when the class loads. Only the exact value "on" lets a configured default password
	 * replace the login name as the initial password.
	 */
	private static final String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");
	
	/** 
	 * 导入用户、用户组及用户与用户组的关系
	 */
	public EiInfo importUserGroup(EiInfo inInfo) {
		// Without a Table1 block nothing is written, and all three counts in the reply stay zero.
		EiBlock block = inInfo.getBlock("Table1");
		
		int userCount = 0;
		int groupCount = 0;
		int count = 0;
		
		if(block != null) {
			// 字段索引
			String keyGroupId = "GROUP_ID";
			String keyGroupEname = "groupename";
			String keyGroupName = "groupcname";
			String keyUserId = "USER_ID";
			String keyUserEname = "userid";
			String keyUserName = "username";
			List<Map> groupList = new ArrayList<Map>();
			List<Map> memberList = new ArrayList<Map>();
			List<Map> userList = new ArrayList<Map>();
			List<Map> relationList = new ArrayList<Map>();
			
			Set<String> savedUserName = new HashSet<String>();
			Set<String> savedGroupName = new HashSet<String>();
			
			List<Map> rows = block.getRows();
			
			rows.forEach(row -> {
				
				EiInfo eiInfo = new EiInfo();
				
				// 添加用户数据
				String loginName = StringUtils.toString(row.get(keyUserEname));
				if(!savedUserName.contains(loginName)) {
					// The name is marked before the lookup, so a failed or non-zero lookup is not
					// repeated for later rows with the same login name.
					savedUserName.add(loginName);
					eiInfo.set(EiConstant.serviceId, "S_XS_03");
					eiInfo.set("loginName", loginName);
					EiInfo outInfo1 = XServiceManager.call(eiInfo);
					// Only status 0 queues the user. Otherwise no user row is added, but the row
					// still gets its relation below.
					if(outInfo1 != null && outInfo1.getStatus() == 0) {
						// 添加用户数据
						Map map = new HashMap<>();
						map.put("loginName", loginName);
						
						// The password starts as the login name, so login "zhang" gets "zhang". If
						// the switch is "on" and the default password property is non-empty, that
						// value is used for both password and rePass instead. The property is read
						// anew for each queued user.
						String password = loginName;
			    		if("on".equals(defaultPasswordSwitch)) {
			    			String defaultPassword = PlatApplicationContext.getProperty("xservices.security.default.password");
			    			if(StringUtils.isNotEmpty(defaultPassword)) {
			    				password = defaultPassword;
			    			}
			    		}
						map.put("password", password);// 默认密码
						map.put("rePass", password);// 默认密码
						map.put("userType", "USER");
						map.put("userName", StringUtils.toString(row.get(keyUserName)));
						map.put("mobile", " ");
						map.put("email", " ");
						map.put("recCreator", "IPLAT4C");
						userList.add(map);
					}
				}
				
				
				// 添加用户组
				String groupEname = StringUtils.toString(row.get(keyGroupEname));
				// Follows the same once-per-name rule as users. The ename is recorded after the
				// lookup whatever its outcome, so a group is checked and queued at most once.
				if(!savedGroupName.contains(groupEname)) {
					
					EiInfo outInfo1 = null;
					eiInfo = null;
					
					eiInfo = new EiInfo();
					eiInfo.set(EiConstant.serviceName, "XSFAUtils");
					eiInfo.set(EiConstant.methodName, "getUserGroup");
					eiInfo.set("groupEname", groupEname);
					outInfo1 = XLocalManager.call(eiInfo);
					if(outInfo1 != null && outInfo1.getStatus() == 0) {
						// 添加用户组
						Map map = new HashMap<>();
						map.put("groupEname", groupEname);
						map.put("groupCname", StringUtils.toString(row.get(keyGroupName)));
						map.put("groupType", "NORMAL");
						map.put("recCreator", "IPLAT4C");
						groupList.add(map);
						
						// 添加用户组分组信息
						map = new HashMap<>();
						map.put("memberName", groupEname);
						map.put("memberType", "USER_GROUP");
						// New groups are placed under the parent named "root" in the membership
						// batch.
						map.put("parentName", "root");
						map.put("recCreator", "IPLAT4C");
						memberList.add(map);
					}
					
					eiInfo = null;
					outInfo1 = null;
					
					savedGroupName.add(groupEname);
				}
				
				// 用户与用户组关系数据添加
				Map map = new HashMap<>();
				map.put("memberName", loginName);
				map.put("memberType", "USER");
				map.put("parentName", groupEname);
				map.put("recCreator", "IPLAT4C");
				relationList.add(map);
			});
			
			// The counts are taken before any batch runs, so they report queued rows, not rows the
			// services confirmed.
			userCount = userList.size();
			groupCount = groupList.size();
			count = relationList.size();
			
			rows = null;
			
			// 调用用户服务、用户组服务、分组服务、关系服务
			// 用户
			EiInfo addInfo = new EiInfo();
			EiBlock addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(userList);
			addInfo.set(EiConstant.serviceId, "S_XS_15");
			// Users and groups are posted before the membership and relation batches that name
			// them.
			EiInfo outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
			addBlock = null;
			addInfo = null;
			
			// 用户组
			addInfo = new EiInfo();
			addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(groupList);
			addInfo.set(EiConstant.serviceId, "S_XS_18");
			outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
			addBlock = null;
			addInfo = null;
			
			// 用户组分组
			addInfo = new EiInfo();
			addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(memberList);
			addInfo.set(EiConstant.serviceId, "S_XS_21");
			outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
			addBlock = null;
			addInfo = null;
			
			// 用户用户组关系
			addInfo = new EiInfo();
			addBlock = addInfo.addBlock(EiConstant.resultBlock);
			addBlock.setRows(relationList);
			// The relation batch uses the same service as the group memberships; both are
			// memberName, memberType and parentName rows.
			addInfo.set(EiConstant.serviceId, "S_XS_21");
			outInfo = XServiceManager.call(addInfo);
			if(outInfo.getStatus() < 0) {
				return outInfo;
			}
			
			outInfo = null;
		}
		EiInfo retInfo = new EiInfo();
		// Built only after all four batches return a non-negative status, or when Table1 is
		// absent.
		retInfo.setMsg("新增用户" + userCount + "条，新增资源组" + groupCount + "条，新增关系" + count + "条");
		
		return retInfo;
	}
	
}
