/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

public class CharacterSet {
	private final String name;

	public CharacterSet(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
