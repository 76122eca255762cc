/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

public class ChallengeScheme {
	public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("Basic");

	private final String technicalName;

	private ChallengeScheme(String technicalName) {
		this.technicalName = technicalName;
	}

	public String getTechnicalName() {
		return technicalName;
	}
}
