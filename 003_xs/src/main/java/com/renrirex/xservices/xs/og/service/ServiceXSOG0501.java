/*
 * Feeds the organization tree. getTopNodes supplies a single "root" node, and getChildNodes
 * decides by parentLabel which query gives the children. Under root it returns "root1" for
 * administrative organizations, plus one node per active xs.og.type code from getNodeList when the
 * nonadministrative property is "on". A type code lists the organizations linked to it, with their
 * ancestors added to the text. An id found by XSOG0501.queryByID lists classification children,
 * and any other label falls back to administrative children. initMetaData caches the column layout
 * of the node rows.
 */
package com.renrirex.xservices.xs.og.service;

import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.log.Logger;
import com.renrirex.iplat4j.core.log.LoggerFactory;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.ef.ui.tree.TreeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 组织机构树加载Service
 *
 */
public class ServiceXSOG0501 extends TreeService {
    private static final Logger logger = LoggerFactory.getLogger(ServiceXSOG0501.class);
    /**
     * Built lazily on the first initMetaData call and reused for this instance after that.
     */
    private EiBlockMeta eiMetadata = null;

    public List getTopNodes() {
        HashMap<String, String> map = new HashMap<String, String>();
        List<HashMap> list = new ArrayList<HashMap>();
        map.put("label", "root");
        map.put("text", "组织机构");
        map.put("leaf", "0");
        map.put("parent", "0");
        list.add(map);
        return list;
    }

    public List getChildNodes(String parentLabel) {
        List<Map> ret = new ArrayList<Map>();
        boolean isNext = true;
        boolean isAddNodesText = false;
        Map params = new HashMap();

        // An empty label, "$" and "root" all mean the root, whose children are the type nodes,
        // with no database query.
        if (StringUtils.isEmpty(parentLabel) || "$".equals(parentLabel) || "root".equals(parentLabel)) {
            parentLabel = "root";
            ret = getOrgTypaNode();
            isNext = false;
        }
        if (isNext) {//查询组织机构或者节点信息
            String stmt = "";
            if ("root1".equals(parentLabel)) {
                params.put("node", "root");
                stmt = "XSOG01.queryOrganiation";
                isNext = false;
                logger.info("XSOG02组织机构树!正在查询[行政组织]下的节点");
            } else {
                // Each expansion below the root calls the code service again to get the current
                // type codes.
                List nodeListValue = getNodeList();
                if (nodeListValue.size() > 0) {
                    for (int i = 0; i < nodeListValue.size(); i++) {
                        Map mapValue = (Map) nodeListValue.get(i);
                        if (parentLabel.equals(mapValue.get("value").toString())) {
                            params.put("value", parentLabel);
                            stmt = "XSOG0501.queryOrgByClassification";
                            isNext = false;
                            isAddNodesText = true;
                            logger.info("XSOG02组织机构树!正在查询[业务属性机构]下第一层的节点");
                            break;
                        }
                    }
                    // Runs only when parentLabel was not a type code. A row from queryByID marks
                    // it as a node inside a classification tree.
                    if (isNext) {
                        params.put("id", parentLabel);
                        stmt = "XSOG0501.queryByID";
                        List num = dao.query(stmt, params);
                        if (num.size() > 0) {
                            logger.info("XSOG02组织机构树!正在查询[业务属性机构]下的节点");
                            stmt = "XSOG0501.queryByClassificationNode";
                            isNext = false;
                        }
                    }
                }
            }
            // When nothing else matched, parentLabel is treated as an administrative organization
            // node. This includes the case where no type codes were returned.
            if (isNext) {
                logger.info("XSOG02组织机构树!正在查询[行政组织机构]下的节点");

                params.put("node", parentLabel);
                stmt = "XSOG01.queryOrganiation";
            }
            ret = dao.query(stmt, params);

            // Only the first level under a type code gets the ancestor path, so same-named
            // organizations can be told apart.
            if (isAddNodesText) {
                Map nodeMap = new HashMap();
                Map idMap = new HashMap();
                Map orgIdMap = new HashMap();
                for (int i = 0; i < ret.size(); i++) {
                    nodeMap = ret.get(i);
                    idMap.put("id", nodeMap.get("label"));
                    List<Map> orgId = dao.query("XSOG0501.queryByID", idMap);
                    nodeMap = orgId.get(0);
                    orgIdMap.put("orgId", nodeMap.get("ORG_ID"));
                    List<Map> orgParentNodes = dao.query("XSOG0501.queryParentNodes", orgIdMap);
                    String text = "--";
                    // The first row returned is skipped, and names are appended until a row of
                    // type "company" is reached. For example, rows [A, B, C(company), D] turn the
                    // suffix into "---[B]-[C]".
                    for (int j = 1; j < orgParentNodes.size(); j++) {
                        nodeMap = orgParentNodes.get(j);
                        text += "-[" + nodeMap.get("ORG_CNAME").toString() + "]";
                        if ("company".equals(nodeMap.get("ORG_TYPE"))) {
                            break;
                        }
                    }
                    Map newMap = ret.get(i);
                    // The text is changed on the same map that the query returned.
                    newMap.put("text", newMap.get("text") + text);
                    ret.set(i, newMap);
                }
            }
        }
        return ret;
    }
    
