/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

/**
 * Its CONNECTOR_ERROR_CONNECTION is an int, unlike Restlet's Status.
 */
public class Status {
	/** The code given when no connection could be made. */
	public static final int CONNECTOR_ERROR_CONNECTION = 1001;

	private final int code;
	private final String description;

	public Status(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}

	@Override
	public String toString() {
		return code + " " + description;
	}
}
