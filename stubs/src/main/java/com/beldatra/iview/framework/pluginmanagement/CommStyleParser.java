// Stand-in for the host client framework's reader of a plugin's config ("commstyle") files.
package com.beldatra.iview.framework.pluginmanagement;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.util.log.IviewLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The commstyle "a/b" is the classpath file a/b.xml; the user's copy is
 * ${smclient.userdir:-${user.home}/.smclient}/a/b.xml and falls back to the classpath file.
 */
public class CommStyleParser {
	private static final IviewLogger log = IviewLogger.getLogger(CommStyleParser.class);
	public static final String USER_DIR_PROPERTY = "smclient.userdir";

	private final String plugin;

	CommStyleParser(String plugin) {
		this.plugin = plugin;
	}

	public static File getUserDir() {
		String dir = System.getProperty(USER_DIR_PROPERTY);
		return dir != null && !dir.isEmpty() ? new File(dir) : new File(System.getProperty("user.home"), ".smclient");
	}

	public static File getUserFile(String name) {
		return new File(getUserDir(), name + ".xml");
	}

	/** The plugin's file, parsed afresh; null when it is absent or unreadable. */
	public CommStyleInfo getCommStyleInfo(String name) {
		URL url = CommStyleParser.class.getClassLoader().getResource(name + ".xml");
		if (url == null) {
			log.info("no commstyle " + name + " in plugin " + plugin);
			return null;
		}
		File file = null;
		if ("file".equals(url.getProtocol())) {
			try {
				file = new File(url.toURI());
			} catch (Exception e) {
				file = null;
			}
		}
		try (InputStream in = url.openStream()) {
			return CommStyleInfo.parse(name, file, in);
		} catch (IOException e) {
			log.error("cannot read commstyle " + name, e);
			return null;
		}
	}

	/** The user's copy when there is one, else the plugin's file; writeToUser saves to the user's copy. */
	public CommStyleInfo getUserCommStyleInfo(String name) {
		File f = getUserFile(name);
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				return CommStyleInfo.parse(name, f, in);
			} catch (IOException e) {
				log.error("cannot read user commstyle " + f, e);
			}
		}
		CommStyleInfo info = getCommStyleInfo(name);
		if (info != null) {
			info.setFile(f);
		}
		return info;
	}

	public void writeToUser(CommStyleInfo info) throws IOException {
		info.write(getUserFile(info.getName()));
	}
}
