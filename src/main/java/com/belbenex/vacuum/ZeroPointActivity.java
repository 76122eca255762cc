/*
 * Full-screen screen that picks a zero-point angle from a slider or three preset buttons, showing
 * the value as text. Each input goes through setPosition, which keeps mAngle, the slider and the
 * label in step. Continue stores the angle in Options.zeroPoint, passes it to PlayerShip.resetZero
 * and ends with RESULT_OK; Back ends with RESULT_CANCELED and saves nothing.
 */
package com.belbenex.vacuum;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ZeroPointActivity extends Activity {
    
	/**
	 * Pending angle, written to Options.zeroPoint only when Continue is pressed.
	 */
	private short mAngle;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.zeropointview);
        // The slider starts at the saved angle.
        setPosition(Options.zeroPoint);
        
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ImageButton verticalButton = (ImageButton)findViewById(R.id.positionVertical_button);
        verticalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPosition((short)60);
			}
		});
        ImageButton diagonalButton = (ImageButton)findViewById(R.id.positionDiagonal_button);
        diagonalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPosition((short)35);
			}
		});
        ImageButton horizontalButton = (ImageButton)findViewById(R.id.positionHorizontal_button);
        horizontalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPosition((short)20);
			}
		});
        Button continueButton = (Button)findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitSettings();
			}
		});
        SeekBar angleSlider = (SeekBar)findViewById(R.id.angle_seek);
        angleSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar v) {
			}
			public void onStartTrackingTouch(SeekBar v) {
			}
			public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
				// setPosition sets the same progress again; SeekBar does not report an unchanged
				// value, so this does not recurse further.
				setPosition((short)progress);
			}
		});
        
        // The profile dialog appears only when showTutorial is -1 and no nickname is set.
        if (Options.showTutorial==-1&&Options.nickname==null) Options.showProfileDialog(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		setResult(RESULT_CANCELED);
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void exitSettings() {
    	Options.zeroPoint = mAngle;
		// The ship's zero reference is updated at once, not just the stored option.
		PlayerShip.resetZero(Options.zeroPoint);
    	setResult(RESULT_OK);
    	finish();
    }
    
    private void setPosition(short a) {
    	mAngle = a;
    	SeekBar angleSlider = (SeekBar)findViewById(R.id.angle_seek);
    	angleSlider.setProgress(mAngle);
    	TextView angleText = (TextView)findViewById(R.id.angle_textview);
    	angleText.setText(String.valueOf(mAngle)+"°");
    }

}
