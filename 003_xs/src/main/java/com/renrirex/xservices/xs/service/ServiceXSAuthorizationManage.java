/*
 * Adds and removes authorization records, each linking a subject (user or user group) to an object
 * (resource or resource group) under an operation type, reading one row of the "result" block at a
 * time. For each row, a blank subject or object ID is resolved from its English name by lookup
 * queries. The XS07 statements then check, write and re-read the record, and an audit entry is
 * written through log with names from getSubjectName. Both methods return at the first failing row
 * with status -1. Only after every row succeeds are the authorization cache in AuthInfoManager
 * cleared and an event with the affected records raised through XEventManager.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.xeye.entity.XEyeEntity;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XEventManager;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.xservices.xs.common.AuthInfoManager;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All three entry points take an EiInfo and return that same object, with status and message set
 * to report the outcome.
 */
public class ServiceXSAuthorizationManage extends ServiceEPBase{

    /**
     * Used only in catch blocks, to log exception messages.
     */
    private static final Logger logger = LogManager.getLogger(ServiceXSAuthorizationManage.class);

    /**
     * @Description: 插入数据
     */
    @SuppressWarnings({ "rawtypes", "unused", "unchecked" })
    public EiInfo insertAuthorization(EiInfo inInfo){
    	// Runs the shared API preprocessing first; if it leaves status -1, the call ends before
    	// any row is read. Each row must carry subjectType, objectType, operationType and
    	// recCreator, plus either an ID or an English name for both subject and object.
    	XSServiceUtils.apiDataHandleDecorator(inInfo);
    	
    	if(inInfo.getStatus() == -1){
    		return inInfo;
    	}
    	
        // 拼接返回信息
    	final StringBuilder buffer = new StringBuilder();
        // buffer builds the final message, and detail collects exception or event detail text for
        // setDetailMsg.
        final StringBuilder detail = new StringBuilder();
        // 新增记录
        List insertedAuthList = new ArrayList();
        // 获取block信息
        EiBlock eiBlock = inInfo.getBlock("result");
        // 获取每行数据
        int rowCount = eiBlock.getRowCount();
        // Rows are handled in order and the method returns at the first failure, so rows before a
        // failing row have already been passed to dao.insert.
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            // 读取值
            String subjectId = (String) inInfoRowMap.get("subjectId");
            String subjectEname = (String) inInfoRowMap.get("subjectEname");
            String subjectType = (String) inInfoRowMap.get("subjectType");
            String objectId = (String) inInfoRowMap.get("objectId");
            String objectEname = (String) inInfoRowMap.get("objectEname");
            String objectType = (String) inInfoRowMap.get("objectType");
            String operationType = (String) inInfoRowMap.get("operationType");
            Object recCreator = inInfoRowMap.get("recCreator");

            // 判断相关属性是否是空
            if (("".equals(subjectId) & StringUtils.isBlank(subjectEname)) || "".equals(subjectType) || 
            		("".equals(objectId) & StringUtils.isBlank(objectEname)) || "".equals(objectType) || "".equals(operationType)) {
                // Reached when the subject or the object has an empty-string ID together with a
                // blank name, or when any type field is exactly the empty string. A null ID or
                // null type does not match "".equals, so it passes this check.
                inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,授权主客体ID,类别及操作类别均不能为空"  + "\n");
                inInfo.setStatus(-1);
                return inInfo;
            }

            // recCreator is only checked for null; later it is written into the audit text and
            // x_xs_on.
            if (recCreator == null) {
                inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,新增操作人recCreator不能为空"  + "\n");
                inInfo.setStatus(-1);
                return inInfo;
            }
            
            // 数据处理--转英文查表id
    		Map<String, String> queryMap = new HashMap<String, String>();
    		// queryMap is shared by the subject and object lookups; the object lookup overwrites
    		// table and conditionColumn but leaves valueColumn from the subject lookup in place.
    		queryMap.put("subjectEname", subjectEname);
            // A lookup by name happens only when subjectId is blank; a supplied ID is used as
            // given. The switch picks the table, the column to match and the column to return: for
            // example, USER matches LOGIN_NAME in XS_USER and returns USER_ID. Any other type
            // leaves all three as empty strings.
            if (StringUtils.isBlank(subjectId)) {
            	String table = "";
            	String conditionColumn = "";
            	String valueColumn = "";
            	switch(subjectType) {
            		case "USER" :
            			table = "XS_USER";
            			conditionColumn = "LOGIN_NAME";
            			valueColumn = "USER_ID";
            			break;
            		case "USER_GROUP" :
            			table = "XS_USER_GROUP";
            			conditionColumn = "GROUP_ENAME";
            			valueColumn = "ID";
            			break;
            		default :
            			break;
            	}
            	
            	queryMap.put("table", table);
            	queryMap.put("conditionColumn", conditionColumn);
            	queryMap.put("valueColumn", valueColumn);
                List subject = dao.query("XS07.querySubjectByEname", queryMap);
                // When no subject matches, the call ends, and both IDs in the row are set to empty
                // strings before returning.
                if (subject.size() == 0) {
                    inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,传入的授权主体[" + subjectEname + "]不存在" + "\n");
                    inInfo.setStatus(-1);
                    
                    // 手动将数据置空
                    inInfoRowMap.put("subjectId", "");
                    inInfoRowMap.put("objectId", "");
                    return inInfo;
                }
            	
        		// The first match is used, read under the key subjectId whatever valueColumn was.
        		// Writing it back into the row lets XS07.insert see the resolved ID.
        		subjectId = (String) ((Map) subject.get(0)).get("subjectId");
        		inInfoRowMap.put("subjectId",subjectId);
            }
            
            if (StringUtils.isBlank(objectId)) {
            	String table = "";
            	String column = "";
            	switch(objectType) {
            		case "RESOURCE" :
            			table = "XS_RESOURCE";
            			column = "RESOURCE_ENAME";
            			break;
            		case "RESOURCE_GROUP" :
            			table = "XS_RESOURCE_GROUP";
            			column = "RESOURCE_GROUP_ENAME";
            			// Resource group names are upper-cased before the lookup, so "grp_a" is
            			// searched, and reported if missing, as "GRP_A"; resource names are
            			// matched as given.
            			objectEname = objectEname.toUpperCase();
            			break;
            		default :
            			break;
            	}
                queryMap.put("objectEname", objectEname);
				queryMap.put("table", table);
				queryMap.put("conditionColumn", column);
                List object = dao.query("XS07.queryObjectByEname", queryMap);
                if (object.size() == 0) {
                    inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,传入的授权客体[" + objectEname + "]不存在" + "\n");
                    inInfo.setStatus(-1);
                    // 手动将数据置空
                    inInfoRowMap.put("subjectId", "");
                    inInfoRowMap.put("objectId", "");
                	return inInfo;
                }

            	// The resolved object ID is written back into the row, just like the subject ID.
            	objectId = (String) ((Map) object.get(0)).get("objectId");
        		inInfoRowMap.put("objectId", objectId);
            }

            try {
            	// 相同授权主客体不可以修操作类别进而重复授权
				Map paramMap = new HashMap();
				paramMap.put("subjectId",subjectId);
				paramMap.put("objectId",objectId);
				paramMap.put("operationType",operationType);
				// An existing record with the same subjectId, objectId and operationType blocks
				// the insert, so a subject–object pair holds at most one record per operation
				// type.
				List list = dao.query("XS07.query", paramMap);
				if (list!=null&& list.size()>0){
					inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,该授权信息已存在" + "\n");
		            inInfo.setStatus(-1);
		             // 手动将数据置空
                    inInfoRowMap.put("subjectId", "");
                    inInfoRowMap.put("objectId", "");
		            return inInfo;
				}
            	
            	// 新增
            	inInfoRowMap.put("recCreateTime", DateUtils.curDateTimeStr14());
            	// 生效标志位和排序,后台自动添加
                String archiveFlag=(String) inInfoRowMap.get("archiveFlag");
                // A null or empty archiveFlag defaults to the string "0", and a null or empty
                // sortIndex to the integer 0.
                String sortIndex = (String) inInfoRowMap.get("sortIndex");
                if(null==archiveFlag||"".equals(archiveFlag)){
                    archiveFlag="0";
                    inInfoRowMap.put("archiveFlag", archiveFlag);
                }
                if(null==sortIndex||"".equals(sortIndex)){
                	inInfoRowMap.put("sortIndex", 0);
                }
                String recRevisor = (String) inInfoRowMap.get("recRevisor");
	            String recReviseTime = (String) inInfoRowMap.get("recReviseTime");
	            // Any recRevisor or recReviseTime that is not exactly the empty string, null
	            // included, becomes a single space; only an empty string is kept.
	            if(!"".equals(recRevisor)) inInfoRowMap.put("recRevisor", " ");
	            if(!"".equals(recReviseTime)) inInfoRowMap.put("recReviseTime", " ");
                // The row map, now holding resolved IDs, recCreateTime and defaults, is the
                // parameter of XS07.insert.
                dao.insert("XS07.insert", inInfoRowMap);
                
                // 查询插入后的记录
    			Map map = new HashMap();
				map.put("subjectId",subjectId);
				map.put("objectId",objectId);
				map.put("operationType",operationType);
				// The record is read back by the same three keys, and the stored row is collected
				// for the event. An empty result makes get(0) throw IndexOutOfBoundsException,
				// which the catch below turns into a row failure.
				List insertAuthList = dao.query("XS07.query", map);
				Map insertAuthMap = (Map) insertAuthList.get(0);
				
				insertedAuthList.add(insertAuthMap);
				
                // getSubjectName dispatches on the type it is given, so passing objectType yields
                // the object's name.
                String subjectName = getSubjectName(subjectType, subjectId);
                String objectName = getSubjectName(objectType, objectId);
                XEyeEntity xEyeEntity = new XEyeEntity();
                // Audit entry 1104 records the grant; its invoke text always describes access,
                // whatever operationType is.
                xEyeEntity.setLogId("1104");
                xEyeEntity.setLogName("授予权限");
                xEyeEntity.setInvokeInfo(inInfoRowMap.get("recCreator") + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "为 " + subjectName + " 授予了访问 " + objectName + " 的权限");
                // Every failure path returns early, so the status recorded here is never -1.
                xEyeEntity.setStatus(inInfo.getStatus()+"");
                xEyeEntity.set("x_xs_si", subjectId);
                xEyeEntity.set("x_xs_oi", objectId);
                xEyeEntity.set("x_xs_on", inInfoRowMap.get("recCreator"));
                xEyeEntity.set("x_xs_sn", subjectName);
                xEyeEntity.set("x_xs_obn", objectName);
                log(xEyeEntity);
                
            } catch (Exception ex) {
                // Any exception from the duplicate check, insert, read-back, name lookup or
                // logging fails the row, and only subjectId is cleared on this path.
                buffer.append("新增" + "第" + (i + 1) + "条记录失败" + "\n" + ex.getMessage());
                inInfo.setStatus(-1);
                detail.append(ex.getMessage());
                // 手动将数据置空
                inInfoRowMap.put("subjectId", "");
                logger.error(ex.getMessage());
                return inInfo;
            }
        }
        // 成功后
        buffer.append("新增").append(rowCount).append("条记录成功" + "\n");
        // Any status other than -1 is replaced by 1.
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        
        // 新增成功后清除授权缓存并调用事件
        if(insertedAuthList.size() > 0){
			// 新增或删除记录后自动清除授权缓存
			AuthInfoManager.clearAuthInfo();
        	// The cache is cleared and the event raised only if a record was inserted, which after
        	// a full loop means rowCount was above zero. Event E_XS_45 receives the read-back
        	// records, and a negative event status sets -1 even though the rows are already
        	// inserted.
        	EiInfo eiInfo = new EiInfo();
        	eiInfo.set("list",insertedAuthList);
        	eiInfo.set(EiConstant.eventId, "E_XS_45");
        	EiInfo outInfo = XEventManager.call(eiInfo);
            if(outInfo.getStatus() < 0){
            	buffer.append("新增授权失败" + "\n" + outInfo.getMsg());
            	inInfo.setStatus(-1);
            	detail.append(outInfo.getDetailMsg());
            }
        }
        
