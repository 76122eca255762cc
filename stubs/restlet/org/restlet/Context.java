/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet;

import java.util.logging.Logger;

public class Context {
	private final Logger logger;

	public Context(String loggerName) {
		this.logger = Logger.getLogger(loggerName);
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The logger used where no context is at hand.
	 */
	public static Logger getCurrentLogger() {
		// Ignores any current context, unlike Restlet.
		return Logger.getLogger("org.restlet");
	}
}
