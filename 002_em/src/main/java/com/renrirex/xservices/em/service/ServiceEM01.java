/*
 * Stores and replays message-history records, exchanging data through the platform's EiInfo
 * objects and the EM01 dao statements. Queries, inserts, updates, deletes and expiry work on the
 * result and inqu_status blocks, turning message and return bodies into byte[] on the way in and
 * back into UTF-8 text on the way out. The re-invocation methods load a record by uuid and refuse
 * it when its operateResult or returnStatus shows it pending, in progress or already answered.
 * Otherwise they dispatch it: a received message is replayed synchronously through reload, an
 * asynchronous received one is reset through EMManager, and a sent one goes back to
 * EMInvoke.sendMsg. reload calls the event, writes the outcome into the record, persists it and
 * logs a monitoring entity. update and delete end by calling query on the same EiInfo, so callers
 * must send an inqu_status block with them.
 */
package com.renrirex.xservices.em.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.em.domain.EM01;
import com.renrirex.xservices.em.domain.EMTeleConfig;
import com.renrirex.xservices.em.util.EMServiceUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 消息履历
 */
public class ServiceEM01 extends ServiceEPBase {
    
	private static final Logger logger = LogManager.getLogger(ServiceEM01.class);
	/**
	 * Attribute key under which reload puts the record id into the outgoing EiInfo, next to the
	 * event id and message body.
	 */
	private static final String MESSAGE_ID = "_mid";
    /**
     * 初始化服务。
     *
     * @param inInfo EiInfo
     * @return EiInfo
     */
	@Override
    public EiInfo initLoad(EiInfo inInfo) {
        // The id is read from the incoming info and written back into the initialized result. A
        // page opened with an id therefore comes back already queried for that record, while a
        // page opened without one gets only the blank initialization.
        String id = inInfo.getString("inqu_status-0-id");
        EiInfo eiInfo = super.initLoad(inInfo, new EM01());
        if (StringUtils.isNotEmpty(id)) {
            eiInfo.set("inqu_status-0-id", id);
            eiInfo = this.query(eiInfo);
        }
        return eiInfo;
    }

