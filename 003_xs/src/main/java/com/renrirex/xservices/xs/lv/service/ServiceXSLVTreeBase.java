/*
 * Tree data service for organizations under level-based administration. getTopNodes picks the
 * roots according to who is logged in, and getChildNodes loads one organization's children,
 * falling back to the roots for an empty or "$" label. Subclasses supply the permission column
 * through getPermType and can append user-group nodes with addUserGroup. initMetaData describes
 * the node columns label, parent, text and leaf.
 */
package com.renrirex.xservices.xs.lv.service;

import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiColumn;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.ef.ui.tree.TreeService;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 分级授权的组织机构树：系统管理员看到整棵树，分级管理员从其拥有该权限类型(getPermType)的组织机构开始
 */
public abstract class ServiceXSLVTreeBase extends TreeService {
    private EiBlockMeta eiMetadata = null;

    /**
     * @return 分级管理员的权限类型，即XSLV01中的权限字段名
     */
    protected abstract String getPermType();

    public List getTopNodes() {
        String loginName = UserSession.getUser().getUsername();
        // A system admin gets a single synthetic node labelled root with parent "0", which
        // getChildNodes then expands by that label.
        if (LoginUserDetails.isUserAdmin(loginName)) {
            Map root = new HashMap();
            root.put("label", "root");
            root.put("text", "组织机构");
            root.put("leaf", 0);
            root.put("parent", "0");
            List nodes = new ArrayList();
            nodes.add(root);
            return nodes;
        }
        Map map = new HashMap();
        map.put("loginName", loginName);
        // Turns the camelCase permission name into its column name: a value such as manageOrg
        // becomes manage_Org and then MANAGE_ORG.
        map.put("permColumn", getPermType().replaceAll("([A-Z])", "_$1").toUpperCase());
        return dao.query("XSLV01.queryPermOrgs", map);
    }

    public List getChildNodes(String label) {
        if (StringUtils.isEmpty(label) || "$".equals(label)) {
            return getTopNodes();
        }
        Map map = new HashMap();
        map.put("node", label);
        return dao.query("XSOG01.queryOrganiation", map);
    }

    /**
     * 将组织机构下的用户组作为子节点加入
     */
    protected void addUserGroup(String label, List<Map> nodes) {
        Map map = new HashMap();
        map.put("orgId", label);
        nodes.addAll(dao.query("XSLV03.queryGroupNodes", map));
    }

    public EiBlockMeta initMetaData() {
        // The metadata is built once and reused. leaf is the only numeric column, and all four
        // columns are marked not nullable.
        if (eiMetadata == null) {
            eiMetadata = new EiBlockMeta();
            for (String name : new String[]{"label", "parent", "text", "leaf"}) {
                EiColumn eiColumn = new EiColumn(name);
                eiColumn.setDescName(name);
                eiColumn.setNullable(false);
                if ("leaf".equals(name)) {
                    eiColumn.setType(EiConstant.COLUMN_TYPE_NUMBER);
                }
                eiMetadata.addMeta(eiColumn);
            }
        }
        return eiMetadata;
    }
}
