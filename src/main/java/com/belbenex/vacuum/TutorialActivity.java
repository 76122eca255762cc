package com.belbenex.vacuum;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ViewAnimator;

public class TutorialActivity extends Activity
{

	// ViewAnimator for swapping tutorial message text
	private ViewAnimator vaTutorial;
	private Button btnNext, btnPrevious;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Make the activity full screen and without a title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tutorialview);

        // Lets the volume keys adjust music volume while this screen is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set the viewchanger here
		vaTutorial = (ViewAnimator) findViewById(R.id.tutorial_viewanimator);

		// RESULT_OK from Start lets the caller tell it apart from the RESULT_CANCELED that Back
		// returns.
		Button btnStart = (Button) findViewById(R.id.tutorial_start_button);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				// Finish with a successful result
				setResult(RESULT_OK);
				finish();
			}
		});

		
		btnNext = (Button) findViewById(R.id.tutorial_next_button);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				nextTutorialMessage();
			}
		});
		
		btnPrevious = (Button) findViewById(R.id.tutorial_previous_button);
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				previousTutorialMessage();
			}
		});
		
		// Sets the button states for the first page before any click.
		refreshButtons();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// Show next tutorial message
	private void nextTutorialMessage()
	{
		vaTutorial.showNext();
		refreshButtons();
	}
		
	// Show previous tutorial message
	private void previousTutorialMessage()
	{
		vaTutorial.showPrevious();
		refreshButtons();
	}
	
	/**
	 * With a single page both buttons end up disabled. This must run after every page change to
	 * keep the buttons in step.
	 */
	private void refreshButtons()
	{
		int displayIndex = vaTutorial.getDisplayedChild();
		
		// Restrict next button if we are at the end
		btnNext.setEnabled(displayIndex < vaTutorial.getChildCount()-1);
		
		// Restrict previous button if we are at the beginning
		btnPrevious.setEnabled(displayIndex > 0);
	}
	
}
