/*
 * Supplies data for an organization tree. One fixed top node is returned, and child nodes are
 * looked up by their parent label through the XSOG01.queryOrganiation statement. search and
 * expandPath run named queries through the base class query. initMetaData builds the four-column
 * node layout (label, parent, text, leaf) once and keeps it in a field, so later calls get the
 * same object.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.ef.ui.tree.TreeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceXSBA0200 extends TreeService {
    /**
     * Filled on the first initMetaData call and reused after that.
     */
    private EiBlockMeta treeMetadata = null;

    /**
     * 获取根节点
     * @return List   (HashMap.label,HashMap.text,HashMap.parent,HashMap.leaf)
     */
    public List getTopNodes() {
        // Exactly one top node is returned. Its label "root" is the same value getChildNodes falls
        // back to, so expanding it lists the first level of organizations.
        HashMap<String, String> infoToNode = new HashMap();
        List<HashMap> nodes = new ArrayList();
        infoToNode.put("label", "root");
        infoToNode.put("text", "组织机构");
        infoToNode.put("leaf", "0");
        infoToNode.put("parent", "0");
        nodes.add(infoToNode);
        return nodes;
    }

    /**
     * 获取某父节点的子节点
     * @return List   (HashMap.parent,HashMap.leaf,HashMap.text,HashMap.label)
     */
    public List getChildNodes(String parentLabel) {
        Map<String, String> labelToNode = new HashMap();
        //检索子节点的根节点ID为空时，以root作为查询节点
        if(StringUtils.isEmpty(parentLabel) || "$".equals(parentLabel)) {
            parentLabel = "root";
        }
        // The statement receives the parent label under the key "node".
        labelToNode.put("node", parentLabel);
        String queryOrganizationSQL = "XSOG01.queryOrganiation";
        return dao.query(queryOrganizationSQL, labelToNode);
    }

    /**
     * 根据条件查询信息，返回树节点
     * @return EiInfo
     */
    public EiInfo search(EiInfo inInfo) {
        return super.query(inInfo, "XSOG0100.search");
    }

    /**
     * 展开从指定节点的路径
     * @return EiInfo
     */
    public EiInfo expandPath(EiInfo inInfo) {
        return super.query(inInfo, "XSOG0100.expandPath");
    }

    /**
     * 定义节点的元数据
     * @return EiBlockMeta
     */
    public EiBlockMeta initMetaData() {
        // The metadata is built only while the field is still null, so every column is added once,
        // not on each call.
        if (treeMetadata == null) {
            treeMetadata = new EiBlockMeta();
            EiColumn eiColumn = new EiColumn("label");
            eiColumn.setDescName("label");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            treeMetadata.addMeta(eiColumn);
            eiColumn = new EiColumn("parent");
            eiColumn.setDescName("parent");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            treeMetadata.addMeta(eiColumn);
            eiColumn = new EiColumn("text");
            eiColumn.setDescName("text");
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            treeMetadata.addMeta(eiColumn);
            eiColumn = new EiColumn("leaf");
            eiColumn.setDescName("leaf");
            // Only leaf is declared numeric; label, parent and text keep the default column type.
            eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
            eiColumn.setNullable(false);
            eiColumn.setPrimaryKey(false);
            treeMetadata.addMeta(eiColumn);
        }
        return treeMetadata;
    }
}
