/*
 * Turns a character password into RSA ciphertext: the chars are decoded to bytes, the shared
 * RSAEncrypt encrypts them, and the intermediate plaintext bytes are passed to
 * SecurityRedLineUtil.clearArray before returning. Any exception is logged and null is returned,
 * so callers must expect null.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.baseutil.CipherCommonImpl;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;

public class CryptUtil {
	private static IviewLogger log = SMTraceProxy.getLogger(CryptUtil.class);
	
	public static byte[] transferPassword(char[] originImtInfo) {
		try {
			byte[] tmp = CipherCommonImpl.decodePlainTextNoPadding(originImtInfo);
			byte[] ret =  RSAEncrypt.getInstance().encrypt(tmp);
			SecurityRedLineUtil.clearArray(tmp);
			return ret;
		} catch (Exception e) {
			log.error("encrypt with error.", e);
		}
		return null;
	}
}
