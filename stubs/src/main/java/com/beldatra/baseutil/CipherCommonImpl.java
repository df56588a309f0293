// Stand-in for the base crypto utility's text-to-bytes step, which cannot be had.
package com.beldatra.baseutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Turns password characters into bytes for encryption. */
public class CipherCommonImpl {
	private CipherCommonImpl() {
	}

	/** The UTF-8 bytes of the chars (no padding); intermediate buffers are wiped. */
	public static byte[] decodePlainTextNoPadding(char[] chars) {
		ByteBuffer buf = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		byte[] result = Arrays.copyOfRange(buf.array(), buf.position(), buf.limit());
		Arrays.fill(buf.array(), (byte) 0);
		return result;
	}
}
