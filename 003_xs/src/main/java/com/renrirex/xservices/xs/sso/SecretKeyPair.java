package com.renrirex.xservices.xs.sso;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 提供密钥的访问
 * <p>
 */
public interface SecretKeyPair {
  /**
   * 获取私钥。
   */
  public PrivateKey getPrivateKey();

  /**
   * 获取公钥。
   */
  public PublicKey getPublicKey();
}
