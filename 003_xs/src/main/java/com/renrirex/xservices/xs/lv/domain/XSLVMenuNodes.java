/*
 * Indexes menu nodes by label and groups them under their parent's label. Each node is a Map with
 * a "label" entry and an optional "parent" entry. addNode is the only method that fills both
 * indexes. getNode and getChildNodes look nodes up, and the two map getters hand out the live
 * index maps.
 */
package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.iplat4j.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XSLVMenuNodes implements Serializable {
    private Map<String, Map> nodesMap = new HashMap<String, Map>();
    //key: parent, value: children map (key: label, value: child node)
    private Map<String, Map> parentChildrenMap = new HashMap<String, Map>();

    public Map getNode(String nodeName) {
        return nodesMap.get(nodeName);
    }

    /**
     * Returns null, not an empty list, when the parent has no children. Otherwise it returns a new
     * list in HashMap order.
     */
    public List<Map> getChildNodes(String parentName) {
        List<Map> result = null;
        Map resultMap = parentChildrenMap.get(parentName);

        if (resultMap != null && !resultMap.isEmpty())
            result = new ArrayList(resultMap.values());
        return result;
    }

    public Map<String, Map> getNodesMap() {
        return nodesMap;
    }

    public Map<String, Map> getParentChildrenMap() {
        return parentChildrenMap;
    }

    public void addNode(Map nodeMap) {
        nodesMap.put((String) nodeMap.get("label"), nodeMap);
        // A second node with the same label replaces the first in both maps. A node whose parent
        // fails the isNotEmpty check goes only into nodesMap. A non-String parent throws
        // ClassCastException.
        if (nodeMap.containsKey("parent") && StringUtils.isNotEmpty((String) nodeMap.get("parent"))) {
            String parent = (String) nodeMap.get("parent");
            Map childrenMap = parentChildrenMap.get(parent);
            if (childrenMap == null) {
                childrenMap = new HashMap();
                parentChildrenMap.put(parent, childrenMap);
            }
            childrenMap.put((String) nodeMap.get("label"), nodeMap);
        }
    }
}
