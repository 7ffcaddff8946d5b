/*
 * Serves a page that shows which user groups hold ACCESS on one registered resource and lets the
 * user change that grant. initLoad fetches the granted and ungranted groups, adds each group's
 * ancestors through getHandledList and getAuthGroups, adds a shared root node, and returns them as
 * tree rows in the blocks "haveAuth" and "noAuth". updatePageButtonAuth turns the old and new tree
 * rows into grant records through getAuthList. It sends those records to the local XS07 service as
 * a delete followed by an insert.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXS0706 extends ServiceEPBase {
	private static Logger logger = LogManager.getLogger(ServiceXS0706.class);

	@Override
	public EiInfo initLoad(EiInfo info) {
		// Without an objectName the request comes back unchanged, with no blocks and no error
		// status.
		String objectName = (String)info.get("objectName");
		if(null == objectName){
			return info;
		}
		Map paramMap = new HashMap();
		paramMap.put("resourceEname", objectName);
		// The resource must be registered; if the query finds no row, the error branch below runs
		// instead of building the trees.
		List objectIdList = dao.query("XSResourceManage.queryResource",paramMap);
		EiBlock authUserGroupsBlock = new EiBlock("haveAuth");
		EiBlock noauthUserGroupsBlock = new EiBlock("noAuth");
		if(null != objectIdList&&objectIdList.size()>0){
			paramMap.put("objectName",objectName);
			//已授权group和noauthGroup，不去重
			List authUserGroups = dao.query("XS0702.queryAuthUserGroups", paramMap);
			List notAuthUserGroups = dao.query("XS0702.queryNoAuthUserGroups", paramMap);
			//不去重，将根结点和上级结点补全
			List handledAuthList = getHandledList(authUserGroups);
			List handledNoAuthList = getHandledList(notAuthUserGroups);
			
			// The root row has parent "$", which makes it the top of the tree; the same map object
			// is added to both lists.
			Map rootMap = new HashMap();
			rootMap.put("label", "root");
			rootMap.put("parent", "$");
			rootMap.put("text", "用户组管理");

			handledAuthList.add(rootMap);
			if(null != handledAuthList&&handledAuthList.size()>0)
			authUserGroupsBlock.setRows(handledAuthList);
			handledNoAuthList.add(rootMap);
			if(null != handledNoAuthList&&handledNoAuthList.size()>0)
			noauthUserGroupsBlock.setRows(handledNoAuthList);
			info.addBlock(noauthUserGroupsBlock);
			info.addBlock(authUserGroupsBlock);
			
			return info;
		}else{
			info.setMsg("该页面/按钮信息还未注册，请至XS04页面注册！");
			info.setStatus(-1);
			return info;
		}
	}

	//找出list中所有节点的上级并补全到结果集合中
	private List getHandledList(List list){
		//若传入集合长度<1
		if(list.size()<1){
			// An empty list is returned as is, so the caller adds its root row to the queried list
			// itself.
			return list;
		}
		//新建一个集合保存所有的上层单位及其下级
		List resultList = new ArrayList();
		resultList.addAll(list);
		//parentSet集合保存list集合中所有的父节点名称
		Set parentSet = new HashSet();
		// Each distinct parent label is collected once, so a parent shared by many groups is
		// queried only once.
		for(int i = 0 ; i<list.size() ; i++){
			Map resultMap = (Map) list.get(i);
			String parent=(String)resultMap.get("parent");
			parentSet.add(parent);
		}
		for(Object obj : parentSet){
			String parent = (String)obj;
			Map paramMap = new HashMap();
			paramMap.put("label", parent);
			//查询出上级
			List parentList = dao.query("XS0702.queryParentGroups", paramMap);
			// Parents the query does not find are skipped; found rows are merged only where no row
			// with the same label and parent is already present.
			if((null != parentList)&&(parentList.size()>0)){
				if(resultList.size()>0)
				{
					getAuthGroups(parentList,resultList);
				}
				else{
					resultList.addAll(parentList);
				}
			}
		}
		return resultList;
	}
	//将parentList中label和parent都未在resultList中出现的节点加入resultList
	private void getAuthGroups(List parentList,List resultList){
		// For each candidate, every row collected so far is scanned; a match needs both label and
		// parent to be equal, so the same label under another parent is still added. Rows added
		// earlier in this loop also count, so two candidates A/root leave one A/root row.
		for(int i = 0 ; i<parentList.size(); i++){
			Map parentMap = (Map) parentList.get(i);
			String label = parentMap.get("label").toString();
			String parent = parentMap.get("parent").toString();
			boolean flag = false;
			for(int j = 0 ; j<resultList.size(); j++){
				Map resultMap = (Map) resultList.get(j);
				String resultL = resultMap.get("label").toString();
				String resultP = resultMap.get("parent").toString();
				if((label.equals(resultL)) && (parent.equals(resultP))){
					flag = true;
				}
			}
			//若不存在，则直接添加到list集合中
			
			if(flag){}
			else{
				resultList.add(parentMap);
			}
		}
	}
	
	/**
	 * Replaces a resource's group grants: every group in the old "haveAuth" tree loses ACCESS,
	 * then every group in "newAuth" gains it, so a group in both trees ends up granted.
	 */
	public EiInfo updatePageButtonAuth(EiInfo info){
		String objectName =(String)info.get("objectName");
		EiBlock newAuthBlock = info.getBlock("newAuth");
		EiBlock oldAuthBlock = info.getBlock("haveAuth");
		Map paramMap = new HashMap();
		paramMap.put("resourceEname", objectName);
		
		//根据页面传来的英文名查询出objectId
		List objectIdList = dao.query("XSResourceManage.queryResource",paramMap);
		// The first matching resource row supplies the id used as objectId in every grant record.
		String objectId = ((Map)(objectIdList.get(0))).get("resourceId").toString();
		
		try {
			//若之前的权限数不为0，则需要将权限list集合存在的数据删除
			if(oldAuthBlock.getRowCount()!=0){
				List delList = getAuthList(oldAuthBlock,objectId);
				if(delList.size()>0)
				callLocalAuthService("XS07","delete",delList);
			}
			//新的权限数不为0，则需要将权限list集合存在的数据增加
			if(newAuthBlock.getRowCount()!=0){
				List insertList = getAuthList(newAuthBlock,objectId);
				if(insertList.size()>0)
				callLocalAuthService("XS07","insert",insertList);
			}
			info.setMsg("授权成功");
		} catch (Exception e) {
			logger.error(e.getMessage());
			info.setMsg(e.getMessage());
			info.setStatus(-1);
		}
		return info;
	}

	//进行本地服务调用
	private void callLocalAuthService(String serviceName,String methodName,List calllist) {
		// The rows travel in a block named "result", and serviceName and methodName route the
		// call; a negative status becomes a RuntimeException so the caller's catch reports it.
		EiBlock eiBlock = new EiBlock("result");
		EiInfo eiInfo = new EiInfo();
		eiBlock.setRows(calllist);
		eiInfo.setBlock(eiBlock);
		eiInfo.set(EiConstant.serviceName, serviceName);
		eiInfo.set(EiConstant.methodName, methodName);
		EiInfo outInfo = XLocalManager.call(eiInfo);
		if(outInfo.getStatus() < 0){
			throw new RuntimeException(outInfo.getMsg());
		}
	}
	
	//步骤：传入EiBlock block ---> 取出用户组英文名 ---> 查询用户组id
	//			---> Set groupIdSet（去重复值）  ---> List list(ei的rows属性值)
	public List getAuthList(EiBlock block,String resourceId){
		// Tree rows carry group text as "ename--description", and only the part before the first
		// "--" is used; text without "--", or starting with it, is skipped, so "admin--Admins"
		// gives "admin". Each name maps to the groupId of its first matching group, and the set
		// keeps one record per group even when several rows name it.
		List list = new ArrayList();
		Set groupIdSet = new HashSet();
		for(int i = 0 ; i<block.getRowCount();i++){
			Map oldAuthMap = block.getRow(i);
			String groupEname =(String)oldAuthMap.get("text");
			if(groupEname.indexOf("--") >0){
				groupEname = groupEname.substring(0, groupEname.indexOf("--"));
				if(null!=groupEname){
					Map paramMap = new HashMap();
					paramMap.put("groupEname", groupEname);
					List groupIdList = dao.query("XSUserManage.queryUserGroup",paramMap);
					if((null != groupIdList) && (groupIdList.size()>0)){
						Map groupIdMap = (Map)groupIdList.get(0);
						
						String groupId = groupIdMap.get("groupId").toString();
						groupIdSet.add(groupId);
					}
				}
			}
		}
		// Each record grants the USER_GROUP subjectId ACCESS on the RESOURCE objectId, the row
		// layout that the XS07 insert and delete receive.
		for(Object obj : groupIdSet){
			String groupId = (String)obj;
			if(null!=groupId){
				Map map = new HashMap();
				map.put("subjectId", groupId);
				map.put("objectId", resourceId);
				map.put("subjectType", "USER_GROUP");
				map.put("objectType", "RESOURCE");
				map.put("operationType", "ACCESS");
				list.add(map);
			}
		}
		
		return list;
	}
}
