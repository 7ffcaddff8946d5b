/*
 * Imports form and button resources in bulk. Forms from TESFORMRESINFO that CheckDataExistsUtils
 * reports as not yet existing are sent to S_ED_40. Buttons from TESBUTTONRESINFO are filtered to
 * project resources and rebuilt as records. The same list is then sent first to S_ED_44 and then
 * to S_ED_43, the ids syncButton uses for its delete and insert batches. Any negative status
 * returns that response at once. Otherwise a new EiInfo reports the two counts; there is no try
 * block, so exceptions reach the caller.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.xservices.xs.fa.utils.CheckDataExistsUtils;
import com.renrirex.xservices.xs.fa.utils.ProjectUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceXSFA24 extends ServiceBase {

    public EiInfo importResource(EiInfo inInfo) {
        EiBlock formBlock = inInfo.getBlock("TESFORMRESINFO");
        // Both counts stay 0 when their block is absent.
        int formCount = 0;
        int buttonCount = 0;
        if (formBlock != null) {
            List<Map> insertForms = formBlock.getRows();
            if (insertForms.size() > 0) {
                // 添加画面
                List formAddList = CheckDataExistsUtils.checkFormNotExists(insertForms);

                // S_ED_40 is called only when at least one form is not already present.
                if (formAddList.size() > 0) {
                    EiInfo eiInfoForm = new EiInfo();
                    eiInfoForm.set(EiConstant.serviceId, "S_ED_40");
                    EiBlock eiBlock = eiInfoForm.addBlock(EiConstant.resultBlock);
                    eiBlock.setRows(formAddList);
                    EiInfo outInfo = XServiceManager.call(eiInfoForm);
                    if (outInfo.getStatus() < 0) {
                        return outInfo;
                    }
                }
            }
            // formCount counts every row in the block, not just the new ones. For example, 5 rows
            // of which 2 already exist send 3 forms but report 5.
            formCount = insertForms.size();
        }
        // 添加按钮
        EiBlock buttonBlock = inInfo.getBlock("TESBUTTONRESINFO");

        if (buttonBlock != null) {
            List<Map> originList = buttonBlock.getRows();
            List<Map> list = new ArrayList();
            if (originList != null) {
                // Inside this lambda, return acts as continue for the current row.
                originList.forEach((row) -> {
                    Map map = new HashMap();
                    //重组数据
                    String resourceEname = StringUtils.toString(row.get("FNAME"));
                    Map<String, String> resourceMap = ProjectUtils.spilterResource(resourceEname);
                    //筛除非本项目的权限资源(非通用流程)
                    if (!ProjectUtils.isProjectResource(resourceMap)) {
                        // Buttons whose form is not a project resource are left out of both calls.
                        return;
                    }
                    String formEname = resourceMap.get("resourceName");
                    //更换按钮的名字(名称@描述)
                    String buttonInfo = StringUtils.toString(row.get("NAME"));
                    //长度检验
                    if (XSFAUtils.formatButtonInfoFail(map, buttonInfo)) {
                        // Unlike syncButton, a failed length check drops only this row, silently.
                        return;
                    }
                    // decription:按钮ID
                    map.put("id", XSFAUtils.processId(row.get("NEWACLID")));
                    // decription:所属画面
                    map.put("form_ename", formEname);
                    // decription:按钮中文名
                    map.put("button_cname", StringUtils.toString(row.get("DESCRIPTION")));
                    // decription:按钮说明
                    map.put("button_desc", " ");
                    //单据编号
                    map.put("archive_flag", " ");
                    //这里都写死创建者为自己
                    // decription:创建者
                    map.put("rec_creator", "IPLAT4C");
                    // decription:修改者
                    map.put("rec_revisor", "IPLAT4C");
                    // Creator and revisor are both fixed to IPLAT4C, regardless of USER_ID
                    // elsewhere.
                    list.add(map);
                });
                // Buttons are sent even when the list is empty.
                EiInfo eiInfoButton = new EiInfo();
                eiInfoButton.set(EiConstant.serviceId, "S_ED_44");
                EiBlock eiBlock = eiInfoButton.addBlock(EiConstant.resultBlock);
                eiBlock.setRows(list);
                EiInfo outInfo = XServiceManager.call(eiInfoButton);
                if (outInfo.getStatus() < 0) {
                    return outInfo;
                }
                // The same EiInfo is reused: its service id is overwritten and the same rows are
                // set again for the second call.
                eiInfoButton.set(EiConstant.serviceId, "S_ED_43");
                eiBlock = eiInfoButton.addBlock(EiConstant.resultBlock);
                eiBlock.setRows(list);
                outInfo = XServiceManager.call(eiInfoButton);
                if (outInfo.getStatus() < 0) {
                    return outInfo;
                }
                // buttonCount counts only the rows that passed both filters, unlike formCount.
                buttonCount = list.size();
            }
        }

        EiInfo retInfo = new EiInfo();
        // The message holds the two counts and goes back on a new EiInfo, not on inInfo.
        retInfo.setMsg("\u65b0\u589e\u753b\u9762" + formCount + "\u6761\uff0c\u65b0\u589e\u6309\u94ae" + buttonCount + "\u6761");

        return retInfo;
    }
}
