// Stand-in for the RPC framework's application error (a named server error with details), which cannot be had.
package com.beldatra.external.dsf.base.framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application error: a name (e.g. "SM_LOGIN_FAILURE"), named details holding one or more strings,
 * and an internal error code (9999 unless set) with its description. It travels from server to client.
 */
public class AppError extends Exception {
	private static final long serialVersionUID = 1L;

	/** One detail: its id and its values. */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final String[] values;

		public Info(String id, String[] values) {
			this.id = id;
			this.values = values;
		}
	}

	private final String name;
	private final Map<String, Info> details = new LinkedHashMap<String, Info>();
	private int internalErrorCode = 9999;
	private String internalErrorDesc = "";

	public AppError(String name) {
		super(name);
		this.name = name;
	}

	public boolean is(String errorName) {
		return name != null && name.equals(errorName);
	}

	public String getName() {
		return name;
	}

	public void addDetail(String id, String value) {
		details.put(id, new Info(id, new String[] {value}));
	}

	public void addDetail(String id, String[] values) {
		details.put(id, new Info(id, values));
	}

	public Collection<Info> getDetail() {
		return new ArrayList<Info>(details.values());
	}

	public String getDetail(String id) {
		Info info = details.get(id);
		return (info == null || info.values == null || info.values.length == 0) ? null : info.values[0];
	}

	public String[] getDetailAsArray(String id) {
		Info info = details.get(id);
		return info == null ? null : info.values;
	}

	public int getDetailCount() {
		return details.size();
	}

	public boolean hasDetail() {
		return !details.isEmpty();
	}

	public boolean hasDetail(String id) {
		return details.containsKey(id);
	}

	public int getInternalErrorCode() {
		return internalErrorCode;
	}

	public void setInternalErrorCode(int code) {
		internalErrorCode = code;
	}

	public String getInternalErrorDesc() {
		return internalErrorDesc;
	}

	public void setInternalErrorDesc(String desc) {
		internalErrorDesc = desc;
	}

	@Override
	public String getMessage() {
		if (details.isEmpty()) {
			return name;
		}
		StringBuilder sb = new StringBuilder(String.valueOf(name)).append(" {");
		for (Info info : details.values()) {
			String[] v = info.values;
			sb.append(' ').append(info.id).append('=')
					.append(v != null && v.length == 1 ? v[0] : java.util.Arrays.toString(v));
		}
		return sb.append(" }").toString();
	}
}
