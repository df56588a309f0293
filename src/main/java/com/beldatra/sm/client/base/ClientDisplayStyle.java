package com.beldatra.sm.client.base;

import com.beldatra.iview.framework.util.FrameworkCommandProcessor;

/**
 *
 * @description : Self-adapting application or independent windows
 *
 */
public class ClientDisplayStyle {

	/**
	 * @description : Whether the style is application
	 * @return
	 */
	public static boolean isApplicationStyle() {
		// Enum identity comparison: true only when the user's load style is application.
		return FrameworkCommandProcessor.LoadStyle.application == FrameworkCommandProcessor.getInstance()
				.getUserLoadStyle();
	}

}
