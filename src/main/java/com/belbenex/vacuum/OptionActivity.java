/*
 * Shows the options screen and binds each widget to the static fields of Options. onCreate loads
 * the current values into the checkboxes, seek bars and tutorial spinner, then installs listeners.
 * The tutorial spinner and brightness bar write Options as soon as they change, while checkbox
 * states and sensitivity are copied only when resume is clicked. That click also pushes
 * sensitivity into PlayerShip, persists the game options and closes the activity. Two other
 * buttons open the zero-point activity and the profile dialog that Options owns.
 */
package com.belbenex.vacuum;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class OptionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		//remove title bar on window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//remove notification bar on window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.optionmenu);
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		
		CheckBox chk;
		
		chk = (CheckBox)findViewById(R.id.vibrate_checkbox);
		chk.setChecked(Options.vibrate);
		
		chk = (CheckBox)findViewById(R.id.music_checkbox);
		chk.setChecked(Options.music);
		
		chk = (CheckBox)findViewById(R.id.sfx_checkbox);
		chk.setChecked(Options.sfx);
		
		chk = (CheckBox)findViewById(R.id.x_checkbox);
		chk.setChecked(Options.invertX);
		
		chk = (CheckBox)findViewById(R.id.y_checkbox);
		chk.setChecked(Options.invertY);
		
		((SeekBar)(findViewById(R.id.sensitivity_bar))).setProgress((int)(Options.sensitivity*10f - 10f));
		
		TextView txtSense = (TextView)(findViewById(R.id.sense));
		txtSense.setText(String.valueOf(Options.sensitivity));
		
		// A negative brightness means none has been chosen (the default is -0.1), so the bar
		// starts from the system brightness scaled from 0..255 to tenths: 128 gives about 5.02,
		// truncated to 5. Otherwise progress is brightness*10 - 1, the inverse of the listener
		// below: 0.5 gives 4, and (4 + 1)/10 reads back 0.5.
		if (Float.compare( Options.brightness, 0.0f)<0) {
			int screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
			((SeekBar)(findViewById(R.id.brightness_bar))).setProgress((int)(screenBrightness/255.0f*10f));
		} else {
			((SeekBar)(findViewById(R.id.brightness_bar))).setProgress((int)(Options.brightness * 10.0f -1f));
		}
		
		
		Spinner s = (Spinner) findViewById(R.id.tut_spinner);
		// Positions in this array match the stored values 0, 1 and 2, so the listener can index it
		// by the selected position.
		final MyData[] items = {new MyData("Never", 0), new MyData("Next Time", 1), new MyData("Always", 2)};

		ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(this,android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		s.setAdapter(adapter);
		
		// Any stored value outside 0..2, including the default -1, selects "Next Time".
		if ( Options.showTutorial == 0 ) {
			s.setSelection(0);
		} else if ( Options.showTutorial == 1 ) {
			s.setSelection(1);
		} else if ( Options.showTutorial == 2 ) {
			s.setSelection(2);
		} else {
			s.setSelection(1);
		}
		
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    // Writes the choice straight into Options; it reaches storage only when resume is
		    // clicked.
		    public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
		    	MyData d = items[position];
		    	Options.showTutorial = d.getValue();
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		SeekBar barBright = (SeekBar)(findViewById(R.id.brightness_bar));
		barBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				// Stored on every change; the +1 offset makes progress 0 mean 0.1, so the stored
				// brightness never drops to zero.
				Options.brightness = (float)( (((SeekBar)findViewById(R.id.brightness_bar)).getProgress() + 1) / 10.0 );
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		SeekBar barSense = (SeekBar)(findViewById(R.id.sensitivity_bar));
		barSense.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				TextView txtSense = (TextView)(findViewById(R.id.sense));
				// Only the label follows the bar here; Options.sensitivity changes on resume, so
				// progress 15 shows 2.5 until then.
				txtSense.setText(String.valueOf((((SeekBar)findViewById(R.id.sensitivity_bar)).getProgress() + 10) / 10.0f));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		

		//Setup the zeropoint dialog button
		Button btnZeroPoint = (Button) findViewById(R.id.options_zeropoint_button);
		btnZeroPoint.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				//Display the zeropoint view
        		Intent i = new Intent(OptionActivity.this, ZeroPointActivity.class);
				startActivity(i);
			}
		});
		
		//Setup the resume button
		Button btnResume = (Button) findViewById(R.id.resume_button);
		// Captured for the click handler, which passes this activity as the Context for saving.
		final Activity activity = this;
		btnResume.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				//let's first save the options
				Options.vibrate = ((CheckBox)findViewById(R.id.vibrate_checkbox)).isChecked();
				Options.music = ((CheckBox)findViewById(R.id.music_checkbox)).isChecked();
				Options.sfx = ((CheckBox)findViewById(R.id.sfx_checkbox)).isChecked();
				Options.invertX = ((CheckBox)findViewById(R.id.x_checkbox)).isChecked();
				Options.invertY = ((CheckBox)findViewById(R.id.y_checkbox)).isChecked();
				// Same mapping as the label: progress 0 gives 1.0, progress 10 gives 2.0.
				Options.sensitivity = (((SeekBar)findViewById(R.id.sensitivity_bar)).getProgress() + 10) / 10.0f;
				// PlayerShip keeps its own static copy of sensitivity, taken from Options when its
				// class loads, so it must be given the new value.
				PlayerShip.resetSens(Options.sensitivity);
				
				// Writes every game option, including the brightness and tutorial choice set
				// earlier by their listeners, in one commit before the activity closes.
				Options.serializeGameOptions(activity);
				//Close ourselves!
				finish();
			}
		});
		
		
		//Setup the Profile dialog button
		Button btnProfile = (Button) findViewById(R.id.options_profile_button);
		btnProfile.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The dialog saves nickname and email itself; nothing here waits for it.
				Options.showProfileDialog(OptionActivity.this);
			}
		});
	}
}
