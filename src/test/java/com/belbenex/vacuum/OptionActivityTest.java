/*
 * Drives OptionActivity under Robolectric and checks that it shows the values held in the static
 * Options fields, that its controls change them, and that the resume button stores them so a later
 * MenuView launch reads them back. Each test starts from the values TestSupport.resetOptions sets,
 * because the statics would otherwise carry over. Separate tests cover the profile dialog, which
 * persists nickname and email and opens the terms page, and the button that starts
 * ZeroPointActivity.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

	@Before
	public void freshInstall() {
		TestSupport.resetOptions();
	}

	@Test
	public void showsSavedValuesAndResumeSavesThemForTheNextLaunch() {
		Options.invertY = true;
		Options.sfx = false;
		Options.sensitivity = 1.5f;
		Options.brightness = 0.5f;
		Options.showTutorial = 2;
		// setup() runs create, start and resume, so the widgets already hold what the activity
		// read from Options.
		OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
		assertTrue(((CheckBox) options.findViewById(R.id.y_checkbox)).isChecked());
		assertFalse(((CheckBox) options.findViewById(R.id.sfx_checkbox)).isChecked());
		// Vibrate keeps the true that resetOptions gave it, so only the fields set above differ
		// from the reset values.
		assertTrue(((CheckBox) options.findViewById(R.id.vibrate_checkbox)).isChecked());
		// Sensitivity 1.5 shows as progress 5, and further down progress 20 shows as 3.0; both
		// pairs fit progress / 10 + 1. Brightness 0.5 as progress 4, and progress 9 saving 1.0,
		// likewise fit (progress + 1) / 10.
		assertEquals(5, ((SeekBar) options.findViewById(R.id.sensitivity_bar)).getProgress());
		assertEquals("1.5", ((TextView) options.findViewById(R.id.sense)).getText().toString());
		assertEquals(4, ((SeekBar) options.findViewById(R.id.brightness_bar)).getProgress());
		assertEquals(2, ((Spinner) options.findViewById(R.id.tut_spinner)).getSelectedItemPosition());

		// Each click toggles its box, so vibrate goes off and invertX goes on.
		options.findViewById(R.id.vibrate_checkbox).performClick();
		options.findViewById(R.id.x_checkbox).performClick();
		((SeekBar) options.findViewById(R.id.sensitivity_bar)).setProgress(20);
		assertEquals("3.0", ((TextView) options.findViewById(R.id.sense)).getText().toString());
		((SeekBar) options.findViewById(R.id.brightness_bar)).setProgress(9);
		((Spinner) options.findViewById(R.id.tut_spinner)).setSelection(0);
		// Runs queued main-thread work, such as the spinner's selection callback, so the new
		// tutorial choice is in place before resume reads the controls.
		shadowOf(Looper.getMainLooper()).idle();
		options.findViewById(R.id.resume_button).performClick();
		assertTrue(options.isFinishing());
		// Resume also hands the new sensitivity to PlayerShip straight away.
		assertEquals(3.0f, PlayerShip.sensitivity, 0);

		// Clearing the statics and then launching MenuView shows that each expected value came
		// back from saved storage, not from memory.
		TestSupport.resetOptions();
		Robolectric.buildActivity(MenuView.class).setup();
		assertFalse(Options.vibrate);
		assertTrue(Options.invertX);
		assertTrue(Options.invertY);
		assertFalse(Options.sfx);
		assertEquals(3.0f, Options.sensitivity, 0);
		assertEquals(1.0f, Options.brightness, 0);
		assertEquals(0, Options.showTutorial);
	}

	@Test
	public void profileDialogSavesNicknameAndEmailAndTermsOpenAPage() {
		OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
		options.findViewById(R.id.options_profile_button).performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile.isShowing());

		profile.findViewById(R.id.terms).performClick();
		// The terms link is expected to start an ACTION_VIEW intent on a web page rather than an
		// activity inside the app.
		Intent terms = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://www.game-studio.example/terms1.html", terms.getDataString());

		((EditText) profile.findViewById(R.id.profile_nickname_edit)).setText("Ace");
		((EditText) profile.findViewById(R.id.profile_email_edit)).setText("ace@example.org");
		profile.findViewById(R.id.profile_save_button).performClick();
		assertFalse(profile.isShowing());

		// Resetting before deserialize means the nickname and email can only come from what the
		// save button wrote.
		TestSupport.resetOptions();
		Options.deserialize(options);
		assertEquals("Ace", Options.nickname);
		assertEquals("ace@example.org", Options.email);
	}

	@Test
	public void zeroPointButtonOpensZeroPoint() {
		OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
		options.findViewById(R.id.options_zeropoint_button).performClick();
		assertEquals(ZeroPointActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}
}
