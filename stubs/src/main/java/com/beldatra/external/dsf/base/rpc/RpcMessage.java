// Stand-in for the RPC library's message (named values and tables), which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values as objects; the typed getters convert leniently (numbers from Integer, Long or String;
 * String from any value's toString; 0, false or null when absent). Tables are stored under their names.
 */
public class RpcMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public RpcMessage() {
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public boolean containsKey(String name) {
		return values.containsKey(name);
	}

	public int getInt(String name) {
		return Values.toInt(values.get(name));
	}

	public long getLong(String name) {
		return Values.toLong(values.get(name));
	}

	public boolean getBoolean(String name) {
		return Values.toBoolean(values.get(name));
	}

	public String getString(String name) {
		return Values.toStr(values.get(name));
	}

	public byte[] getByteArray(String name) {
		return Values.toBytes(values.get(name));
	}

	public int[] getIntArray(String name) {
		return Values.toIntArray(values.get(name));
	}

	public String[] getStringArray(String name) {
		return Values.toStringArray(values.get(name));
	}

	public DataTable getTable(String name) {
		Object v = values.get(name);
		return v instanceof DataTable ? (DataTable) v : null;
	}
}
