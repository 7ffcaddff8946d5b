/*
 * Moves message-log rows older than a cutoff time into an archive table in batches, and deletes
 * each batch from the source table. archiveSuccessMessageLog works out the cutoff and the limits,
 * then calls copyAndDeleteMessage once per batch through XLocalManager.callNewTx.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.em.domain.EM011;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceEM013 extends ServiceBase{

	/**
	 * 将已经成功的日志copy到归档表，并删除原表数据。
	 * @param inInfo
	 * <br/> 方法调用顺序：queryMessage-调用-copyAndDeleteMessage
	 * @return
	 */
	public EiInfo archiveSuccessMessageLog(EiInfo inInfo){
		Map conditionMap = new HashMap();
		
		
		int messageCount = 0;//每次归档记录数
		try{
			// A value that Integer.parseInt rejects makes the whole call fail with status -1,
			// because no default cap is applied.
			messageCount = Integer.parseInt(PlatApplicationContext.getProperty("iplat.em.messageCount"));
		}catch(NumberFormatException e){
			inInfo.setStatus(-1);
			inInfo.setMsg("iplat.em.messageCount参数没有配置");
			return inInfo;
		}
		
		int batchCount;
		try{
			// Batch size defaults to 100 when it does not parse and is raised to 1 when zero or
			// negative.
			batchCount = Integer.parseInt(PlatApplicationContext.getProperty("iplat.em.batchCount"));
			if(batchCount<=0){
				batchCount=1;
			}
		}catch(NumberFormatException e){
			batchCount=100;
		}
		
		int deletedMessageCount = 0;//已经删除的记录数
		
		try {
			String endTime="";
			String day = inInfo.getString("day");
			if(StringUtils.isNotEmpty(day)){
				String oTime = dayToDatetime(inInfo);
				endTime=oTime;
			}else{
				String oTime = inInfo.getString("oTime");
				endTime=oTime;
			}
			
			if (!StringUtils.isNotEmpty(endTime)) {
				inInfo.setStatus(-1);
				inInfo.setMsg("传入的删除时间不能为空");
				return inInfo;
			}
			conditionMap.put("endTime", endTime);
			int count = super.count("EM013.countMessage",conditionMap);
			// The cap is lowered to the number of matching rows. With a cap of 150, 1000 matches
			// and batches of 100, two batches run and 200 rows move, because the check runs only
			// between batches.
			messageCount = count<messageCount?count:messageCount;
			
			while (deletedMessageCount < messageCount) {
				// Always reads from offset 0, so the loop moves forward only because each batch is
				// deleted before the next query. An empty result ends the loop early.
				List messageList = dao.query("EM013.queryMessage", conditionMap, 0, batchCount);//需要归档的日志
				if (messageList.size()<=0) break;
				
				EiInfo newInfo = new EiInfo();
				newInfo.set(EiConstant.serviceName, "EM013");
				newInfo.set(EiConstant.methodName, "copyAndDeleteMessage");
				newInfo.set("em01List", messageList);
				// Each batch commits in its own transaction, so batches already archived stay
				// archived if a later one fails.
				XLocalManager.callNewTx(newInfo);
				deletedMessageCount+=messageList.size();
			}
			
			inInfo.setMsg("所有日志归档成功");
			inInfo.setStatus(1);
		} catch (PlatException e) {
			inInfo.setStatus(-1);
			inInfo.setMsg("日志在归档过程中操作失败");
		}
		
		return inInfo;
	}
	/**
	 * 把em01List中的数据copy到em013，然后删除em01中数据
	 * @param inInfo
	 * @return
	 */
	public EiInfo copyAndDeleteMessage(EiInfo inInfo){
		List<EM011> em01List =(List<EM011>)inInfo.get("em01List");
		dao.insertBatch("EM013.archiveLog", em01List);
		dao.deleteBatch("EM013.deleteLog", em01List);
		return inInfo;
	}
	/**
	 * 日志转化时间
	 * @param inInfo
	 * @return
	 */
	public String dayToDatetime(EiInfo inInfo){
		
		// A non-integer day throws NumberFormatException, which the caller's PlatException handler
		// does not catch. The 24L keeps the product in long, so day 7 gives 604,800,000 ms before
		// now.
		int day = Integer.valueOf(inInfo.getString("day"));
		long timeMillis = DateUtils.curTimestamp().getTime()-(day*24L*60*60*1000);
		return DateUtils.toDateTimeStr14(new Date(timeMillis));
	
	}
}
