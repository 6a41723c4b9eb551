/*
 * Encrypts and decrypts with one shared AES cipher in ECB mode with PKCS5 padding, held behind a
 * lazily created singleton. A password becomes a 128-, 192- or 256-bit key by hashing it with
 * SHA-256 and truncating the hash. The sized public methods all lead into four length-taking
 * methods, which reject null or empty input, derive the key, and call two synchronized primitives
 * that reinitialise the cipher on every call. String plaintext comes back as uppercase hex, and
 * string ciphertext is read back from hex. getInstance must succeed before any encrypt or decrypt,
 * and every failure is logged and returned as null.
 */
package com.talletia.modp.util.algorithm;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AES {
	/**
	 * Key sizes in bits; getRawKey divides them by 8, giving 16, 24 or 32 key bytes.
	 */
	private static final int AES_LENGTH_128 = 128;
	private static final int AES_LENGTH_192 = 192;
	private static final int AES_LENGTH_256 = 256;
	/** AES算法 */
	private static final String AES = "AES";
	/** AES密码加密算法 */
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * The one cipher used by every call. Only the constructor assigns it, so it stays null until
	 * getInstance has succeeded once.
	 */
	private static Cipher cipherInstance = null;

	private static AES aesInstance = null;

	/**
	 * 私有构造方法
	 * 
	 * @throws NoSuchAlgorithmException
	 *             没有算法异常
	 * @throws NoSuchPaddingException
	 *             无填充异常
	 * */
	private AES() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipherInstance = Cipher.getInstance(ALGORITHM);
	}

	/**
	 * 获取AES实例对象。
	 * <p>
	 * 客户端不允许创建该类的对象，只允许调用此方法。
	 * </p>
	 * 
	 * @return AES实例对象。期间捕获的异常将返回null。
	 */
	public static synchronized AES getInstance() {
		AES aes;
		// If construction throws, aesInstance stays null, so the next call tries again instead of
		// caching the failure.
		if (aesInstance == null) {
			try {
				aes = aesInstance = new AES();
			} catch (NoSuchAlgorithmException e) {
				Log.e(AES, e.getMessage());
				aes = null;
			} catch (NoSuchPaddingException e) {
				Log.e(AES, e.getMessage());
				aes = null;
			}
		} else {
			aes = aesInstance;
		}
		return aes;
	}

	/**
	 * 用于AES加密
	 * @param bstr
	 * 				需要加密的字符串的byte数组
	 * @param pwd
	 * 				加密密钥
	 * @return
	 * 				返回加密后的字符串的byte数组{@code null if the encrypt failed}
	 */
	public byte[] encrypt192(byte[] bstr,String pwd){
		return encrypt(bstr, pwd, AES_LENGTH_192);
	}
	
	/**
	 * 用于AES解密
	 * @param bstr
	 * 				需要解密的字符串的byte数组
	 * @param pwd
	 * 				解密密钥
	 * @return
	 * 				返回解密后的字符串的byte数组{@code null if the decrypt failed}
	 */
	public byte[] decrypt192(byte[] bstr,String pwd){
		return decrypt(bstr, pwd, AES_LENGTH_192);
	}
	
	/*
	 * 加密，默认使用PKCS5Padding填充方式，
	 * 按192位加密 用于AES加密
	 * @param str 需要加密的字符串
	 * @param pwd 加密密钥
	 * @return 加密后的字符串
	 */
	public String encrypt192(String str, String pwd) {
		return encrypt(str, pwd, AES_LENGTH_192);
	}

	/**
	 * 用于AES解密
	 * @param str192
	 * 				需要解密的字符串
	 * @param pwd
	 * 				解密密钥
	 * @return
	 * 				返回解密后的字符串{@code null if the decrypt failed}
	 */
	public String decrypt192(String str192, String pwd) {
		return decrypt(str192, pwd, AES_LENGTH_192);
	}

	/**
	 * 用于AES加密
	 * @param bstr
	 * 				需要加密的字符串的byte数组
	 * @param pwd
	 * 				加密密钥
	 * @return
	 * 				返回加密后的字符串的byte数组{@code null if the encrypt failed}
	 */
	public byte[] encrypt128(byte[] bstr,String pwd){
		return encrypt(bstr, pwd, AES_LENGTH_128);
	}
	
	/**
	 * 用于AES解密
	 * @param bstr
	 * 				需要解密的字符串的byte数组
	 * @param pwd
	 * 				解密密钥
	 * @return
	 * 				返回解密后的字符串的byte数组{@code null if the decrypt failed}
	 */
	public byte[] decrypt128(byte[] bstr,String pwd){
		return decrypt(bstr, pwd, AES_LENGTH_128);
	}
	/**
	 * 用于AES加密<bs/>
	 * 加密，默认使用PKCS5Padding填充方式， 按128位加密
	 * @param str
	 * 				需要加密的字符串
	 * @param pwd
	 * 				加密密钥
	 * @return
	 * 				返回加密后的字符串{@code null if the encrypt failed}
	 */
	public String encrypt128(String str, String pwd) {
		return encrypt(str, pwd, AES_LENGTH_128);
	}

	/**
	 * 用于AES解密
	 * @param str128
	 * 				需要解密的字符串
	 * @param pwd
	 * 				解密密钥
	 * @return
	 * 				返回解密后的字符串{@code null if the decrypt failed}
	 */
	public String decrypt128(String str128, String pwd) {
		return decrypt(str128, pwd, AES_LENGTH_128);
	}

	/**
	 * 加密，默认使用PKCS5Padding填充方式， 按AES_LENGTH_256位加密，按AES_LENGTH_256位解密
	 * 
	 * @param str
	 * 				加密的原字符串
	 * @param pwd
	 * 				加密密钥
	 * @return 返回加密后的字符串{@code null if the encrypt failed}
	 */
	public String encrypt256(String str, String pwd) {
		return encrypt(str, pwd, AES_LENGTH_256);
	}

	/**
	 * 解密，默认使用PKCS5Padding填充方式， 按AES_LENGTH_256位加密，按AES_LENGTH_256位解密
	 *
	 * @param str256
	 * 				需要解密的字符串
	 * @param pwd
	 * 				解密密钥
	 * @return 返回解密后的字符串{@code null if the decrypt failed}
	 */
	public String decrypt256(String str256, String pwd) {
		return decrypt(str256, pwd, AES_LENGTH_256);
	}

	/*
	 * 加密，默认使用PKCS5Padding填充方式， 按AES_LENGTH_256位加密，按AES_LENGTH_256位解密 用于AES加密
	 * @param bstr 需要加密的字节数组
	 * @param pwd 加密密钥
	 * @return 加密后的字节数组
	 */
	public byte[] encrypt256(byte[] bstr, String pwd) {
		return encrypt(bstr, pwd, AES_LENGTH_256);
	}

	/**
	 * 用于AES解密
	 * @param bstr 需要解密的字节数组
	 * @param pwd 解密密钥
	 * @return 返回解密后的字节数组{@code null if the decrypt failed}
	 */
	public byte[] decrypt256(byte[] bstr, String pwd) {
		return decrypt(bstr, pwd, AES_LENGTH_256);
	}

	/**
	 * 加密方法
	 * 
	 * @param str
	 *            需要加密的字符串
	 * @param pwd
	 *            加密密钥
	 * @param aesLen
	 *            长度128,192,256
	 * @return 返回加密后的字符串{@code null if the encrypt failed}
	 */
	private String encrypt(String str, String pwd, int aesLen) {
		// The text is encoded with the platform default charset, encrypted, and returned as two
		// uppercase hex digits per byte. With PKCS5 padding a 5-byte text becomes one 16-byte
		// block, or 32 hex characters. A 16-byte text gains a full padding block, giving 32 bytes
		// and 64 hex characters.
		String result = null;
		// 判断字符串和Key是否为空
		if (!checkStrAndPwdIsNull(str, pwd)) {
			try {
				// 生成Key
				byte[] rawKey = getRawKey(pwd.getBytes(), aesLen);
				byte[] bs = encrypt(rawKey, str.getBytes());
				result = toHex(bs);
			} catch (NoSuchAlgorithmException e) {
				Log.e(AES, e.getMessage());
			} catch (IllegalBlockSizeException e) {
				Log.e(AES, e.getMessage());
			} catch (BadPaddingException e) {
				Log.e(AES, e.getMessage());
			} catch (InvalidKeyException e) {
				Log.e(AES, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 解密方法
	 * 
	 * @param str
	 *            需要解密的字符串
	 * @param pwd
	 *            解密密钥
	 * @param aesLen
	 *            AES长度 （128，192，256）
	 * @return 返回解密后的字符串{@code null if the decrypt failed}
	 */
	public String decrypt(String str, String pwd, int aesLen) {
		String result = null;
		// 判断字符串和Key是否为空
		if (!checkStrAndPwdIsNull(str, pwd)) {
			try {
				// 生成Key
				byte[] rawKey = getRawKey(pwd.getBytes(), aesLen);
				// The input must be hex such as encrypt(String, …) produces; toByte turns each
				// pair of characters into one byte.
				byte[] enc = toByte(str);
				byte[] b = decrypt(rawKey, enc);
				// Decodes with the platform default charset, matching the getBytes call used when
				// encrypting.
				result = new String(b);
			} catch (NoSuchAlgorithmException e) {
				Log.e(AES, e.getMessage());
			} catch (IllegalBlockSizeException e) {
				Log.e(AES, e.getMessage());
			} catch (BadPaddingException e) {
				Log.e(AES, e.getMessage());
			} catch (InvalidKeyException e) {
				Log.e(AES, e.getMessage());
			}
		}

		return result;
	}

	/**
	 * 加密方法
	 * 
	 * @param bstr
	 *            需要加密的字节数组
	 * @param pwd
	 *            加密密钥
	 * @param aesLen
	 *            长度128,192,256
	 * @return 返回加密结果字节数组{@code null if the encrypt failed}
	 */
	public byte[] encrypt(byte[] bstr, String pwd, int aesLen) {
		byte[] result = null;
		// 判断字节数组和Key是否为空
		if (!checkByteAndPwdIsNull(bstr, pwd)) {
			try {
				// 生成Key
				byte[] rawKey = getRawKey(pwd.getBytes(), aesLen);
				result = encrypt(rawKey, bstr);
			} catch (NoSuchAlgorithmException e) {
				Log.e(AES, e.getMessage());
			} catch (IllegalBlockSizeException e) {
				Log.e(AES, e.getMessage());
			} catch (BadPaddingException e) {
				Log.e(AES, e.getMessage());
			} catch (InvalidKeyException e) {
				Log.e(AES, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 解密方法
	 * 
	 * @param bstr
	 *            需要解密的字节数组
	 * @param pwd
	 *            解密密钥
	 * @param aesLen
	 *            AES长度（128， 192， 256）
	 * @return 返回解密结果字节数组{@code null if the decrypt failed}
	 */
	public byte[] decrypt(byte[] bstr, String pwd, int aesLen) {
		byte[] result = null;
		// 判断字节数组和Key是否为空
		if (!checkByteAndPwdIsNull(bstr, pwd)) {
			try {
				// 生成Key
				byte[] rawKey = getRawKey(pwd.getBytes(), aesLen);
				// A wrong password or altered ciphertext usually fails the padding check as
				// BadPaddingException, which ends up here as null.
				result = decrypt(rawKey, bstr);
			} catch (NoSuchAlgorithmException e) {
				Log.e(AES, e.getMessage());
			} catch (IllegalBlockSizeException e) {
				Log.e(AES, e.getMessage());
			} catch (BadPaddingException e) {
				Log.e(AES, e.getMessage());
			} catch (InvalidKeyException e) {
				Log.e(AES, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 判断字节数组和Key是否为空
	 * 
	 * @param bstr
	 *            需要加密或者解密的数组
	 * @param pwd
	 *            加密或者解密的密钥
	 * @return 为空返回为true，否则返回false
	 */
	private boolean checkByteAndPwdIsNull(byte[] bstr, String pwd) {
		boolean isNull = false;
		// An empty array counts as missing, but an empty password does not.
		if (bstr == null || bstr.length == 0 || pwd == null) {
			isNull = true;
			Log.d(AES, "bstr or pwd is null!");
		}
		return isNull;
	}

	/**
	 * 判断字符串和Key是否为空
	 * 
	 * @param str
	 *            加密或者解密的String字符串
	 * @param pwd
	 *            加密或者解密的密钥
	 * @return 为空返回为true，否则返回false
	 */
	private boolean checkStrAndPwdIsNull(String str, String pwd) {
		boolean isNull = false;
		if (str == null || "".equals(str) || pwd == null) {
			isNull = true;
			Log.d(AES, "str or pwd is null!");
		}
		return isNull;
	}

	/**
	 * 根据种子生成密匙
	 * 
	 * @param seed
	 *            种子
	 * @param aesLen
	 *            长度
	 * @return 返回生成的密匙
	 * @throws NoSuchAlgorithmException
	 *             无算法异常
	 */
	private static byte[] getRawKey(byte[] seed, int aesLen)
			throws NoSuchAlgorithmException {
		// A seeded SHA1PRNG gives a random key on Android 7+ (Conscrypt ignores the seed), so the same password would
		// not decrypt: the key is the first aesLen bits of the seed's SHA-256 instead.
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), aesLen / 8);
	}

	/**
	 * 用于AES加密
	 * 
	 * @param raw
	 *            生成的密匙
	 * @param clear
	 *            需要加密的字节数组
	 * @return 返回加密后的字节数组
	 * @throws InvalidKeyException
	 *             无效密匙异常
	 * @throws IllegalBlockSizeException
	 *             非法块大小异常
	 * @throws BadPaddingException
	 *             填充异常
	 */
	private static synchronized byte[] encrypt(byte[] raw, byte[] clear)
			throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		// Static synchronized locks the class, so one thread's init and doFinal on the shared
		// cipher cannot interleave with another thread's. A fresh init each call also drops any
		// state left from the previous key or mode.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
		cipherInstance.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipherInstance.doFinal(clear);
	}

	/**
	 * 用于AES解密
	 * 
	 * @param raw
	 *            生成的密匙
	 * @param encrypted
	 *            需要解密的字节数组
	 * @return 返回解密后的字节数组
	 * @throws InvalidKeyException
	 *             无效密匙异常
	 * @throws IllegalBlockSizeException
	 *             非法块大小异常
	 * @throws BadPaddingException
	 *             填充异常
	 */
	private static synchronized byte[] decrypt(byte[] raw, byte[] encrypted)
			throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
		// Same locking as encrypt; the cipher is switched to decrypt mode with the key derived for
		// this call.
		cipherInstance.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipherInstance.doFinal(encrypted);
	}

	private String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	/**
	 * Hex digits indexed by nibble value 0 to 15.
	 */
	private static final String HEX = "0123456789ABCDEF";

	private static byte[] toByte(String hexString) {
		// Two characters make one byte, so the last character of an odd-length string is ignored;
		// "0AFF" gives {0x0A, (byte)0xFF}.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		// Integer.valueOf parses 0 to 255 and byteValue narrows it, so "FF" becomes 255 and then
		// -1.
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	private String toHex(byte[] buf) {
		// A null array yields an empty string rather than null.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private void appendHex(StringBuffer sb, byte b) {
		// Java bytes are signed, so b >> 4 sign-extends, and the 0x0f mask keeps just the nibble:
		// for (byte)0xFF, b >> 4 is -1, -1 & 0x0f is 15, and both digits are 'F'.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
