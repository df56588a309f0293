// Stand-in for the licence client's utilities: only its message bundle (lm/Res.properties).
package com.beldatra.lm.client;

import java.util.ResourceBundle;

public final class LicenseUtil {

	private LicenseUtil() {
	}

	public static ResourceBundle getResCenter() {
		return ResourceBundle.getBundle("lm.Res");
	}
}
