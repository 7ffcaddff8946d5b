/*
 * Standard permission checks built on each user's authorization rows from the AuthenticationInfo
 * cache. hasPermission and getUserAuthenticationByUserId both read those rows through
 * getUserAuthentication, which loads them on first use. Every query method reports through result,
 * which puts the list in the result attribute and sets the status and message.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.util.LoginUserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标准权限判断：基于安全中心的用户、用户组、资源、资源组及授权(AuthenticationInfo 授权缓存)，
 * 菜单树沿用 V3 的 getAuthMenuTreeList，其余未用到的方法同 V3.
 */
public class SecurityAuthorizationStandardImpl extends SecurityAuthorizationV3Impl {

    /**
     * 判断用户(subjectName)是否可访问资源(objectName, 类别 objectType)：管理员或本人及所在组被授予了该资源或含该资源的资源组
     */
    @Override
    public EiInfo hasPermission(EiInfo eiInfo) {
        String subjectName = eiInfo.getString("subjectName");
        String objectName = eiInfo.getString("objectName");
        String objectType = eiInfo.getString("objectType");
        // Missing input gives status -1 before any lookup is made.
        if (subjectName == null || objectName == null || objectType == null) {
            eiInfo.setMsg("传入授权主体，授权客体，资源类别不能为空！");
            eiInfo.setStatus(-1);
            return eiInfo;
        }
        // Admins get status 1 without any authorization rows being read.
        if (isUserAdmin(subjectName)) {
            eiInfo.setStatus(1);
            eiInfo.setMsg("管理员拥有所有权限");
            return eiInfo;
        }
        boolean exists = false;
        for (Object obj : getUserAuthentication(subjectName)) {
            Map authMap = (Map) obj;
            // A row grants access when either name/type pair matches: objectName with
            // resourceType, or resourceEname with resourceMemberType. The |= keeps scanning every
            // row, and the outcome is true if any row matched.
            exists |= objectName.equals(authMap.get("objectName")) && objectType.equals(authMap.get("resourceType"))
                    || objectName.equals(authMap.get("resourceEname")) && objectType.equals(authMap.get("resourceMemberType"));
        }
        eiInfo.setStatus(exists ? 1 : -1);
        eiInfo.setMsg(subjectName + (exists ? "拥有" : "没有") + objectName + "的访问权限");
        return eiInfo;
    }

    @Override
    public boolean isUserAdmin(String loginName) {
        return LoginUserDetails.isUserAdmin(loginName);
    }

    @Override
    public List getUserAuthMenuPages(String p, String loginName) {
        // The cache call returns a map keyed by login name; only this user's entry is returned.
        return (List) AuthenticationInfo.getUserAuthMenuPages(p, loginName).get(loginName);
    }

    /**
     * 根据用户ID(userId)获取用户的授权信息
     */
    @Override
    public EiInfo getUserAuthenticationByUserId(EiInfo eiInfo) {
        Map map = new HashMap();
        map.put("userId", eiInfo.getString("userId"));
        List users = getDao().query("XSUser.query", map);
        // An unknown userId leaves loginName null, which yields an empty list and status 0.
        String loginName = users.isEmpty() ? null : (String) ((Map) users.get(0)).get("loginName");
        return result(eiInfo, getUserAuthentication(loginName));
    }

    /**
     * 根据用户名(loginName)获取所拥有权限的页面(与菜单树相同：被授权的页面及无需授权的页面)，用户不存在时为空
     */
    @Override
    public EiInfo getPageAuthenticationByLoginName(EiInfo eiInfo) {
        String loginName = eiInfo.getString("loginName");
        // A null or unknown login name yields an empty list without touching the page cache.
        List pages = loginName == null || LoginUserDetails.getLoginUserDetails(loginName) == null ? new ArrayList()
                : (List) AuthenticationInfo.getUserAuthPages(loginName).get(loginName);
        return result(eiInfo, pages);
    }

    /**
     * 获取被授予资源(resourceEname)访问权限的用户组
     */
    @Override
    public EiInfo getUserGroupsByResourceEname(EiInfo eiInfo) {
        Map map = new HashMap();
        map.put("objectName", eiInfo.getString("resourceEname"));
        return result(eiInfo, getDao().query("XS0702.queryAuthUserGroups", map));
    }

    /** 用户的授权信息(缓存中没有时加载)，用户不存在时为空 */
    private List getUserAuthentication(String loginName) {
        if (loginName == null) {
            return new ArrayList();
        }
        // Only names that exist as users are loaded, so an unknown name is never passed to
        // AuthenticationInfo.
        if (AuthenticationInfo.userAuthentication.get(loginName) == null) {
            if (LoginUserDetails.getLoginUserDetails(loginName) == null) {
                return new ArrayList();
            }
            AuthenticationInfo.getUserAuthentication(loginName);
        }
        return (List) AuthenticationInfo.userAuthentication.get(loginName);
    }

    private EiInfo result(EiInfo eiInfo, List result) {
        eiInfo.set("result", result);
        // An empty list gives status 0, not -1, so callers can tell "no rows" apart from the -1
        // input error in hasPermission.
        eiInfo.setStatus(result.isEmpty() ? 0 : 1);
        eiInfo.setMsg(result.isEmpty() ? "没有相关授权信息" : "查询成功");
        return eiInfo;
    }
}
