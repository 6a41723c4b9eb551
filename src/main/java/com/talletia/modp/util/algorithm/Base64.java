/*
 * Wraps the native Base64 routines, turning null or empty input into null before it reaches native
 * code. All other results come straight from AlgorithmJni, so a failed decode returns whatever the
 * native call returns.
 */
package com.talletia.modp.util.algorithm;

public final class Base64 
{
	/**
	 * Method for encoding a String. 
	 * @param src
	 * 		   String encoded by Base64
	 * @return base64-encoded String
	 */
    public static String encode(String src)
    {
        return src == null || "".equals(src) ? null : AlgorithmJni.base64EncodeJNI(src);
    }
    
    /**
     * Method for decoding a base64-encoded source String back into binary form.
     * @param src
     *            base64 encoded String.
     * @return <p>
     *         "null" for "decode" failed.
     *         </p>
     */
    public static String decode(String src)
    {
        return src == null || "".equals(src) ? null : AlgorithmJni.base64DecodeJNI(src);
    }
    
    private Base64(){}
}
