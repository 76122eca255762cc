/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet.representation;

import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

/**
 * Concrete here, whereas Restlet's Representation is abstract; getStream simply returns the stream
 * passed to the constructor.
 */
public class Representation {
	private final InputStream stream;
	private final MediaType mediaType;
	private final CharacterSet characterSet;

	public Representation(InputStream stream, MediaType mediaType, CharacterSet characterSet) {
		this.stream = stream;
		this.mediaType = mediaType;
		this.characterSet = characterSet;
	}

	public InputStream getStream() throws IOException {
		return stream;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public CharacterSet getCharacterSet() {
		return characterSet;
	}
}
