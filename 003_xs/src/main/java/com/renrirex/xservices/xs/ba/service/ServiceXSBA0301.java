/*
 * Lets an operator view and grant page and button access rights for a user group. initLoad looks
 * up the group and its current resource grants, then splits every leaf page or button into a
 * "haveAuth" and a "noAuth" block, each preceded by its parent menus. insertUserGroupAuth turns
 * the selected tree rows into authorization records and sends them to the local
 * XSAuthorizationManage service. Unless the management switch is "off" or the user is an admin,
 * both paths first narrow the resources to those the logged-in user may manage, using the list
 * cached in AuthenticationInfo.userManageAuthentication.
 */
package com.renrirex.xservices.xs.ba.service;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.xservices.xs.authentication.AuthenticationInfo;
import com.renrirex.xservices.xs.service.ServiceXS0706;
import com.renrirex.xservices.xs.util.LoginUserDetails;
import com.renrirex.xservices.xs.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSBA0301 extends ServiceBase{

    private static Logger logger = LogManager.getLogger(ServiceXS0706.class);
    private static String cacheType = PlatApplicationContext.getProperty("xservices.security.cacheType");
    /**
     * Only the exact value "off" disables the management-scope filtering in both public methods;
     * any other value, including null, leaves it on.
     */
    private static String manageSwitch=PlatApplicationContext.getProperty("xservices.security.manage.switch");

    public EiInfo initLoad(EiInfo inInfo){
        String groupId = (String) inInfo.get("groupId");

        // Without a groupId the request comes back unchanged, with no blocks and no error status.
        if(null==groupId){
            return inInfo;
        }

        Map paramMap=new HashMap();
        paramMap.put("groupId", groupId);
        List groupList = dao.query("XSUserManage.queryUserGroup",paramMap);
        String groupEname = null;
        if(null !=groupList && groupList.size()>0){
            Map groupMap=(Map) groupList.get(0);
            // Only the first matching group row is used; its English name is the key for the
            // current grants.
            groupEname = groupMap.get("groupEname").toString();
        }

        List allAuthList =null;
        if(StringUtils.isNotBlank(groupEname)){
            Map paramGroupEname=new HashMap();
            paramGroupEname.put("groupEname", groupEname);
            List<Map> resourceList = dao.query("XSBA0301.queryUserGroupResurceByObjectEname",paramGroupEname);
            allAuthList=resourceList;

            String loginName = UserSession.getUser().getUsername();
            List authManageList=null;
            // getUserManageAuthentication must run before the map read so the cached list for this
            // login exists; a null list afterwards means no filtering at all.
            if(!"off".equals(manageSwitch) && !LoginUserDetails.isUserAdmin(loginName)){
                AuthenticationInfo.getUserManageAuthentication(loginName);
                authManageList=(List) AuthenticationInfo.userManageAuthentication.get(loginName);
            }


            EiBlock haveAuth = new EiBlock("haveAuth");
            EiBlock noAuth   = new EiBlock("noAuth");

            Map map = new HashMap();
            map.put("leaf", "1");
            // Fetches every leaf node (leaf "1"), that is, each page and button, as the candidate
            // resources.
            List pageAndButtonList =  dao.query("XSBA030101.query", map,0,-999999);
            List haveAuthList =new ArrayList();
            List noAuthList = new ArrayList();
            if(null !=pageAndButtonList && pageAndButtonList.size()>0){
                List filterList = new ArrayList();
                if(authManageList !=null){
                    for (Object obj : pageAndButtonList) {
                        Map resMap = (Map) obj;
                        String type = resMap.get("type").toString();
                        String objectName= (String) resMap.get("label");
                        if("PAGE".equals(type)){
                            // For a PAGE row the object name is the label before ".PAGE", so
                            // "XSBA01.PAGE" becomes "XSBA01"; button labels are used as they are.
                            objectName = objectName.substring(0, objectName.indexOf(".PAGE"));
                        }
                        boolean isManagerResource = isManagerResource(authManageList, objectName);


                        if(isManagerResource){
                            filterList.add(resMap);
                        }
                    }
                }else{
                    filterList=pageAndButtonList;
                }

                for(int i=0;i<filterList.size();i++){
                    Map resultMap = (Map)filterList.get(i);
                    String type = resultMap.get("type").toString();

                    String objectName= (String) resultMap.get("label");
                    if("PAGE".equals(type)){
                         objectName = objectName.substring(0, objectName.indexOf(".PAGE"));
                    }
                    // The same objectName and type are checked against the group's grants, and
                    // each row lands in exactly one of the two lists.
                    boolean isAuth = isAuth(allAuthList, type, objectName);

                    if(isAuth){
                        haveAuthList.add(resultMap);
                    }else{
                        noAuthList.add(resultMap);
                    }
                }
            }

            // Both lists are expanded with their parent menus so the client can rebuild a tree for
            // each.
            List handledAuthList = getHandledList(haveAuthList);

            List handledNoAuthList = getHandledList(noAuthList);

            if(null!=handledAuthList && handledAuthList.size()>0){
                haveAuth.setRows(handledAuthList);
            }
            if(null!=handledNoAuthList && handledNoAuthList.size()>0){
                noAuth.setRows(handledNoAuthList);
            }

            // Both blocks are always added once a group name is found, even when one has no rows.
            inInfo.addBlock(noAuth);
            inInfo.addBlock(haveAuth);
        }else{
            inInfo.setStatus(-1);
            inInfo.setMsg("请选择需要授权的用户组");
        }
        return inInfo;
    }

    /**查看权限管理中是否包含此资源
     * @param authManageList
     * @param objectName
     * @return
     */
    private boolean isManagerResource(List authManageList,String objectName){
        boolean flag = false;
        for(int j=0;j<authManageList.size();j++){
            Map authMap = (Map)authManageList.get(j);
            if((authMap.get("objectName")!=null && objectName.equals(authMap.get("objectName").toString()))
                    || (authMap.get("resourceName")!=null && objectName.equals(authMap.get("resourceName").toString()))){
                flag=true;
            }

        }
        return flag;
    }

    private List getHandledList(List list){
        // An empty list is returned as it is, without querying for parents.
        if(list.size()<1){
            return list;
        }

        List resultList = new ArrayList();
        List paramList = new ArrayList();
        // The set collapses repeated parent names, so each parent menu is asked for once, e.g.
        // three buttons under one menu yield one name.
        Set paramSet = new HashSet();
        for(int i=0;i<list.size();i++){//所有授权页面或按钮对应的父菜单名称
            Map resultMap = (Map)list.get(i);
            String parent = (String)(resultMap.get("parent"));
            paramSet.add(parent);
        }

        paramList.addAll(paramSet);

        Map map = new HashMap();
        map.put("parentList", paramList);
        List allParentList =  dao.query("XSBA030101.queryParentMenus", map);//查询所有父菜单
        System.currentTimeMillis();
        if(allParentList.size()>0){
            getAuthMenus(allParentList, resultList);//获取有授权的父菜单
        }
        // Parent menus go first and the original pages or buttons follow, keeping their input
        // order.
        resultList.addAll(list);//加入页面和按钮
        return resultList;
    }



     /**
      * Appends each member whose label and parent pair is not already in result, so duplicate menu
      * rows from the query appear once; result is mutated in place.
      */
     private void getAuthMenus(List members,List result){
            for(int i=0;i<members.size();i++){
                Map memberMap = (Map)(members.get(i));
                String label = (String)(memberMap.get("label"));
                String parent = (String)(memberMap.get("parent"));
                boolean flag=false;
                for(int j=0;j<result.size();j++){
                    Map resultMap = (Map)(result.get(j));
                    String resultLabel = (String)(resultMap.get("label"));
                    String resultParent = (String)(resultMap.get("parent"));
                    if(label.equals(resultLabel) && parent.equals(resultParent)){
                        flag=true;
                    }
                }
                if(!flag){
                    result.add(memberMap);
                }
            }
        }


     public EiInfo insertUserGroupAuth(EiInfo inInfo){
         String groupId = (String) inInfo.get("groupId");
         String groupCname = null;
         Map paramMap=new HashMap();
         paramMap.put("groupId", groupId);
         // The Chinese group name looked up here becomes subjectName on every record; it stays
         // null if the group is not found.
         List groupList = dao.query("XSUserManage.queryUserGroup",paramMap);
         if(groupList!=null && groupList.size()>0){
             Map groupMap=(Map) groupList.get(0);
             groupCname = groupMap.get("groupCname").toString();
         }
         EiBlock newAuth = inInfo.getBlock("newAuth");
         String msg = "";
         String exists = "";
         try{
             if(newAuth.getRowCount()!=0){
                 // Returns the records to insert under "result" and a message for unregistered
                 // resources under "noRegisterResInfo".
                 Map map=getResultMap(newAuth, groupId, groupCname);
                 List insertAuth = (List) map.get("result");
                 exists = (String) map.get("noRegisterResInfo");
                 String loginName = UserSession.getUser().getUsername();
                 if(!"off".equals(manageSwitch) && !LoginUserDetails.isUserAdmin(loginName)){
                     AuthenticationInfo.getUserManageAuthentication(loginName);
                     List authManageList = (List) AuthenticationInfo.userManageAuthentication.get(loginName);
                     if(authManageList != null){
                         // Records whose objectName the user cannot manage are dropped before
                         // insertion, so the count in the success message reflects only those
                         // kept.
                         insertAuth.removeIf(auth -> !isManagerResource(authManageList, (String) ((Map) auth).get("objectName")));
                     }
                 }
                 if(insertAuth.size()>0){
                     EiInfo resultInfo =callLocalAuthService("XSAuthorizationManage", "insertAuthorization", insertAuth);
                     // A non-negative status from the called service counts as success.
                     if (resultInfo.getStatus() >= 0) {
                         msg += "新授权成功" + insertAuth.size() + "条数据\n";
                     } else {
                         logger.error(resultInfo.getMsg());
                         inInfo.setMsg(resultInfo.getMsg());
                         inInfo.setStatus(-1);
                     }
                 }else{
                     msg += "没有需要授权的页面或按钮信息\n";
                 }
             }

             // Warnings about unregistered resources are appended after the success or "nothing to
             // authorize" text.
             if(exists!=null && !"".equals(exists)){
                 msg+=exists;
             }
             inInfo.setMsg(msg);

         }catch (Exception e) {
             logger.error(e.getMessage());
             inInfo.setMsg(e.getMessage());
             inInfo.setStatus(-1);
         }

         return inInfo;
     }

    /**
     * 调用本地数据访问接口
     *
     * @param serviceName
     * @param methodName
     * @param rows
     * @return
     */
    private EiInfo callLocalAuthService(String serviceName, String methodName, List rows) {
        EiInfo eiInfo = new EiInfo();
        EiBlock block = new EiBlock("result");
        block.setRows(rows);
        eiInfo.setBlock(block);
        eiInfo.set(EiConstant.serviceName, serviceName);
        eiInfo.set(EiConstant.methodName, methodName);
        return XLocalManager.call(eiInfo);
    }

    public Map getResultMap(EiBlock block,String groupId,String groupCname){

        List list = new ArrayList();
        Set resultSet=new HashSet();
        StringBuilder noRegisterResInfo = new StringBuilder("");
        List rows = block.getRows();
        for(int i=0;i<rows.size();i++){
            Map resultMap = (Map) rows.get(i);
            String text = (String)resultMap.get("text");
            // Only texts with "---" after at least one character are taken; the set removes
            // duplicate selections.
            if(text.indexOf("---")>0){
                resultSet.add(text);
            }
        }
        for(Object obj :resultSet){
            String text = (String)obj;
            // The resource English name is the part before the first "---", e.g. "XSBA01---Page"
            // gives "XSBA01".
            String resourceEname = text.substring(0,text.indexOf("---"));
            Map paramMap=new HashMap();
            paramMap.put("resourceEname", resourceEname);
            // Only the first matching registered resource supplies the resourceId; no match adds a
            // line to the unregistered-resource message instead.
            List resourceIdList = dao.query("XSResourceManage.queryResource",paramMap);
            if(null!=resourceIdList && resourceIdList.size()>0){
                Map resourceMap = (Map) resourceIdList.get(0);
                String resourceId = resourceMap.get("resourceId").toString();
                if(null!=resourceId){
                    Map map = getAuthMap(groupId, resourceId, groupCname, resourceEname);
                    list.add(map);
                }
            }else{
                noRegisterResInfo.append(text+"的信息没有在安全中心注册,请先注册再授权\n");
            }
        }

        Map allMap=new HashMap();
        allMap.put("result", list);
        allMap.put("noRegisterResInfo", noRegisterResInfo.toString());

        return allMap;
    }

    /**
     * 获取权限信息的map
     * @param subjectId 用户组/用户Id
     * @param objectId 资源/功能Id
     * @param subjectName 用户组/用户名称
     * @param objectName 资源/功能名称
     * @return 权限键值对
     */
    private Map getAuthMap(String subjectId, String objectId, String subjectName, String objectName) {
        Map map = new HashMap();
        map.put("subjectType", "USER_GROUP");
        map.put("objectType", "RESOURCE");
        map.put("operationType", "ACCESS");
        map.put("subjectId", subjectId);
        map.put("objectId", objectId);
        map.put("subjectName", subjectName);
        map.put("objectName", objectName);
        map.put("recCreator", UserSession.getUser().getUsername());

        return map;
    }

     /**
      * A grant matches when objectName and resourceType both equal the inputs, or when
      * resourceEname and resourceMemberType both do; either pair counts, and the whole list is
      * scanned.
      */
     private boolean isAuth(List authList,String type,String objectName){
        boolean flag = false;
        for(int j=0;j<authList.size();j++){
            Map authMap = (Map)authList.get(j);
            if((authMap.get("objectName")!=null && objectName.equals(authMap.get("objectName").toString()) && authMap.get("resourceType")!=null && type.equals(authMap.get("resourceType").toString()))
                    || (authMap.get("resourceEname")!=null && authMap.get("resourceMemberType")!=null && objectName.equals(authMap.get("resourceEname").toString()) && type.equals(authMap.get("resourceMemberType").toString()))){
                flag=true;
            }
        }
        return flag;
    }
}
