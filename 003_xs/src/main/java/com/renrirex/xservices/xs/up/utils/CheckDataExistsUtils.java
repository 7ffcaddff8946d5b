/*
 * Builds form records from source rows whose NAME carries a known project prefix, keeping only
 * those that the local XSUPUtils.getForm service answers with status 0. ProjectUtils splits and
 * filters the name, and XSUPUtils supplies the id conversion and the default creator.
 */
package com.renrirex.xservices.xs.up.utils;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: CheckDataExistsUtils<／p>
 * <p>Description: 检测数据是否存在的工具类<／p>
 */
public class CheckDataExistsUtils {

	public static final String KEY_GROUP_LIST = "groupList";
	public static final String KEY_MEMBER_LIST = "memberList";
	
	public static List<Map> checkFormNotExists(List<Map> rows) {	
		List<Map> formList = new ArrayList<Map>();
		// One EiInfo is reused for every row, and each row overwrites formEname, serviceName and
		// methodName before the call.
		EiInfo inInfo = new EiInfo();
		rows.forEach(row -> {
			//获取表单英文名
			String resourceEname = StringUtils.toString(row.get("NAME"));		
			//仅处理项目资源
			Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceEname);		
			// For example, NAME "ABC_XS01" goes on with form name "XS01" only if ABC is a known
			// project; rows without a prefix are skipped.
			if (!ProjectUtils.isProjectResource(resourceMap)) {
				return;
			}
			String formEname = resourceMap.get(ProjectUtils.KEY_RESOURCE_NAME);
			inInfo.set("formEname", formEname);
			inInfo.set(EiConstant.serviceName, "XSUPUtils");
			inInfo.set(EiConstant.methodName, "getForm");
			EiInfo outInfo = XLocalManager.call(inInfo);
			if (outInfo != null && outInfo.getStatus() == 0) {
				Map map = new HashMap();
				map.put("id", XSUPUtils.processId(row.get("ACLID")));
				map.put("form_ename", formEname);
				map.put("form_cname", StringUtils.toString(row.get("DESCRIPTION")));
				map.put("form_type", StringUtils.toString(row.get("ICONNUM")));
				map.put("is_grade", "0");
				map.put("is_auth", "1");
				map.put("rec_creator", XSUPUtils.DEFAULT_REC_OPERATOR);
				String formModule = StringUtils.toString(row.get("DLLNAME"));				
				// A 2-character DLLNAME fills only the first level and puts a space in the second,
				// while "XSUP" splits into "XS" and "UP". Any other length leaves both module keys
				// out.
				if (formModule.length() == 2) {
					map.put("module_ename_1", formModule);
					map.put("module_ename_2", " ");
				}
				if (formModule.length() == 4) {
					map.put("module_ename_1", formModule.substring(0, 2));
					map.put("module_ename_2", formModule.substring(2, 4));
				}
				formList.add(map);
			}			
		});
		return formList;
	}

	
}