    /**
     * 该方法可对请求的数据进行加工，如填充默认值。
     *
     * @param inInfo EiInfo
     * @return EiInfo
     */
    public EiInfo insert(EiInfo inInfo) {
    	StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        
        // Each result row gets a fresh UUID, and both body strings are turned into bytes in the
        // platform default charset before EM01.insert. A row that fails, including one with a null
        // body, which throws on getBytes, adds a failure line and sets status -1. The loop still
        // goes on to the remaining rows, so earlier and later rows can still be inserted.
        for(int i=0;i<inInfo.getBlock("result").getRowCount();i++) {
        	try {
        		Map<String,Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
        		inInfoRowMap.put("id",EMServiceUtils.getUUID());
        		byte[] returnBody = ((String)inInfoRowMap.get("returnBody")).getBytes();
        		byte[] messageBody = ((String)inInfoRowMap.get("messageBody")).getBytes();
        		inInfoRowMap.put("returnBody", returnBody);
        		inInfoRowMap.put("messageBody", messageBody);
        		dao.insert("EM01.insert",inInfoRowMap);
                // The row index is zero-based, so with two rows the messages read 新增第0条 and 新增第1条.
                buffer.append("新增第" + i + "条记录成功\n");
            } catch(Exception ex) {
                buffer.append("新增第" + i + "条记录失败\n");
                inInfo.setStatus(-1);
                // Detail and log use the exception's cause when it has one, and the exception
                // itself otherwise.
                detail.append(ex.getCause() != null ? ex.getCause().toString() : ex.toString());
                logger.error(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
            }
        }
	    inInfo.setMsg(buffer.toString());
	    inInfo.setDetailMsg(detail.toString());
        return inInfo;
    }

    /**
     * 从数据库查询数据
     *
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo query(EiInfo inInfo) {
    	
    	logger.info("消息履历查询");
        // Only the first inqu_status row is used as the filter map, so the block must hold at
        // least one row or get(0) throws.
        EiBlock block = inInfo.getBlock("inqu_status");
        List queryList = block.getRows();
        Map queryMap = (Map)queryList.get(0);
        
        String operateStartTime = (String)queryMap.get("operateStartTime");
        String operateEndTime = (String)queryMap.get("operateEndTime");
        
        // A parsable start time is rewritten into the form returned by DateUtils.toDateTimeStr14.
        // Text that fails to parse is left in the map as the user typed it.
        if(StringUtils.isNotEmpty(operateStartTime)){
        	try {
        		Date date = DateUtils.toDateTime(operateStartTime);
        		operateStartTime = DateUtils.toDateTimeStr14(date);
        		queryMap.put("operateStartTime", operateStartTime);
			} catch (Exception e) {
				// 无法解析的时间保持原值
			}
        }
        
        // The end time follows the same rule as the start time: it is normalized when it parses
        // and kept unchanged when it does not.
        if(StringUtils.isNotEmpty(operateEndTime)){
        	try {
				Date date = DateUtils.toDateTime(operateEndTime);
				operateEndTime = DateUtils.toDateTimeStr14(date);
				queryMap.put("operateEndTime", operateEndTime);
			} catch (Exception e) {
				// 无法解析的时间保持原值
			}
        	
        }
        // On a database type whose name contains "oracle" (case-insensitive), non-empty
        // messageBody and returnBody filters are replaced by their UTF-8 bytes. On other databases
        // the statement receives the strings.
        String dbType = FrameworkInfo.getDBType();
        if(dbType != null && dbType.toLowerCase().indexOf("oracle") >= 0){
        	String messageBody = (String)queryMap.get("messageBody");
        	convertString2Byte(messageBody, "messageBody", queryMap);
        	String returnBody = (String)queryMap.get("returnBody");
        	convertString2Byte(returnBody, "returnBody", queryMap);
        }
        return super.query(inInfo, "EM01.query", new EM01());
    }
    
    /**
     * 将String类型编码为byte[]数组类型
     */
    private void convertString2Byte(String stringBody, String key, Map queryMap){
    	 // Null or empty text leaves the key as it was. If the UTF-8 conversion throws, the
    	 // platform default charset is used instead.
    	 if(StringUtils.isNotEmpty(stringBody)){
         	byte[] bytesBody = null;
 			try {
 				bytesBody = stringBody.getBytes("UTF-8");
 			} catch (Exception e) {
 				bytesBody = stringBody.getBytes();
 			}
         	queryMap.put(key, bytesBody);
         }
    }
    
    /**
     * Runs EM01.queryMessageBody, then turns each row's stored bytes back into display text.
     */
    public EiInfo queryMessageBody(EiInfo inInfo) {
    	EiInfo outInfo = super.query(inInfo, "EM01.queryMessageBody", new EM01());
    	//转换reCall方法里的messageBody返回前台为字符串，用于内容显示
    	for(Object obj:outInfo.getBlock(EiConstant.resultBlock).getRows() ){
    		// Rows with a null messageBody are skipped and keep their raw values. A null
    		// returnBody stays null, while a present one is decoded and adjusted the same way as
    		// messageBody.
    		if(null!=((HashMap)obj).get("messageBody")){
    			byte[] messageBody=(byte[])((HashMap)obj).get("messageBody");
    			byte[] returnBody=(byte[])((HashMap)obj).get("returnBody");
    			String messageBodyStr = processJsonString(getMsgBodyStrFromBytes(messageBody));
    			String returnBodyStr = returnBody == null ? null : processJsonString(getMsgBodyStrFromBytes(returnBody));
    			((HashMap)obj).put("messageBody", messageBodyStr);
    			((HashMap)obj).put("returnBody", returnBodyStr);
    		}
    	}
    	EiBlock rb = outInfo.getBlock(EiConstant.resultBlock);
        return outInfo;
    }
    /**
     * A string wrapped in braces or brackets gets a trailing space; for example, {"a":1} becomes
     * "{"a":1} " and [] becomes "[] ". Any other text is returned unchanged. Callers pass only
     * non-null strings.
     */
    private String processJsonString(String s){
    	//处理json字符串的时候，如果字符串是{开头和}结尾的，后台将会被识别成json串并给缩进
    	//这里要在最后面加一个空格，场景：某个函数返回一个json字符串。
    	 if(s.startsWith("{")&&s.endsWith("}")||s.startsWith("[")&&s.endsWith("]")){
    			s+=" ";
    	}
    	 return s;
    }

    /**获取消息内容
     * @param messageBody
     */
    private String getMsgBodyStrFromBytes(byte[] messageBody) {
        // On an unsupported encoding the method returns an error text instead of throwing, so the
        // result is never null.
        String bodyStr;
        try {
            bodyStr = new String(messageBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bodyStr = "解析格式错误，原因：" + e.getMessage();
        }
        return bodyStr;
    }

    /**
     * 删除数据库数据
     *
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo delete(EiInfo inInfo) {
    	
		// The delete's message and detail are copied onto a fresh query result, so the page
		// receives the refreshed rows together with the delete outcome.
		EiInfo outInfo = super.delete(inInfo, "EM01.delete");
		EiInfo out = query(inInfo);
		out.setMsg(outInfo.getMsg());
		out.setDetailMsg(outInfo.getDetailMsg());
        return out;
    }
    
    /**
     * 更新数据库数据
     *
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo update(EiInfo inInfo) {
    	StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        
        // Like insert, but the existing id is kept and each success or failure line names that id.
        // A failing row does not stop the loop.
        for(int i=0;i<inInfo.getBlock("result").getRowCount();i++) {
        	try {
        		Map<String,Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
        		byte[] returnBody = ((String)inInfoRowMap.get("returnBody")).getBytes();
        		byte[] messageBody = ((String)inInfoRowMap.get("messageBody")).getBytes();
        		inInfoRowMap.put("returnBody", returnBody);
        		inInfoRowMap.put("messageBody", messageBody);
        		dao.update("EM01.update",inInfoRowMap);
                buffer.append("更新履历:"+inInfo.getBlock("result").getCell(i, "id")+"的记录成功\n");
        	}catch (Exception ex) {
        		buffer.append("更新履历:"+inInfo.getBlock("result").getCell(i, "id")+"的记录失败\n");
        		inInfo.setStatus(-1);
	            detail.append(ex.getCause() != null ? ex.getCause().toString() : ex.toString());
	            logger.error(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
	        }
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        // The re-query reads the filter from inInfo's inqu_status block, and the per-row messages
        // are then copied onto its result.
        EiInfo out = query(inInfo);
        out.setMsg(inInfo.getMsg());
        out.setDetailMsg(inInfo.getDetailMsg());
        return out;
        
    }
    
    /**
     * Returns the first element of EM01.count as an Integer. On any exception it returns -1 and
     * appends the exception message to the caller's buffer.
     */
    public int getAllRecordCount(StringBuffer buffer, Map param) {
    	try {
			List countList = dao.query("EM01.count",param);
			return ((Integer) countList.get(0)).intValue();
		} catch (Exception ex) {
			buffer.append(ex.getMessage()).append("\n");
			return -1;
		}
    }
    
    /**
     * 新增记录到EM01表，返回插入的提示信息
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo insertEM01(EiInfo inInfo) {
    	String msg = "";
        // Rows are inserted exactly as given, with no id generation or byte conversion. msg keeps
        // only the most recent failure's cause message and stays empty when every row succeeds.
        for(int i=0;i<inInfo.getBlock("result").getRowCount();i++) {
        	try {
        		Map<String,Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
        		dao.insert("EM01.insert",inInfoRowMap);
            } catch(Exception ex) {
                inInfo.setStatus(-1);
                msg = ex.getCause().getMessage();
                logger.error(msg);
            }
        }
	    inInfo.setMsg(msg);
        return inInfo;
    }
    
    /**
     * 更新EM01表
     * @param inInfo
     * @return EiInfo
     */
    public EiInfo updateEM01(EiInfo inInfo) {
    	// The outcome goes into a new EiInfo rather than inInfo. It carries status -1 if any row
    	// failed, plus the per-row lines as its message.
    	EiInfo outInfo = new EiInfo();
    	StringBuffer buffer = new StringBuffer();
        StringBuffer detail = new StringBuffer();
        for(int i=0;i<inInfo.getBlock("result").getRowCount();i++) {
        	try {
        		Map<String,Object> inInfoRowMap = inInfo.getBlock("result").getRow(i);
        		dao.update("EM01.update",inInfoRowMap);
                buffer.append("更新履历:"+inInfo.getBlock("result").getCell(i, "id")+"的记录成功\n");
        	}catch (Exception ex) {
        		buffer.append("更新履历:"+inInfo.getBlock("result").getCell(i, "id")+"的记录失败\n");
        		outInfo.setStatus(-1);
	            detail.append(ex.getCause().toString());
	            logger.error(ex.getCause().getMessage());
	        }
        }
        outInfo.setMsg(buffer.toString());
        return outInfo;
        
    }
    
    /**重新调用报文
     * @param info
     * @return EiInfo
     */
    public EiInfo reload(EiInfo info) {
		//1.获取原消息历史 
		
		DateUtils.curDateTimeStr14();
		// The record is rebuilt from the request attributes and its operateCount is raised by one,
		// so a replayed count of 2 is stored as 3. The operateCount attribute must be present for
		// this.
		EM01 em01 = new EM01();
		em01.fromMap(info.getAttr());
		em01.setOperateCount(em01.getOperateCount().intValue()+1);
		em01.setState(String.valueOf(0));//处理中
		String returnCode = "0";
		EiInfo ret = new EiInfo();
		String eventId = em01.getEventId();
		try {
			
			//查询最新的消息历史状态
			Map queryMsg = new HashMap();
	        queryMsg.put("id", em01.getId());
			// A latest returnStatus of "0" or "1" ends the method before any call or persistence,
			// returning the request itself with status -1.
			List msgList = dao.query("EMInvoke.queryMsg",queryMsg);
			if(msgList.size()>0){
				String messageStatus = ((Map)msgList.get(0)).get("returnStatus").toString();
	            if(messageStatus.equals("0")||messageStatus.equals("1")){
	            	info.setMsg("调用消息已处理成功，不可重新调用");
	            	info.setStatus(-1);
	            	return info;
	            }
			}
			// The stored body is read back as decoded text through queryMessageBody, taking result
			// row 0 for this id. The same text is then put into the request and kept on the record
			// as default-charset bytes.
			EiInfo messageInfo = new EiInfo();
	        messageInfo.set(EiConstant.queryBlock + "-0-id", em01.getId());
	        messageInfo = this.queryMessageBody(messageInfo);
			String messageBodyStr = messageInfo.getCellStr(EiConstant.resultBlock, 0, "messageBody");
			info.set(MESSAGE_ID, em01.getId());
			info.set(EiConstant.eventId, eventId);
			info.set("messageBody", messageBodyStr);
			em01.setMessageBody(messageBodyStr.getBytes());
			//2.转换EiInfo(完善EiInfo)
			info = EMServiceUtils.convertMsg2EiInfo(eventId, em01.getId(), info.getString("messageBody"),
					(180)*1000,
					(180)*1000);
			//default ext3 is blank
			String ext3 = " ";
            // ext3 defaults to a single space. It is taken from the converted info when that has a
            // non-empty value, otherwise from the record. For example, a blank converted value
            // with record ext3 "p1" gives "p1".
            if (StringUtils.isNotEmpty(info.getString("ext3"))) {
                ext3 = info.getString("ext3");
            } else if (StringUtils.isNotEmpty(em01.getExt3())) {
                ext3 = em01.getExt3();
            }
            em01.setExt3(ext3);
			
			// The call's status becomes both returnStatus, as a string, and operateResult. State
			// "1" marks the call as finished; the returned body is recorded below as returnBody.
			ret = XEventManager.call(info);
			int retStatus = ret.getStatus();
			em01.setReturnStatus(String.valueOf(retStatus));//渠道方获得的反馈码
			String retMsg = ret.getMsg();
			String msg = "执行反馈："+retMsg+",msg="+ret.getMsg();
			//截断返回信息的长度
			msg = EMServiceUtils.subStr(0, 255, msg);
			em01.setOperateResult(ret.getStatus());//接收方执行状态
			em01.setExt2("执行结束，需查看明细参考returnBody!");
			em01.setState(String.valueOf(1));//表示消息完成执行
		} catch (PlatException ex) {
			ex.printStackTrace();
			em01.setState(String.valueOf(-1));//表示执行异常
			// 判断ex中的错误message是否为空，如果为空的话就返回一个字符串nullPointer
			String errorMsg = "nullPointer";
			if (ex.getMessage() != null) {
				errorMsg = EMServiceUtils.subStr(0, 255, ex.getMessage());
			}
			em01.setExt2(errorMsg);
			ret.setStatus(-1);
			ret.setMsg(errorMsg);
			logger.error(ex.getMessage());
			

		} catch (Exception ex) {
			ex.printStackTrace();
			ret = new EiInfo();
			ret.setStatus(-1);
			ret.setMsg("调用异常:" + ex.getMessage());
			em01.setOperateResult(-2);
			em01.setExt2("调用异常,errorCode:" + -1);
			returnCode = "-5";
			em01.setState(returnCode);
		} finally {
			// Runs on every path out of the try, including the early refusal return, so the end
			// time is always stamped on the record.
			String operateEndTime = DateUtils.curDateTimeStr14();
			em01.setOperateEndTime(operateEndTime);
		}
		
		// Covers an XEventManager.call that returned null, so serialization below always has a
		// result to work with.
		if(ret == null){
			ret = new EiInfo();
			ret.setStatus(-1);
			ret.setMsg("服务调用返回null");
		}
		// The result is serialized to JSON and stored as UTF-8 bytes. If that encoding fails, the
		// exception text is stored instead and the state is overwritten with "-6".
		try {
			String s = EiInfo2Json.toJsonString(ret);
			logger.info("返回信息:"+s);
			em01.setReturnBody(EiInfo2Json.toJsonString(ret).getBytes("UTF-8"));//渠道方消息执行的结果
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			String message = e.getMessage();
			em01.setReturnBody(message.getBytes());
			returnCode = "-6";
			em01.setState(returnCode);
		}
		//3.增加消息执行结果
		EMServiceUtils.doDao(false, em01);
		// By this point the record has been persisted through EMServiceUtils.doDao. The monitoring
		// entity, logged under id 5002, then copies the record's fields together with the caller's
		// login name.
		XEyeEntity xEyeEntity=new XEyeEntity();
		xEyeEntity.setLogId("5002");
		xEyeEntity.setLogName("5002");
		xEyeEntity.setInvokeInfo(em01.getReceiveAddress() + "在" +
				DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") +
				"第" + em01.getOperateCount() + 
				"次接收了来自" + em01.getSendAddress() +
				"事件ID为" + em01.getEventId() + " 的消息");
		xEyeEntity.set("x_em_on", UserSession.getLoginName());//被哪个user调用
		xEyeEntity.set("x_em_id", em01.getId());//消息历史uuid
	    xEyeEntity.set("x_em_ei", em01.getEventId());//消息事件eventid
	    xEyeEntity.set("x_em_rs", em01.getReturnStatus());//渠道方获得的反馈码
	    xEyeEntity.set("x_em_or", em01.getOperateResult());//接收方执行状态
	    xEyeEntity.set("x_em_st", em01.getState());//调用消息所处阶段
	    xEyeEntity.set("x_em_bi", em01.getExt3());//父消息的id
	    xEyeEntity.set("x_em_oc", em01.getOperateCount());//重调次数
	    xEyeEntity.set("x_em_ot", em01.getRpcType());//rpc调用的类型
	    xEyeEntity.set("x_em_mc", em01.getCategory());//messagecategory发送或者接收
	    try {
			// Both bodies were set earlier on this path, so they are decoded here without a null
			// check.
			xEyeEntity.set("x_em_rb", new String(em01.getReturnBody(),"UTF-8"));//返回的信息体
			xEyeEntity.set("x_em_mb", new String(em01.getMessageBody(),"UTF-8"));//发送的信息体 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		log(xEyeEntity);
		return ret;
    	
    }
    
    /**
     * 重新调用异步接收消息
     * @param info
     * @return EiInfo
     */
    public EiInfo reloadAsyncMessgae(EiInfo info) {
    	EiBlock eiBlock = info.getBlock("result");
    	int rowCount = eiBlock.getRowCount();
    	int successCount = 0;
    	// Rows are checked in order, and a latest returnStatus of 0, 1, 2 or 3 returns at once,
    	// leaving any earlier rows already reset. A row with no history record is skipped and not
    	// counted. For example, two resettable rows and one missing row give 调用2条消息成功 with status
    	// 1.
    	for(int i=0;i<rowCount;i++){
    		// The same value, 2, is sent as both returnStatus and operateResult in the
    		// EMManager.changeMessageStatus request.
    		int retStatus = 2; //本地方状态 1成功、0失败,2:未处理,3处理中			
    		Map<String,Object> inInfoRowMap = eiBlock.getRow(i);
    		String id = inInfoRowMap.get("id").toString();
    		//查询最新的消息历史状态
    		Map queryMsg = new HashMap();
            queryMsg.put("id", id);
    		List msgList = dao.query("EMInvoke.queryMsg",queryMsg);
    		if(msgList.size()>0){
    			String messageStatus = ((Map)msgList.get(0)).get("returnStatus").toString();
	            if(messageStatus.equals("0")||messageStatus.equals("1")){
	            	info.setMsg("调用消息已处理成功，不可重新调用");
	            	info.setStatus(-1);
	            	return info;
	            }
	            if(messageStatus.equals("2")){
	            	info.setMsg("调用消息还未处理，不可重新调用");
	            	info.setStatus(-1);
	            	return info;
	            }
	            if(messageStatus.equals("3")){
	            	info.setMsg("调用消息还在处理中，不可重新调用");
	            	info.setStatus(-1);
	            	return info;
	            }
	            EiInfo changeStatusInfo = new EiInfo();
	            changeStatusInfo.set("id", id);
	            changeStatusInfo.set("returnStatus", String.valueOf(retStatus));//渠道方获得的反馈码
	    		changeStatusInfo.set("operateResult", String.valueOf(retStatus));//接受方执行结果
	            changeStatusInfo.set(EiConstant.serviceName, "EMManager");
	            changeStatusInfo.set(EiConstant.methodName, "changeMessageStatus");
	            changeStatusInfo = XLocalManager.call(changeStatusInfo);
	            // Only status -1 from EMManager counts as failure. The message reports the row
	            // one-based, so the first row reads 调用第1条.
	            if(changeStatusInfo.getStatus()==-1){
	            	info.setMsg("调用第"+(i+1)+"条消息失败");
	            	info.setStatus(-1);
	            	return info;
	            }
	            successCount++;
    		}
    	}
		info.setMsg("调用"+successCount+"条消息成功");
		info.setStatus(1);
		return info;
    }
    
    
    /**重新调用
     * @param info 根据消息历史表的uuid重新调用事件
     * @return EiInfo
     */
    public EiInfo reloadByUuid(EiInfo info) {
    	
    	EiInfo resultInfo = new EiInfo();
    	// A missing uuid returns the request itself, marked -1 with an explanatory message.
    	String uuid = info.getString("uuid");
    	if(uuid == null){
    		resultInfo = info;
    		resultInfo.setStatus(-1);
    		resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
    	}else {
			try {
				HashMap param = new HashMap();
				param.put("id", uuid);
				//获得一个消息记录
				List<EM01> em01List =dao.query("EM01.querySend", param);
				if(em01List!=null && em01List.size()!=0){	
					// Checks run in this order: an operateResult of 2 or 3 refuses, then a
					// returnStatus of "0" or "1" refuses. Only records that pass both are
					// dispatched.
					EM01 em01 = em01List.get(0);	
					//判断是否可以重新调用
					if(2 == em01.getOperateResult()||3 ==em01.getOperateResult()){
						//operateResult的值为2时，表示该条消息还未处理，不可重新调用 、为3时表示该条消息正在处理，不可重新调用
						resultInfo = info;
						resultInfo.setStatus(-1);
						resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
					}else if( "0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus()) ){
						//returnStatus的值为1表示成功。或者看是否“0”调用失败的消息，可作为判断是否可以重新调用的根据（即第二阶段的接收方状态值）
						resultInfo = info;
						resultInfo.setStatus(-1);
						resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");
					}else{
						// An asynchronous received record is placed as the single row of a result
						// block so that reloadAsyncMessgae can reset it.
						if("ASYNC".equals(em01.getRpcType()) && "RECEIVE".equals(em01.getCategory())){
							EiBlock block = info.addBlock(EiConstant.resultBlock);
	            			block.addBlockMeta(em01.eiMetadata);
	            			block.addRow(em01.toMap());
							resultInfo = reloadAsyncMessgae(info);
							String msg = resultInfo.getMsg();
						}else{
							// The request's attributes are replaced by the record map, with funcId
							// set to the event id and returnBody cleared. This gives reload or
							// EMInvoke.sendMsg the same fields an original request would carry.
							Map em01RowMap = em01.toMap();
							String funcId = em01.getEventId();
							em01RowMap.put("funcId", funcId);
							info.setAttr(em01RowMap);
							info.set("$ext3$", em01.getExt3());
				            if(null != em01.getMessageBody()){
				            	try {
									String messageBodyStr = new String(em01.getMessageBody(),"UTF-8");
									info.set("messageBody", messageBodyStr);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
				            }
				            info.set("returnBody", null);
				            // The category chooses the route: SEND goes to EMInvoke.sendMsg,
				            // RECEIVE is replayed locally through reload, and any other value is
				            // refused.
				            if("SEND".equals(em01.getCategory())){
				            	info.set(EiConstant.serviceName, "EMInvoke");
				            	info.set(EiConstant.methodName, "sendMsg");
				            	resultInfo = XLocalManager.call(info);
				            }else if("RECEIVE".equals(em01.getCategory())){
				            	resultInfo = reload(info);
				            }else {
				            	resultInfo = info;
								resultInfo.setStatus(-1);
								resultInfo.setMsg("重新调用服务出错！原因:消息分类必须为\"发送消息\"或\"接收消息\"。");
							}
						}				            
					}						
				}else{
					resultInfo = info;
					resultInfo.setStatus(-1);
					resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// If the exception happens before resultInfo is reassigned, the caller gets a new
				// EiInfo with status -1 and no message.
				resultInfo.setStatus(-1);
			}
    	}
    	
    	return resultInfo;
    }
    
    /**重新调用
     * @param info 根据接收消息历史表的uuid重新调用事件
     * @return EiInfo
     */
    public EiInfo reReceiveById(EiInfo info) {
    	
    	EiInfo resultInfo = new EiInfo();
    	String uuid = info.getString("uuid");
    	if(uuid == null){
    		resultInfo = info;
    		resultInfo.setStatus(-1);
    		resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
    	}else {
			try {
				HashMap param = new HashMap();
				param.put("id", uuid);
				//获得消息记录
				List<EM01> emHistoryList =dao.query("EM01.querySend", param);
				if(emHistoryList!=null && emHistoryList.size()!=0){
					EM01 em01 = emHistoryList.get(0);
					// Only RECEIVE records are handled. A record of any other category leaves
					// resultInfo as the new empty EiInfo it started as.
					if("RECEIVE".equals(em01.getCategory())){
						//判断是否可以重新调用
						if(2 == em01.getOperateResult()||3 ==em01.getOperateResult()){
							//operateResult的值为2时，表示该条消息还未处理，不可重新调用、3表示该条消息正在处理，不可重新调用
							resultInfo = info;
							resultInfo.setStatus(-1);
							resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
						}else if( "0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus()) ){
							//returnStatus的值为1表示成功。或者看是否“0”调用失败的消息，可作为判断是否可以重新调用的根据
							resultInfo = info;
							resultInfo.setStatus(-1);
							resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");
						}else{
							// For this received record the rpc type alone decides between the
							// asynchronous reset and the synchronous replay.
							if("ASYNC".equals(em01.getRpcType())){
								EiBlock block = info.addBlock(EiConstant.resultBlock);
		            			block.addBlockMeta(em01.eiMetadata);
		            			block.addRow(em01.toMap());
								resultInfo = reloadAsyncMessgae(info);
							}else{
								Map em01RowMap = em01.toMap();
								String funcId = em01.getEventId();
								em01RowMap.put("funcId", funcId);
								info.setAttr(em01RowMap);
								info.set("$ext3$", em01.getExt3());
					            if(null != em01.getMessageBody()){
					            	try {
										String messageBodyStr = new String(em01.getMessageBody(),"UTF-8");
										info.set("messageBody", messageBodyStr);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
					            }
					            info.set("returnBody", null);
					            resultInfo = reload(info);
							}				            
						}				
					}
				}else{
					resultInfo = info;
					resultInfo.setStatus(-1);
					resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike reloadByUuid, an exception here returns the caller's own info marked -1.
				resultInfo = info;
				resultInfo.setStatus(-1);
			}
    	}
    	
    	return resultInfo;
    }
    
    /**重新发送
     * @param info 根据消息历史表的uuid重新发送消息事件
     * @return EiInfo
     */
    public EiInfo reSendById(EiInfo info) {
    	
    	EiInfo resultInfo = new EiInfo();
    	String uuid = info.getString("uuid");
    	if(uuid == null){
    		resultInfo = info;
    		resultInfo.setStatus(-1);
    		resultInfo.setMsg("重新调用服务出错！原因:没有找到消息的uuid，请检查传入参数。");
    	}else {
			try {
				//1.获得消息记录
				HashMap param = new HashMap();
				param.put("id", uuid);
				List<EM01> emHistoryList =dao.query("EM01.querySend", param);
				if(emHistoryList!=null && emHistoryList.size()!=0){
					EM01 em01 = emHistoryList.get(0);
					// Only SEND records are handled, and a passing record goes straight to
					// EMInvoke.sendMsg. Any other category leaves the new empty EiInfo as the
					// result.
					if("SEND".equals(em01.getCategory())){
						//判断是否可以重新调用
						if(2 == em01.getOperateResult()||3 ==em01.getOperateResult()){
							//operateResult的值为2时，表示该条消息还未处理，不可重新调用
							resultInfo = info;
							resultInfo.setStatus(-1);
							resultInfo.setMsg("重新调用服务出错！原因:该条消息还未处理，不可调用。");
						}else if( "0".equals(em01.getReturnStatus()) || "1".equals(em01.getReturnStatus()) ){
							//returnStatus的值为1表示成功。或者看是否“0”调用失败的消息，可作为判断是否可以重新调用的根据(第二阶段的本地方状态值)
							resultInfo = info;
							resultInfo.setStatus(-1);
							resultInfo.setMsg("重新调用服务出错！原因:不可调用成功的消息");
						}else {
							Map em01RowMap = em01.toMap();
							String funcId = em01.getEventId();
							em01RowMap.put("funcId", funcId);
							info.setAttr(em01RowMap);
							info.set("$ext3$", em01.getExt3());
				            if(null != em01.getMessageBody()){
				            	try {
									String messageBodyStr = new String(em01.getMessageBody(),"UTF-8");
									info.set("messageBody", messageBodyStr);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
				            }
				            info.set("returnBody", null);
				            info.set(EiConstant.serviceName, "EMInvoke");
			            	info.set(EiConstant.methodName, "sendMsg");
			            	resultInfo = XLocalManager.call(info);
						}				
					}
				}else{
					resultInfo = info;
					resultInfo.setStatus(-1);
					resultInfo.setMsg("重新调用服务出错！原因:没有找到uuid对应的消息履历，请检查传入参数。");
				}				
			} catch (Exception e) {
				e.printStackTrace();
				resultInfo = info;
				resultInfo.setStatus(-1);
			}
    	}
    	
    	return resultInfo;
    }
    
    public EiInfo expire(EiInfo inInfo){
    	// Runs EM01.invalid through the base update over each row of the result block.
    	return super.update(inInfo, "EM01.invalid", EiConstant.resultBlock);
    }
    
    public EiInfo sendMsg(EiInfo info) {
    	// Looks up the stored body by id as decoded text and forwards the same info, with its
    	// other attributes, to EMInvoke.sendMsg.
    	String id = info.getString("id");
        EiInfo messageInfo = new EiInfo();
        messageInfo.set(EiConstant.queryBlock + "-0-id", id);
        messageInfo = this.queryMessageBody(messageInfo);
        String messageBodyStr = messageInfo.getCellStr(EiConstant.resultBlock, 0, "messageBody");
        info.set("messageBody", messageBodyStr);
        info.set(EiConstant.serviceName, "EMInvoke");
    	info.set(EiConstant.methodName, "sendMsg");
    	return XLocalManager.call(info);
    }

	/**
	 * 获取跳转页面
	 * @param info
	 * @return
	 */
	public EiInfo queryTeleShowPage(EiInfo info) {
		String eventId = info.getString("eventId");
		// EM0112 stays the target unless the first EMTeleConfig row for the event has teleType
		// "text", which selects EM0111. When no config row exists, the default is kept.
		String targetPage = "EM0112";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("eventId", eventId);
		List<EMTeleConfig> result = dao.query("EMTeleConfig.query", paramMap);
		if (result != null && result.size() > 0) {
			EMTeleConfig config = result.get(0);
			if ("text".equals(config.getTeleType())) {
				targetPage = "EM0111";
			}
		}
		info.set("targetPage", targetPage);
		return info;
	}

}
