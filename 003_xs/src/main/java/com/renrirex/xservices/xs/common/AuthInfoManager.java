/*
 * Invalidates or reloads cached permission data for users and groups, choosing the store from the
 * configured cache type. With type "redis" it refreshes entries in three named platform caches
 * through CacheManager; otherwise it removes keys from, or clears, static maps on
 * AuthenticationInfo. Removal and reload are separate calls, and updateAuthInfo reloads only by
 * calling AuthenticationInfo's getters.
 */
package com.renrirex.xservices.xs.common;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;

import java.util.Map;

public class AuthInfoManager {

    /**
     * Read once when the class loads; null or any value other than "redis" selects the in-memory
     * maps in every method below.
     */
    private static String cacheType = PlatApplicationContext.getProperty("xservices.security.cacheType");

    private static final String USER_CACHE = "iplat:security:userCache";

    private static final String USER_RESOURCE_CACHE = "iplat:security:userResourceCache";

    private static final String GROUP_CACHE = "iplat:security:groupCache";
    /**
     * 清除权限缓存信息
     * @param subjectName 当授予权限是用户时,是用户名;当授予权限是用户组时,是用户组名
     * @param subjectType 用户或者组
     */
    public static void removeAuthInfo(String subjectName, String subjectType){
        if(cacheType!=null && "redis".equals(cacheType)){
            // Only the exact string "USER" takes the user branch; any other subjectType, including
            // null, is handled as a group.
            if("USER".equals(subjectType)){
                Map userCacheMap = CacheManager.getCache(USER_CACHE);
                // A key is refreshed only when the cache already holds an entry for it, so an
                // unknown name causes no refresh.
                if( null != userCacheMap.get(subjectName)){
                        CacheManager.refreshCacheKey(USER_CACHE, subjectName);
                }
                Map userResourceCacheMap = CacheManager.getCache(USER_RESOURCE_CACHE);
                if(null != userResourceCacheMap.get(subjectName)){
                    CacheManager.refreshCacheKey(USER_RESOURCE_CACHE, subjectName);
                }
            }else{
                Map groupCacheMap = CacheManager.getCache(GROUP_CACHE);
                if(null != groupCacheMap.get(subjectName)){
                    CacheManager.refreshCacheKey(GROUP_CACHE, subjectName);
                }
            }

        }else{
            if("USER".equals(subjectType)){
                if(null!=AuthenticationInfo.userAuthentication.get(subjectName)){
                    AuthenticationInfo.userAuthentication.remove(subjectName);
                }
                // The resource map entry is removed without a prior lookup.
                AuthenticationInfo.userAuthenticationOfResource.remove(subjectName);
            }else{
                if(null!=AuthenticationInfo.authenticationByParam.get(subjectName)){
                    AuthenticationInfo.authenticationByParam.remove(subjectName);
                }
            }
        }
    }

    /**
     * 更新用户的权限信息（包括功能按钮及资源）
     */
    public static void updateAuthInfo(String subjectName, String subjectType){
        if("USER".equals(subjectType)){
            AuthenticationInfo.getUserAuthentication(subjectName);
            AuthenticationInfo.getUserAuthenticationOfResource(subjectName);
        }
        else {
            // Groups are reloaded with subjectType passed through, unlike the user path, which
            // takes only the name.
            AuthenticationInfo.getAuthenticationByParam(subjectName, subjectType);
        }
    }
    /**
     * 清除权限缓存所有的权限信息
     */
    public static void clearAuthInfo() {
        if(cacheType!=null && "redis".equals(cacheType)){
            CacheManager.refreshCache(USER_CACHE);
            CacheManager.refreshCache(USER_RESOURCE_CACHE);
            CacheManager.refreshCache(GROUP_CACHE);
        }else{
            AuthenticationInfo.userAuthentication.clear();
            AuthenticationInfo.authenticationByParam.clear();
            AuthenticationInfo.userAuthenticationOfResource.clear();
        }
    }
    /**
     * 清除单个用户的权限信息缓存
     * @param loginName 用户名
     */
    public static void clearUserCache(String loginName){
        // Only the user cache is touched here; the user resource and group caches keep their
        // entries.
        if(cacheType!=null && "redis".equals(cacheType)){
            CacheManager.refreshCacheKey(USER_CACHE,loginName);
        }else{
            AuthenticationInfo.userAuthentication.remove(loginName);
        }
    }
}
