/*
 * Produces a lowercase hex MD5 of UTF-8 text by way of encodeHex; decodeHex reverses that encoding
 * for strings of even length.
 */
package com.renrirex.xservices.xs.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要与十六进制编码.
 */
public class MD5Util {

	/** 字符串(UTF-8)的 MD5 摘要，小写十六进制 */
	public static String getMD5(String text) {
		try {
			return encodeHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeHex(byte[] bytes) {
		StringBuilder buf = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes its high nibble then its low nibble, masked so that sign extension
			// of negative bytes is dropped: byte 0xAB (-85) gives "ab".
			buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return buf.toString();
	}

	public static byte[] decodeHex(String hex) {
		// Two hex characters make one byte, and a trailing odd character is ignored: "0aff" gives
		// {0x0a, -1} and "0af" gives {0x0a}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
