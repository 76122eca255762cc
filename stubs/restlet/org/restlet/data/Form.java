/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.data;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.restlet.representation.Representation;

public class Form {
	private final StringBuilder query = new StringBuilder();

	/**
	 * A null value is sent as the name alone.
	 */
	public void add(String name, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(URLEncoder.encode(name, StandardCharsets.UTF_8));
		if (value != null) {
			query.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
	}

	public Representation getWebRepresentation() {
		return new Representation(new ByteArrayInputStream(query.toString().getBytes(StandardCharsets.UTF_8)),
				new MediaType("application/x-www-form-urlencoded"), new CharacterSet("UTF-8"));
	}
}
