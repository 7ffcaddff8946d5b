/*
 * Backs a job-creation screen. initLoad loads the project rows, and queryModule loads the modules
 * of one project. insert fills defaults into row 0 of the result block and then runs two local
 * service calls in order: job creation, then trigger creation. A negative status from either call
 * is returned at once, so no trigger is created after a failed job creation.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.ej.util.EJServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceEJ0801 extends ServiceEPBase{
	private static final Logger logger = LogManager.getLogger( ServiceEJ0801.class.getName() );
	
	public EiInfo initLoad(EiInfo inInfo){
		// The project list string is passed to the query as the project_nameList parameter, and
		// the rows are added to the incoming EiInfo under the project block.
		Map map = new HashMap();
		String projectList = EJServiceUtils.getProjectList();
		map.put("project_nameList", projectList);
		List<Map<String,String>> list = this.dao.query("EJManager.queryProject", map);
		inInfo.addRows("project",list);
		return inInfo;
	}
	
	public EiInfo insert(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		//设置非必填项默认值
		inInfo.setCell("result", 0, "className", "com.renrirex.xservices.ej.job.quartz.EiStatefulJob");
		inInfo.setCell("result", 0, "jobPriority", "1");
		inInfo.setCell("result", 0, "triggerType", "cron");
		inInfo.setCell("result", 0, "triggerName", "T_"+inInfo.getCellStr("result", 0, "jobName"));
		// Example: jobName sync, projectEname p1 and moduleEname m1 give triggerName T_sync and
		// jobGroup R@&p1@&m1.
		inInfo.setCell("result", 0, "jobGroup", "R@&"+inInfo.getCellStr("result", 0, "projectEname")+"@&"+inInfo.getCellStr("result", 0, "moduleEname"));
		try{
			inInfo.set(EiConstant.serviceName, "EJ01");
			inInfo.set(EiConstant.methodName, "jobCreate");
			outInfo = XLocalManager.call(inInfo);
			if(outInfo.getStatus() < 0){
				return outInfo;
			}
			// The same inInfo is reused, so the service and method names are overwritten before
			// the second call.
			inInfo.set(EiConstant.serviceName, "EJ02");
			inInfo.set(EiConstant.methodName, "triggerCreate");
			outInfo = XLocalManager.call(inInfo);
			if(outInfo.getStatus() < 0){
				return outInfo;
			}
		}catch (Exception e){
			// Any exception from either call is reported on the input with status -1 and the
			// exception message.
			inInfo.setStatus(-1);
			inInfo.setMsg(e.getMessage());
			return inInfo;
		}

		outInfo.setMsg("创建任务成功");
		outInfo.setStatus(1);
		return inInfo;
	}
	
	public EiInfo queryModule(EiInfo inInfo){
		EiInfo outInfo = new EiInfo();
		// The project comes from the request attributes, and the module rows are returned in a new
		// EiInfo under the module block.
		String projectEname = inInfo.getString("projectEname");
		Map map = new HashMap();
		map.put("projectEname", projectEname);
		
		List<Map<String,String>> list = this.dao.query("EJManager.queryModule", map);
		outInfo.addRows("module",list);
		return outInfo;
	}
}
