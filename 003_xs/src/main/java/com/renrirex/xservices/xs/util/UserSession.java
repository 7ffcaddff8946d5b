/*
 * Returns the Spring Security principal when it is a UserDetails. Otherwise it builds a User from
 * the authentication's name, or from anonymousUser when there is no authentication, with an empty
 * password and no authorities, so callers get a UserDetails instead of null.
 */
package com.renrirex.xservices.xs.util;

import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 当前登录用户（Spring Security 的认证主体），未登录时用户名为 anonymousUser.
 */
public class UserSession {

	public static UserDetails getUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication != null && authentication.getPrincipal() instanceof UserDetails) {
			return (UserDetails) authentication.getPrincipal();
		}
		String username = authentication == null ? "anonymousUser" : authentication.getName();
		return new User(username, "", Collections.emptyList());
	}
}
