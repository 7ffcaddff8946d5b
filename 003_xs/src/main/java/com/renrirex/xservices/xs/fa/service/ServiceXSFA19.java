/*
 * Pushes screen records to the platform in three passes, always in the same order: INSERT_BLOCK to
 * S_ED_40, UPDATE_BLOCK to S_ED_42 and DELETE_BLOCK to S_ED_41. For each pass, formEiBlock keeps
 * only the rows whose NAME ProjectUtils accepts as a project resource. It maps those rows to
 * platform fields and calls the service. A null result lets the next pass run, and the first
 * failed call ends the sync and is returned. Each pass builds a fresh EiInfo, so rows from an
 * earlier pass are never resent.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.FrameworkInfo;
import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: ServiceXSFA19
 * </p>
 * <p>
 * Description: 平台同步客户端的画面
 * </p>
 */
@Deprecated
public class ServiceXSFA19 extends ServiceBase {
	private final String FIELD_FORM_ID = "ACLID"; // 功能ID
	private final String BLOCK_INSERT = "INSERT_BLOCK"; // 新增数据块
	private final String BLOCK_UPDATE = "UPDATE_BLOCK"; // 修改数据块
	private final String BLOCK_DELETE = "DELETE_BLOCK"; // 删除数据块
	private final String FIELD_FORM_ENAME = "NAME"; // 功能英文名称
	private final String FIELD_FORM_CNAME = "DESCRIPTION"; // 功能中文名称
	private final String FIELD_FORM_TYPE = "ICONNUM"; // 画面类型
	private final String FIELD_FORM_MODULE = "DLLNAME"; // 应用系统（所属模块）

	public String projectEname = FrameworkInfo.getProjectEname().toUpperCase();

	public EiInfo syncForm(EiInfo inInfo) {
		EiInfo eiInfoForm = new EiInfo();
		eiInfoForm.set(EiConstant.serviceId, "S_ED_40");
		EiBlock eiBlock = eiInfoForm.addBlock(EiConstant.resultBlock);
		EiBlock insertEiBlock = inInfo.getBlock(BLOCK_INSERT);
		// isNew is true only here, so inserts stamp rec_creator; the update and delete passes
		// stamp rec_revisor instead.
		EiInfo outInfo = formEiBlock(eiInfoForm, eiBlock, insertEiBlock, true);
		if (outInfo != null) {
			return outInfo;
		}

		// 修改同步到平台
		eiInfoForm = new EiInfo();
		eiInfoForm.set(EiConstant.serviceId, "S_ED_42");
		EiBlock updateEiBlock = inInfo.getBlock(BLOCK_UPDATE);
		eiBlock = eiInfoForm.addBlock(EiConstant.resultBlock);
		outInfo = formEiBlock(eiInfoForm, eiBlock, updateEiBlock, false);
		if (outInfo != null) {
			return outInfo;
		}

		// 删除同步到平台
		eiInfoForm = new EiInfo();
		eiInfoForm.set(EiConstant.serviceId, "S_ED_41");
		eiBlock = eiInfoForm.addBlock(EiConstant.resultBlock);
		EiBlock deleteBlock = inInfo.getBlock(BLOCK_DELETE);
		outInfo = formEiBlock(eiInfoForm, eiBlock, deleteBlock, false);
		if (outInfo != null) {
			return outInfo;
		}

		inInfo.setMsg("同步画面成功!");
		return inInfo;
	}

	/**
	 * Returns null when the source block is absent, when no row qualifies, or when the call
	 * succeeds, and returns the callee's EiInfo on failure. eiBlock must belong to eiInfoForm,
	 * because rows go into eiBlock while eiInfoForm is what gets sent.
	 */
	public EiInfo formEiBlock(EiInfo eiInfoForm, EiBlock eiBlock, EiBlock eiBlockSource, boolean isNew) {
		if (eiBlockSource != null) {
			int sourceCount = eiBlockSource.getRowCount();
			List listForm = new ArrayList();
			for (int i = 0; i < sourceCount; i++) {
				Map sourceMap = eiBlockSource.getRow(i);
				// toString is called directly, so every source row needs a NAME value.
				String resourceName = sourceMap.get(FIELD_FORM_ENAME).toString();

				Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceName);
				// Rows that are not project resources are skipped without any message.
				if (ProjectUtils.isProjectResource(resourceMap)) {
					// 取资源名称
					String formEname = resourceMap.get("resourceName");

					Map map = new HashMap();
					map.put("id", XSFAUtils.processId(sourceMap.get(FIELD_FORM_ID)));
					map.put("form_ename", formEname);
					map.put("form_cname", sourceMap.get(FIELD_FORM_CNAME).toString());
					map.put("form_type", sourceMap.get(FIELD_FORM_TYPE));

					// These two flags are fixed for every row, whichever pass builds it.
					map.put("is_grade", "0");
					map.put("is_auth", "1");
					if (isNew) {
						map.put("rec_creator", "iplat4c");
					} else {
						map.put("rec_revisor", "iplat4c");
					}

					String formModule = sourceMap.get(FIELD_FORM_MODULE).toString();
					// DLLNAME holds one or two two-character module codes: "AB" gives
					// module_ename_1 "AB" and module_ename_2 " ", while "ABCD" gives "AB" and
					// "CD". Any other length leaves both keys unset.
					if (formModule.length() == 2) {
						map.put("module_ename_1", formModule);
						map.put("module_ename_2", " ");
					}
					if (formModule.length() == 4) {
						map.put("module_ename_1", formModule.substring(0, 2));
						map.put("module_ename_2", formModule.substring(2, 4));
					}
					listForm.add(map);
				}
			}
			// No call is made when the filter leaves nothing to send.
			if (listForm.size() > 0) {
				eiBlock.setRows(listForm);
				EiInfo outInfo = XServiceManager.call(eiInfoForm);
				if (outInfo.getStatus() < 0) {
					return outInfo;
				}
			}
		}
		// Null tells syncForm to carry on with the next pass.
		return null;
	}

}
