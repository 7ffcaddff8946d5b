/*
 * Looks up the keys for a named system in the map given to setKeyPairMapping, whose values must be
 * SecretKeyPair instances; a system missing from the map yields null for both keys.
 */
package com.renrirex.xservices.xs.sso;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

/**
 *
 * 密钥对的获取，从配置注入的映射中按系统名称查找。
 * 
 */
public class SecretKeyPairLocator4Config implements SecretKeyPairLocator {
	private Map keyPairMapping;

	public SecretKeyPairLocator4Config() {
	}

	@Override
	public PrivateKey getPrivate(String system) {
		// Throws NullPointerException if setKeyPairMapping was never called, and
		// ClassCastException if the mapped value is not a SecretKeyPair.
		SecretKeyPair keyPair = (SecretKeyPair) keyPairMapping.get(system);
		// 未配置的系统没有密钥
		return keyPair == null ? null : keyPair.getPrivateKey();
	}

	@Override
	public PublicKey getPublic(String system) {
		SecretKeyPair keyPair = (SecretKeyPair) keyPairMapping.get(system);
		// 未配置的系统没有密钥
		return keyPair == null ? null : keyPair.getPublicKey();
	}

	public void setKeyPairMapping(Map map) {
		keyPairMapping = map;
	}

}
