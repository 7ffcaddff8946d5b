/*
 * Maintains job definitions (Tejac01 rows in the "result" block) and their parameters (Tejac02
 * rows in the "param" block) through named DAO statements. Each write method first gives the
 * incoming block the bean's metadata, then copies every row into a bean with fromMap and runs one
 * statement per row. Afterwards it re-queries, so the response carries refreshed data. The query
 * methods set method params on the EiInfo and let the base query run the statement. Most responses
 * also carry a "work" block built from EJAC01.query, which feeds the job English-name drop-down.
 */
package com.renrirex.xservices.ej.ac.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.resource.I18nMessages;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.util.MethodParamConstants;
import com.renrirex.iplat4j.core.util.GeneralUtils;
import com.renrirex.xservices.ej.ac.domain.Tejac01;
import com.renrirex.xservices.ej.ac.domain.Tejac02;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.dao.DataIntegrityViolationException;

public class ServiceEJAC01 extends ServiceEPBase {
    /**
     * Block that holds the conditions for the parameter queries, read by queryParam and query1.
     */
    private final String PARAM_QUERY_BLOCK_ID = "param_inqu_status";
    private final String PARAM_RESULT_BLOCK_ID = "param";
    /**
     * Block that holds the EJAC01.query results used as the drop-down source.
     */
    private final String COMBOX_WORK_BLOCK_ID = "work";

	/**
	 * 初始化EI布局区
	 * 
	 * @param inInfo
	 * @return
	 */
	@Override
	public EiInfo initLoad(EiInfo inInfo) {

		Tejac01 tejac01 = new Tejac01();
		EiInfo outInfo = super.initLoad(inInfo, tejac01);
        // 作业参数
        Tejac02 tejac02 = new Tejac02();
        // The param block gets Tejac02 metadata and one empty Tejac02 row, so the client has the
        // parameter columns before any job is chosen.
        EiBlock eiBlock = outInfo.addBlock(PARAM_RESULT_BLOCK_ID);
        eiBlock.setBlockMeta(tejac02.eiMetadata);
        eiBlock.addRow(tejac02);

        // Replaces any rows in the result block with an empty list, so the first load shows no job
        // definitions.
        outInfo.getBlock(EiConstant.resultBlock).setRows(new ArrayList());
        
        outInfo.addBlock(GeneralUtils.generateBlock(COMBOX_WORK_BLOCK_ID, new Tejac01(),
                "EJAC01.query"));
		return outInfo;
	}

	/**
	 * 查询作业定义信息
	 * 
	 * @param inInfo
	 * @return
	 */	
	@Override
	public EiInfo query(EiInfo inInfo) {
		Tejac01 tejac01 = new Tejac01();
		// The base query reads these method params, so they must be set before super.query is
		// called.
		inInfo.setMethodParam(MethodParamConstants.sqlName, "EJAC01.query");
		inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, tejac01);
		
		EiInfo outInfo = super.query(inInfo,true);

        // 作业参数
        Tejac02 tejac02 = new Tejac02();
        // Each definition query resets the param block to the empty template; loading a job's real
        // parameters is left to queryParam.
        EiBlock eiBlock = outInfo.addBlock(PARAM_RESULT_BLOCK_ID);
        eiBlock.setBlockMeta(tejac02.eiMetadata);
        eiBlock.addRow(tejac02);

