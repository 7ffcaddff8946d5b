/*
 * Synchronizes a batch of user accounts by turning the rows of three optional input blocks into
 * calls on other platform services. INSERT_BLOCK rows go to S_XS_15, DELETE_BLOCK rows to S_XS_16
 * and UPDATE_BLOCK rows to S_XS_17, in that order. Each block that is present is copied row by row
 * into maps under the result block of a fresh EiInfo and sent through XServiceManager. The first
 * call that returns a negative status is returned at once, so later blocks are skipped.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXSFA15 extends ServiceBase {
	
	/**
	 * Read once when the class loads, whereas the default password itself is read again for each
	 * insert row.
	 */
	private static String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");

	public EiInfo syncUser(EiInfo inInfo) {
		EiInfo outInfo = inInfo;
		EiInfo tmpInfoI = new EiInfo();
		tmpInfoI.set(EiConstant.serviceId, "S_XS_15");
		// Row 0 of Table1 must carry userid. It becomes recCreator on inserts and recRevisor on
		// deletes and updates.
		String userID = inInfo.getBlock("Table1").getCellStr(0, "userid");
		EiBlock b_insert = inInfo.getBlock("INSERT_BLOCK");
		if(b_insert!=null){
			List list = new ArrayList();
			EiBlock resultBlock = new EiBlock(EiConstant.resultBlock);		
			int i_len = b_insert.getRowCount();
			for (int i = 0; i < i_len; i++) {
				Map m_tmp = b_insert.getRow(i);
				Map m_map = new HashMap();
				// A row without ENAME throws NullPointerException here. ENAME becomes the login
				// name and, unless the default applies, the password.
				String userName = m_tmp.get("ENAME").toString();
				m_map.put("loginName", userName);
				String isEnable = XSFAUtils.processId(m_tmp.get("ISENABLE"));
				// Any ISENABLE that processId does not turn into "1" marks the account locked with
				// -1; an enabled row has no isLocked key at all.
				if(!"1".equals(isEnable)){
					m_map.put("isLocked", "-1");
				}
				// The password starts as the login name and is replaced only when the switch is
				// exactly "on" and the configured default is not blank. For example, switch "on"
				// with a default of "   " keeps the login name.
				String pwd = userName;
				if("on".equals(defaultPasswordSwitch)){
					String defaultPwd = PlatApplicationContext.getProperty("xservices.security.default.password");
					if(StringUtils.isNotBlank(defaultPwd)){
						pwd = defaultPwd;
					}
				}
				m_map.put("password", pwd);
				m_map.put("rePass", pwd);
				m_map.put("userType","USER");
				m_map.put("userName", m_tmp.get("CNAME"));
				m_map.put("mobile", " ");
				m_map.put("email", " ");
				m_map.put("recCreator", userID);
				list.add(m_map);
				// The same growing list is set on the block on every pass, so after the loop the
				// block holds every row.
				resultBlock.setRows(list);
				tmpInfoI.setBlock(resultBlock);
			}

			outInfo = XServiceManager.call(tmpInfoI);
			// A negative status stops the sync here and returns the callee's EiInfo, so the delete
			// and update blocks are never processed.
			if (outInfo.getStatus() < 0) {
				return outInfo;
			}
		}
		EiBlock b_delete = inInfo.getBlock("DELETE_BLOCK");
		EiInfo tmpInfoD = new EiInfo();
		tmpInfoD.set(EiConstant.serviceId, "S_XS_16");
		if(b_delete!=null){
			List list = new ArrayList();
			EiBlock resultBlockDel = new EiBlock(EiConstant.resultBlock);				
			int d_len = b_delete.getRowCount();
			for (int i = 0; i < d_len; i++) {
				Map m_tmp = b_delete.getRow(i);
				Map m_map = new HashMap();
				// Deletes send only the login name and the revisor.
				String userName = m_tmp.get("ENAME").toString();
				m_map.put("loginName", userName);
				m_map.put("recRevisor", userID);				
				list.add(m_map);
				resultBlockDel.setRows(list);
				tmpInfoD.setBlock(resultBlockDel);
			}

			outInfo = XServiceManager.call(tmpInfoD);
			if (outInfo.getStatus() < 0) {
				return outInfo;
			}
		}
		EiBlock b_update = inInfo.getBlock("UPDATE_BLOCK");
		EiInfo tmpInfoU = new EiInfo();
		tmpInfoU.set(EiConstant.serviceId, "S_XS_17");
		if(b_update!=null){
			EiBlock resultBlockUpdate = new EiBlock(EiConstant.resultBlock);			
			int u_len = b_update.getRowCount();
			List list = new ArrayList();
			for (int i = 0; i < u_len; i++) {
				Map m_tmp = b_update.getRow(i);
				Map m_map = new HashMap();
				String userName = m_tmp.get("ENAME").toString();
				// Update rows carry no password, so only lock state, display name and revisor are
				// sent.
				String isEnable = XSFAUtils.processId(m_tmp.get("ISENABLE"));
				if(!"1".equals(isEnable)){
					m_map.put("isLocked", "-1");
				}
				m_map.put("loginName", userName);
				m_map.put("userName", m_tmp.get("CNAME"));
				m_map.put("recRevisor", userID);
				list.add(m_map);
				resultBlockUpdate.setRows(list);
				tmpInfoU.setBlock(resultBlockUpdate);
			}

			outInfo = XServiceManager.call(tmpInfoU);
			if (outInfo.getStatus() < 0) {
				return outInfo;
			}
		}
		
		inInfo.setMsg("同步用户成功!");

		// On success the input EiInfo is returned with the message, not the replies from the
		// called services.
		return inInfo;

	}

}
