/*
 * Checks a login name and password against a stored MD5 hex digest, and fetches one user's record
 * by login name, both through the shared platform Dao. Each reads only the first row of a named
 * query and reports the outcome through the EiInfo status and message. The Dao is taken from the
 * application context when the class loads, so the context must be ready before the class is first
 * used.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.ISecurityUser;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityUserV3Impl extends ServiceEPBase implements ISecurityUser {
    private static final Logger logger = LogManager.getLogger(SecurityUserV3Impl.class);
    /**
     * Looked up once at class load and shared by every instance.
     */
    private static Dao dao =  (Dao) PlatApplicationContext.getApplicationContext().getBean("dao");

    /**
     * 根据用户名密码验证用户信息
     *
     * @param eiInfo
     * @return EiInfo
     */
    @Override
    public EiInfo validateUser(EiInfo eiInfo){
        Map map =  new HashMap();
        // Stays -1 for missing input or a wrong password; it becomes -3 when no user exists, -2
        // for a disabled user and 1 on success.
        int status = -1;
        String msg = "";
        // Only presence is checked, so an empty string still goes on to the lookup.
        if((eiInfo.get("loginName") == null)||(eiInfo.get("password") ==null)){
            msg = "传入用户名或密码不能为空!";
        }else{
            String loginName = eiInfo.get("loginName").toString();
            String password = eiInfo.get("password").toString();
            Map param = new HashMap();
            param.put("loginName",loginName);
            List userList  = dao.query("XSUserV3.queryForLogin",param);
            if(userList == null || userList.size()<1){
                msg = "用户不存在!";
                logger.info(msg);
                status = -3;
            }else{
                // When several rows match, the first row the query returns is used.
                Map user = (Map)userList.get(0);
                // toString throws if the row has no codedPassword value.
                String realPassword = user.get("codedPassword").toString();
                String codedPassowrd = codedPassword(password);//使用系统内置方法对输入密码进行MD5转换然后再进行比较。
                // The password is compared before the valid flag, so a wrong password gives -1
                // whatever the flag, and -2 is reached only with a correct password.
                if(realPassword.equals(codedPassowrd)){
                    if("1".equals(user.get("valid").toString())){//验证用户是否有效,1-有效，否则用户被禁用.
                        msg = "恭喜您，登陆成功!";
                        logger.info(msg);
                        status = 1;
                    }else{
                        msg = "用户被禁用，请联系管理员!";
                        logger.info(msg);
                        status = -2;
                    }
                }else{
                    msg = "用户名或密码不正确!";
                    logger.info(msg);
                }
            }
        }
        // The caller's EiInfo is changed in place and returned.
        eiInfo.setStatus(status);
        eiInfo.setMsg(msg);
        return eiInfo;
    }

    /**
     * 根据用户登录名获取用户详细信息
     *
     * @param eiInfo 输入信息对象
     * @return : eiInfo
     */
    @Override
    public EiInfo getUser(EiInfo eiInfo){
        // A new EiInfo is returned here, so the caller's input is left unchanged.
        EiInfo outInfo =  new EiInfo();
        Map resultObject = null;
        int status = -1;
        String msg = "";
        if (eiInfo.get("loginName")!=null) {
            String loginName = eiInfo.getString("loginName");
            Map map = new HashMap();
            map.put("loginName", loginName);
            List userList = dao.query("XSUserV3.query",map);
            if(userList != null && userList.size()>0) {
                resultObject = (Map)userList.get(0);
                status = 1;
                msg = "用户存在!";
            }else{
                msg = "用户信息不存在!";
            }
        }else{
            msg = "传入用户名不能为空!";
        }
        // result holds the first matching row, or null when the name is missing or not found;
        // status is 1 only when a row was found.
        outInfo.set("result", resultObject);
        outInfo.setStatus(status);
        outInfo.setMsg(msg);
        return outInfo;
    }


    @Override
    public EiInfo getUsers(EiInfo inInfo) {
        EiInfo outInfo =  new EiInfo();


        return outInfo;
    }

    @Override
    public EiInfo getUserInfo(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getUserInfoByLoginName(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getAllUserGroups(EiInfo eiInfo)
    {
        return null;
    }

    @Override
    public EiInfo getUserMembers(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getUserMemberGroups(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getUserGroupByGroupEname(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getGroupUsersByGroupEname(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getGroupMemberCount(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getParentGroupsByUserId(EiInfo inInfo) {
        return null;
    }

    @Override
    public EiInfo getParentGroupsByLoginName(EiInfo inInfo) {
        return null;
    }

    /**
     * Returns the lowercase hex MD5 of the password's UTF-8 bytes: the 16-byte digest becomes a
     * 32-character string, the same form validateUser compares against codedPassword.
     */
    public static String codedPassword(String password){
        MessageDigest digest = null;
        try{
            digest = MessageDigest.getInstance("MD5");//MD5标准加密
        }catch(NoSuchAlgorithmException nsae){
            nsae.getStackTrace();
        }
        try{
            // A null password throws NullPointerException here.
            digest.update(password.getBytes("utf-8"));
        }catch(UnsupportedEncodingException e){
            e.getStackTrace();
        }
        return encodeHex(digest.digest());
    }

    private static final String encodeHex(byte [] bytes){
        StringBuffer buf = new StringBuffer(bytes.length*2);
        int i;

        for(i = 0; i<bytes.length; i++){
            // Each byte must give exactly two characters, so values below 0x10 get a leading zero:
            // 0x0A prints as "a" and becomes "0a".
            if(((int) bytes[i] & 0xff)<0x10){
                buf.append("0");
            }
            // Masking with 0xff turns a negative byte such as -1 into 255, which prints as "ff".
            buf.append(Long.toString((int) bytes[i] & 0xff, 16));
        }
        return buf.toString();
    }

    @Override
    public EiInfo getOnlineUserNumbers(EiInfo inInfo) {
        return null;
    }
}
