/*
 * Maintains the mappings between an organization and HR organization codes (hrogCode). initLoad
 * adds an isAdmin flag for the logged-in user. insert skips codes already mapped to the
 * organization, stamps audit fields on the remaining rows and inserts them through
 * ServiceBase.insert. query and delete pass straight to the XSLV06 SQL statements.
 */
package com.renrirex.xservices.xs.lv.service;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.lv.domain.XSLV01;
import com.renrirex.xservices.xs.lv.domain.XSLV06;
import com.renrirex.xservices.xs.util.LoginUserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护XSLV06(组织机构映射表)
 */
public class ServiceXSLV06 extends ServiceBase {

    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        inInfo = super.initLoad(inInfo, new XSLV01());
        // 判断是否是管理员
        String isAdmin = "notAdmin";
        String loginName = UserSession.getLoginName();
        if (LoginUserDetails.isUserAdmin(loginName)) {
            isAdmin = "admin";
        }
        inInfo.set("isAdmin", isAdmin);
        return inInfo;
    }

    public EiInfo query(EiInfo inInfo) {
        return super.query(inInfo, "XSLV06.query");
    }

    public EiInfo insert(EiInfo inInfo) {
        // Existing codes are looked up only for the orgId of row 0, and every row is checked
        // against that list.
        String orgId = inInfo.getCellStr(EiConstant.resultBlock, 0, "orgId");
        Map map = new HashMap<>();
        map.put("orgId", orgId);
        List<XSLV06> mappings = dao.query("XSLV06.query", map);
        List list = new ArrayList();
        for (XSLV06 mapping : mappings) {
            list.add(mapping.getHrogCode());
        }
        List<Map> mapList = new ArrayList<>();
        for (int i = 0; i < inInfo.getBlock(EiConstant.resultBlock).getRowCount(); i++) {
            // For example, if A and B are already mapped and the input holds A and C, only C is
            // kept.
            if (!list.contains(inInfo.getCell(EiConstant.resultBlock, i, "hrogCode"))) {
                String loginUser = String.valueOf(UserSession.getLoginName());
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "recCreator", loginUser);
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "recCreateTime", DateUtils.curDateTimeStr14());
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "recRevisor", " ");
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "recReviseTime", " ");
                // New rows get archiveFlag "1" and a single space for the revisor, revise time and
                // tenant fields.
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "archiveFlag", "1");
                inInfo.getBlock(EiConstant.resultBlock).setCell(i, "tenantId", " ");
                mapList.add(inInfo.getBlock(EiConstant.resultBlock).getRow(i));
            }
        }
        // The block is replaced by the filtered rows, so a duplicate code is dropped silently and,
        // with every code already mapped, zero rows go to the insert.
        inInfo.getBlock(EiConstant.resultBlock).setRows(mapList);
        return super.insert(inInfo, "XSLV06.insert", new XSLV06(), false, "result");
    }

    public EiInfo delete(EiInfo inInfo) {
        return super.delete(inInfo, "XSLV06.delete");
    }
}
