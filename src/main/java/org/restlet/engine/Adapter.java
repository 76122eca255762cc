package org.restlet.engine;

import java.util.logging.Logger;

import org.restlet.Context;

public class Adapter {
	/** The context. */
	private volatile Context context;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context.
	 */
	public Adapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the context.
	 * 
	 * @return The context.
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Returns the logger.
	 * 
	 * @return The logger.
	 */
	public Logger getLogger() {
		// With no context set, falls back to the logger of Context.getCurrentLogger.
		return (getContext() != null) ? getContext().getLogger() : Context
				.getCurrentLogger();
	}
}
