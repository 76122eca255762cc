package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	@Test
	public void launchShowsMenuAndNewGameOpensZeroPoint() {
		MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
		assertEquals("New Game", ((Button) menu.findViewById(R.id.new_game_button)).getText().toString());
		assertEquals("Options", ((Button) menu.findViewById(R.id.options_button)).getText().toString());
		assertEquals("High Scores", ((Button) menu.findViewById(R.id.high_button)).getText().toString());
		assertEquals("Feedback", ((Button) menu.findViewById(R.id.email_button)).getText().toString());

		menu.findViewById(R.id.new_game_button).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ZeroPointActivity.class.getName(), next.getComponent().getClassName());
	}
}
