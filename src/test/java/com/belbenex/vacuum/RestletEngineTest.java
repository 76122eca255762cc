/*
 * Checks two parts of the Restlet engine: ContentType splitting a Content-Type header value into
 * its media type and character set, and Adapter choosing the logger it reports.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.restlet.Context;
import org.restlet.engine.Adapter;
import org.restlet.engine.http.ContentType;

public class RestletEngineTest {

	@Test
	public void contentTypeHeaderGivesMediaTypeAndCharacterSet() {
		assertEquals("text/xml", ContentType.parseMediaType("text/xml; charset=UTF-8").toString());
		assertEquals("UTF-8", ContentType.parseCharacterSet("text/xml; charset=UTF-8").toString());
		assertNull(ContentType.parseCharacterSet("text/xml"));
		assertNull(ContentType.parseMediaType(""));
		// A parameter with no equals sign is expected to be rejected with
		// IllegalArgumentException, not ignored.
		assertThrows(IllegalArgumentException.class, () -> ContentType.parseMediaType("text; charset"));
	}

	@Test
	public void adapterLoggerIsItsContextsOrTheCurrentOne() {
		Context context = new Context("vacuum.test");
		assertSame(context.getLogger(), new Adapter(context).getLogger());
		// With a null context the adapter falls back to Context.getCurrentLogger; assertSame holds
		// because Logger.getLogger returns the one registered logger for a name.
		assertSame(Context.getCurrentLogger(), new Adapter(null).getLogger());
	}
}
