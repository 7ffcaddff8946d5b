/*
 * Adapts the platform's password encryption to Spring Security's PasswordEncoder. Passwords
 * checked at login and those encoded by XSServiceUtils.encodePassword go through the same
 * encryptor, which is fetched from SecurityBridgeFactory on every call.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.xservices.xs.authentication.SecurityBridgeFactory;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 登录认证使用的密码编码：委托给配置的密码加密对象(iSecurityPasswordEncrypt).
 */
public class SecurityPasswordEncoder implements PasswordEncoder {

    @Override
    public String encode(CharSequence rawPassword) {
        return SecurityBridgeFactory.getSecurityPasswordEncrypt().encode(rawPassword.toString());
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        return SecurityBridgeFactory.getSecurityPasswordEncrypt().matches(rawPassword.toString(), encodedPassword);
    }
}
