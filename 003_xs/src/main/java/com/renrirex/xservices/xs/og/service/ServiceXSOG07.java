/*
 * Maintains records keyed by organisation id, and answers lookups by login name or by organisation
 * id. Insert, update and delete each send the row-0 orgId and the type "company" to
 * XSOG07.queryDeptChildNodes. They then repeat the same statement once for each returned node.
 * Before each repeat they overwrite orgId in result-block row 0, so every write goes to one node.
 * The two lookup methods build a fresh EiInfo that carries a result list and a size.
 */
package com.renrirex.xservices.xs.og.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.og.domain.XSOG07;
import com.renrirex.xservices.xs.util.XSServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceXSOG07 extends ServiceBase {
	@Override
	public EiInfo initLoad(EiInfo inInfo) {
		inInfo = super.initLoad(inInfo,new XSOG07());
		return inInfo;
	}
	public EiInfo query(EiInfo inInfo) {
		return super.query(inInfo, "XSOG07.query",new XSOG07());
	}
	
	public EiInfo insert(EiInfo inInfo) {
		int num = 0;
		EiBlock eiBlock = inInfo.getBlock(EiConstant.resultBlock);
		// The parent orgId here comes from the query block, whereas delete and update read it from
		// the result block.
		String orgId = inInfo.getBlock(EiConstant.queryBlock).getCellStr(0, "orgId");
		eiBlock.setCell(0, "recCreator",UserSession.getLoginName());
		eiBlock.setCell(0, "recCreateTime",DateUtils.curDateTimeStr14());
		// The revision and flag audit columns are filled with a single space rather than left
		// empty.
		eiBlock.setCell(0, "recRevisor"," ");
		eiBlock.setCell(0, "recReviseTime"," ");
		eiBlock.setCell(0, "recFlag"," ");
		Map parameter=new HashMap();
		parameter.put("orgId", orgId);
		parameter.put("orgType", "company");
		// Each returned row is a Map whose ORG_ID value becomes the target of one insert.
		List orgIdList =dao.query("XSOG07.queryDeptChildNodes", parameter);
		for(int i=0;i<orgIdList.size();i++) {
			parameter=(Map)orgIdList.get(i);
			// Row 0 is reused for every insert, so a fresh UUID is set each pass; with three child
			// nodes, three rows with distinct ids are written and num ends at 3.
			inInfo.getBlock(EiConstant.resultBlock).setCell(0, "id",XSServiceUtils.getUUID());
			inInfo.getBlock(EiConstant.resultBlock).setCell(0, "orgId",parameter.get("ORG_ID"));
			super.insert(inInfo, "XSOG07.insert");
			num++;			
		}
		// When no child node is found, num stays 0 and the message still reports success with
		// status 1.
		inInfo.setMsg("维护"+num+"条数据成功!");
		inInfo.setStatus(1);
		return inInfo;
	}

	public EiInfo delete(EiInfo inInfo) {
		int num = 0;	
		String orgId = inInfo.getBlock(EiConstant.resultBlock).getCellStr(0, "orgId");
		Map parameter=new HashMap();
		parameter.put("orgId", orgId);
		parameter.put("orgType", "company");
		List orgIdList =dao.query("XSOG07.queryDeptChildNodes", parameter);
		for(int i=0;i<orgIdList.size();i++) {
			parameter=(Map)orgIdList.get(i);
			// Overwriting orgId in place means that, after the loop, the block holds the last
			// child's id, not the parent id that was passed in.
			inInfo.getBlock(EiConstant.resultBlock).setCell(0, "orgId",parameter.get("ORG_ID"));
			super.delete(inInfo, "XSOG07.delete");
			num++;
		}
		inInfo.setMsg("删除"+num+"条数据成功!");
		inInfo.setStatus(1);
		return inInfo;
	}

	public EiInfo update(EiInfo inInfo) {
		int num = 0;	
		String orgId = inInfo.getBlock(EiConstant.resultBlock).getCellStr(0, "orgId");
		inInfo.getBlock(EiConstant.resultBlock).setCell(0, "recRevisor",UserSession.getLoginName());
		// All child rows share the same reviser and timestamp, since both are set once before the
		// loop.
		inInfo.getBlock(EiConstant.resultBlock).setCell(0, "recReviseTime",DateUtils.curDateTimeStr14());
		
		Map parameter=new HashMap();
		parameter.put("orgId", orgId);
		parameter.put("orgType", "company");
		List orgIdList =dao.query("XSOG07.queryDeptChildNodes", parameter);
		for(int i=0;i<orgIdList.size();i++) {
			parameter=(Map)orgIdList.get(i);
			inInfo.getBlock(EiConstant.resultBlock).setCell(0, "orgId",parameter.get("ORG_ID"));
			super.update(inInfo,"XSOG07.update");
			num++;
		}
		inInfo.setMsg("维护"+num+"条数据成功!");
		inInfo.setStatus(1);
		return inInfo;
	}
	
	//通过登录名查询需要执行的数据套信息
	public EiInfo getSobByLoginName(EiInfo inInfo) {	
		String msg = "";
		int status = -1;
		List<Map> sobList=null;
		Integer size=0;
		try {
			String loginName =inInfo.getString("loginName");
			Map loginNameMap=new HashMap();
			loginNameMap.put("loginName", loginName);
			sobList = dao.query("XSOG07.getSobByLoginName", loginNameMap);
			// The count runs as a separate statement with the same parameters, so size is computed
			// apart from the list rather than taken from sobList.
			size=dao.count("XSOG07.getSobByLoginName", loginNameMap);
            msg="查询成功！";
            status=1;
		} catch (PlatException e) {
			msg="";
			status=-1;
		}
		EiInfo outInfo=new EiInfo();
		outInfo.set("result",sobList);
		outInfo.set("size",size);
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}
	
	//通过部门id查询数据套信息
	public EiInfo getSobByOrgId(EiInfo inInfo) {	
		String msg = "";
		int status = -1;
		List<Map> sobList=null;
		Integer size=0;
		try {
			
			String orgId =inInfo.getString("orgId");
			EiInfo outInfo = new EiInfo();
			Map loginNameMap=new HashMap();
			loginNameMap.put("orgId", orgId);
			// Reuses the general query statement, filtered only by orgId.
			sobList = dao.query("XSOG07.query", loginNameMap);
			size=dao.count("XSOG07.query", loginNameMap);
            msg="查询成功！";
            status=1;
		} catch (PlatException e) {
			msg="";
			status=-1;
		}
		EiInfo outInfo=new EiInfo();
		outInfo.set("result",sobList);
		outInfo.set("size",size);
		outInfo.setStatus(status);
		outInfo.setMsg(msg);
		return outInfo;
	}
	
}
