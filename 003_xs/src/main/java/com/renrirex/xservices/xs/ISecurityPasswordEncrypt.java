package com.renrirex.xservices.xs;

/**
 * 
 * 密码加密接口
 * 
 */
public interface ISecurityPasswordEncrypt {

	/**
	 * 加密明文密码
	 * 
	 * @param rawPass
	 * @return
	 */
	public String encode(String rawPass);
	
	/**
	 * 校验明文密码与加密密码是否匹配
	 * 
	 * @param rawPass
	 * @param encPass
	 * @return
	 */
	public boolean matches(String rawPass, String encPass);
}
