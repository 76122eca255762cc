package org.restlet.engine.http;

import java.io.IOException;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

public class ContentType {
	public static MediaType parseMediaType(String headerValue) {
		// Parses the whole header on each call; reading both parts this way parses it twice.
		return new ContentType(headerValue).getMediaType();
	}

	public static CharacterSet parseCharacterSet(String headerValue) {
		return new ContentType(headerValue).getCharacterSet();
	}

	/** The media type. */
	private volatile MediaType mediaType;

	private volatile CharacterSet characterSet;

	public ContentType(MediaType mediaType, CharacterSet characterSet) {
		this.mediaType = mediaType;
		this.characterSet = characterSet;
	}

	/**
	 * Constructor.
	 * 
	 * @param headerValue
	 *            The value of the Content-Type header.
	 * @throws IllegalArgumentException
	 *             If the Content-Type header could not be read.
	 */
	public ContentType(String headerValue) {
		try {
			ContentTypeReader ctr = new ContentTypeReader(headerValue);
			ContentType ct = ctr.readContentType();
			// A null result from the reader leaves both fields null.
			if (ct != null) {
				this.mediaType = ct.getMediaType();
				this.characterSet = ct.getCharacterSet();
			}
		} catch (IOException ioe) {
			// Read failures become unchecked, so the static parse methods throw
			// IllegalArgumentException too.
			throw new IllegalArgumentException(
					"The Content Type could not be read.", ioe);
		}
	}

	public CharacterSet getCharacterSet() {
		return this.characterSet;
	}

	/**
	 * Returns the media type.
	 * 
	 * @return The media type.
	 */
	public MediaType getMediaType() {
		return this.mediaType;
	}
}
