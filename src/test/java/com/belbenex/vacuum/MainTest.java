/*
 * Starts Main through TestSupport and checks how activity events drive the game: window setup and
 * the wake lock at launch, pause and resume from the lifecycle, the options menu and the back key.
 * Renderer state changes are posted to the main looper, so gameState idles it before reading.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void freshInstall() {
		TestSupport.resetOptions();
	}

	private static int gameState(Main main) {
		shadowOf(Looper.getMainLooper()).idle();
		return TestSupport.renderer(main).gameState;
	}

	@Test
	public void gameScreenIsFullScreenHoldsTheWakeLockAndAppliesBrightness() {
		// Set before launch so Main applies it to the window as it is created.
		Options.brightness = 0.7f;
		ActivityController<Main> controller = TestSupport.startMain();
		Main main = controller.get();
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof MainView);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0.7f, main.getWindow().getAttributes().screenBrightness, 0);
		// The wake lock is held while the game runs; pausing releases it and also pauses the game.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(GLRenderer.UNPAUSED, gameState(main));

		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(GLRenderer.PAUSED, gameState(main));
	}

	@Test
	public void optionsMenuPausesTheGameAndOpensMainMenuOrOptions() {
		Main main = TestSupport.startMain().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Main Menu", menu.findItem(Main.MENU_MAIN_MENU).getTitle().toString());
		// Opening the menu pauses the game and closing it resumes it.
		main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(GLRenderer.PAUSED, gameState(main));
		main.onOptionsMenuClosed(menu);
		assertEquals(GLRenderer.UNPAUSED, gameState(main));

		// Options opens OptionActivity without finishing Main.
		main.onOptionsItemSelected(menu.findItem(Main.MENU_OPTIONS));
		assertEquals(OptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
		// Main Menu opens MenuView and finishes Main.
		main.onOptionsItemSelected(menu.findItem(Main.MENU_MAIN_MENU));
		assertEquals(MenuView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeExitingNoResumesYesFinishes() {
		Main main = TestSupport.startMain().get();
		// Back is consumed and replaced by a confirm prompt that pauses the game.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(prompt).getMessage().toString());
		assertEquals(GLRenderer.PAUSED, gameState(main));

		// The neutral button answers no: the game resumes and Main stays open.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(GLRenderer.UNPAUSED, gameState(main));
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button answers yes, and Main finishes once the looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
