// Stand-in for the host client framework's logger; it writes through java.util.logging.
package com.beldatra.iview.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IviewLogger {
	private final Logger logger;
	private final String prefix;

	private IviewLogger(Class<?> c, String module) {
		logger = Logger.getLogger(c.getName());
		prefix = module == null ? "" : "[" + module + "] ";
	}

	public static IviewLogger getLogger(Class<?> c) {
		return new IviewLogger(c, null);
	}

	public static IviewLogger getLogger(Class<?> c, String module) {
		return new IviewLogger(c, module);
	}

	private void log(Level level, Object msg, Throwable t) {
		if (logger.isLoggable(level)) {
			logger.log(level, prefix + msg, t);
		}
	}

	public void error(Object msg) { log(Level.SEVERE, msg, null); }
	public void error(Object msg, Throwable t) { log(Level.SEVERE, msg, t); }
	public void warn(Object msg) { log(Level.WARNING, msg, null); }
	public void info(Object msg) { log(Level.INFO, msg, null); }
	public void info(Object msg, Throwable t) { log(Level.INFO, msg, t); }
	public void debug(Object msg) { log(Level.FINE, msg, null); }
	public void debug(Object msg, Throwable t) { log(Level.FINE, msg, t); }
	public void trace(Object msg) { log(Level.FINER, msg, null); }
	public void trace(Object msg, Throwable t) { log(Level.FINER, msg, t); }
}
