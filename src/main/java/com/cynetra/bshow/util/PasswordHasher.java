/*
 * Turns a password into the lowercase hex of the SHA-1 digest of its UTF-8 bytes: 20 bytes become
 * 40 characters.
 */
package com.cynetra.bshow.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：SHA-1 摘要的十六进制小写字符串（保存在本地并发送给服务器）
 */
public final class PasswordHasher {

	public static String hash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, printed as exactly two digits, so 10
				// gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both algorithms are required on every Java platform, so these cases surface as
			// unchecked errors.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
