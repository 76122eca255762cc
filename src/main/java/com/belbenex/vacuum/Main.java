/*
 * Hosts the game view MainView in fullscreen and forwards resume, pause and destroy to it. A
 * screen-bright wake lock is acquired in onResume and released in onPause, so the two calls pair
 * up and the screen stays on only while the game is in front. The game pauses whenever the options
 * menu or the exit dialog opens and resumes when they close without leaving. Brightness from
 * Options is reapplied on each resume, so a change made in the options screen takes effect on
 * return.
 */
package com.belbenex.vacuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class Main extends Activity {
    static final String logName="SpaceRPG";
    static final boolean DEBUG = false;
    
    private PowerManager mPowerManager;
    private PowerManager.WakeLock    mWakeLock;
    
    // Menu stuff
    static final int MENU_MAIN_MENU = Menu.FIRST;
    static final int MENU_OPTIONS = Menu.FIRST + 1;
    
    
    private MainView mMainView;
         
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // logName serves only as the lock's tag.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logName);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mMainView = new MainView(this);
        setContentView(mMainView);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0, MENU_MAIN_MENU, 0, "Main Menu");
        menu.add(0, MENU_OPTIONS, 0, "Options");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Main Menu finishes this activity before opening MenuView, so the game is not kept
        // underneath. Options opens OptionActivity on top and keeps the game.
        switch (item.getItemId()) {
            case MENU_MAIN_MENU:
                finish();
                Intent i = new Intent(Main.this, MenuView.class);
                startActivity(i);
                return true;
            case MENU_OPTIONS:
                // i was declared under the previous case label; switch cases share one scope, so
                // it is only reassigned here.
                i = new Intent(Main.this, OptionActivity.class);
                startActivity(i);
                return true;
        }
        // Unknown items return false, leaving them unhandled here.
        return false;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) { 
        // This pause is undone in onOptionsMenuClosed.
        mMainView.pauseGame();
        return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        mMainView.resumeGame();
        super.onOptionsMenuClosed(menu);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Acquire a wake lock so that the screen doesn't power off during game play.
        mWakeLock.acquire();
        
        // Pull and apply brightness from the options
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Read on every resume, so a brightness chosen in OptionActivity shows as soon as this
        // activity returns to front.
        lp.screenBrightness = Options.brightness;
        getWindow().setAttributes(lp);
        
        mMainView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mMainView.onPause();
        // Released after the view pauses, matching the acquire in onResume.
        mWakeLock.release();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainView.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the game pauses and a confirmation dialog decides whether to
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mMainView.pauseGame();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the game resumes only through No; Yes finishes
            // with RESULT_CANCELED.
            builder.setMessage("Are you sure you want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_CANCELED);
                    Main.this.finish();
                }
            })
            .setNeutralButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    mMainView.resumeGame();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
