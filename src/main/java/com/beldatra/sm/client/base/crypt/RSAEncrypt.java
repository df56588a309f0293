package com.beldatra.sm.client.base.crypt;

import com.beldatra.external.sf.clientutil.ClientUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * Fetches the server RSA public key into ClientUtil and delegates encryption and dynamic-key
 * decryption to it.
 */
public class RSAEncrypt {

	private static final IviewLogger log = SMTraceProxy
			.getLogger(RSAEncrypt.class);
	/**
	 * Shared instance that setInstance can replace, so every caller of getInstance sees the
	 * replacement.
	 */
	private static RSAEncrypt instance = new RSAEncrypt();

	/**
	 * Replaces the shared instance, e.g. with a mock.
	 * 
	 */
	public static void setInstance(RSAEncrypt mock) {
		instance = mock;
	}

	public static RSAEncrypt getInstance() {
		return instance;
	}

	private RSAEncrypt() {
	}

	/**
	 * Gets the RSA public key from the server and hands it to ClientUtil.
	 * 
	 * @throws Exception
	 */
	public boolean initRSAPublickey() throws Exception {
		byte[] publickey = RpcInvoker.getInstance().getRSAPublickey();

		// A null or empty key returns false and leaves ClientUtil untouched; only a non-empty key
		// is stored.
		if (null != publickey && publickey.length != 0) {
			log.info("lenght:" + publickey.length);
			ClientUtil.setPublicKey(publickey);
			return true;
		}

		log.error("get fail.");
		return false;
	}

	public byte[] encrypt(byte[] source) {
		return ClientUtil.encryptByPublicKey(source);
	}

	public byte[] getDynamicAESKey() {
		return ClientUtil.getEncryptedDynamicKey();
	}

	public char[] decryptByDynamicAESKey(byte[] ciphertext) {
		if (null == ciphertext) {
			return null;
		}
		
		// Null input gives null and empty input gives an empty array, both without calling
		// ClientUtil.
		if (0 == ciphertext.length) {
			return new char[0];
		}
		
		// each byte is widened to a char before decryption
		char[] tmp = new char[ciphertext.length];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = ((char) ciphertext[i]);
		}
		

		return ClientUtil.decryptByDynamicKey(tmp);
	}
}