    public EiInfo search(EiInfo inInfo) {
        return super.query(inInfo, "XSOG0100.search");
    }

    public List<Map> getOrgTypaNode() {
        Map<String, String> map = new HashMap<String, String>();
        List<Map> list = new ArrayList<Map>();
        map = new HashMap<String, String>();
        map.put("label", "root1");
        map.put("text", "行政组织");
        map.put("leaf", "0");
        map.put("parent", "root");
        map.put("type", "node");
        list.add(map);

        String propertyKey = "xservices.security.nonadministrative";
        String propertyValue = PlatApplicationContext.getProperty(propertyKey);

        // Business-type nodes appear only when the property is exactly "on".
        if ("on".equals(propertyValue)) {
            List nodeListValue = getNodeList();
            for (int i = 0; i < nodeListValue.size(); i++) {
                Map mapValue = (Map) nodeListValue.get(i);
                map = new HashMap<String, String>();
                map.put("label", mapValue.get("value").toString());
                map.put("text", mapValue.get("label").toString());
                map.put("leaf", "0");
                map.put("parent", "root");
                map.put("type", "node");
                list.add(map);
            }
        }
        return list;
    }

    public List getNodeList() {
        EiInfo eiInfo = new EiInfo();
        // Asks service S_ED_02 for the xs.og.type codes with STATUS='1'. Entries in the returned
        // "list" give each node's value (used as its label) and its display label.
        String serviceId = "S_ED_02";
        String codeset = "xs.og.type";
        String condition = "STATUS='1'";
        eiInfo.set(EiConstant.serviceId, serviceId);
        eiInfo.set("codeset", codeset);
        eiInfo.set("condition", condition);
        EiInfo outInfo = XServiceManager.call(eiInfo);
        return (List) outInfo.get("list");
    }

    /**
     * Declares label, parent and text as non-null columns and leaf as a non-null number column.
     * These are the keys that the node maps above fill.
     */
    public EiBlockMeta initMetaData() {
        if (eiMetadata == null) {
            eiMetadata = new EiBlockMeta();
            EiColumn eiColumn = new EiColumn("label");
            eiColumn.setDescName("label");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            eiMetadata.addMeta(eiColumn);

            eiColumn = new EiColumn("parent");
            eiColumn.setDescName("parent");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            eiMetadata.addMeta(eiColumn);

            eiColumn = new EiColumn("text");
            eiColumn.setDescName("text");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            eiMetadata.addMeta(eiColumn);

            eiColumn = new EiColumn("leaf");
            eiColumn.setDescName("leaf");
            eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            eiMetadata.addMeta(eiColumn);
        }
        return eiMetadata;
    }
}
