package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;

/**
 * 
 * @desc 用户服务
 */
public interface ISecurityUser {

	/**
	 * 登录验证，校验登录用户名和密码
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo validateUser(EiInfo serviceIn);

	/**
	 * 获取用户信息
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUser(EiInfo serviceIn);

	/**
	 * 获取用户列表
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUsers(EiInfo serviceIn);

	/**
	 * 通过用户登录名获取用户信息
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserInfoByLoginName(EiInfo serviceIn);

	/**
	 * 通过用户登录名或用户Id获取用户信息
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserInfo(EiInfo serviceIn);

	/**
	 * 获取用户所有的用户组...
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getAllUserGroups(EiInfo serviceIn);

	/**
	 * 获取用户组的用户信息...
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserMembers(EiInfo serviceIn);

	/**
	 * 获取用户组的用户组信息...
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserMemberGroups(EiInfo serviceIn);

	/**
	 * 通过用户组英文列表获取用户组的用户组信息
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserGroupByGroupEname(EiInfo serviceIn);
	
    /**
     * 通过用户组英文列表获取对应用户组的特定角色用户信息
     * 
     * @param serviceIn
     * @return
     */
    public EiInfo getGroupUsersByGroupEname(EiInfo serviceIn);

	/**
	 * 判断用户组下面用户个数是否相等...
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getGroupMemberCount(EiInfo serviceIn);

	/**
	 * 根据用户ID获取用户的所有父用户组
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getParentGroupsByUserId(EiInfo serviceIn);

	/**
	 * 根据用户登录名获取用户的所有父用户组
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getParentGroupsByLoginName(EiInfo serviceIn);

	/**
	 * 获取在线人数
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getOnlineUserNumbers(EiInfo serviceIn);



}
