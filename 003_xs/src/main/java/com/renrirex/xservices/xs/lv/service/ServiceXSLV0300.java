/*
 * Tree for user group upkeep; only the permission type orgPermUserGroup is supplied to the
 * inherited tree logic.
 */
package com.renrirex.xservices.xs.lv.service;

/**
 * @Description 用户组维护的树结构，权限类型orgPermUserGroup
 */
public class ServiceXSLV0300 extends ServiceXSLVTreeBase {
    @Override
    protected String getPermType() {
        return "orgPermUserGroup";
    }

}
