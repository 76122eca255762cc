/*
 * Holds the game's settings and player profile as static fields shared across the app, and moves
 * them to and from a private SharedPreferences file. deserialize loads every key, keeping the
 * current field value when a key is absent, so the initializers below act as first-run defaults.
 * Saving is split into three methods, for game options, profile and pending score, each committing
 * only its own keys, so a screen can save one group without the others. showProfileDialog edits
 * nickname and email in a dialog and persists them through serializeProfile.
 */
package com.belbenex.vacuum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Options {
	public static String email;
	public static String nickname;
	public static boolean vibrate = true;
	public static short zeroPoint = 35;
	public static float sensitivity = 2.0f;
	public static float volume = 1.0f;
	public static int scoreToSubmit = 0;
	/**
	 * Negative means no brightness has been chosen; OptionActivity then starts its bar from the
	 * system setting.
	 */
	public static float brightness = -0.1f;
	/**
	 * -1 lies outside the spinner's 0..2 range and is shown as "Next Time" until the user picks
	 * one.
	 */
	public static int showTutorial = -1;
	public static boolean invertX = false;
	public static boolean invertY = false;
	public static boolean sfx = true;
	public static boolean music = true;
	
	//Profile and score preference keys
	private static String VACUUM_PREFS = "door-6.vacuum";
	private static String EMAIL_PREF = "email";
	private static String NICKNAME_PREF = "nickname";
	private static String SCORETOSUBMIT_PREF = "scoretosubmit";
	
	//Preference keys
	private static String SENSITIVITY_PREF = "sensitivity";
	private static String VIBRATE_PREF = "vibrate";
	private static String ZEROPOINT_PREF = "zeropoint";
	private static String BRIGHTNESS_PREF = "brightness";
	private static String TUTORIAL_PREF = "showtutorial";
	private static String X_PREF = "invertx";
	private static String Y_PREF = "inverty";
	private static String SFX_PREF = "sfx";
	private static String MUSIC_PREF = "music";
	
	
	private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
		// All three serializers share this file and each writes only its own
		// keys, so the other keys survive.
		SharedPreferences settings = context.getSharedPreferences(VACUUM_PREFS, Context.MODE_PRIVATE);
		return settings.edit();
	}
	
	/**
	 * Each field is its own default, so calling this before any save leaves the initial values in
	 * place.
	 */
	public static void deserialize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(VACUUM_PREFS, Context.MODE_PRIVATE);
		email = settings.getString(EMAIL_PREF, email);
		nickname = settings.getString(NICKNAME_PREF, nickname);
		scoreToSubmit = settings.getInt(SCORETOSUBMIT_PREF, scoreToSubmit);
		sensitivity = settings.getFloat(SENSITIVITY_PREF, sensitivity);
		vibrate = settings.getBoolean(VIBRATE_PREF, vibrate);
		// Stored as an int by serializeGameOptions, so it is narrowed back to short here.
		zeroPoint = (short)settings.getInt(ZEROPOINT_PREF, zeroPoint);
		brightness = settings.getFloat(BRIGHTNESS_PREF, brightness);
		showTutorial = settings.getInt(TUTORIAL_PREF, showTutorial);
		invertX = settings.getBoolean(X_PREF, invertX);
		invertY = settings.getBoolean(Y_PREF, invertY);
		sfx = settings.getBoolean(SFX_PREF, sfx);
		music = settings.getBoolean(MUSIC_PREF, music);
	}
	
	public static void serializeGameOptions(Context context) {
		SharedPreferences.Editor editor = Options.getSharedPreferencesEditor(context);
		editor.putFloat(SENSITIVITY_PREF, sensitivity);
		editor.putBoolean(VIBRATE_PREF, vibrate);
		editor.putInt(ZEROPOINT_PREF, zeroPoint);
		editor.putFloat(BRIGHTNESS_PREF, brightness);
		editor.putInt(TUTORIAL_PREF, showTutorial);
		editor.putBoolean(X_PREF, invertX);
		editor.putBoolean(Y_PREF, invertY);
		editor.putBoolean(SFX_PREF, sfx);
		editor.putBoolean(MUSIC_PREF, music);
		// commit writes synchronously before returning, so the values are stored before the caller
		// goes on to finish the activity.
		editor.commit();
	}
	
	public static void serializeProfile(Context context) {
		SharedPreferences.Editor editor = Options.getSharedPreferencesEditor(context);
		editor.putString(EMAIL_PREF, email);
		editor.putString(NICKNAME_PREF, nickname);
		editor.commit();
	}
	
	public static void serializeScore(Context context) {
		SharedPreferences.Editor editor = Options.getSharedPreferencesEditor(context);
		editor.putInt(SCORETOSUBMIT_PREF, scoreToSubmit);
		editor.commit();
	}
	
	
	/**
	 * Built anew on each call; the caller's context hosts the dialog and later starts the terms
	 * viewer.
	 */
	public static void showProfileDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Pilot Registry Profile");
		dialog.setContentView(R.layout.profileview);
		final EditText etNickname =(EditText)dialog.findViewById(R.id.profile_nickname_edit);
		// Fields are prefilled from the in-memory profile, so deserialize must have run for saved
		// values to appear.
		etNickname.setText(Options.nickname);
		final EditText etEmail =(EditText)dialog.findViewById(R.id.profile_email_edit);
		etEmail.setText(Options.email);
		Button btnSave = (Button) dialog.findViewById(R.id.profile_save_button);
		btnSave.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Options.nickname = etNickname.getText().toString();
				Options.email = etEmail.getText().toString();
				// Only the Save button stores the edits; closing the dialog any other way leaves
				// Options unchanged.
				Options.serializeProfile(dialog.getContext());
				dialog.dismiss();
			}
		});
		TextView txtClick = (TextView) dialog.findViewById(R.id.terms);
		txtClick.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Opens the terms page with ACTION_VIEW, leaving the choice of app to the system.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.game-studio.example/terms1.html"));
				context.startActivity(i);
			}
		});
		
		dialog.show();
	}
}
