/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ChallengeResponse {
	private final ChallengeScheme scheme;
	private final String identifier;
	private final String secret;

	public ChallengeResponse(ChallengeScheme scheme, String identifier, String secret) {
		this.scheme = scheme;
		this.identifier = identifier;
		this.secret = secret;
	}

	/**
	 * The value of the Authorization header.
	 */
	public String getCredentials() {
		String pair = identifier + ":" + secret;
		return scheme.getTechnicalName() + " " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}
}
