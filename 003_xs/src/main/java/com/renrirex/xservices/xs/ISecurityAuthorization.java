package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;

/**
 * 
 * @desc 权限接口
 */
public interface ISecurityAuthorization {
	/**
	 * 判断用户是否有访问权限
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo hasPermission(EiInfo serviceIn);

	/**
	 * 
	 * 判断用户是否是管理员
	 * 
	 * @param userId
	 * @return
	 */
	public boolean isUserAdmin(String userId);

	/**
	 * 获取所有有权限的菜单树列表
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getAuthMenuTreeList(EiInfo serviceIn);

	/**
	 * 获取资源所在的所以用户组
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserGroups(EiInfo serviceIn);
	
	/**
	 * 根据资源名称获取所在的所以用户组
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserGroupsByResourceEname(EiInfo serviceIn);

	/**
	 * 获取用户所在的所以资源组
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getResourceGroups(EiInfo serviceIn);

	/**
	 * 判定数据是否存在
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo isGroupMemberExists(EiInfo serviceIn);

	/**
	 * 判定数据是否存在
	 * 
	 * @param serviceIn
	 * @return
	 */
	public EiInfo isResourceGroupMemberExists(EiInfo serviceIn);
	
	/**
	 * 获取用户所在的所有用户组
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserGroupsByLoginName(EiInfo serviceIn);
	
	/**
	 * 获取资源所在的用户组ID
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserMemberGroups(EiInfo serviceIn);
	
	/**
	 * 获取用户所在的资源组
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getResGroups(EiInfo serviceIn);
	
	/**
	 * 获取资源组所在的资源组ID
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getResMemberGroups(EiInfo serviceIn);
	
	/**
	 * 根据用户ID获取用户的授权信息
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getUserAuthenticationByUserId(EiInfo serviceIn);
	
	/**
	 * 根据用户名获取所拥有权限的页面
	 * @param serviceIn
	 * @return
	 */
	public EiInfo getPageAuthenticationByLoginName(EiInfo serviceIn);
	
}
