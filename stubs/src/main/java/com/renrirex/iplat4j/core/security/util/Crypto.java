/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: decryption of wrapped messages and tokens.
 */
package com.renrirex.iplat4j.core.security.util;

import com.renrirex.iplat4j.core.exception.PlatException;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypto {

  /** Setting holding the RSA private key, PKCS#8 in base64. */
  private static final String RSA_PRIVATE_KEY = "iplat.security.rsa.privateKey";

  /**
   * Decrypts base64 RSA/ECB/PKCS1Padding text (one or more key-size blocks) with the configured
   * private key; null when no key is configured or the text does not decrypt.
   */
  public static String decryptRSA(String text) {
    String key = PlatApplicationContext.getProperty(RSA_PRIVATE_KEY);
    if (key == null || key.trim().isEmpty() || text == null || text.isEmpty()) {
      return null;
    }
    try {
      RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
          new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key.replaceAll("\\s", ""))));
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      byte[] data = Base64.getMimeDecoder().decode(text);
      int block = (privateKey.getModulus().bitLength() + 7) / 8;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 0; i < data.length; i += block) {
        out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
      }
      return out.toString(StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  /** Decrypts base64 DES/ECB/PKCS5Padding text; the key is the first 8 UTF-8 bytes of key. */
  public static String decryptDES(String text, String key) {
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
      cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
      return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new PlatException("DES decryption failed: " + e.getMessage());
    }
  }
}
