package com.beldatra.sm.client.loginui.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers that behave the same whatever the default locale is.
 */
public final class GlobalUtil
{
	private GlobalUtil()
	{
	}

	/**
	 * Splits the text at each occurrence of the literal separator. Empty fields are kept, also at
	 * the end ("a;;b;" gives 4 fields). A null text gives no field; an empty separator gives the
	 * whole text.
	 */
	public static String[] dealSplitToGlobal(String text, String sep)
	{
		if (text == null)
		{
			return new String[0];
		}
		if (sep == null || sep.isEmpty())
		{
			return new String[] { text };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(sep, start)) >= 0)
		{
			parts.add(text.substring(start, index));
			start = index + sep.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Lower case by the rules of no particular language; null stays null.
	 */
	public static String globalDealWithToLowerCase(String text)
	{
		return text == null ? null : text.toLowerCase(Locale.ROOT);
	}

	/**
	 * Compares two characters exactly (case-sensitive): 0 when equal, negative or positive
	 * otherwise.
	 */
	public static int globalDealWithCharCompare(char first, char second)
	{
		return Character.compare(first, second);
	}
}
