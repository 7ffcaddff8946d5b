/*
 * Builds form records for resources whose forms the local service reports as absent. Each row's
 * NAME is split by ProjectUtils into a project prefix and a resource name. Rows whose prefix is
 * not a known project are skipped. For each remaining row, XSFAUtils.getForm is called locally
 * with the resource name, and a returned status of 0 is taken to mean no form exists for it. Only
 * those rows become maps in the returned list.
 */
package com.renrirex.xservices.xs.fa.utils;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查数据是否存在的工具类
 */
public class CheckDataExistsUtils {
	// 是否开启默认密码的开关
	private static final String defaultPasswordSwitch = PlatApplicationContext.getProperty("xservices.security.default.password.switch");

	public static final String KEY_GROUP_LIST = "groupList";
	public static final String KEY_MEMBER_LIST = "memberList";
	private static final String keyGroupId = "GROUP_ID";
	private static final String keyGroupEname = "groupename";
	private static final String keyGroupName = "groupcname";

	public static List<Map> checkFormNotExists(List<Map> rows) {
		List<Map> formList = new ArrayList<>();
		EiInfo inInfo = new EiInfo();

		rows.forEach(row -> {
			String resourceEname = StringUtils.toString(row.get("NAME"));
			Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceEname);
			if (!ProjectUtils.isProjectResource(resourceMap)) {
				return;
			}
			String formEname = resourceMap.get(ProjectUtils.KEY_RESOURCE_NAME);
			// One EiInfo is reused for every row, so only formEname changes between calls and
			// every other key set on it carries over.
			inInfo.set("formEname", formEname);
			inInfo.set(EiConstant.serviceName, "XSFAUtils");
			inInfo.set(EiConstant.methodName, "getForm");
			EiInfo outInfo = XLocalManager.call(inInfo);
			if (outInfo != null && outInfo.getStatus() == 0) { // formEname对应记录不存在
				Map map = new HashMap<>();
				// ACLID转为纯文本的id
				map.put("id", XSFAUtils.processId(row.get("ACLID")));
				map.put("form_ename", formEname);
				map.put("form_cname", StringUtils.toString(row.get("DESCRIPTION")));
				map.put("form_type", StringUtils.toString(row.get("ICONNUM")));
				map.put("is_grade", "0");
				map.put("is_auth", "1");
				map.put("rec_creator", "IPLAT4C");

				// 以下逻辑是将模块信息存至form中
				String formModule = StringUtils.toString(row.get("DLLNAME"));
				// A two-character DLLNAME fills only the first module and sets the second to a
				// single space. A four-character one is split in two, e.g. "ABCD" gives "AB" and
				// "CD". Any other length leaves both module keys unset.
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
