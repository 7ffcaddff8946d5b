/*
 * Imports a spreadsheet of authorization rows into the permission table, and returns the stored
 * authorizations page by page. readFile reads the uploaded file into a string grid and checks that
 * the header row has at least the template's column count. It then clears all existing
 * authorizations and resolves each data row's subject and resource IDs, inserting one record for
 * each row whose two IDs both resolve. syncCompare counts the stored authorizations, fetches them
 * 1000 at a time into one list and returns that list in a block described by initMetaData.
 */
package com.renrirex.xservices.xs.fa.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.util.DateUtils;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import com.renrirex.iplat4j.core.util.StringUtils;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import com.renrirex.xservices.xs.fa.utils.ReadExcelUtils;
import com.renrirex.xservices.xs.fa.utils.XSFAUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public class ServiceXSFA35 extends ServiceEPBase {
    /**
     * Rows read indices 0 to 7 without a length check, so the header row must have at least this
     * many cells; index 8 is optional.
     */
    private final int columnCount = 8;// 最少数据列数
    private static final Logger logger = LoggerFactory.getLogger(ServiceXSFA35.class);

    /**
     * 读取excel方法
     *
     * @param inInfo
     * @return
     * @throws IOException
     */
    public EiInfo readFile(EiInfo inInfo) throws IOException {
        MultipartFile file = (MultipartFile) inInfo.get("file");
        String msg = "";
        // 条数求和
        int sum = 0;
        int x = 0;
        if (file != null) {
            // These name-to-ID caches last for one call and are shared by all rows, so each lookup
            // helper gets the same map every time a name repeats.
            Map<String, String> userGroupCache = new HashMap<String, String>();
            Map<String, String> resourceGroupCache = new HashMap<String, String>();
            Map<String, String> userCache = new HashMap<String, String>();
            Map<String, String> resourceCache = new HashMap<String, String>();
            InputStream in = file.getInputStream();
            // 获得文件有效数据
            String[][] data = ReadExcelUtils.getDataByInputStream(in, 0);
            // 判断当前导入文件列数是否小于最小列数
            if (data[0].length < columnCount) {
                msg = "导入失败!当前导入文件的列数为:[" + data[0].length + "]列," + "模板中列数为[" + columnCount + "]列,请重新选择正确的导入文件.";
                inInfo.setMsg(msg);
                inInfo.setStatus(-1);
                return inInfo;
            }
            // 清除原有权限设置
            dao.delete("XSFAAuth.clearAuth", null);

            // 第一行为标题，不读取
            Map map = new HashMap();
            for (int i = 1; i < data.length; i++) {
                // The count is taken before any skip, so sum includes skipped and uninserted rows,
                // and the message can read, for example, 10 read and 7 imported.
                ++sum;
                map.clear();
                // 获取主体信息
                String subjectId = data[i][1];
                String subjectEname = data[i][0];
                String subjectType = data[i][3];
                // Column 1 holds the subject ID. When it is blank, the ID is looked up from the
                // name in column 0 by the type in column 3, and a row with any other type is
                // skipped. A row that already has an ID is not checked for type.
                if (!StringUtils.isNotEmpty(subjectId)) {
                    if ("USER".equals(subjectType)) {
                        subjectId = XSFAUtils.getUserIdByUserEname(subjectEname, userCache, dao);
                    } else if ("USER_GROUP".equals(subjectType)) {
                        subjectId = XSFAUtils.getUserGroupIdByGroupEname(subjectEname, userGroupCache, dao);
                    } else {
                        continue;
                    }
                }

                // 获取资源信息
                String objectId = data[i][5];
                String objectEname = data[i][4];
                String objectType = data[i][7];
                // The resource follows the same pattern: the ID comes from column 5, or else it is
                // looked up from the name in column 4 by the type in column 7.
                if (!StringUtils.isNotEmpty(objectId)) {
                    if ("RESOURCE".equals(objectType)) {
                        objectId = XSFAUtils.getResourceIdByResourceEname(objectEname, resourceCache, dao);
                    } else if ("RESOURCE_GROUP".equals(objectType)) {
                        objectId = XSFAUtils.getResourceGroupIdByGroupEname(objectEname, resourceGroupCache, dao);
                    } else {
                        continue;
                    }
                }
                // A lookup may still yield an empty ID, and then the row is dropped without being
                // counted as imported.
                if (StringUtils.isNotEmpty(objectId) && StringUtils.isNotEmpty(subjectId)) {
                    map.put("subjectId", subjectId);
                    map.put("subjectType", subjectType);
                    map.put("objectId", objectId);
                    map.put("objectType", objectType);
                    // The optional ninth column makes the record MANAGE only when it holds exactly
                    // that word; every other case, including a missing column, gives ACCESS.
                    map.put("operationType", data[i].length > 8 && "MANAGE".equals(data[i][8]) ? "MANAGE" : "ACCESS");
                    map.put("sortIndex", "0");
                    map.put("recCreator", UserSession.getLoginName());
                    map.put("recCreateTime", DateUtils.curDateTimeStr14());
                    map.put("recRevisor", " ");
                    map.put("recReviseTime", " ");
                    map.put("recFlag", "0");
                    try {
                        dao.insert("XS07.insert", map);
                        x++;
                    } catch (Exception e) {
                        logger.error(e);
                        inInfo.setStatus(-1);
                        inInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
                        return inInfo;
                    }
                }

            }
            msg += "共读取" + sum + "条记录," + "其中" + x + "条记录导入成功。";
            inInfo.setMsg(msg);
        }
        return inInfo;
    }


    public EiInfo syncCompare(EiInfo inInfo) {
        EiInfo outInfo = new EiInfo();

        Map paramMap = new HashMap();// 查询条件
        List userListAll = dao.query("XSFAAuth.countAuth", paramMap);
        // The count query returns a single row that holds the total as an Integer.
        int size = (Integer) userListAll.get(0);
        int limit = 1000;
        List<Map> fullList = new ArrayList<Map>();
        // Pages are fetched by offset: with 2500 records the offsets are 0, 1000 and 2000, giving
        // three queries of at most 1000 rows each.
        for (int i = 0; i < size; i += limit) {
            List<Map> userList = dao.query("XSFAAuth.queryAuth", paramMap, i, limit);
            // 放入总表
            fullList.addAll(userList);
            userList = null;
        }
        EiBlock block = outInfo.addBlock("TESGROUPMEMBER");
        block.addBlockMeta(initMetaData());
        block.addRows(fullList);
        return outInfo;
    }


    /**
     * Describes the three columns of the returned block, with Chinese display names for member ID,
     * group ID and member type.
     */
    private EiBlockMeta initMetaData() {
        EiBlockMeta eiMetadata = new EiBlockMeta();
        EiColumn eiColumn;

        eiColumn = new EiColumn("MEMBERID");
        eiColumn.setDescName("用户ID");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("GROUPID");
        eiColumn.setDescName("用户组ID");
        eiMetadata.addMeta(eiColumn);

        eiColumn = new EiColumn("MEMBERTYPE");
        eiColumn.setDescName("成员类型");
        eiMetadata.addMeta(eiColumn);

        return eiMetadata;
    }
}
