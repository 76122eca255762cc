/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Response {
	private final Status status;
	private final Representation entity;

	public Response(Status status, Representation entity) {
		this.status = status;
		this.entity = entity;
	}

	public Status getStatus() {
		return status;
	}

	public Representation getEntity() {
		return entity;
	}
}
