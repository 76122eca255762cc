/*
 * Checks TutorialActivity's paging and how it ends: previous is disabled on the first page and
 * next on the last, the start button finishes with RESULT_OK, and back finishes with
 * RESULT_CANCELED.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void pagesTurnOnlyWhereThereIsAPageAndStartGivesOk() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		View next = tutorial.findViewById(R.id.tutorial_next_button);
		View previous = tutorial.findViewById(R.id.tutorial_previous_button);
		assertTrue(next.isEnabled());
		assertFalse(previous.isEnabled());

		// One click already disables next, so the tutorial is expected to have exactly two pages.
		next.performClick();
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());

		previous.performClick();
		assertTrue(next.isEnabled());
		assertFalse(previous.isEnabled());

		// Start works from the first page as well; the user need not reach the last one.
		tutorial.findViewById(R.id.tutorial_start_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void backGivesCanceled() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// onKeyDown is called directly instead of dispatching the event, so only the activity's
		// own handling of back is tested.
		tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tutorial).getResultCode());
		assertTrue(tutorial.isFinishing());
	}
}
