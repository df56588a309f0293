// Stand-in for the host client framework's access to config files by absolute path.
package com.beldatra.iview.commstyle.commini;

import com.beldatra.iview.util.log.IviewLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CommStyleManager {
	private static final IviewLogger log = IviewLogger.getLogger(CommStyleManager.class);
	private static final CommStyleManager instance = new CommStyleManager();

	public static CommStyleManager getInstance() {
		return instance;
	}

	/** The file parsed and bound to itself for writeBack; null when missing or unreadable. */
	public CommStyleInfo getAbsCommStyleFile(String absPath) {
		File f = new File(absPath);
		if (!f.isFile()) {
			log.info("no commstyle file " + absPath);
			return null;
		}
		try (InputStream in = new FileInputStream(f)) {
			return CommStyleInfo.parse(absPath, f, in);
		} catch (Exception e) {
			log.error("cannot read " + absPath, e);
			return null;
		}
	}
}
