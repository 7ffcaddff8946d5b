/*
 * Tree for user group member upkeep under permission type orgPermUserGroupMembrer, with user
 * groups added among the child nodes.
 */
package com.renrirex.xservices.xs.lv.service;

import java.util.List;
import java.util.Map;

/**
 * @Description 用户组成员维护的树结构，子节点中加入用户组
 */
public class ServiceXSLV0500 extends ServiceXSLVTreeBase {
    @Override
    protected String getPermType() {
        return "orgPermUserGroupMembrer";
    }


    @Override
    public List getChildNodes(String label) {
        List<Map> retList = super.getChildNodes(label);
        // Whatever addUserGroup puts into retList becomes part of the result.
        super.addUserGroup(label, retList);
        return retList;
    }
}
