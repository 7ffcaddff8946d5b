package com.renrirex.xservices.xs.constants;

/**
 * 授权常量类
 */
public interface AuthorizationConstants {

    /**
     * 资源类型：页面
     */
    public static final String TYPE_PAGE = "PAGE";
    /**
     * 资源类型：按钮
     */
    public static final String TYPE_BUTTON = "BUTTON";
    /**
     * 资源类型：URL
     */
    public static final String TYPE_URL = "URL";
    /**
     * 资源类型：服务
     */
    public static final String TYPE_SERVICE = "SERVICE";
    /**
     * 资源类型：方法
     */
    public static final String TYPE_METHOD = "METHOD";
    /**
     * 权限类型：访问
     */
    public static final String OPT_ACCESS = "ACCESS";
    /**
     * 权限类型：管理
     */
    public static final String OPT_MANAGE = "MANAGE";
    /**
     * 用户
     */
    public static final String TYPE_USER = "USER";
    /**
     * 用户组
     */
    public static final String TYPE_USER_GROUP = "USER_GROUP";
    /**
     * 资源组
     */
    public static final String TYPE_RESOURCE_GROUP = "RESOURCE_GROUP";
    /**
     * 岗位
     */
    public static final String TYPE_POST = "POST";
    /**
     * 资源
     */
    public static final String TYPE_RESOURCE = "RESOURCE";
    /**
     * 缓存类型:redis
     */
    public static final String TYPE_REDIS_CACHE = "redis";
    /**
     * 缓存类型:local
     */
    public static final String TYPE_LOCAL_CACHE = "local";
    /**
     * 岗位id
     */
    public static final String POST_ID = "postId";
    /**
     * 岗位英文名
     */
    public static final String POST_ENAME = "postEname";
    /**
     * 岗位中文名
     */
    public static final String POST_CNAME = "postCname";

}
