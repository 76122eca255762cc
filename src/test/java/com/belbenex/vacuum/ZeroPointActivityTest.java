/*
 * Checks ZeroPointActivity, where three preset buttons or a slider set the zero-point angle and
 * the label follows it in degrees. Continue commits the angle to both Options.zeroPoint and
 * PlayerShip.zeroPoint and finishes with RESULT_OK. Back finishes with RESULT_CANCELED and leaves
 * the stored angle as it was. Whether the profile dialog opens depends on Options.nickname, which
 * the @Before hook resets to null.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZeroPointActivityTest {

	@Before
	public void freshInstall() {
		TestSupport.resetOptions();
	}

	/**
	 * Reads the angle label, whose text is the angle followed by a degree sign.
	 */
	private static String label(Activity zeroPoint) {
		return ((TextView) zeroPoint.findViewById(R.id.angle_textview)).getText().toString();
	}

	@Test
	public void presetsAndSliderSetTheAngleAndContinueCommitsIt() {
		ZeroPointActivity zeroPoint = Robolectric.buildActivity(ZeroPointActivity.class).setup().get();
		// A first run asks for the pilot profile.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// 35 degrees is the Options.zeroPoint that resetOptions sets.
		assertEquals("35°", label(zeroPoint));

		zeroPoint.findViewById(R.id.positionVertical_button).performClick();
		assertEquals("60°", label(zeroPoint));
		// Presets move the slider as well as the label, and its progress is the angle in degrees.
		assertEquals(60, ((SeekBar) zeroPoint.findViewById(R.id.angle_seek)).getProgress());
		zeroPoint.findViewById(R.id.positionHorizontal_button).performClick();
		assertEquals("20°", label(zeroPoint));
		zeroPoint.findViewById(R.id.positionDiagonal_button).performClick();
		assertEquals("35°", label(zeroPoint));
		((SeekBar) zeroPoint.findViewById(R.id.angle_seek)).setProgress(47);
		assertEquals("47°", label(zeroPoint));

		zeroPoint.findViewById(R.id.continue_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(zeroPoint).getResultCode());
		assertTrue(zeroPoint.isFinishing());
		// The saved option and PlayerShip's copy both take the new value only when continue is
		// pressed.
		assertEquals(47, Options.zeroPoint);
		assertEquals(47, PlayerShip.zeroPoint);
	}

	@Test
	public void backCancelsAndKeepsTheOldAngle() {
		// With a nickname already set the profile counts as known, so no dialog opens.
		Options.nickname = "Ace";
		ZeroPointActivity zeroPoint = Robolectric.buildActivity(ZeroPointActivity.class).setup().get();
		// Robolectric clears its record of dialogs between tests, so null shows that none opened
		// here.
		assertNull(ShadowDialog.getLatestDialog());
		zeroPoint.findViewById(R.id.positionVertical_button).performClick();
		assertTrue(zeroPoint.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(zeroPoint).getResultCode());
		assertTrue(zeroPoint.isFinishing());
		// The vertical preset moved the angle to 60 on screen, yet cancelling keeps the 35 that
		// resetOptions set.
		assertEquals(35, Options.zeroPoint);
	}
}
