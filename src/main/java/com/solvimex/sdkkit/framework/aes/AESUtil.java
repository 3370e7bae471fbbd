/*
 * Decodes the first len characters of a Base64 string, decrypts them with AES in ECB mode with
 * PKCS5 padding, and reads the plain bytes as UTF-8; any failure gives null.
 */
package com.solvimex.sdkkit.framework.aes;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器回复的解密：Base64 编码的 AES/ECB/PKCS5Padding 密文，密钥为 key 的 UTF-8 字节补零到 16 字节
 */
public final class AESUtil {

	/**
	 * @return 解密后的文字，无法解密时为 null
	 */
	public static String s_Decryption(String src, int len, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Arrays.copyOf pads a shorter key with zero bytes and cuts a longer one, so the key
			// is always 16 bytes, that is AES-128.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
			// A len larger than the string's length makes substring throw; that is caught below
			// like every other failure and also gives null.
			return new String(cipher.doFinal(Base64.decode(src.substring(0, len), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
