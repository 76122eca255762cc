package com.belbenex.vacuum;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Options and PlayerShip hold static state, which outlives a test in Robolectric's sandbox.
 */
final class TestSupport {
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

	/** Main as the menu starts it, once the music is known to Robolectric's media player. */
	static ActivityController<Main> startMain() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belbenex.vacuum/" + R.raw.music),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(Main.class).setup();
	}

	static GLRenderer renderer(Main main) {
		MainView view = ReflectionHelpers.getField(main, "mMainView");
		return ReflectionHelpers.getField(view, "mRenderer");
	}
}
