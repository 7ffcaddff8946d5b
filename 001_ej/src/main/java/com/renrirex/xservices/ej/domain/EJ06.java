/*
 * Describes the columns of a job execution record as platform metadata: a 32-character sid primary
 * key, start and end times, job and trigger names with their groups, two-character status codes,
 * two 250-character text fields and a project name. The constructor registers every column through
 * initMetaData into the eiMetadata inherited from DaoEPBase.
 */
package com.renrirex.xservices.ej.domain;

import com.renrirex.iplat4j.core.data.DaoEPBase;
import com.renrirex.iplat4j.core.ei.EiColumn;

public class EJ06 extends DaoEPBase  {
	 
	
	public EJ06(){
		super();
		// Called from the constructor, so every instance carries the full column set without a
		// separate setup call.
		initMetaData();
	}
       
	public void initMetaData() {
		EiColumn eiColumn = new EiColumn("sid");
		eiColumn.setDescName("序列号");
		eiColumn.setMaxLength(32);
		eiColumn.setPrimaryKey(true);
		eiMetadata.addMeta(eiColumn);

	    eiColumn = new EiColumn("startTime");
		eiColumn.setDescName("开始时间");
		eiColumn.setMaxLength(13);
		eiMetadata.addMeta(eiColumn);

		// Of the two time columns only endTime is marked nullable; startTime keeps the default.
		eiColumn = new EiColumn("endTime");
		eiColumn.setDescName("结束时间");
		eiColumn.setMaxLength(13);
		eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
        eiColumn = new EiColumn("jobName");
		eiColumn.setDescName("任务编号");
		eiColumn.setMaxLength(80);
		eiMetadata.addMeta(eiColumn);
		
        eiColumn = new EiColumn("jobGroup");
		eiColumn.setDescName("任务分组");
		eiColumn.setMaxLength(80);
		eiMetadata.addMeta(eiColumn);
        
        // triggerName and status are the only columns explicitly marked not nullable.
        eiColumn = new EiColumn("triggerName");
		eiColumn.setDescName("任务触发器编号");
		eiColumn.setMaxLength(80);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("triggerGroup");
		eiColumn.setDescName("触发器分组");
		eiColumn.setMaxLength(80);
		eiMetadata.addMeta(eiColumn);
			
		eiColumn = new EiColumn("status");
		eiColumn.setDescName("任务状态");
		eiColumn.setMaxLength(2);
		eiColumn.setNullable(false);
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("exeStatus");
		eiColumn.setDescName("调用状态");
		eiColumn.setMaxLength(2);
		eiMetadata.addMeta(eiColumn);
        
		eiColumn = new EiColumn("exeInfo");
		eiColumn.setDescName("执行信息");
		eiColumn.setMaxLength(250);
		eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
		eiColumn = new EiColumn("exeMsg");
		eiColumn.setDescName("反馈信息");
		eiColumn.setMaxLength(250);
		eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);

		eiColumn = new EiColumn("projectName");
		eiColumn.setDescName("项目名称");
		eiColumn.setMaxLength(32);
		eiColumn.setNullable(true);
		eiMetadata.addMeta(eiColumn);
		
	}

}
