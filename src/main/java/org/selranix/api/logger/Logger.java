/*
 * Forwards four severities to the java.util.logging logger named after the given class. Each
 * getLogger call wraps a new instance around the logger of that name.
 */
package org.selranix.api.logger;

import java.util.logging.Level;

/**
 * Thin wrapper of java.util.logging; debug messages are hidden by default.
 */
public class Logger {
	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(java.util.logging.Logger.getLogger(type.getName()));
	}

	public void debug(String message) {
		log(Level.FINE, message, null);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void warn(String message) {
		log(Level.WARNING, message, null);
	}

	public void error(String message) {
		log(Level.SEVERE, message, null);
	}

	public void error(String message, Throwable e) {
		log(Level.SEVERE, message, e);
	}

	private void log(Level level, String message, Throwable e) {
		// logp takes the source class explicitly, here the logger name, so java.util.logging does
		// not infer the caller, which would be this wrapper.
		logger.logp(level, logger.getName(), null, message, e);
	}
}
