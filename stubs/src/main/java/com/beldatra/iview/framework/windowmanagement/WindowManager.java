// Stand-in for the host client framework's window manager (the main window's own title).
package com.beldatra.iview.framework.windowmanagement;

import com.beldatra.iview.framework.util.FrameworkUtilities;

public class WindowManager {
	/** The main window's title without the prefix and suffix modules add. */
	public String getMDITitle() {
		return FrameworkUtilities.getMDIFrame().getMDITitle();
	}

	public void setMDITitle(String title) {
		FrameworkUtilities.getMDIFrame().setMDITitle(title);
	}
}
