/*
 * Computes MD5 digests of strings and files through the native routines in AlgorithmJni. It
 * returns null without a native call when the string is null or empty, or the file is missing or
 * zero length.
 */
package com.talletia.modp.util.algorithm;

import java.io.File;

public final class MD5 {

	/**
	 * md5加密字符串
	 * @param str
	 *            需要加密的字符串
	 * @return md5加密后的字符串或null
	 */
	public static String md5Str(String str) {
		String result = null;
		if (str != null && str.length() != 0) {
			result = AlgorithmJni.md5StrJNI(str);
		}
		return result;
	}

	/**
	 * md5加密文件
	 * @param filepath
	 *            加密文件路径
	 * @return 加密内容的md5值或null
	 */
	public static String md5File(String filepath) {
		String result = null;
		final File file = new File(filepath);
		if (file.exists() && file.length() > 0) {
			result = AlgorithmJni.md5FileJNI(filepath);
		}
		return result;
	}

	private MD5() {
	}
}
