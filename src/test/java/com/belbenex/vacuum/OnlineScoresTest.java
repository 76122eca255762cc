/*
 * Runs the three screens that talk to the score server: Main's crash dialog with the rank,
 * MenuView's resubmission of a pending score, and HighScoresActivity's table. Each runs an
 * AsyncTask that shows a progress dialog and then a result. Tests start the local server and
 * report the network as up, then use TestSupport.idleUntil to wait for the progress dialog to give
 * way. The offline and failing-server cases check the messages and what stays pending. The @After
 * stop releases the server so each test gets its own.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.ScoreServer;

/**
 * The jobs that reach the score server: the crash dialog, the pending score and the table.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineScoresTest {
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() {
		TestSupport.resetOptions();
		Options.nickname = "Ace";
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static AlertDialog scoreDialogAfterCrash(Main main, int score) throws InterruptedException {
		GLRenderer renderer = TestSupport.renderer(main);
		// score is private to the renderer, so it is set by reflection before Crash puts it in the
		// dialog.
		ReflectionHelpers.setField(renderer, "score", score);
		renderer.Crash();
		return dialogAfterProgress();
	}

	/** The dialog that follows an AsyncTask's progress dialog, once the task is done. */
	private static AlertDialog dialogAfterProgress() throws InterruptedException {
		// A ProgressDialog is itself an AlertDialog, so the latest alert is the progress dialog
		// until the task's result dialog replaces it.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void crashShowsTheRankThatTheServerGave() throws Exception {
		server = TestSupport.startScoreServer();
		TestSupport.network(true);
		Main main = TestSupport.startMain().get();
		// A score of 100 is already on the server, so 42 ranks second.
		GooseUtils.submitScore("Bo", "bo@example.org", 100, app);

		AlertDialog dialog = scoreDialogAfterCrash(main, 42);
		assertEquals(Arrays.asList("Score", "Rank", "42", "2"), TestSupport.texts(shadowOf(dialog).getView()));
		// The score reached the server, so nothing is left pending.
		assertEquals(0, Options.scoreToSubmit);

		// The neutral button opens the high scores with a Try Again close button.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent high = shadowOf(main).getNextStartedActivity();
		assertEquals(HighScoresActivity.class.getName(), high.getComponent().getClassName());
		assertEquals("Try Again", high.getStringExtra("BUTTON_TEXT"));
	}

	@Test
	public void offlineCrashAfterAnOnlineRoundShowsUnknownAndKeepsTheScorePending() throws Exception {
		server = TestSupport.startScoreServer();
		TestSupport.network(true);
		Main main = TestSupport.startMain().get();
		// A first crash while online, dismissed with the positive button.
		scoreDialogAfterCrash(main, 10).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Forgets that dialog so the wait below sees only the new crash's dialogs.
		ShadowAlertDialog.reset();

		TestSupport.network(false);
		// The check starts only once the crash message is handled, as on a slow phone.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(() -> new Thread(task).start()));
		AlertDialog dialog = scoreDialogAfterCrash(main, 42);
		// Offline, the rank is Unknown and 42 is saved in the preferences to submit later.
		assertEquals(Arrays.asList("Score", "Rank", "42", "Unknown"), TestSupport.texts(shadowOf(dialog).getView()));
		assertEquals(42, TestSupport.prefs().getInt("scoretosubmit", 0));
	}

	@Test
	public void menuResubmitsAPendingScoreAndClearsIt() throws Exception {
		server = TestSupport.startScoreServer();
		TestSupport.network(true);
		TestSupport.prefs().edit().putInt("scoretosubmit", 42).commit();
		// Setting up the menu starts the resubmission of the saved 42.
		Robolectric.buildActivity(MenuView.class).setup();
		// Waits until the progress dialog has closed.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Options.scoreToSubmit);
		assertEquals(0, TestSupport.prefs().getInt("scoretosubmit", -1));
		// The server's table now holds 42 as its only score.
		assertEquals("42", GooseUtils.getHighScoresDocument(0).valueOf("/scores/score/score_value"));
	}

	private static HighScoresActivity highScores() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighScoresActivity.class).putExtra("BUTTON_TEXT", "Main Menu");
		HighScoresActivity high = Robolectric.buildActivity(HighScoresActivity.class, intent).setup().get();
		assertEquals("Main Menu", ((Button) high.findViewById(R.id.highscore_btnClose)).getText().toString());
		return high;
	}

	@Test
	public void highScoresTableListsTheServersScoresRankedByOrder() throws Exception {
		server = TestSupport.startScoreServer();
		TestSupport.network(true);
		GooseUtils.submitScore("Ace", "ace@example.org", 30, app);
		GooseUtils.submitScore("Bo", "bo@example.org", 50, app);
		HighScoresActivity high = highScores();
		View table = high.findViewById(R.id.tlHighScoreTable);
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Each row reads rank, nickname with a leading space, then score, and the higher score
		// ranks first.
		assertEquals(Arrays.asList("1", " Bo", "50", "2", " Ace", "30"), TestSupport.texts(table));

		high.findViewById(R.id.highscore_btnClose).performClick();
		assertTrue(high.isFinishing());
	}

	@Test
	public void rotatingWhileTheScoresLoadFillsOnlyTheNewScreen() throws Exception {
		server = TestSupport.startScoreServer();
		TestSupport.network(true);
		GooseUtils.submitScore("Bo", "bo@example.org", 50, app);
		// The paused executor holds the background work until runAll, so the rotation happens
		// while the table is loading.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(app, HighScoresActivity.class).putExtra("BUTTON_TEXT", "Main Menu");
		ActivityController<HighScoresActivity> controller = Robolectric.buildActivity(HighScoresActivity.class, intent).setup();
		HighScoresActivity rotated = controller.get();
		// recreate swaps in a new activity instance, while the old one is still held as rotated.
		controller.recreate();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The result reaches only the new screen, and the old table stays empty.
		assertEquals(Arrays.asList(), TestSupport.texts(rotated.findViewById(R.id.tlHighScoreTable)));
		assertEquals(Arrays.asList("1", " Bo", "50"), TestSupport.texts(controller.get().findViewById(R.id.tlHighScoreTable)));
	}

	@Test
	public void highScoresOfflineSaysSoAndAFailingServerClosesTheScreen() throws Exception {
		TestSupport.network(false);
		HighScoresActivity offline = highScores();
		// With no network the screen shows this message and stays open.
		assertEquals("Could not get high scores.", shadowOf(dialogAfterProgress()).getMessage().toString());
		assertFalse(offline.isFinishing());

		// The network answers, but the score server is down.
		TestSupport.network(true);
		HttpServer ping = ScoreServer.start(0);
		// Saved so the finally block can put it back for later tests.
		String pingUrl = System.getProperty("vacuum.ping");
		// Points the connectivity check at this server's bound port, so the check passes while no
		// score server runs.
		System.setProperty("vacuum.ping", "http://127.0.0.1:" + ping.getAddress().getPort() + "/");
		try {
			ShadowAlertDialog.reset();
			HighScoresActivity failing = highScores();
			AlertDialog dialog = dialogAfterProgress();
			assertEquals("Unable to build high score table. Try again later!", shadowOf(dialog).getMessage().toString());
			// Accepting the failure message closes the screen.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idleUntil(failing::isFinishing);
			assertTrue(failing.isFinishing());
		} finally {
			System.setProperty("vacuum.ping", pingUrl);
			ping.stop(0);
		}
	}
}
