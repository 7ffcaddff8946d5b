/*
 * Tree under permission type orgPermAuth whose child node lists also carry user groups.
 */
package com.renrirex.xservices.xs.lv.service;

import java.util.List;
import java.util.Map;

/**
 * @Description 授权维护的树结构，子节点中加入用户组
 */
public class ServiceXSLV0400 extends ServiceXSLVTreeBase {
    @Override
    protected String getPermType() {
        return "orgPermAuth";
    }


    @Override
    public List getChildNodes(String label) {
        List<Map> retList = super.getChildNodes(label);
        // Called after the base lookup, so groups go into the list that is returned.
        super.addUserGroup(label, retList);
        return retList;
    }
}
