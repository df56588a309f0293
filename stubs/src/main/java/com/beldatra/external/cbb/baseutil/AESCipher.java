// Stand-in for the common AES utility used to hand the password to other products, which cannot be had.
package com.beldatra.external.cbb.baseutil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.beldatra.baseutil.CipherCommonImpl;

/**
 * encrypt: AES/ECB/PKCS5Padding of the UTF-8 plaintext with the first 16 bytes of SHA-256(UTF-8 key
 * chars) as the AES-128 key; the result is Base64 (basic alphabet) as chars.
 */
public class AESCipher {
	private static final String DEFAULT_KEY = "stand-in default product key";

	private AESCipher() {
	}

	public static char[] encrypt(char[] plain, char[] key) {
		byte[] keyBytes = CipherCommonImpl.decodePlainTextNoPadding(key);
		byte[] plainBytes = CipherCommonImpl.decodePlainTextNoPadding(plain);
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
			byte[] b64 = Base64.getEncoder().encode(c.doFinal(plainBytes));
			char[] result = new char[b64.length];
			for (int i = 0; i < b64.length; i++) {
				result[i] = (char) b64[i];
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES encryption failed", e);
		} finally {
			Arrays.fill(keyBytes, (byte) 0);
			Arrays.fill(plainBytes, (byte) 0);
			if (digest != null) {
				Arrays.fill(digest, (byte) 0);
			}
		}
	}

	/** The stand-in's fixed key (a fresh copy each call). */
	public static char[] defaultKey() {
		return DEFAULT_KEY.toCharArray();
	}
}
