// Stand-in for the host client framework's upgrade tool paths (old and new installation folders).
package com.beldatra.iview.commstyle.utils;

import java.io.File;

/**
 * The new installation is the working directory of this process; the old one is named by the
 * system property smclient.oldWorkingDir. Both end with a separator.
 */
public final class UpdateTool {
	public static final String OLD_DIR_PROPERTY = "smclient.oldWorkingDir";

	private UpdateTool() {
	}

	public static String getOldWorkingDir() {
		String dir = System.getProperty(OLD_DIR_PROPERTY);
		if (dir == null || dir.trim().isEmpty()) {
			throw new IllegalStateException("the old installation is not set (-D" + OLD_DIR_PROPERTY + ")");
		}
		return withSeparator(dir.trim());
	}

	public static String getNewWorkingDir() {
		return withSeparator(System.getProperty("user.dir"));
	}

	private static String withSeparator(String dir) {
		return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
