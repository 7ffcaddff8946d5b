package com.renrirex.xservices.xs;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * 用户服务类...
 */
public interface IUserService extends UserDetailsService {
	/**
	 * 判断用户名是否已经存在
	 * 
	 * @param username
	 * @return
	 */
	public boolean isExistedUsername(String username);

	/**
	 * 通过用户名返回UserDetails
	 * 
	 * @param username
	 * @return
	 */
	public UserDetails loadUserByUsername(String username);
}
