/*
 * Encodes and verifies passwords with Spring Security's BCrypt encoder, building a new encoder on
 * each call, so each hash carries its own random salt.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.xservices.xs.ISecurityPasswordEncrypt;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class SecurityPasswordEncryptStandardImpl implements ISecurityPasswordEncrypt {
    @Override
    public String encode(String password) {
        BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
        return encoder.encode(password);
    }

    @Override
    public boolean matches(String matchPassword, String rightPassword) {
        BCryptPasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();
        // The salt is read back from the stored hash, so two encodings of one password differ yet
        // both match.
        return bCryptPasswordEncoder.matches(matchPassword,rightPassword);
    }
}
