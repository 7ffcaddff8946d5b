/*
 * Supplies resource tree nodes and hides the resources a group has already been granted. The
 * two-argument getChildNodes reads groupId from the request and runs two DAO queries: the children
 * of a parent label, and the group's authorized resources. It then drops children whose label
 * matches an authorized resource name. initMetaData builds the four-column node layout once and
 * reuses it for later calls.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.ef.ui.tree.TreeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXSBA0101 extends TreeService {

	private EiBlockMeta eiMetadata = null;
	 private Map<String, List> haveAuthListMap = CacheManager.getCache("xservices.security.level.authList");
	 

	
	public ServiceXSBA0101(){
	}
	/**
	 * Project-level children come first in the result, followed by the children of the empty
	 * label.
	 */
	public List getTopNodes() {
		String project = FrameworkInfo.getProjectEname();
		List projectNodes = getChildNodes(project);
		List rootNodes = getChildNodes("");
 		List all = new ArrayList();
 		all.addAll(projectNodes);		
		all.addAll(rootNodes);
		return all;
	}
	public List getChildNodes(String parentLabel){
		return null;
	}

	//根据入参的群组,将已经授权的资源去掉后返回
	public List getChildNodes(EiInfo inInfo, String parentLabel) {
		String groupId=inInfo.getString("groupId");
		Map parentLabelToNode = new HashMap();
		// An empty label or "$" both mean the tree top, so they query the "root" node.
		if (StringUtils.isEmpty(parentLabel) || "$".equals(parentLabel)) {
			parentLabel = "root";
		}
		parentLabelToNode.put("node", parentLabel);
		String sqlToQueryChildNodes = "XSBA0101.query";
		Map groupMap=new HashMap();
		groupMap.put("groupId", groupId);
		List completeChildNodes = dao.query(sqlToQueryChildNodes,parentLabelToNode);
		List authedNode = dao.query("XSBA0101.queryGroupAuth",groupMap);
		List returnList = null;
		// When the group has no authorized rows, every child is returned as queried, with no
		// filtering.
		if(null != authedNode && authedNode.size() > 0){			
			returnList = new ArrayList();
			int nodeLeaf=0;
			for (int i = 0; i < completeChildNodes.size(); i++) {
				Map detailToCompleteChildNode = (Map) completeChildNodes.get(i);
				String label = (String) detailToCompleteChildNode.get("label");
				// The leaf value must be a non-null Integer; unboxing a null here throws.
				int leaf = (Integer)detailToCompleteChildNode.get("leaf");
				//数据是否已经授权,默认未授权
				boolean isAuthed=false;
				// Only nodes whose leaf differs from 0 are checked. For children A (leaf 1) and B
				// (leaf 0) with both authorized, A is dropped and B is kept.
				if(nodeLeaf != leaf){
					for (int j = 0; j < authedNode.size(); j++) {
						Map haveAuthMap = (Map) authedNode.get(j);
						String resName =  (String)haveAuthMap.get("resourceEname");
						//如果已经授权则跳出循环,isAuthed设置为true
						if(resName.equals(label)){
							isAuthed=true;
							break;
						}
					}
				}
				//如果没有授权,则返回到页面
				if(!isAuthed){
					returnList.add(detailToCompleteChildNode);
				}
			}
		}else{
			returnList = completeChildNodes;
		}
		return returnList;
		
	}
	
	
	/**
	 * The metadata is built on the first call, cached in the field, and returned unchanged after
	 * that; the leaf column is numeric.
	 */
	public EiBlockMeta initMetaData() {
		if (eiMetadata == null) {
			eiMetadata = new EiBlockMeta();
			EiColumn eiColumn = new EiColumn("label");
			eiColumn.setDescName("label");
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);

			eiColumn = new EiColumn("text");
			eiColumn.setDescName("text");
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);

			eiColumn = new EiColumn("leaf");
			eiColumn.setDescName("leaf");
			eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);
			
			eiColumn = new EiColumn("isnode");
			eiColumn.setDescName("isnode");
			eiColumn.setNullable(false);
			eiColumn.setPrimaryKey(false);
			eiMetadata.addMeta(eiColumn);
		}
		return eiMetadata;
	}
}
