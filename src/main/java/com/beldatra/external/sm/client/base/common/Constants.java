/*
 * Integer user-type and node-type codes plus an auto-logout default.
 */
package com.beldatra.external.sm.client.base.common;

public class Constants {
	public static class UserType {
		public static final int INTERNAL = 0, SUPER = 1, EXTERNAL = 2,
				REMOTE = 3, UNKNOWN = 4;
	}

	/**
	 * 用户账号策略
	 */
	public static class UserAccount {
		/**
		 * Not final, so any code can change this shared default at runtime.
		 */
		public static int AUTOLOGOUT_DEFAULT_TIME = 10;
	}

	public static class NodeType {
		public static final int USER = 12;
	}
}
