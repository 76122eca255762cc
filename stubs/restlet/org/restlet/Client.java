/*
 * Stand-in for the Restlet framework, which no registry here serves: only the members that
 * Vacuum calls, doing the real work.
 */
package org.restlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/**
 * Sends a request over HttpURLConnection. A failed connection gives a non-success Status rather
 * than an exception.
 */
public class Client {
	private int connectTimeout;

	public Client(Protocol protocol) {
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Response handle(Request request) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getResourceRef()).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod(request.getMethod().getName());
			ChallengeResponse challenge = request.getChallengeResponse();
			if (challenge != null) {
				conn.setRequestProperty("Authorization", challenge.getCredentials());
			}
			Representation entity = request.getEntity();
			if (entity != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getMediaType() + "; charset=" + entity.getCharacterSet());
				try (OutputStream out = conn.getOutputStream()) {
					entity.getStream().transferTo(out);
				}
			}
			int code = conn.getResponseCode();
			InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// The entity has no media type or character set here, where Restlet takes them from
			// the reply's Content-Type header.
			return new Response(new Status(code, conn.getResponseMessage()), new Representation(body, null, null));
		} catch (IOException e) {
			return new Response(new Status(Status.CONNECTOR_ERROR_CONNECTION, e.toString()), null);
		}
	}
}
