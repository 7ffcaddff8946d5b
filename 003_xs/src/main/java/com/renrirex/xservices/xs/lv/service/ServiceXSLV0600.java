/*
 * Tree for organization mapping upkeep; only the permission type orgPermOrgMapping is supplied
 * here.
 */
package com.renrirex.xservices.xs.lv.service;

/**
 * @Description 组织机构映射维护的树结构
 */
public class ServiceXSLV0600 extends ServiceXSLVTreeBase {
    @Override
    protected String getPermType() {
        return "orgPermOrgMapping";
    }
}
