package com.beldatra.sm.client.loginui.common;

import com.beldatra.baseutil.CipherCommonImpl;

import java.util.Arrays;

/**
 * Helpers that keep secrets in arrays, which can be wiped, and never in strings.
 */
public final class SecurityRedLineUtil
{
	private SecurityRedLineUtil()
	{
	}

	public static void clearArray(char[] array)
	{
		if (array != null)
		{
			Arrays.fill(array, '\0');
		}
	}

	public static void clearArray(byte[] array)
	{
		if (array != null)
		{
			Arrays.fill(array, (byte) 0);
		}
	}

	/**
	 * The UTF-8 bytes of the characters, without a String in between; null gives null.
	 */
	public static byte[] charArray2ByteArray(char[] chars)
	{
		if (chars == null)
		{
			return null;
		}
		return CipherCommonImpl.decodePlainTextNoPadding(chars);
	}

	/**
	 * True when the two arrays differ in length or content (two nulls are equal).
	 */
	public static boolean notEqual(char[] first, char[] second)
	{
		return !Arrays.equals(first, second);
	}
}
