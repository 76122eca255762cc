/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

/**
 * The client follows the scheme of each request's URI, so the protocol carries nothing more.
 */
public class Protocol {
	public static final Protocol HTTPS = new Protocol();

	private Protocol() {
	}
}