        return inInfo;
    }

    /**
     * @Description: 删除数据
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public EiInfo deleteAuthorization(EiInfo inInfo){
    	// Follows insertAuthorization step for step through preprocessing, validation and
    	// name-to-ID resolution, but requires recRevisor instead of recCreator.
    	XSServiceUtils.apiDataHandleDecorator(inInfo);
    	
    	if (inInfo.getStatus() == -1) {
			return inInfo;
		}
    	
        // 拼接返回信息
		StringBuilder buffer = new StringBuilder();
        final StringBuilder detail = new StringBuilder();
        // 删除记录
        List deletedAuthList = new ArrayList();
        // 获取block信息
        EiBlock eiBlock = inInfo.getBlock("result");
        // 获取每行数据
        int rowCount = eiBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> inInfoRowMap = eiBlock.getRow(i);
            // 读取值
            String subjectId = (String) inInfoRowMap.get("subjectId");
            String subjectEname = (String) inInfoRowMap.get("subjectEname");
            String subjectType = (String) inInfoRowMap.get("subjectType");
            String objectId = (String) inInfoRowMap.get("objectId");
            String objectEname = (String) inInfoRowMap.get("objectEname");
            String objectType = (String) inInfoRowMap.get("objectType");
            String operationType = (String) inInfoRowMap.get("operationType");
            Object recRevisor = inInfoRowMap.get("recRevisor");

            // 判断相关属性是否是空
            if (("".equals(subjectId) & StringUtils.isBlank(subjectEname)) || "".equals(subjectType) || 
            		("".equals(objectId) & StringUtils.isBlank(objectEname)) || "".equals(objectType) || "".equals(operationType)) {
                inInfo.setMsg("删除"+ "第" + (i + 1) + "条记录失败,授权主客体ID,类别及操作类别均不能为空" + "\n");
                inInfo.setStatus(-1);
                return inInfo;
            }

            // recRevisor is only checked for null; it feeds the audit text and x_xs_on.
            if (recRevisor == null) {
                inInfo.setMsg("新增"+ "第" + (i + 1) + "条记录失败,删除操作人recRevisor不能为空"  + "\n");
                inInfo.setStatus(-1);
                return inInfo;
            }
            
         // 数据处理--转英文查表id
    		Map<String, String> queryMap = new HashMap<String, String>();
    		queryMap.put("subjectEname", subjectEname);
            // Subject and object resolution repeat the insert path, including the shared queryMap
            // and the upper-casing of resource group names.
            if (StringUtils.isBlank(subjectId)) {
            	String table = "";
            	String conditionColumn = "";
            	String valueColumn = "";
            	switch(subjectType) {
            		case "USER" :
            			table = "XS_USER";
            			conditionColumn = "LOGIN_NAME";
            			valueColumn = "USER_ID";
            			break;
            		case "USER_GROUP" :
            			table = "XS_USER_GROUP";
            			conditionColumn = "GROUP_ENAME";
            			valueColumn = "ID";
            			break;
            		default :
            			break;
            	}

            	queryMap.put("table", table);
            	queryMap.put("conditionColumn", conditionColumn);
            	queryMap.put("valueColumn", valueColumn);
            	List subject = dao.query("XS07.querySubjectByEname", queryMap);
                if (subject.size() == 0) {
                    inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,传入的授权主体[" + subjectEname + "]不存在" + "\n");
                    inInfo.setStatus(-1);
                    
                    // 手动将数据置空
                    inInfoRowMap.put("subjectId", "");
                    inInfoRowMap.put("objectId", "");
                    return inInfo;
                }
            	
        		subjectId = (String) ((Map) subject.get(0)).get("subjectId");
        		inInfoRowMap.put("subjectId",subjectId);
            }
            
            if (StringUtils.isBlank(objectId)) {
            	String table = "";
            	String column = "";
            	switch(objectType) {
            		case "RESOURCE" :
            			table = "XS_RESOURCE";
            			column = "RESOURCE_ENAME";
            			break;
            		case "RESOURCE_GROUP" :
            			table = "XS_RESOURCE_GROUP";
            			column = "RESOURCE_GROUP_ENAME";
            			objectEname = objectEname.toUpperCase();
            			break;
            		default :
            			break;
            	}

				queryMap.put("objectEname", objectEname);
				queryMap.put("table", table);
				queryMap.put("conditionColumn", column);
                List object = dao.query("XS07.queryObjectByEname", queryMap);
                if (object.size() == 0) {
                    inInfo.setMsg("新增" + "第" + (i + 1) + "条记录失败,传入的授权客体[" + objectEname + "]不存在" + "\n");
                    inInfo.setStatus(-1);
                    // 手动将数据置空
                    inInfoRowMap.put("subjectId", "");
                    inInfoRowMap.put("objectId", "");
                	return inInfo;
                }

            	objectId = (String) ((Map) object.get(0)).get("objectId");
        		inInfoRowMap.put("objectId", objectId);
            }
            
            try {
            	// 查询要删除的记录
    			Map map = new HashMap();
				map.put("subjectId",subjectId);
				map.put("objectId",objectId);
				map.put("operationType",operationType);
				// The record is read before deletion so it can be sent with the event. If none
				// matches, get(0) throws and the row fails through the catch before anything is
				// deleted.
				List deleteAuthList = dao.query("XS07.query", map);
				Map deleteAuthMap = (Map) deleteAuthList.get(0);
            	
				deletedAuthList.add(deleteAuthMap);
				
            	// The delete statement receives the whole row map, including the IDs resolved and
            	// written back above.
            	dao.delete("XS07.delete", inInfoRowMap);
            	
                String subjectName = getSubjectName(subjectType, subjectId);
                String objectName = getSubjectName(objectType, objectId);
                XEyeEntity xEyeEntity = new XEyeEntity();
                // Audit entry 1105 records the revoke.
                xEyeEntity.setLogId("1105");
                xEyeEntity.setLogName("解除权限");
                // ACCESS maps to 访问, and any other value, null included, maps to 管理. The local is
                // overwritten only after the queries that used the original value.
                if("ACCESS".equals(operationType)) {operationType = "访问";}else{operationType = "管理";}
                xEyeEntity.setInvokeInfo(inInfoRowMap.get("recRevisor") + "在" + DateUtils.curDateStr("yyyy-MM-dd HH:mm:ss") + "解除了 " + subjectName + operationType + objectName + " 的权限");
                xEyeEntity.setStatus(inInfo.getStatus()+"");
                xEyeEntity.set("x_xs_si", subjectId);
                xEyeEntity.set("x_xs_oi", inInfoRowMap.get("objectId"));
                xEyeEntity.set("x_xs_on", inInfoRowMap.get("recRevisor"));
                xEyeEntity.set("x_xs_sn", subjectName);
                xEyeEntity.set("x_xs_obn", objectName);
                log(xEyeEntity);
                
            } catch (Exception ex) {
                // On this path the catch also copies buffer into the message before returning.
                buffer.append("删除第").append(i + 1).append("条记录失败!原因:").append(ex.getMessage()).append("\n");
                detail.append(ex.getMessage());
                inInfo.setStatus(-1);
                inInfo.setMsg(buffer.toString());
                logger.error(ex.getMessage());
                return inInfo;
            }
        }
        // 成功后
        buffer.append("删除").append(rowCount).append("条记录成功" + "\n");
        if (inInfo.getStatus() != -1) {
            inInfo.setStatus(1);
        }
        inInfo.setMsg(buffer.toString());
        inInfo.setDetailMsg(detail.toString());
        
        // 删除成功后清除授权缓存并调用事件
        if(deletedAuthList.size() > 0){
			// 新增或删除记录后自动清除授权缓存
			AuthInfoManager.clearAuthInfo();
        	// Event E_XS_46 receives the records read before deletion. A negative event status
        	// sets -1 after the deletes have already run.
        	EiInfo eiInfo = new EiInfo();
        	eiInfo.set("list",deletedAuthList);
        	eiInfo.set(EiConstant.eventId, "E_XS_46");
        	EiInfo outInfo = XEventManager.call(eiInfo);
            if(outInfo.getStatus() < 0){
            	buffer.append("删除授权失败" + "\n" + outInfo.getMsg());
            	inInfo.setStatus(-1);
            	detail.append(outInfo.getDetailMsg());
            }
        }
        
        return inInfo;
    }
    
	/**
	 * 获取授权主体或客体对应的名称
	 * 
	 * @param subjectType
	 * @param subjectId
	 * @return String subjectName
	 * @throws Exception
	 */
	private String getSubjectName(String subjectType,String subjectId) throws Exception {
		// Chooses a query and a name column by type and reads them from the first row: RESOURCE
		// uses XS04 and resourceEname, RESOURCE_GROUP uses XS05 and resourceGroupEname, and
		// USER_GROUP uses XS02 and groupEname. Every other type, USER included, falls back to XS01
		// and loginName.
		try {
			Map map = new HashMap();
			String subjectName = null;
			List subjectList = null;
			if ("RESOURCE"
					.equals(subjectType)) {
				map.put("resourceId", subjectId);
				subjectList = dao.query("XS04.query", map);
				subjectName = ((Map) subjectList.get(0)).get("resourceEname").toString();
			} else if ("RESOURCE_GROUP"
					.equals(subjectType)) {
				map.put("resourceGroupId", subjectId);
				subjectList = dao.query("XS05.query", map);
				subjectName = ((Map) subjectList.get(0)).get("resourceGroupEname").toString();
			} else if ("USER_GROUP"
					.equals(subjectType)) {
				map.put("groupId", subjectId);
				subjectList = dao.query("XS02.query", map);
				subjectName = ((Map) subjectList.get(0)).get("groupEname").toString();
			} else {
				map.put("userId", subjectId);
				subjectList = dao.query("XS01.query", map);
				subjectName = ((Map) subjectList.get(0)).get("loginName").toString();
			}
			return subjectName;
		} catch (IndexOutOfBoundsException ex) {
			// An empty result surfaces as IndexOutOfBoundsException and is rethrown as a checked
			// Exception naming the type and ID. Callers' catch blocks then turn it into a row
			// failure.
			throw new Exception(" Query type[" + subjectType + "],id[" + subjectId + "]fail!");
		}
	}
	
    /**
     * Clears the authorization cache on demand and leaves inInfo untouched on success; if an
     * exception occurs, status becomes -1 and the message carries the exception text.
     */
    public EiInfo clearAuthorizationCache (EiInfo inInfo){
        try{
        	AuthInfoManager.clearAuthInfo();
        }catch(Exception e){
            logger.error(e);
            inInfo.setStatus(-1);
            inInfo.setMsg(e.getMessage());
            return inInfo;
        }
        return inInfo;
   }

}
