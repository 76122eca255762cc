/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

public class Method {
	public static final Method POST = new Method("POST");

	private final String name;

	private Method(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
