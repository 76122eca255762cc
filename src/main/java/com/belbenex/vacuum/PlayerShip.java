/*
 * Steers the player's ship from the orientation sensor or the D-pad, turning readings into calls
 * on setRotation and setLocalVelocity inherited from WorldObject. Its zero point and sensitivity
 * are static copies taken from Options at class load, shared by every instance and replaced
 * through resetZero and resetSens.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.View;

public class PlayerShip extends WorldObject implements View.OnKeyListener, SensorEventListener {
	protected static short zeroPoint = Options.zeroPoint;
	protected static float sensitivity = Options.sensitivity;

	public PlayerShip(Context context) {
		super(context, 0,0,0, 0,0,0, 0,0,0, 2);
		model = null;
	}
	
	public static void resetSens(float sens) {
		sensitivity = sens;
	}
	
	public static void resetZero(short zp) {
		zeroPoint = zp;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x;
			float y;
			
			// Pitch beyond ±90 means the device is tipped over, so pitch is folded back into range
			// and roll is mirrored around 180: pitch -120 and roll 30 give x -60 and y 150.
			if ((event.values[1] < -90.0))
			{
				x = (-(event.values[1] + 180.0f));
				y = (-(event.values[2] - 180.0f));
			}
			else
			{
				if ((event.values[1] > 90.0))
				{
					x = (-(event.values[1] - 180.0f));
					y = (-(event.values[2] - 180.0f));
				}
				else
				{
					x = event.values[1]; // pitch
					y = event.values[2]; // roll
				}
			}
			                            
			x *= (Options.invertX?-1:1);
			// Roll is measured from the zero point: roll 50 with zero point 35 and sensitivity 2
			// gives a first rotation of 30, while pitch 10 gives -20 for the second.
			y = (Options.invertY?-1:1) * (y - zeroPoint);
			
	        setRotation(y*sensitivity,-x*sensitivity,0);
		}
	}
	
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key down sets one fixed move; any other action, such as key up, clears rotation and
		// velocity and consumes the event whatever the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				setRotation(40,0,0);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				setRotation(-40,0,0);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				setRotation(0,-40,0);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				setRotation(0,40,0);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				setLocalVelocity(0,0,40);
				break;
			default:
				return false;
			}
		} else {
			setRotation(0,0,0);
			setLocalVelocity(0,0,0);
		}
		return true;
	}

}
