/*
 * Builds DSA public and private keys from encoded strings and returns them through the
 * SecretKeyPair getters. Each setter decodes its string with MD5Util.decodeHex, wraps the bytes in
 * a PKCS#8 spec for the private key or an X.509 spec for the public key, and asks a DSA KeyFactory
 * for the key. The getters return null until the matching setter has succeeded.
 */
package com.renrirex.xservices.xs.sso;

import com.renrirex.xservices.xs.util.MD5Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SecretKeyPair4DSA implements SecretKeyPair {
	private static final String DSA = "DSA";
	private PublicKey publicKey; // 公钥
	private PrivateKey privateKey; // 私钥

	public void setPrivate(String privateKeyStr) {

		try {
			KeyFactory keyFactory;

			keyFactory = KeyFactory.getInstance(DSA);

			byte[] pri = MD5Util.decodeHex(privateKeyStr);

			// 构造私钥
			PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(pri);
			// Assigned only when decoding and generation succeed; on any exception the stack trace
			// is printed and the field keeps its earlier value, null if never set, so callers get
			// no error.
			privateKey = keyFactory.generatePrivate(privKeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setPublic(String publicKeyStr) {

		try {
			KeyFactory keyFactory;

			keyFactory = KeyFactory.getInstance(DSA);

			byte[] pub = MD5Util.decodeHex(publicKeyStr);
			// 构造公钥
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pub);

			// Same failure handling as setPrivate: an exception leaves publicKey unchanged.
			publicKey = keyFactory.generatePublic(pubKeySpec);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	@Override
	public PublicKey getPublicKey() {
		return this.publicKey;
	}

}
