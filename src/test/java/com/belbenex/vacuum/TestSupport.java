/*
 * Helpers shared by the Robolectric tests: they reset the static game settings, reach the
 * preferences file, start Main with its music registered with the shadow media player, fetch the
 * renderer from private fields, run the local score server, switch the faked network on or off,
 * pump the main looper while background work finishes, and gather the texts in a view tree.
 */
package com.belbenex.vacuum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ScoreServer;

/**
 * Options and PlayerShip hold static state, which outlives a test in Robolectric's sandbox.
 */
final class TestSupport {
	/**
	 * Puts every static Options field back to a fixed starting value. PlayerShip holds its own
	 * sensitivity and zero point, so those are reset to the same 2.0 and 35.
	 */
	static void resetOptions() {
		Options.email = null;
		Options.nickname = null;
		Options.vibrate = true;
		Options.zeroPoint = 35;
		Options.sensitivity = 2.0f;
		Options.scoreToSubmit = 0;
		Options.brightness = -0.1f;
		Options.showTutorial = -1;
		Options.invertX = false;
		Options.invertY = false;
		Options.sfx = true;
		Options.music = true;
		PlayerShip.resetSens(2.0f);
		PlayerShip.resetZero((short) 35);
	}

	/** The file where Options saves itself. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("door-6.vacuum", Context.MODE_PRIVATE);
	}

	/** Main as the menu starts it, once the music is known to Robolectric's media player. */
	static ActivityController<Main> startMain() {
		// MediaInfo(1000, 0) registers a 1000 ms track with no preparation delay for the music
		// resource's URI, so the shadow player can prepare it when Main starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belbenex.vacuum/" + R.raw.music),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(Main.class).setup();
	}

	static GLRenderer renderer(Main main) {
		// Reflection reaches private fields by name, so renaming mMainView or mRenderer fails here
		// at run time, not at compile time.
		MainView view = ReflectionHelpers.getField(main, "mMainView");
		return ReflectionHelpers.getField(view, "mRenderer");
	}

	/** The score server stand-in, on the port that GooseUtils.SERVER_URL names. */
	static HttpServer startScoreServer() throws IOException {
		return ScoreServer.start(URI.create(GooseUtils.SERVER_URL).getPort());
	}

	/** A connected network, or none, for GooseUtils.hasInterwebs. */
	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until an AsyncTask's work has come back to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep and a looper drain, about 10 seconds in all; on
		// timeout it returns without failing, so callers must assert the outcome themselves.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Buttons and edit fields are TextViews too, so their text is collected; other leaf views
		// add nothing. Children are walked depth first, in child order.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
