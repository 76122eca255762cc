/*
 * Exercises GooseUtils's score calls against the local score server that TestSupport starts.
 * submitScore returns the rank, getHighScoresDocument returns the table best first, and updateUser
 * renames the entry with a given email. When a request is refused, each returns 0, null or false.
 * The @After stop frees the server after each test.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.representation.Representation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooseUtilsTest {
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static List<String> nicknames(Document scores) {
		List<String> names = new ArrayList<String>();
		// Collects the nicknames in document order, which the server gives best first.
		for (Object node : scores.selectNodes("/scores/score/nickname")) {
			names.add(((Node) node).getText());
		}
		return names;
	}

	@Test
	public void submitRanksScoresAndTheTableListsThemBestFirst() throws Exception {
		server = TestSupport.startScoreServer();
		// Ranks: 30 alone is 1; 50 beats it and is also 1; 10 falls behind both and is 3.
		assertEquals(1, GooseUtils.submitScore("Ace", "ace@example.org", 30, app));
		assertEquals(1, GooseUtils.submitScore("Bo", "bo@example.org", 50, app));
		assertEquals(3, GooseUtils.submitScore("Cy", "cy@example.org", 10, app));
		// The argument 2 limits the table to the top two.
		assertEquals(List.of("Bo", "Ace"), nicknames(GooseUtils.getHighScoresDocument(2)));

		assertTrue(GooseUtils.updateUser("Ace2", "ace@example.org", app));
		// updateUser matches the entry by email and renames it, and 0 returns every score.
		assertEquals(List.of("Bo", "Ace2", "Cy"), nicknames(GooseUtils.getHighScoresDocument(0)));
	}

	@Test
	public void refusedRequestsGiveNoRankNoDocumentAndFalse() {
		// No server has been started, so every request fails.
		assertEquals(0, GooseUtils.submitScore("Ace", "ace@example.org", 30, app));
		assertNull(GooseUtils.getHighScoresDocument(0));
		assertFalse(GooseUtils.updateUser("Ace", "ace@example.org", app));
	}

	private static int rank(String reply) {
		return GooseUtils.getRankFromXML(new Representation(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), null, null));
	}

	@Test
	public void rankFromXmlTakesOnlyPlainDigits() {
		assertEquals(7, rank("<rank>7</rank>"));
		// A leading space, a sign, an empty element and text that is not XML all give 0, the same
		// value as a failed submit.
		assertEquals(0, rank("<rank> 5</rank>"));
		assertEquals(0, rank("<rank>-5</rank>"));
		assertEquals(0, rank("<rank></rank>"));
		assertEquals(0, rank("not xml"));
	}

	@Test
	public void hasInterwebsNeedsANetworkAndAnAnswer() throws Exception {
		TestSupport.network(false);
		// No network gives false at once, and a network with no reachable server still gives
		// false.
		assertFalse(GooseUtils.hasInterwebs(app));
		TestSupport.network(true);
		assertFalse(GooseUtils.hasInterwebs(app));
		server = TestSupport.startScoreServer();
		assertTrue(GooseUtils.hasInterwebs(app));
	}
}
