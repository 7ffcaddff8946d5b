/*
 * Supplies nodes for a job tree by asking EJ01 for the job list and turning each job row into a
 * leaf node. The node's label is the job name and its text is the job description. Top-level and
 * child requests build the same query, so both return the same flat list. initMetaData declares
 * the label, text and leaf columns that formatList fills.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.ef.ui.tree.TreeService;
import com.renrirex.xservices.ej.job.quartz.QuartzHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 以作业列表构造树节点
 */
public class ServiceEjJobTree extends TreeService {
	 
	public List getChildNodes(String arg0) { 
		HashMap<String,Object> conditionMap = new HashMap<String,Object>();
		EiInfo inInfo = new EiInfo();
		// A new EiInfo normally has no "result" block, so one is created; an existing block would
		// be reused.
		EiBlock block = inInfo.getBlock("result");	
		if(block == null){
			block = new EiBlock("result");
		}
		// The job metadata describes the columns that EJ01's query fills in "result".
		block.setBlockMeta(QuartzHelper.getJobMeta());
		block.set("limit", -999999);
		inInfo.addBlock(block);
		inInfo.set(EiConstant.serviceName,"EJ01");
		inInfo.set(EiConstant.methodName,"query");
		EiInfo outInfo = XLocalManager.call(inInfo);
		return  formatList(outInfo); 
	} 
	
	/**
	 * Builds exactly the same request as getChildNodes.
	 */
	public List getTopNodes()   {
		HashMap<String,Object> conditionMap = new HashMap<String,Object>();
		EiInfo inInfo = new EiInfo();
		EiBlock block = inInfo.getBlock("result");	
		if(block == null){
			block = new EiBlock("result");
		}
		block.setBlockMeta(QuartzHelper.getJobMeta());
		block.set("limit", -999999);
		inInfo.addBlock(block);
		inInfo.set(EiConstant.serviceName,"EJ01");
		inInfo.set(EiConstant.methodName,"query");
		EiInfo outInfo = XLocalManager.call(inInfo); 
		return formatList(outInfo); 
	}  
	
	private List formatList(EiInfo inInfo){
		List ret = new ArrayList();
		// Rows are read by index from "result"; each becomes a label/text map, and every job is
		// marked as a leaf.
		List list = inInfo.getBlock("result").getRows();
		for(int i =0; i<list.size(); i++){
				HashMap temp = new HashMap(); 
				temp.put("label", inInfo.getBlock("result").getRow(i).get("jobName"));
				temp.put("text", inInfo.getBlock("result").getRow(i).get("jobDesc"));
				temp.put("leaf", "1");  
				ret.add(temp); 
		} 
		return ret;
	}

	public EiBlockMeta initMetaData() {
		EiBlockMeta eiMetadata = new EiBlockMeta();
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
		
		// leaf is declared as a number column; formatList fills it with "1" for every job.
		eiColumn = new EiColumn("leaf");
		eiColumn.setDescName("leaf");
		eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
		eiColumn.setNullable(false);
		eiColumn.setPrimaryKey(false);
		eiMetadata.addMeta(eiColumn);
		
		return eiMetadata;
	}

}
