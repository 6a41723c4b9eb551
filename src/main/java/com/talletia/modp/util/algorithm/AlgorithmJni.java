/*
 * Declares native Base64 and MD5 routines from the modp-algorithm library, which the static block
 * loads on first use of the class. A load failure is only logged, so any later call to these
 * natives throws UnsatisfiedLinkError.
 */
package com.talletia.modp.util.algorithm;

import android.util.Log;

public final class AlgorithmJni {
	static {
		try{
			System.loadLibrary("modp-algorithm");
		}catch(UnsatisfiedLinkError e){
			Log.e("AlgorithmJni", e.getMessage());
		}catch(Exception e){
			Log.e("AlgorithmJni", e.getMessage());
		}
	}
	
	/**
	 * base64加密
	 */
	public static native String base64EncodeJNI(String src);
	
	/**
	 * base64解密
	 */
	public static native String base64DecodeJNI(String src);
	
	/**
	 * MD5 加密
	 */
	public static native String md5StrJNI(String src);
	
	/**
	 * MD5文件加密
	 */
	public static native String md5FileJNI(String filepath);
	
	private static final String TAG = "AlgorithmJni";
	
	private AlgorithmJni(){}
}
