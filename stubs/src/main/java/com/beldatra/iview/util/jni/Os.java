// Stand-in for the host client framework's native OS access (here: this JVM's windows).
package com.beldatra.iview.util.jni;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class Os {
	private static final Os os = new Os();

	public static Os getOs() {
		return os;
	}

	/**
	 * Showing windows of this JVM whose title equals title and, when className is given, whose
	 * class is className. An empty title matches nothing.
	 */
	public int getOnlineWindowNumber(String className, String title) {
		if (title == null || title.isEmpty()) {
			return 0;
		}
		int count = 0;
		for (Window w : Window.getWindows()) {
			String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
			if (w.isShowing() && title.equals(t)
					&& (className == null || className.trim().isEmpty() || w.getClass().getName().equals(className.trim()))) {
				count++;
			}
		}
		return count;
	}
}
