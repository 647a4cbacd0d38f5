/*
 * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
 * object, and sign keeps no state, so that object serves every caller. The 16-byte digest becomes
 * 32 hex characters.
 */
package com.zenbevio.pay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名：对 content + "&key=" + key 取 MD5，小写十六进制
 */
public class Md5Algorithm {
	private static Md5Algorithm instance;

	private Md5Algorithm() {
	}

	public static synchronized Md5Algorithm getInstance() {
		if (instance == null) {
			instance = new Md5Algorithm();
		}
		return instance;
	}

	public String sign(String content, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((content + "&key=" + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the byte into 0 to 255 first, so -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
