// Stand-in for the RPC library's value conversions (helper of RpcMessage and DataRecord).
package com.beldatra.external.dsf.base.rpc;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;

/** Lenient conversions: a missing or unconvertible value gives 0, false or null. */
final class Values {
	private Values() {
	}

	static long toLong(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof String) {
			try {
				return Long.parseLong(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	static int toInt(Object v) {
		return (int) toLong(v);
	}

	static boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue() != 0;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		return false;
	}

	static String toStr(Object v) {
		if (v == null) {
			return null;
		}
		return v instanceof char[] ? new String((char[]) v) : v.toString();
	}

	static byte[] toBytes(Object v) {
		if (v instanceof byte[]) {
			return (byte[]) v;
		}
		return v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : null;
	}

	static int[] toIntArray(Object v) {
		if (v == null || v instanceof int[]) {
			return (int[]) v;
		}
		if (v instanceof Number) {
			return new int[] {((Number) v).intValue()};
		}
		Object[] items = toObjects(v);
		if (items == null) {
			return null;
		}
		int[] r = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			r[i] = toInt(items[i]);
		}
		return r;
	}

	static String[] toStringArray(Object v) {
		if (v == null || v instanceof String[]) {
			return (String[]) v;
		}
		if (v instanceof String) {
			return new String[] {(String) v};
		}
		Object[] items = v instanceof int[] ? java.util.Arrays.stream((int[]) v).boxed().toArray() : toObjects(v);
		if (items == null) {
			return new String[] {v.toString()};
		}
		String[] r = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			r[i] = toStr(items[i]);
		}
		return r;
	}

	/** Object arrays and collections as they are; a String as its comma-separated non-empty items. */
	private static Object[] toObjects(Object v) {
		if (v instanceof Object[]) {
			return (Object[]) v;
		}
		if (v instanceof Collection) {
			return ((Collection<?>) v).toArray();
		}
		if (v instanceof String) {
			return java.util.Arrays.stream(((String) v).split(",")).map(String::trim)
					.filter(s -> !s.isEmpty()).toArray();
		}
		return null;
	}

	static Date toDate(Object v) {
		if (v instanceof Date) {
			return (Date) v;
		}
		return v instanceof Number ? new Date(((Number) v).longValue()) : null;
	}
}