        // 作业英文名下拉列表
         outInfo.addBlock(GeneralUtils.generateBlock(COMBOX_WORK_BLOCK_ID, new Tejac01(),
                "EJAC01.query"));
		return outInfo;
	}
	
	/**
	 * 删除作业定义及其参数
	 * 
	 * @param inInfo
	 */	
	@Override
	public EiInfo delete(EiInfo inInfo) {
		Tejac01 tejac01 = new Tejac01();
		// The result block gets Tejac01 metadata before its rows are copied into the bean.
		inInfo.getBlock("result").setBlockMeta(tejac01.eiMetadata);
		int i;
		EiBlock eiBlock = inInfo.getBlock("result");
		
		int rowcount=eiBlock.getRowCount();
		for(i=0;i<rowcount;i++)
		{
	
		    // For each row, the definition is deleted first, then every parameter row that carries
		    // the same workEname.
		    tejac01.fromMap(eiBlock.getRow(i));
		    dao.delete("EJAC01.delete", tejac01);
		    
		    HashMap paramap = new HashMap();   
		    paramap.put("workEname", tejac01 .getWorkEname());
		    dao.delete("EJAC02.deleteByWork", paramap);
		}
		
		//删除后查询
		return query(inInfo);
	}
	
	/**
     * 删除作业参数
     * 
     * @param inInfo
     */  
    
    public EiInfo deleteParam(EiInfo inInfo) {
        Tejac02 tejac02 = new Tejac02();
        // The param block gets Tejac02 metadata, then the base delete runs EJAC0201.delete over
        // it; queryParam then reloads using the param_inqu_status conditions.
        inInfo.getBlock("param").setBlockMeta(tejac02.eiMetadata);
        //调用公用后续处理
        super.delete(inInfo,"EJAC0201.delete", "param");
        //删除后查询
        return queryParam(inInfo);
    }


	
	/**
	 * 更新作业定义信息
	 * 
	 * @param inInfo
	 * @return
	 */	

	@Override
	public EiInfo update(EiInfo inInfo) {
		Tejac01 tejac01 = new Tejac01();
		inInfo.getBlock("result").setBlockMeta(tejac01.eiMetadata);
		int i;
		EiBlock eiBlock = inInfo.getBlock("result");
		
		int rowcount=eiBlock.getRowCount();
		// When the loop ends, i equals rowcount and is reported as the count in ep.1000; for
		// example, 3 rows give "3".
		for(i=0;i<rowcount;i++)
		{
			//将每一行记录内容取出
		    tejac01 = new Tejac01();
		    tejac01.fromMap(eiBlock.getRow(i));
		    //更新该条记录
		    dao.update("EJAC01.update", tejac01);
		}
	
		//显示信息内容
		inInfo.setMsgByKey("ep.1000", new String[]{String.valueOf(i),
	        I18nMessages.getText("label.update","修改")});

		//更新后查询
		return query(inInfo);
	}
	
	/**
     * 更新参数数据
     * 
     * @param inInfo
     * @return
     */   

    public EiInfo updateParam(EiInfo inInfo) {
        Tejac02 tejac02 = new Tejac02();
        inInfo.getBlock("param").setBlockMeta(tejac02.eiMetadata);
        int i;
        EiBlock eiBlock = inInfo.getBlock("param");
        
        int rowcount=eiBlock.getRowCount();
        // Same row-by-row pattern as update, but on the param block with EJAC0201.update; the
        // refresh goes through queryParam.
        for(i=0;i<rowcount;i++)
        {
            //将每一行记录内容取出
            tejac02 = new Tejac02();
            tejac02.fromMap(eiBlock.getRow(i));
            //更新该条记录
            dao.update("EJAC0201.update", tejac02);
        }
    
        //显示信息内容
        inInfo.setMsgByKey("ep.1000", new String[]{String.valueOf(i),
            I18nMessages.getText("label.update","修改")});

        //更新后查询
        return queryParam(inInfo);
    }
    
    /**
     * 插入数据
     * 
     * @param inInfo
     * @return
     */    
    @Override
    public EiInfo insert(EiInfo inInfo) {
        Tejac01 tejac01 = new Tejac01();
        inInfo.getBlock("result").setBlockMeta(tejac01.eiMetadata);
        int i = 0;
        EiBlock eiBlock = inInfo.getBlock("result");
        
        int rowcount=eiBlock.getRowCount();
        // Insertion stops at the first row that throws; inserts for the rows before it have
        // already been issued.
        for(i=0;i<rowcount;i++)
        {
            //将每一行记录内容取出
            tejac01 = new Tejac01();
            tejac01.fromMap(eiBlock.getRow(i));
            try{
                //插入记录
                dao.update("EJAC01.insert", tejac01);
            }catch(Exception sqlex){
              // A DataIntegrityViolationException is reported as a duplicate job English name, and
              // the status is left unchanged. Any other exception sets status -1 and reports the
              // exception message. The row number i+1 is 1-based: a failure on the first row (i=0)
              // reports 1.
              if (sqlex instanceof DataIntegrityViolationException)
              {
                  inInfo.setMsgByKey("ep.0002", new String[]{String.valueOf(i+1), "新增", "无法添加记录，该作业英文名已经存在!"});  
              }
              else
              {
                  inInfo.setStatus(-1);
                  inInfo.setMsgByKey("ep.0002", new String[]{String.valueOf(i+1), "新增", sqlex.getMessage()});
              }
              // On failure the request EiInfo itself is returned, without a refreshing query.
              return inInfo;
            }
       
        }

        // Reached only when every row succeeded, so i equals rowcount.
        inInfo.setMsgByKey("ep.1000", new String[]{String.valueOf(i),
        I18nMessages.getText("label.insert","插入")}); 
        
        //插入后查询
        return query(inInfo);
    }

    public EiInfo insertParam(EiInfo inInfo) {
        Tejac02 tejac02 = new Tejac02();
        inInfo.getBlock("param").setBlockMeta(tejac02.eiMetadata);
        int i = 0;
        EiBlock eiBlock = inInfo.getBlock("param");
        
        int rowcount=eiBlock.getRowCount();
        for(i=0;i<rowcount;i++)
        {
            //将每一行记录内容取出
            tejac02 = new Tejac02();
            tejac02.fromMap(eiBlock.getRow(i));
            try{
                //插入记录
                dao.update("EJAC0201.insert", tejac02);
            }catch(Exception sqlex){
              // Same error split as insert; the duplicate message refers to the job parameter.
              if (sqlex instanceof DataIntegrityViolationException)
              {
                  inInfo.setMsgByKey("ep.0002", new String[]{String.valueOf(i+1), "新增", "无法添加记录，该作业参数信息已经存在!"});  
              }
              else
              {
                  inInfo.setStatus(-1);
                  inInfo.setMsgByKey("ep.0002", new String[]{String.valueOf(i+1), "新增", sqlex.getMessage()});
              }
                // 作业英文名下拉列表
                inInfo.addBlock(GeneralUtils.generateBlock(COMBOX_WORK_BLOCK_ID, new Tejac01(),
                        "EJAC01.query"));
              // The drop-down block was added just above because this early return skips
              // queryParam, which would otherwise supply it.
              return inInfo;
            }
       
        }

        inInfo.setMsgByKey("ep.1000", new String[]{String.valueOf(i),
        I18nMessages.getText("label.insert","插入")}); 
        
        //刷新参数
        return queryParam(inInfo);
    }

	
    /**
     * queryParam
     * 工作中参数区查询
     * @param inInfo
     * @return
     */

    public EiInfo queryParam(EiInfo inInfo) {
        // The base query reads conditions from param_inqu_status and writes the rows into the
        // param block, using EJAC02.queryByWork.
        Tejac02 tejac02 = new Tejac02();
        inInfo.setMethodParam(MethodParamConstants.sqlName, "EJAC02.queryByWork");
        inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, tejac02);
        inInfo.setMethodParam(MethodParamConstants.inDataBlock, PARAM_RESULT_BLOCK_ID);
        inInfo.setMethodParam(MethodParamConstants.outDataBlock, PARAM_RESULT_BLOCK_ID);
        inInfo.setMethodParam(MethodParamConstants.queryBlock, PARAM_QUERY_BLOCK_ID);
        EiInfo outInfo = super.query(inInfo,true);
        
        // 作业英文名下拉列表
        outInfo.addBlock(GeneralUtils.generateBlock(COMBOX_WORK_BLOCK_ID, new Tejac01(),
                "EJAC01.query"));
        return outInfo;
    }
    
    /**
     * query1
     * 工作中参数区查询
     * @param inInfo
     * @return
     */

    public EiInfo query1(EiInfo inInfo) {
        // Same flow as queryParam, but it runs EJAC02.query instead of EJAC02.queryByWork.
        Tejac02 tejac02 = new Tejac02();
        inInfo.setMethodParam(MethodParamConstants.sqlName, "EJAC02.query");
        inInfo.setMethodParam(MethodParamConstants.daoEPBaseBean, tejac02);
        inInfo.setMethodParam(MethodParamConstants.inDataBlock, PARAM_RESULT_BLOCK_ID);
        inInfo.setMethodParam(MethodParamConstants.outDataBlock, PARAM_RESULT_BLOCK_ID);
        inInfo.setMethodParam(MethodParamConstants.queryBlock, PARAM_QUERY_BLOCK_ID);
        EiInfo outInfo = super.query(inInfo,true);
        
        // 作业英文名下拉列表
        outInfo.addBlock(GeneralUtils.generateBlock(COMBOX_WORK_BLOCK_ID, new Tejac01(),
                "EJAC01.query"));
        return outInfo;
    }
	   

}
