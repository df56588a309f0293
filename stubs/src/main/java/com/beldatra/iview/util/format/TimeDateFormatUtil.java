// Stand-in for the host client framework's date formatting.
package com.beldatra.iview.util.format;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeDateFormatUtil {
	private TimeDateFormatUtil() {
	}

	/** Milliseconds since the epoch as local "yyyy-MM-dd HH:mm:ss". */
	public static String convertFromUTC(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
