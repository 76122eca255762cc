/*
 * Drives MenuView's buttons and its New Game routing, which reads the showtutorial setting. 0
 * starts Main and finishes the menu, 1 shows the tutorial once and saves 0, and 2 shows it every
 * time. A fresh install with no nickname saves -1 and goes to ZeroPointActivity first. Results
 * from ZeroPoint and the tutorial come back through receiveResult, and each step is checked in
 * Options or in the saved preferences, which are read with a default of -5.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	@Before
	public void freshInstall() {
		// Default options, as on a new install.
		TestSupport.resetOptions();
	}

	private static String started(Activity activity) {
		// Gives the class name of the next activity the menu started, and takes that intent off
		// the shadow's queue.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launchShowsMenuAndNewGameOpensZeroPoint() {
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		assertEquals("New Game", ((Button) menu.findViewById(R.id.new_game_button)).getText().toString());
		assertEquals("Options", ((Button) menu.findViewById(R.id.options_button)).getText().toString());
		assertEquals("High Scores", ((Button) menu.findViewById(R.id.high_button)).getText().toString());
		assertEquals("Feedback", ((Button) menu.findViewById(R.id.email_button)).getText().toString());

		menu.findViewById(R.id.new_game_button).performClick();
		// On a new install the first step is the zero-point screen.
		assertEquals(ZeroPointActivity.class.getName(), started(menu));
	}

	@Test
	public void buttonsAndLinkOpenWhatTheySay() {
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		menu.findViewById(R.id.options_button).performClick();
		assertEquals(OptionActivity.class.getName(), started(menu));

		menu.findViewById(R.id.high_button).performClick();
		Intent high = shadowOf(menu).getNextStartedActivity();
		assertEquals(HighScoresActivity.class.getName(), high.getComponent().getClassName());
		// The extra labels the high-score screen's close button.
		assertEquals("Main Menu", high.getStringExtra("BUTTON_TEXT"));

		menu.findViewById(R.id.email_button).performClick();
		Intent mail = shadowOf(menu).getNextStartedActivity();
		// Feedback opens a mail app through a mailto SENDTO intent.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		menu.findViewById(R.id.TextSauce).performClick();
		Intent link = shadowOf(menu).getNextStartedActivity();
		// The text view opens the game's web page as a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.gamestudio.example/Vacuum.html", link.getDataString());
	}

	@Test
	public void tutorialSettingZeroStartsTheGame() {
		// commit writes the setting before the menu is built and reads it.
		TestSupport.prefs().edit().putInt("showtutorial", 0).commit();
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		menu.findViewById(R.id.new_game_button).performClick();
		assertEquals(Main.class.getName(), started(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void tutorialSettingOneShowsItOnceAndCancelRestoresIt() {
		TestSupport.prefs().edit().putInt("showtutorial", 1).commit();
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		menu.findViewById(R.id.new_game_button).performClick();
		Intent tutorial = shadowOf(menu).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// 0 is saved as soon as the tutorial opens, so it will not show next time.
		assertEquals(0, TestSupport.prefs().getInt("showtutorial", -5));

		// Canceling puts the setting back to 1 and leaves the menu open.
		shadowOf(menu).receiveResult(tutorial, Activity.RESULT_CANCELED, null);
		assertEquals(1, Options.showTutorial);
		assertFalse(menu.isFinishing());
	}

	@Test
	public void tutorialSettingTwoShowsItEachTime() {
		TestSupport.prefs().edit().putInt("showtutorial", 2).commit();
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		// Two runs show that the tutorial comes back each time and the setting stays at 2.
		for (int run = 0; run < 2; run++) {
			menu.findViewById(R.id.new_game_button).performClick();
			Intent tutorial = shadowOf(menu).getNextStartedActivity();
			assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
			shadowOf(menu).receiveResult(tutorial, Activity.RESULT_OK, null);
			assertEquals(Main.class.getName(), started(menu));
			assertEquals(2, Options.showTutorial);
		}
	}

	@Test
	public void firstRunGoesThroughZeroPointThenTutorialThenGame() {
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		ShadowActivity shadow = shadowOf(menu);
		menu.findViewById(R.id.new_game_button).performClick();
		// With no nickname yet, the options are saved before ZeroPoint.
		assertEquals(-1, TestSupport.prefs().getInt("showtutorial", -5));
		Intent zeroPoint = shadow.getNextStartedActivity();

		// Canceling ZeroPoint leaves the setting at -1 and starts nothing.
		shadow.receiveResult(zeroPoint, Activity.RESULT_CANCELED, null);
		assertEquals(-1, Options.showTutorial);
		assertNull(shadow.getNextStartedActivity());

		// Accepting ZeroPoint saves 1 and opens the tutorial.
		shadow.receiveResult(zeroPoint, Activity.RESULT_OK, null);
		assertEquals(1, TestSupport.prefs().getInt("showtutorial", -5));
		Intent tutorial = shadow.getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

		// Finishing the tutorial saves 0, starts Main and closes the menu.
		shadow.receiveResult(tutorial, Activity.RESULT_OK, null);
		assertEquals(0, TestSupport.prefs().getInt("showtutorial", -5));
		assertEquals(Main.class.getName(), started(menu));
		assertTrue(menu.isFinishing());
	}
}
