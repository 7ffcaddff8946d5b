/*
 * Exposes Quartz trigger administration as platform service methods that take and return EiInfo
 * blocks. The public entry points (initLoad, query, queryJobTrigger, insert, update, delete) check
 * the rows of the "result" block and hand off to the trigger* workers, which call the shared
 * scheduler directly and convert triggers to and from row maps with QuartzHelper. Jobs are
 * selected by group prefix: a project and module give "N@&project@&module", and an empty project
 * gives "DEFAULT". Worker failures either add messages or throw PlatException, which the entry
 * points catch and return as the input EiInfo with status -1.
 */
package com.renrirex.xservices.ej.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.ej.job.quartz.QuartzHelper;
import com.renrirex.xservices.ej.util.EJServiceUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class ServiceEJ02 extends ServiceEPBase {
    private static final Logger logger = LogManager.getLogger( ServiceEJ10. class) ;
    /**
     * One scheduler instance is looked up from the Spring context when the service is built, and
     * every method below works on it.
     */
    private Scheduler scheduler = (Scheduler)PlatApplicationContext.getBean("iplat4j_jobScheduler");
    
    /**
     * Builds the first page: the trigger list from query, plus the project dropdown rows.
     */
    public EiInfo initLoad(EiInfo inInfo)
    {
        EiInfo					   outInfo  = new EiInfo();
        
        // 查询
        outInfo = query(inInfo);
        
        //查找项目
		Map<String, String> map = new HashMap<String, String>();
        // The configured project list is passed as the project_nameList parameter of the
        // EJManager.queryProject statement.
        String projectList = EJServiceUtils.getProjectList();
        map.put("project_nameList", projectList);
		List<Map<String,String>> list = (List<Map<String,String>>) this.dao.query("EJManager.queryProject", map);
		Map<String, String> projectMap = new HashMap<String, String>();
		// The appended entry has an empty projectEname, which triggerList maps to the "DEFAULT"
		// group, so choosing it lists ungrouped jobs.
		projectMap.put("projectEname", "");
		projectMap.put("projectCname", "默认");
		list.add(projectMap);
        outInfo.addRows("trigger_project", list);
        
        return outInfo;
    }
    
    /**
     * 查询任务触发器
     * @param inInfo
     * @return 
     */
    public EiInfo query(EiInfo inInfo)
    {
        EiInfo					   outInfo  = new EiInfo();
		
        try
        {
        	// triggerList handles SchedulerException itself, so this catch only sees other runtime
        	// failures, which are returned on inInfo with status -1.
        	outInfo = triggerList(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        
        // triggerList always sets a "result" block, so this read is not null on the success path;
        // zero rows only changes the message.
        if(outInfo.getBlock("result").getRowCount() < 1)
            outInfo.setMsg("没有查询到触发器");

        return outInfo;
    }
    
    /**
     * 查询job下所有的触发器
     * @param inInfo
     * @return
     */
    public EiInfo queryJobTrigger(EiInfo inInfo) {
    	EiInfo	   outInfo  = new EiInfo()	;
    	
    	EiBlock queryBlock = inInfo.getBlock(EiConstant.queryBlock);
    	// When the caller sends flat jobName/projectEname/moduleEname attributes instead of a
    	// query block, a one-row query block is built from them, with null turned into "" and each
    	// value trimmed.
    	if ( queryBlock == null ) {
    		queryBlock = inInfo.addBlock(EiConstant.queryBlock);
    		Map<String,Object> queryRow = new HashMap<String,Object>();
    		String jobName = inInfo.getString("jobName");
    		String projectEname = inInfo.getString("projectEname");
    		String moduleEname = inInfo.getString("moduleEname");
    		queryRow.put("jobName",StringUtils.defaultIfEmpty(jobName, "").trim());
    		queryRow.put("projectEname",StringUtils.defaultIfEmpty(projectEname, "").trim());
    		queryRow.put("moduleEname",StringUtils.defaultIfEmpty(moduleEname, "").trim());
    		queryBlock.addRow(queryRow);
    	}
    	EiBlock resultBlock = inInfo.addBlock(EiConstant.resultBlock);
    	// -999999 is the value triggerList checks to turn off the page-size break, so every
    	// matching trigger is returned.
    	resultBlock.set("limit", -999999);
    	
    	try {
			EiInfo triggerInfo = triggerList(inInfo);
			List<Map<String,Object>> resultRows = triggerInfo.getBlock(EiConstant.resultBlock).getRows();
			outInfo.set("list", resultRows);
			// count is the number of rows actually returned, not the "count" attribute triggerList
			// stores on the block.
			outInfo.set("count", resultRows.size());
		} catch (Exception e) {
			logger.error("没有查询到触发器:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
		}
    	return outInfo;
    }
    
    /**
     * 查询单个触发器
     * @param inInfo
     * @return
     */
    public EiInfo queryTrigger(EiInfo inInfo) {
    	String triggerName = inInfo.getString("triggerName");
    	try {
    		// The lookup uses only the "DEFAULT" group, so triggers kept under project group names
    		// are not found here.
    		Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(triggerName, "DEFAULT"));
    		if ( trigger == null ) {
    			// A missing trigger is raised as PlatException so the shared catch below returns
    			// it as status -1 with this message.
    			throw new PlatException("触发器名称未查询到对应结果！");
    		}
    		Map<String,Object> triggerMap = QuartzHelper.trigger2Map(trigger);
    		inInfo.set("trigger", triggerMap);
		} catch (Exception e) {
			logger.error("没有查询到触发器:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
		}
    	return inInfo;
    }
    
    /**
     * 新增
     * @param inInfo  
     * @return  
     */
    public EiInfo insert(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        // Every row is checked before anything is scheduled, so one row without jobName,
        // triggerName or triggerType rejects the whole batch.
        for (int i = 0; i < rowCount; i++) {
            Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
            String jobName = (String)inInfoRowMap.get("jobName");
            String triggerName = (String)inInfoRowMap.get("triggerName");
            String triggerType = (String)inInfoRowMap.get("triggerType");
            if ((null == jobName)|| (null == triggerName)
                    ||(null == triggerType)) {
               inInfo.setStatus(-1);
               inInfo.setMsg("任务编号,触发器编码与触发器类型均不能为空！");
               return inInfo;
             }
        }
        try {
            // triggerCreate stops at the first failing row by throwing; rows before it stay
            // scheduled and the exception ends up as status -1 on inInfo.
            outInfo = triggerCreate(inInfo);
            if(outInfo.getStatus() < 0)
            	return outInfo;
            // The creation message is kept because the re-query loop below replaces outInfo.
            String msg = outInfo.getMsg();
            EiInfo eiInfo = new EiInfo();
            // A single query block is reused, with its cell 0 jobName overwritten for each row.
            // Example: rows for jobs J1 and J2 give two query calls whose result rows are appended
            // in order. Two rows naming the same job append that job's triggers twice.
            EiBlock block = new EiBlock("inqu_status");
            List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
            for(int j = 0;j < rowCount;j++) {
                Map<String,Object> rowMap = eiBlock.getRow(j);
                // toString is reached only after the check above confirmed jobName is not null.
                String jobName = rowMap.get("jobName").toString();
                block.setCell(0, "jobName", jobName);
                eiInfo = new EiInfo();
                eiInfo.setBlock(block);
                outInfo = query(eiInfo);
                resultList.addAll(outInfo.getBlock("result").getRows());
            }
            // The submitted rows are replaced by the refreshed trigger rows of the affected jobs,
            // so the caller sees the scheduler's stored view.
            eiBlock.setRows(resultList);
            outInfo.setBlock(eiBlock);
            outInfo.setMsg(msg);
        } catch(Exception e) {
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        return outInfo;
    }
    
    /**
     * 删除
     * @param inInfo
     * @return  
     */
    public EiInfo delete(EiInfo inInfo) {
        EiInfo					   outInfo  = new EiInfo();	
        
        try
        {
        	// triggerDelete does not throw on scheduler errors, so per-row failures come back as
        	// messages on a normal result.
        	outInfo = triggerDelete(inInfo);
        }
        catch(Exception  e)
        {
            logger.error("jobStart error:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        
        return outInfo;
    }

    /**
     * 更新
     * @param inInfo  
     * @return  
     */
    public EiInfo update(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();
        EiBlock eiBlock = inInfo.getBlock("result");
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
            String jobName = (String)inInfoRowMap.get("jobName");
            String triggerName = (String)inInfoRowMap.get("triggerName");
            // Unlike insert, triggerType is not required here.
            if ((null == jobName)|| (null == triggerName)) {
               inInfo.setStatus(-1);
               inInfo.setMsg("任务编号与触发器编码均不能为空！");
               return inInfo;
             }
        }
        try {
            outInfo = triggerUpdate(inInfo);
        } catch(Exception e)
        {
            logger.error("jobStart error:"+ e );
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        
        return outInfo;
    }

    
    /**
     * trigger列表
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerList(EiInfo eiInfo){
        // A caller without a result block still gets one, because it is attached to eiInfo at the
        // end.
        EiBlock block = eiInfo.getBlock("result");
        if(block == null){
            block = new EiBlock("result");
        }
        
        //获取查询条件
        block.setBlockMeta(QuartzHelper.getJobMeta());
        // A missing or zero limit falls back to the platform default page size.
        int limit = block.getInt(EiConstant.limitStr);
        if(limit==0)
        	limit = EiConstant.defaultLimit;
        // offset counts triggers skipped across all jobs, not within each job.
        int offset = block.getInt(EiConstant.offsetStr);
        String isCount = block.getString(EiConstant.isCountFlag);
        String orderBy = block.getString(EiConstant.orderByStr);
        
        //查询条件
        EiBlock block_q = eiInfo.getBlock("inqu_status"); 
        //任务名称。如果为空，则查询所有
        String jobName_q = "";
    	String projectEname = "";
    	String moduleEname = "";
        
        if(block_q != null)
        {
        	// Only the first query row is read, and any of its three values may be null.
        	Map<String, Object> map = block_q.getRow(0);
        	projectEname = (String) map.get("projectEname");
        	moduleEname = (String) map.get("moduleEname");
        	jobName_q= (String) map.get("jobName");
        }
        
        String jobGroup = "";
        if(null != projectEname && !"".equals(projectEname))
        {
        	// Example: project "P1" and module "M1" give "N@&P1@&M1"; an empty module gives
        	// "N@&P1@&", which as a prefix matches every module of P1.
        	jobGroup = "N@&" + projectEname + "@&" +moduleEname;
        }
        else
        {
        	jobGroup = "DEFAULT";//Quartz默认分组
        }

        int no = 0;
        int offset_no = 0;
		block.setBlockMeta(QuartzHelper.getTriggerMeta());
        try
        {
        	
        	if(null == jobName_q || jobName_q.equals("")) //不指定jobName查询
        	{
        		// Without a job name, every job whose group starts with the prefix is listed.
        		Set<JobKey> jobsInGroup = scheduler.getJobKeys(GroupMatcher.jobGroupStartsWith(jobGroup));
        		// The total is counted over all triggers before paging, so "count" is the full
        		// size, not the page size.
        		int triggerCount = 0;
        		for(JobKey jobKey : jobsInGroup)
        			triggerCount += scheduler.getTriggersOfJob(jobKey).size();
        		block.set("count", triggerCount);
        		for(JobKey jobKey : jobsInGroup)
        		{
        			List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
                	for (int i = 0,l = triggers.size(); i < l; i++) {
                		// Paging example: offset 10 and limit 5 skip the first 10 triggers met,
                		// add the next 5, and then the break checks end both loops.
                		if(offset_no < offset)
                		{
                			offset_no++;
                			continue;
                		}
                		Map<String, Object> row = QuartzHelper.trigger2Map(triggers.get(i));
                		// Each row makes an extra scheduler call to add the trigger's current
                		// state.
                		Trigger.TriggerState state = scheduler.getTriggerState(triggers.get(i).getKey());
                		row.put("state", state);
                		block.addRow(row);
                		no++;
                		if(no>=limit && limit != -999999) break;
                	} // 一个job获取了触发器
                	// The outer break stops visiting further jobs once the page is full, matching
                	// the inner break.
                	if(no>=limit && limit != -999999) break;
        		}
        	}
        	else
        	{
        		// With a job name, that job key is tried in every group that starts with the
        		// prefix, and no "count" attribute is set on this path.
        		List<String> groupNames = scheduler.getJobGroupNames();
                for(String group : groupNames)
                {
                	if(group.startsWith(jobGroup))
                	{
                		List<? extends Trigger> triggers = scheduler.getTriggersOfJob(JobKey.jobKey(jobName_q, group));
                		for (int i = 0,l = triggers.size(); i < l; i++) {
                			if(offset_no < offset)
                    		{
                    			offset_no++;
                    			continue;
                    		}
                			Map<String, Object> row = QuartzHelper.trigger2Map(triggers.get(i));
                			Trigger.TriggerState state = scheduler.getTriggerState(triggers.get(i).getKey());
                			row.put("state", state);
                			block.addRow(row);
                			no++;
                			if(no>=limit && limit != -999999) break;
                		}// 一个job获取了触发器
                	}
                }
        	}
        	
            eiInfo.setMsg(I18nMessages.getText("label.EJListTriggerSuccussful", "列表trigger成功!"));   
        }
        catch (SchedulerException e) {
            logger.error(e);
            eiInfo.setMsg(I18nMessages.getText("label.EJListTriggerFailure", "列表trigger失败!"));
            eiInfo.addDetailMsg(e.toString());  
        }
        eiInfo.setBlock(block);
        
        return eiInfo;
    }
    
    /**
     * 创建trigger
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerCreate(EiInfo eiInfo){
        EiBlock block = eiInfo.getBlock("result");
        List<Map<String, Object>> list = block.getRows();
        for(int i =0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            String triggerName = (String)map.get("triggerName");
            try{
                // Map2Trigger builds the trigger, including its job reference, from the row; its
                // ParseException is handled separately below.
                Trigger trigger = QuartzHelper.Map2Trigger(map);
                // Quartz scheduleJob(Trigger) needs the referenced job to exist already and fails
                // if a trigger with the same key is present; both cases land in the first catch.
                scheduler.scheduleJob(trigger);
                eiInfo.addMsg(I18nMessages.getText("label.add", "增加")+"trigger("+triggerName+")"+I18nMessages.getText("label.successful", "成功")+"!");
            } catch(SchedulerException e){
                logger.error(e);
                eiInfo.addMsg(I18nMessages.getText("label.add", "增加")+"trigger("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!");
                eiInfo.addDetailMsg(e.toString());
                // Throwing stops the loop, so later rows are not attempted; the caller's catch
                // reads this message.
                throw new PlatException(I18nMessages.getText("label.add", "增加")+"trigger("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!" + "该任务编号不存在，或该任务触发编号["+triggerName+"]已存在，请重新命名！");
            } catch(ParseException e){
                logger.error(e);
                eiInfo.setStatus(-1);
                eiInfo.addMsg(I18nMessages.getText("label.add", "增加")+"trigger("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!");    
                eiInfo.addDetailMsg(e.toString());
                throw new PlatException(I18nMessages.getText("label.add", "增加")+"trigger("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!");
            }
        }
        
        return eiInfo;
    }
    
    /**
     * 编辑trigger
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerUpdate(EiInfo eiInfo){
        EiBlock block = eiInfo.getBlock("result");
        List<Map<String, Object>> list = block.getRows();
        for(int i =0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            try{
                Trigger trigger = QuartzHelper.Map2Trigger(map);
                // The old trigger with the same key is removed and the new one stored. Quartz
                // unscheduleJob returns false rather than throwing when no such trigger exists, so
                // an unknown key is simply created. If scheduleJob then fails, the old trigger has
                // already been removed.
                scheduler.unscheduleJob(trigger.getKey());
                scheduler.scheduleJob(trigger);
                eiInfo.addMsg(I18nMessages.getText("label.EJEditTriggerSuccessful", "任务触发定义(trigger)编辑成功")+":"+trigger.getKey());
            } catch(SchedulerException e){
                logger.error(e);
                String triggerName = (String)map.get("triggerName");    
                eiInfo.addMsg(I18nMessages.getText("label.EJEditTriggerFailure", "任务触发定义(trigger)编辑失败")+":"+triggerName);
                eiInfo.addDetailMsg(e.toString());
                throw new PlatException(I18nMessages.getText("label.EJEditTriggerFailure", "任务触发定义(trigger)编辑失败")+":"+ triggerName +"");
            } catch(ParseException e){
                logger.error(e);
                String triggerName = (String)map.get("triggerName");
                eiInfo.addMsg(I18nMessages.getText("label.EJEditTriggerFailure", "任务触发定义(trigger)编辑失败")+":"+triggerName);
                eiInfo.addDetailMsg(e.toString());
                throw new PlatException(I18nMessages.getText("label.EJEditTriggerFailure", "任务触发定义(trigger)编辑失败")+":"+triggerName +"");
            }
        }
        
        return eiInfo;
    }
    
    /**
     * 删除trigger
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerDelete(EiInfo eiInfo){
        EiBlock block = eiInfo.getBlock("result");
        List<Map<String, Object>> list = block.getRows();
        for(int i =0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            String triggerName = (String)map.get("triggerName");
            try{
                // Deletion always targets group "DEFAULT". The boolean from unscheduleJob is not
                // checked, so a name with no trigger there still gets the success message.
                scheduler.unscheduleJob(TriggerKey.triggerKey(triggerName,"DEFAULT"));
                eiInfo.addMsg(I18nMessages.getText("label.delete", "删除")+"trigger("+triggerName+")"+I18nMessages.getText("label.successful", "成功")+"!");
            } catch(SchedulerException e){
                logger.error(e);
                eiInfo.addMsg(I18nMessages.getText("label.delete", "删除")+"trigger("+triggerName+")"+I18nMessages.getText("label.failure", "失败")+"!");
                // Failures are only recorded, and the loop goes on with the next row.
                eiInfo.addDetailMsg(e.toString());
            }
        }
        
        return eiInfo;
    }
    
    /**
     * 暂停trigger
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerPaused(EiInfo eiInfo){
        EiBlock block = eiInfo.getBlock("result");
        int state = 1;
        List<Map<String, Object>> list = block.getRows();
        for(int i =0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            String triggerName = (String)map.get("triggerName");
            try{
                // TriggerKey.triggerKey with one argument uses Quartz's default group, "DEFAULT".
                // The first failure throws, and triggers paused before it stay paused.
                scheduler.pauseTrigger(TriggerKey.triggerKey(triggerName));
            } catch(SchedulerException e){
                logger.error(e);    
                eiInfo.addMsg(I18nMessages.getText("label.pausedTriggerFailure", "任务触发器暂停失败") + ":" + triggerName);
                eiInfo.addDetailMsg(e.toString());
                throw new PlatException(I18nMessages.getText("label.pausedTriggerFailure", "任务触发器暂停失败")+":"+triggerName+"");
            }
        }

        eiInfo.setMsg("暂停触发器成功");
        // The success message and status 1 are set only once every row has been paused.
        eiInfo.setStatus(state);
        
        return eiInfo;
    }
    
    /**
     * 恢复trigger
     * @param eiInfo
     * @return   
     * @return EiInfo
     */
    public EiInfo triggerResume(EiInfo eiInfo){
        EiBlock block = eiInfo.getBlock("result");
        int state = 1;
        List<Map<String, Object>> list = block.getRows();
        for(int i =0;i<list.size();i++){
            Map<String, Object> map = list.get(i);
            String triggerName = (String)map.get("triggerName");
            try{
                // Resumes in the default group with the same stop-on-first-failure rule as
                // pausing; triggers resumed earlier stay resumed.
                scheduler.resumeTrigger(TriggerKey.triggerKey(triggerName));
            } catch(SchedulerException e){
                logger.error(e);    
                eiInfo.addMsg(I18nMessages.getText("label.resumeTriggerFailure", "任务触发器暂停失败")+":"+triggerName);
                eiInfo.addDetailMsg(e.toString());
                throw new PlatException(I18nMessages.getText("label.resumeTriggerFailure", "任务触发器暂停失败")+":"+triggerName+"");
            }
        }
        
        eiInfo.setMsg("恢复触发器成功");
        eiInfo.setStatus(state);
        
        return eiInfo;
    }
    /**
     * 查询项目所属的模块
     * @param inInfo
     * @return 
     */
    public EiInfo queryModule(EiInfo inInfo)
    {
        EiInfo	   outInfo  = new EiInfo();		
        // The flattened key reads block "inqu_status", row 0, column projectEname.
        String projectEname = inInfo.getString("inqu_status-0-projectEname");
		//查找模块
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectEname", projectEname);
		List<Map<String,String>> list = (List<Map<String,String>>) this.dao.query("EJManager.queryModule", map);
		Map<String, String> moduleMap = new HashMap<String, String>();
		moduleMap.put("moduleEname", "");
		moduleMap.put("moduleCname", "全部-");
		// The "all" entry is placed first with an empty moduleEname; triggerList then builds the
		// prefix "N@&project@&", which matches every module of the project.
		list.add(0, moduleMap);
        outInfo.addRows("trigger_module", list);
        return outInfo;
    }
}
