/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

public class Request {
	private final Method method;
	private final String resourceRef;
	private ChallengeResponse challengeResponse;
	private Representation entity;

	public Request(Method method, String resourceRef) {
		this.method = method;
		this.resourceRef = resourceRef;
	}

	public Method getMethod() {
		return method;
	}

	/**
	 * A plain String here; Restlet returns a parsed Reference.
	 */
	public String getResourceRef() {
		return resourceRef;
	}

	public ChallengeResponse getChallengeResponse() {
		return challengeResponse;
	}

	public void setChallengeResponse(ChallengeResponse challengeResponse) {
		this.challengeResponse = challengeResponse;
	}

	public Representation getEntity() {
		return entity;
	}

	public void setEntity(Representation entity) {
		this.entity = entity;
	}
}
