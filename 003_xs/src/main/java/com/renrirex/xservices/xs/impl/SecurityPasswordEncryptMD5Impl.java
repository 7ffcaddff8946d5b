/*
 * Hashes passwords through MD5Util and checks a candidate by encoding it the same way and
 * comparing the result to the stored value.
 */
package com.renrirex.xservices.xs.impl;

import com.renrirex.xservices.xs.ISecurityPasswordEncrypt;
import com.renrirex.xservices.xs.util.MD5Util;

public class SecurityPasswordEncryptMD5Impl implements ISecurityPasswordEncrypt {

    @Override
    public String  encode(String password){
        return MD5Util.getMD5(password);
    }

    @Override
    public boolean matches(String matchPassword,String rightPassword){
        // A null stored value throws here instead of giving false.
        if(rightPassword.equals(encode(matchPassword))){
            return true;
        }
        return false;
    }
}
