/*
 * Looks up users in the platform Dao and turns them into Spring Security login records.
 * isExistedUsername runs the "XS01.count" statement with user_name, and loadUserByUsername runs
 * "XS01.query" with login_name. loadUserByUsername maps the status and isLocked columns to the
 * enabled and non-locked flags, then attaches authorities from getAuthorities according to
 * LoginUserDetails.isUserAdmin.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.iplat4j.core.data.ibatis.dao.Dao;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.renrirex.xservices.xs.IUserService;
import com.renrirex.xservices.xs.util.LoginUserDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("userService")
public class UserServiceImpl  extends ServiceEPBase implements IUserService {

    private static final Logger logger = LogManager.getLogger(UserServiceImpl.class);

    @Override
    public boolean isExistedUsername(String username){
        Dao dao = this.getDao();
        Map map =  new HashMap();
        map.put("user_name",username);
        List user = dao.query("XS01.count",map);
        // Expects the count statement to return at least one row holding an Integer; an empty list
        // would throw here instead of returning false.
        int count = (int)user.get(0);
        if(count > 0){
            return true;
        }
        return false;
    }


    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        logger.info("loginName:"+username);
        User user = null;
        try {
            Map map =  new HashMap();
            map.put("login_name",username);
            // Takes the Dao bean named "dao" from the application context, unlike
            // isExistedUsername, which uses getDao().
            Dao dao = (Dao)PlatApplicationContext.getBean("dao");
            List userList = dao.query("XS01.query",map);
            // With zero rows, the catch below logs the message and rethrows it to the caller.
            if(userList.size() < 1){
                throw new UsernameNotFoundException("用户"+username+"不存在!");
            }
            // Only the first row is used, even if several match.
            Map userMap = (Map)userList.get(0);
            String password = userMap.get("password").toString();
            String status = userMap.get("status").toString(); //是否有效,0-启用状态，－1 失效状态 。
            String is_locked = userMap.get("isLocked").toString();//是否锁定,1-正常状态，-1-锁定状态 .
            boolean enabled = true;
            boolean accountNonExpired = true;
            boolean credentialsNonExpired = true;
            boolean accountNonLocked = true;
            // Only the exact string "-1" changes a flag; status "0" keeps enabled true. The expiry
            // flags are never changed.
            if("-1".equals(status)){
                enabled = false;
            }
            if("-1".equals(is_locked)){
                accountNonLocked = false;
            }
            Collection<GrantedAuthority> authList = getAuthorities(LoginUserDetails.isUserAdmin(username));
            // The password is lowercased before Spring compares it with the entered credential.
            user = new User(username, password.toLowerCase(),enabled,accountNonExpired,credentialsNonExpired,accountNonLocked,authList);

        } catch (UsernameNotFoundException e) {
            logger.error(e.getMessage());
            throw e;
        }
        return user;
    }

    /**
     * An admin gets ROLE_USER, ROLE_ADMIN, ROLE_EPASS and admin, in that order; anyone else gets
     * only ROLE_USER and ROLE_EPASS.
     */
    private Collection<GrantedAuthority> getAuthorities(boolean admin){
        List<GrantedAuthority> authList = new ArrayList<GrantedAuthority>();
        authList.add(new SimpleGrantedAuthority("ROLE_USER") );
        if(admin){
            authList.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
        }
        authList.add(new SimpleGrantedAuthority("ROLE_EPASS"));
        if(admin){
            authList.add(new SimpleGrantedAuthority("admin"));
        }
        return authList;
    }

}
