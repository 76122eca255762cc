/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

public class MediaType {
	private final String name;

	public MediaType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
