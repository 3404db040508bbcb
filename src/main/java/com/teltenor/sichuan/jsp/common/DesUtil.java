/*
 * String helpers for MD5 hashing and DES decryption. Both wrap any checked exception in a
 * RuntimeException, so callers need no try block but must expect unchecked failures.
 */
package com.teltenor.sichuan.jsp.common;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

	/**
	 * MD5 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String MD5(String s){
		try{
			byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b:md){
				// Masking with 0xff stops negative bytes from sign-extending; two hex digits per
				// byte give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解密：Base64 文本，DES/CBC/PKCS5Padding，密钥即向量。密文不对时抛出异常。
	 */
	public static String Descode(String message, String key){
		try{
			// The key must be exactly 8 bytes in UTF-8: DESKeySpec needs at least 8, and the IV
			// built from the same array must be the 8-byte DES block.
			byte[] k = key.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
					new IvParameterSpec(k));
			return new String(cipher.doFinal(Base64.decode(message, Base64.DEFAULT)), "UTF-8");
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
