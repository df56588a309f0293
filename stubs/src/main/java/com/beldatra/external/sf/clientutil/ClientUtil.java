// Stand-in for the client crypto utility (server public key, dynamic AES key), which cannot be had.
package com.beldatra.external.sf.clientutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Schemes (the server must match them):
 * - setPublicKey takes the server's RSA public key as X.509 bytes (PublicKey.getEncoded()).
 * - encryptByPublicKey: RSA/ECB/PKCS1Padding with that key.
 * - getEncryptedDynamicKey: the raw 16 bytes of a random AES-128 key, made once per process,
 *   encrypted with encryptByPublicKey.
 * - decryptByDynamicKey: each char is one byte ((byte) c) of ASCII Base64 text (java.util.Base64 basic
 *   alphabet) of AES/ECB/PKCS5Padding ciphertext made with the dynamic key; the plaintext bytes are
 *   UTF-8 and come back as chars.
 */
public class ClientUtil {
	private static volatile PublicKey publicKey;
	private static SecretKey dynamicKey;

	private ClientUtil() {
	}

	public static void setPublicKey(byte[] key) {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("not an X.509 RSA public key", e);
		}
	}

	public static byte[] encryptByPublicKey(byte[] plain) {
		PublicKey key = publicKey;
		if (key == null) {
			throw new IllegalStateException("no public key set");
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return c.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("RSA encryption failed", e);
		}
	}

	public static byte[] getEncryptedDynamicKey() {
		byte[] raw = dynamicKey().getEncoded();
		try {
			return encryptByPublicKey(raw);
		} finally {
			Arrays.fill(raw, (byte) 0);
		}
	}

	public static char[] decryptByDynamicKey(char[] base64) {
		byte[] text = new byte[base64.length];
		for (int i = 0; i < base64.length; i++) {
			text[i] = (byte) base64[i];
		}
		byte[] plain = null;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, dynamicKey());
			plain = c.doFinal(Base64.getDecoder().decode(text));
			CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
			char[] result = Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
			Arrays.fill(chars.array(), '\0');
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES decryption failed", e);
		} finally {
			if (plain != null) {
				Arrays.fill(plain, (byte) 0);
			}
		}
	}

	private static synchronized SecretKey dynamicKey() {
		if (dynamicKey == null) {
			try {
				KeyGenerator g = KeyGenerator.getInstance("AES");
				g.init(128);
				dynamicKey = g.generateKey();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("no AES key generator", e);
			}
		}
		return dynamicKey;
	}
}
