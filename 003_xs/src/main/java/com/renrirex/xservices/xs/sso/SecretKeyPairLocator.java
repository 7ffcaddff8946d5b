package com.renrirex.xservices.xs.sso;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 根据系统名称查找密钥对
 * <p>
 */
public interface SecretKeyPairLocator {
  /** <code>system</code>指定的系统公钥 */
  public PublicKey getPublic(String system);

  /** <code>system</code>指定的系统私钥 */
  public PrivateKey getPrivate(String system);
}
