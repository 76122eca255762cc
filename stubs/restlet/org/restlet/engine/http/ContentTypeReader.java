/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.engine.http;

import java.io.IOException;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

/**
 * Reads a Content-Type header: "type/subtype" with optional "; name=value" parameters, of which
 * charset is kept.
 */
public class ContentTypeReader {
	private final String header;

	public ContentTypeReader(String header) {
		this.header = header;
	}

	/**
	 * Returns null for an empty header and throws IOException on a malformed one.
	 */
	public ContentType readContentType() throws IOException {
		if (header == null || header.trim().isEmpty()) {
			return null;
		}
		String[] parts = header.split(";");
		String type = parts[0].trim();
		if (!type.matches("[^/\\s]+/[^/\\s]+")) {
			throw new IOException("Malformed media type: " + header);
		}
		CharacterSet characterSet = null;
		for (int i = 1; i < parts.length; i++) {
			String[] parameter = parts[i].split("=", 2);
			if (parameter.length != 2 || parameter[0].trim().isEmpty()) {
				throw new IOException("Malformed parameter: " + parts[i]);
			}
			if (parameter[0].trim().equalsIgnoreCase("charset")) {
				characterSet = new CharacterSet(parameter[1].trim().replaceAll("^\"|\"$", ""));
			}
		}
		return new ContentType(new MediaType(type), characterSet);
	}
}
