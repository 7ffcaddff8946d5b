/*
 * Answers authorization questions for a login name: whether it may access a page or button,
 * whether it counts as an administrator, and which menu and page nodes under a tree node it may
 * see. Both hasPermission and getUserAuthMenuPages first call isUserAdmin, and administrators skip
 * all further checks. Other requests run named statements through the shared static Dao.
 * getUserAuthPages keeps each user's authorized page list in a shared cache keyed by login name,
 * and getUserAuthMenuPages uses that list to filter nodes. getAuthMenuTreeList wraps the filtered
 * list in an EiInfo with a status and a message.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.iplat4j.core.cache.CacheManager;
import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.ISecurityAuthorization;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityAuthorizationV3Impl  extends ServiceEPBase implements ISecurityAuthorization{

    private static final Logger logger = LogManager.getLogger(SecurityAuthorizationV3Impl.class);
    /**
     * Resolved from the platform application context when the class is initialized, so that
     * context must already be available before this class is first used.
     */
    private static Dao dao =  (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");
    /**
     * Shared by every instance and keyed by login name, with values from XSMenuV3.queryMenuAuth.
     * If the cache is null, getUserAuthPages queries on every call.
     */
    private static Map userPageCacheMap =  CacheManager.getCache("iplat:security:userPageCache");

    /**
     * V3判断用户是否具有权限
     *
     * @param eiInfo
     * @return EiInfo
     **/
    @Override
    public EiInfo hasPermission(EiInfo eiInfo){
        // Parameters for the permission statement; subjectName is filled in again for each parent
        // user set inside the loop below.
        Map map = new  HashMap();
        String exists = "没有";
        int status = -1;
        String msg = "";
        String subjectName = (String)eiInfo.get("subjectName");
        String subjectType = "TYP_ES01";
        String objectName = (String)eiInfo.get("objectName");
        String objectType = (String)eiInfo.get("objectType");
        // Only PAGE and BUTTON are translated; any other objectType is passed to the query
        // unchanged.
        if("PAGE".equals(objectType)){            //转换为实体对象类型
            objectType = "TYP_PAGE";
        }else if("BUTTON".equals(objectType)){
            objectType = "TYP_ELEM";
        }
        String operationType = "OPT_ES00";
        // Of these values, only subjectName, objectName and objectType come from the request, so
        // only they can be null here. In that case status stays -1.
        if(subjectName == null || subjectType == null || objectName == null || objectType == null || operationType == null){
            msg = "传入授权主体，授权客体，资源类别或操作类别不能为空！";
            eiInfo.setMsg(msg);
            eiInfo.setStatus(status);
            return eiInfo;
        }
        // Administrators return status 1 without any permission query.
        if(isUserAdmin(subjectName)){
            eiInfo.setStatus(1);
            eiInfo.setMsg("管理员拥有所有权限");
            return eiInfo;
        }
        map.put("subjectType", subjectType);
        map.put("objectName", objectName);
        map.put("objectType", objectType);
        map.put("operationType", operationType);

        Map<String,String> userMap = new HashMap<String,String>();
        userMap.put("MemberName",subjectName);
        userMap.put("MemberType","TYP_ES00");
        List authList;
        // Lists the user sets that have this login name as a member, passing the paging arguments
        // 0 and -999999.
        List result = dao.query("XSAuthorizationV3.QueryParentUsersetList",userMap,0,-999999);//先查找每个要判断的userSet父节点
        // The first parent set that returns any row decides the outcome. If that row's value is 1,
        // the status becomes 1. Otherwise the status stays -1 and no later parent is checked, so
        // the order of the parent rows affects the answer.
        people: for(int i=0;i<result.size();i++){//userSet父节点中查到授权记录后，不再判断下一个父节点
            map.put("subjectName",((Map)result.get(i)).get("NAME"));
            authList = dao.query("XSAuthorizationV3.hasPermission", map);
            if (null != authList && authList.size() > 0) {
                // The first row must be an Integer; comparing it with 1 unboxes it.
                Integer authInt = (Integer)authList.get(0);
                if(authInt == 1){
                    status = 1;
                    exists = "拥有";
                }
                break people;
            }
        }
        msg = subjectName+exists+objectName+"的访问权限";
        eiInfo.setMsg(msg);
        eiInfo.setStatus(status);
        return eiInfo;
    }

    /**
     * 根据用户登录名判断该用户是否是系统管理员
     * @param loginName 登录名
     * @return 是管理员则返回为true,否则为false
     */
    @Override
    public boolean isUserAdmin(String loginName){
        boolean isAdmin = false;
        if("admin".equals(loginName)){
            isAdmin = true;
        }else{
            Map<String,String> map = new HashMap<String,String>();
            map.put("loginName", loginName);
            map.put("name", "_$SYSTEM_ADMIN");
            List userGroupList = dao.query("XSAuthorizationV3.queryForUserAdmin", map);
            if (null != userGroupList && userGroupList.size() > 0) {
                isAdmin = true;
            }
        }
        return isAdmin;
    }

    /**
     * 根据用户的权限来获取菜单树
     * @param eiInfo
     * @return
     */
    @Override
    public EiInfo getAuthMenuTreeList(EiInfo eiInfo) {
        // A missing p, an empty p or "$" all become "root", the same defaulting that
        // getUserAuthMenuPages applies.
        String loginName = eiInfo.get("loginName")==null ? null : eiInfo.get("loginName").toString();
        String p = (String)eiInfo.get("p");//获得节点
        p = (StringUtils.isEmpty(p) || ("$".equals(p)))? "root" : p;
        String msg = "";
        int status = 0;
        List result = null;
        try{
            // After the defaulting above, p is never null, so only a missing loginName reaches
            // this branch, and status stays 0.
            if(loginName == null || p == null){
                msg = "传入的用户登录名以及树节点不能为空";
            }else{
                result = getUserAuthMenuPages(p, loginName);
                // Status 1 means at least one visible node was returned and 0 means none. An
                // exception sets status -1, uses the exception's message and leaves result null.
                if(result.size()<1){
                    msg = "该用户没有授权的菜单页面";
                }else{
                    msg = "该用户拥有授权的菜单页面";
                    status = 1;
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            status = -1;
            msg = e.getMessage();
        }
        eiInfo.setMsg(msg);
        eiInfo.setStatus(status);
        eiInfo.set("result", result);
        return eiInfo;
    }
    /**
     * Loads the direct children of node p. Administrators get every child back unfiltered.
     * Everyone else gets only the pages they are authorized for, plus the menus that have such a
     * page somewhere beneath them.
     */
    public List getUserAuthMenuPages(String p, String loginName) {
        p = (StringUtils.isEmpty(p) || ("$".equals(p)))? "root" : p;//获得节点
        Map paramsMap = new HashMap();
        paramsMap.put("node", p);
        List result = AuthenticationInfo.getResultList("XSMenuV3.query", paramsMap);

        //获取用户登录名loginName对应的所有权限
        boolean isAdmin = isUserAdmin(loginName);
        if(isAdmin){ //如果登录人是管理员，直接返回相应的菜单列表
            return result;
        }else{//如果不是管理员，获取登录人相应的权限
            List pageAuthList = this.getUserAuthPages(loginName);
            List menuList =  new ArrayList();
            List pageList = new ArrayList();
            for(int i = 0; i < result.size(); i++){//菜单列表
                Map retMap = (Map)result.get(i);
                if("1".equals(retMap.get("leaf").toString())){
                    pageList.add(retMap);
                }else{
                    menuList.add(retMap);
                }
            }
            List menuAndPageListForTree = new ArrayList();//用来封装组织树的菜单列表
            for(int i = 0; i < result.size(); i++){
                Map retResultMap = (Map)result.get(i);
                // leaf must be a BigDecimal: 0 marks a menu and 1 marks a page. A null leaf or any
                // other value drops the node. BigDecimal.equals also compares scale, so 1.0 would
                // not match 1.
                BigDecimal retLeaf =  (BigDecimal) retResultMap.get("leaf");
                BigDecimal menuDecimal = new BigDecimal("0");
                BigDecimal leafDecimal = new BigDecimal("1");
                if(retLeaf != null && menuDecimal.equals(retLeaf)){//该菜单结点下是否有权限的页面
                    Map paramMap = new HashMap();
                    paramMap.put("node", retResultMap.get("label").toString());
                    //采用递归的方法获取包括本节点后面的所有子菜单、页面结点
                    List childPageForMenu = dao.query("XSMenuV3.queryForRecursiveChildPage",paramMap);
                    boolean flag = false;
                    if(childPageForMenu != null && childPageForMenu.size() > 0){
                        // Stops at the first authorized page whose label equals a descendant's
                        // label. For example, a menu with descendants P1 and P2 is kept if the
                        // authorized list is [P2], and dropped if it is [P3].
                        l1: for(int j = 0; j < pageAuthList.size(); j++){//判断页面权限列表中对应的页面是否在递归查询出来的页面列表中
                            Map pageAuthMap = (Map)pageAuthList.get(j);
                            for(int k = 0; k < childPageForMenu.size(); k++){
                                Map childPageMap = (Map)childPageForMenu.get(k);
                                if(childPageMap.get("label").toString().equals(pageAuthMap.get("label").toString())){
                                    flag = true;
                                    break l1;
                                }
                            }
                        }
                    }
                    if(flag){//flag为true表示该菜单的下面有权限的页面，加入到组织树封装的菜单列表中
                        menuAndPageListForTree.add(retResultMap);
                    }
                }else if(retLeaf != null && leafDecimal.equals(retLeaf)){//该结点是页面结点，判断是否在授权页面中
                    boolean pageFlag = false;
                    for(int k = 0; k < pageAuthList.size(); k++){//判断该页面是否在页面权限列表中
                        Map pageAuthMap = (Map)pageAuthList.get(k);
                        if(pageAuthMap.get("label").toString().equals(retResultMap.get("label").toString())){
                            pageFlag = true;
                        }
                    }
                    if(pageFlag){//pageFlag为true,该页面是有权限的，加入到组织树封装的菜单列表中
                        menuAndPageListForTree.add(retResultMap);
                    }
                }
            }
            // Nodes keep the order of the original query result; the excluded nodes are simply
            // absent.
            return menuAndPageListForTree;
        }
    }
    /**
     * Returns the cached list for loginName if one exists. On a miss, it queries and stores the
     * result, so later calls reuse the stored list until the cache entry changes elsewhere.
     */
    public List getUserAuthPages(String loginName) {
        List pageAuthList = null;
        if(userPageCacheMap != null){
            pageAuthList = (List)userPageCacheMap.get(loginName);
        }
        if(pageAuthList == null){
            Map paramMap = new HashMap();
            paramMap.put("user",loginName);
            pageAuthList = dao.query("XSMenuV3.queryMenuAuth",paramMap);
            if(userPageCacheMap != null){
                userPageCacheMap.put(loginName, pageAuthList);
            }
        }
        return pageAuthList;
    }



    @Override
    public EiInfo getUserGroupsByResourceEname(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getUserGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getResourceGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo isGroupMemberExists(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo isResourceGroupMemberExists(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getUserGroupsByLoginName(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getUserMemberGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getResGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getResMemberGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getUserAuthenticationByUserId(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getPageAuthenticationByLoginName(EiInfo eiInfo)
    {
        return null;
    }

}
