package com.renrirex.xservices.xs.constants;

/**
 * 分级授权常量类
 */
public interface LevelAuthorizationConstants {
    /**
     * 组织ID
     */
    public static final String ORG_ID="orgId";
    /**
     * 权限类型
     */
    public static final String PERMISSION_TYPE="permissionType";
    /**
     * 类型：组织架构分级授权管理员
     */
    public static final String TYPE_ORG_PERM_MANAGER ="orgPermManager";
    /**
     * 类型：分级授权资源范围
     */
    public static final String TYPE_ORG_PERM_RES_RANGE ="orgPermResRange";
    /**
     * 类型：组织架构分级授权与组织关系
     */
    public static final String TYPE_ORG_PERM_ORG_MAPPING ="orgPermOrgMapping";
    /**
     * 类型：分级授权用户组
     */
    public static final String TYPE_ORG_PERM_USER_GROUP ="orgPermUserGroup";
    /**
     * 类型：分级授权用户组成员
     */
    public static final String TYPE_ORG_PERM_USER_GROUP_MEMBRER ="orgPermUserGroupMembrer";
    /**
     * 类型：分级授权关系
     */
    public static final String TYPE_ORG_PERM_AUTH="orgPermAuth";
    /**
     * 类型：分级授权组织
     */
    public static final String TYPE_ORG_PERM_ORG="orgPermOrg";
            
}
