/*
 * Loads and saves the page and button access grants of one user group. initLoad resolves the
 * group's English name, loads the resources already granted to it and the leaf resources of the
 * menu tree, and, for a non-admin user while manageSwitch is not "off", keeps only resources in
 * that user's manager list. It then splits them into haveAuth and noAuth blocks, each with its
 * parent menus put first by getHandledList. updateUserGroupAuth turns the client's haveAuth rows
 * into grants to delete and its newAuth rows into grants to insert via getResultMap. It sends the
 * deletions to the XS07 service before the insertions, through callLocalAuthService.
 */
package com.renrirex.xservices.xs.og.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.service.ServiceXS0706;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 用户组的授权
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ServiceXSOG0401 extends ServiceEPBase{
    private static Logger logger = LogManager.getLogger(ServiceXS0706.class);
    private static String cacheType = PlatApplicationContext.getProperty("xservices.security.cacheType");
    // Any value other than "off", including an unset property (null), turns on the manager
    // filtering in both initLoad and updateUserGroupAuth for users who are not admins.
    private static String manageSwitch = PlatApplicationContext.getProperty("xservices.security.manage.switch");
    /**
     * 初始化加载方法
     *
     * @param inInfo 从树节点获取的用户组ID
     * @return 该用户组有权限和无权限的资源
     */
    @Override
    public EiInfo initLoad(EiInfo inInfo) {
        String groupId = (String) inInfo.get("groupId");
        // Without a groupId the request is returned as it came, with no blocks and no error
        // status.
        if (null == groupId) {
            return inInfo;
        }
        
        //获取用户组的英文名
        Map paramMap = new HashMap();
        paramMap.put("groupId", groupId);
        List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
        String groupEname = null;
        if (null != groupList && groupList.size() > 0) {
            // Only the first matching group row is used.
            groupEname = ((Map) groupList.get(0)).get("groupEname").toString();
        }
        
        List allAuthList = null;
        // When no English name was found, control skips to the end and the method returns status
        // -1 with a prompt to pick a group.
        if (StringUtils.isNotBlank(groupEname)) {
             
            //获取对用户组有权限的资源
            Map paramGroupEname = new HashMap();
            paramGroupEname.put("groupEname", groupEname);
            // These grant rows become allAuthList, which isAuth checks each candidate resource
            // against.
            List<Map> resourceList = dao.query("XSOG0401.queryUserGroupResurceByObjectEname", paramGroupEname);
            allAuthList = resourceList;
            
            //获取管理员授权对象
            String loginName=UserSession.getUser().getUsername();
            List authManageList = null;
            // authManageList stays null when the switch is "off" or the user is an admin, and null
            // later means "no filtering".
            if(!"off".equals(manageSwitch)&&!LoginUserDetails.isUserAdmin(loginName)){
              // This call comes first, and only then is the entry for loginName read from the
              // static userManageAuthentication map.
              AuthenticationInfo.getUserManageAuthentication(loginName);  
              authManageList = (List) AuthenticationInfo.userManageAuthentication.get(loginName);
            }
             
            //有权限和无权限的资源用单独的block返回
            EiBlock haveAuth = new EiBlock("haveAuth");
            EiBlock noAuth = new EiBlock("noAuth");
            Map map = new HashMap();
            map.put("leaf", "1");
            // Only leaf nodes (leaf = 1) of the resource tree are loaded, which are the pages and
            // buttons that can be granted.
            List pageAndButtonList = dao.query("XS0703.query", map,0,-999999);
            List haveAuthList = new ArrayList();
            List noAuthList = new ArrayList();
            if (null != pageAndButtonList && pageAndButtonList.size() > 0) {
              List filterList=new ArrayList();
              
              //过滤管理员授权的资源
              if(authManageList!=null){
                for (Object obj : pageAndButtonList) {
                    Map resMap = (Map) obj;
                    String type = resMap.get("type").toString();
                    String objectName = (String) resMap.get("label");
                    if ("PAGE".equals(type)) {
                      // A PAGE label carries a ".PAGE" suffix that grant rows lack, e.g.
                      // "ABC.PAGE" becomes "ABC". A PAGE label without the suffix makes indexOf
                      // return -1, and substring then throws.
                      objectName = objectName.substring(0, objectName.indexOf(".PAGE"));
                    }
                    boolean isManagerResource = isManagerResource(authManageList,objectName);
                    if(isManagerResource){
                      filterList.add(resMap);
                    }
                }
              }else{
                // With no manager list, every leaf resource is a candidate, and filterList simply
                // refers to the query result.
                filterList=pageAndButtonList;
              }
              
                for (int i = 0; i < filterList.size(); i++) {
                    Map resultMap = (Map) filterList.get(i);
                    String type = resultMap.get("type").toString();
                    String objectName = (String) resultMap.get("label");
                    if ("PAGE".equals(type)) {
                      objectName = objectName.substring(0, objectName.indexOf(".PAGE"));
                    }
                    
                    // A resource counts as granted only when both its name and its type match a
                    // grant row.
                    boolean isAuth = isAuth(allAuthList, type , objectName);
                    if (isAuth) {
                        haveAuthList.add(resultMap);
                    } else {
                        noAuthList.add(resultMap);
                    }
                }
            }
            // Each list gets its own parent menus, so a menu holding both granted and ungranted
            // children shows up in both blocks.
            List handledAuthList = getHandledList(haveAuthList);
            List handledNoAuthList = getHandledList(noAuthList);
            
            // An empty list leaves the block with no rows, but the block is still added below.
            if (null != handledAuthList && handledAuthList.size() > 0) {
                haveAuth.setRows(handledAuthList);
            }
            if (null != handledNoAuthList && handledNoAuthList.size() > 0) {
                noAuth.setRows(handledNoAuthList);
            }
            inInfo.addBlock(noAuth);
            inInfo.addBlock(haveAuth);
            return inInfo;
        }
        inInfo.setStatus(-1);
        inInfo.setMsg("请选择需要授权的用户组");
        return inInfo;
    }
    
    // Returns true when any entry's objectName or resourceName equals objectName. The loop keeps
    // running after a match, which does not change the result. objectName must be non-null, since
    // equals is called on it.
    private boolean isManagerResource(List authManageList, String objectName){
      boolean flag=false;
      for(int j =0; j <authManageList.size(); j++){
        Map authMap = (Map) authManageList.get(j);
        if((authMap.get("objectName")!=null && objectName.equals(authMap.get("objectName").toString()))
            || (authMap.get("resourceName")!=null && objectName.equals(authMap.get("resourceName").toString()))){
          flag=true;
        }
    }
     return flag;
    }
    
    /**
     * 将资源的父菜单加入列表
     * @param list 资源列表
     * @return
     */
    private List getHandledList(List list) {
        // An empty list is returned at once, so the parent query never runs with an empty
        // parentList.
        if (list.size() < 1) {
            return list;
        }
        List resultList = new ArrayList();
        List paramList = new ArrayList();
        // The set removes repeated parent labels, e.g. three buttons under one menu give a single
        // parent entry in the query.
        Set paramSet = new HashSet();
        for (int i = 0; i < list.size(); i++) {
           Map resultMap = (Map) list.get(i);
           String parent = (String) resultMap.get("parent");
           paramSet.add(parent);
        }
        paramList.addAll(paramSet);
        Map map = new HashMap();
        map.put("parentList", paramList);
        List allParentList = dao.query("XS0703.queryParentMenus", map);
        System.currentTimeMillis();
        if (allParentList.size() > 0) {
            // getAuthMenus copies the parent rows into resultList and drops repeats.
            getAuthMenus(allParentList, resultList);
        }
        // Parent menus come before the resources themselves in the returned list.
        resultList.addAll(list);
        return resultList;
    }
    

    // Appends each member to result unless result already holds a row with the same label and
    // parent. This makes each check a linear scan of result, and label and parent must be
    // non-null.
    private void getAuthMenus(List members, List result) {
        for (int i = 0; i < members.size(); i++) {
            Map memberMap = (Map) members.get(i);
            String label = (String) memberMap.get("label");
            String parent = (String) memberMap.get("parent");
            boolean flag = false;
            for (int j = 0; j < result.size(); j++) {
                Map resultMap = (Map) result.get(j);
                String resultLabel = (String) resultMap.get("label");
                String resultParent = (String) resultMap.get("parent");
                if (label.equals(resultLabel) && parent.equals(resultParent)) {
                    flag = true;
                }
            }
            if (!flag) {
                result.add(memberMap);
            }
        }
    }
    /**
     * 保存时，进行更改授权
     * @param inInfo
     */
    public EiInfo updateUserGroupAuth(EiInfo inInfo) {
        String groupId = (String) inInfo.get("groupId");
        String groupCname = null;
        Map paramMap = new HashMap();
        paramMap.put("groupId", groupId);
        List groupList = dao.query("XSUserManage.queryUserGroup", paramMap);
        if (groupList != null && groupList.size() > 0) {
            // If the group is not found, groupCname stays null and goes into subjectName on every
            // grant row.
            groupCname = ((Map) groupList.get(0)).get("groupCname").toString();
        }
        EiBlock newAuth = inInfo.getBlock("newAuth");
        // The haveAuth block sent back by the client lists grants to delete, and newAuth lists
        // grants to insert.
        EiBlock oldAuth = inInfo.getBlock("haveAuth");
        String msg = "";
        String exists ="";
        try {
            
           if (oldAuth.getRowCount()!=0) {
                // Deleting first means a resource present in both blocks is removed and then
                // inserted again, instead of failing or being doubled.
                List delAuth = (List) this.getResultMap(oldAuth, groupId, groupCname).get("result");
                if (delAuth.size() > 0) {
                    // A negative status from XS07 is thrown as a RuntimeException. The catch below
                    // then replaces any message built so far.
                    this.callLocalAuthService("XS07", "delete", delAuth);
                    msg = msg + "删除原授权"+delAuth.size()+"条数据\n";
                }
            }
           if(newAuth.getRowCount()!=0){
             Map map = this.getResultMap(newAuth, groupId, groupCname);
             List insertAuth = (List) map.get("result");
             // This holds one line per selected resource that is not registered. It is empty when
             // all of them are registered.
             exists = (String) map.get("noRegisterResInfo");
             String loginName = UserSession.getUser().getUsername();
             if (!"off".equals(manageSwitch) && !LoginUserDetails.isUserAdmin(loginName)) {
               AuthenticationInfo.getUserManageAuthentication(loginName);
               List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(loginName);
               if (authManageList != null) {
                 // Resources outside the user's manager list are dropped through the iterator,
                 // since removing them inside a for-each loop would throw
                 // ConcurrentModificationException.
                 Iterator authIt = insertAuth.iterator();
                 while (authIt.hasNext()) {
                   // objectName here is the resourceEname that getAuthMap stored.
                   String objectName = (String) ((Map) authIt.next()).get("objectName");
                   if (!isManagerResource(authManageList, objectName)) {
                     authIt.remove();
                   }
                 }
               }
             }
             if (insertAuth.size() > 0) {
                  this.callLocalAuthService("XS07", "insert", insertAuth);    
                  msg = msg + "新授权成功"+insertAuth.size()+"条数据\n";
             }else{
               msg = msg +"没有需要授权的页面或按钮信息\n";
             }
           }
           if (exists!=null&&!"".equals(exists)){
              msg += exists;
           }
           inInfo.setMsg(msg);
       } catch (Exception e) {
            logger.error(e.getMessage());
            inInfo.setMsg(e.getMessage());
            inInfo.setStatus(-1);
        }
        return inInfo;
    }
    /**
     * 本地调用SERVICE
     * @param serviceName
     * @param methodName
     * @param rows
     */
    private void callLocalAuthService(String serviceName, String methodName, List rows) {
        // The rows travel in a block named "result". A null reply counts as success, and only a
        // negative status raises an error.
        EiInfo eiInfo = new EiInfo();
        EiBlock block = new EiBlock("result");
      
        block.setRows(rows);
        eiInfo.setBlock(block);
        eiInfo.set(EiConstant.serviceName, serviceName);
        eiInfo.set(EiConstant.methodName, methodName);
        EiInfo outInfo = XLocalManager.call(eiInfo);
        if (outInfo != null && outInfo.getStatus() < 0) {
            throw new RuntimeException(outInfo.getMsg());
        }
    }

    
    // Collects the distinct row texts that contain "---" after their first character. The part
    // before "---" is the resource name, e.g. "ABC---Some page" gives "ABC". Each name is looked
    // up, and found names become grant rows in "result", while missing ones add a line to
    // "noRegisterResInfo". Texts without "---", or starting with it, are ignored, and because a
    // HashSet is used, the output order does not follow row order.
    public Map getResultMap(EiBlock block, String groupId, String groupCname) {
        List list = new ArrayList();
        Set resultSet = new HashSet();
        StringBuilder noRegisterResInfo = new StringBuilder("");
        List rows = block.getRows();
        for (int i = 0; i < rows.size(); i++) {
            Map resultMap = (Map) rows.get(i);
            String text = (String) resultMap.get("text");
            if (text.indexOf("---") > 0) {
                resultSet.add(text);
            }
        }
        Iterator it = resultSet.iterator();
        while (it.hasNext()) {
            String text = (String) it.next();
            String resourceEname = text.substring(0, text.indexOf("---"));
            Map paramMap = new HashMap();
            paramMap.put("resourceEname", resourceEname);
            List resourceIdList = dao.query("XSResourceManage.queryResource", paramMap);
            if (null != resourceIdList && resourceIdList.size() > 0) {
                String resourceId = ((Map) resourceIdList.get(0)).get("resourceId").toString();
                if (null != resourceId) {
                    Map map = this.getAuthMap(groupId, resourceId, groupCname, resourceEname);
                    list.add(map);
                }
            } else {
                noRegisterResInfo.append(text+"的信息没有在安全中心注册,请先注册再授权\n");
            }
            
        }
        Map allMap = new HashMap();
        allMap.put("result", list);
        allMap.put("noRegisterResInfo", noRegisterResInfo.toString());
        return allMap;
    }

    /**
     * 
     * @param subjectId 主体id
     * @param objectId 资源id
     * @param subjectName 主体名称
     * @param objectName 资源名称
     * @return
     */
    private Map getAuthMap(String subjectId, String objectId, String subjectName, String objectName) {
        // Builds one grant row giving a user group (subject) ACCESS to a resource (object). The
        // same shape is used for both deletion and insertion.
        Map map = new HashMap();
        map.put("subjectType", "USER_GROUP");
        map.put("objectType", "RESOURCE");
        map.put("operationType", "ACCESS");
        map.put("subjectId", subjectId);
        map.put("objectId", objectId);
        map.put("subjectName", subjectName);
        map.put("objectName", objectName);
        return map;
    }

    /**
     * 判断资源是否有权限
     *
     * @param authList 权限列表
     * @param type 资源类型
     * @param objectName 资源Ename
     * @return
     */
    private boolean isAuth(List authList, String type, String objectName) {
        // A grant row matches on either objectName with resourceType or resourceEname with
        // resourceMemberType. This lets rows from either column naming count, and any single match
        // returns true.
        boolean flag = false;
        for (int j = 0; j < authList.size(); j++) {
            Map authMap = (Map) authList.get(j);
            if ((authMap.get("objectName")!=null && objectName.equals(authMap.get("objectName").toString()) && authMap.get("resourceType")!=null && type.equals(authMap.get("resourceType").toString()))||
                     (authMap.get("resourceEname")!=null && authMap.get("resourceMemberType")!=null && objectName.equals(authMap.get("resourceEname").toString()) && type.equals(authMap.get("resourceMemberType").toString()))) { 
                flag = true;
            }
        }
        return flag;
    }
}
