/*
 * The main menu screen: it loads the saved options, wires the menu buttons, and sends New Game
 * through a small state machine kept in Options.showTutorial. The value 0 goes straight to the
 * game, 1 plays the tutorial once, 2 plays it every time, and any other value opens the ZeroPoint
 * screen first. Results come back through onActivityResult, which updates showTutorial, saves it
 * and chains on to the tutorial or the game. On start, a score still held in Options.scoreToSubmit
 * is sent again in the background and cleared once the server returns a nonzero rank.
 */
package com.belbenex.vacuum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MenuView extends Activity {
    /**
     * Written on the background thread by DoSubmitScoreWork from the connectivity check.
     */
    private boolean mHasInterwebs;
    private Context mContext;
    /**
     * True only while a tutorial started from showTutorial == 1 is running, so that cancelling it
     * can put showTutorial back to 1.
     */
    private boolean rerunTutorial = false;
    /**
     * Request codes that onActivityResult uses to tell which child activity returned.
     */
    private static final int TUTORIAL_REQUEST = 0;
    private static final int ZEROPOINT_REQUEST = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        
        // The hardware volume keys adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Window features must be requested before setContentView, so this has to come before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
      		 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
                      
        setContentView(R.layout.menuview);
        // Options must be loaded before the buttons are used and before the scoreToSubmit check at
        // the end of this method reads it.
        Options.deserialize(this);
        
        Button btnNewGame = (Button) findViewById(R.id.new_game_button);
        Button btnOptions = (Button) findViewById(R.id.options_button);
        Button btnEmail = (Button) findViewById(R.id.email_button);
        Button btnHigh = (Button) findViewById(R.id.high_button);
        
        btnNewGame.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
        	   startNewGameNavigation();
           }
        });
        
        btnOptions.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		Intent i = new Intent(MenuView.this, OptionActivity.class);
        		startActivity(i);
        	}
        });
        
        TextView txtClick = (TextView)findViewById(R.id.TextSauce);
        txtClick.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {                
              Intent i = new Intent(Intent.ACTION_VIEW);
              i.setData(Uri.parse("http://www.gamestudio.example/Vacuum.html"));
              startActivity(i);
           }    
        });
        
        btnEmail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               Intent intent = new Intent(Intent.ACTION_SENDTO);
               intent.setData(Uri.parse("mailto:feedback@gamestudio.example?subject=In-Game Feedback"));
               startActivity(intent);
            }    
         });
        
        btnHigh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               showHighScores();
            }    
         });
        
        // Only a pending score above zero is resubmitted; 0 means nothing is waiting.
        if (Options.scoreToSubmit > 0) {
            new DoSubmitScoreWork().execute();
        }
    }
    
    private void startNewGameNavigation() {
    	// Example: with showTutorial 1, it is set to 0 and saved before the tutorial starts, so a
    	// finished tutorial is not offered again.
    	if (Options.showTutorial == 0) {
        	//Dont show the tutorial ever
        	startGame();
        } else if (Options.showTutorial == 1) 
        {
        	//Tell our callback that we need to rerunTutorial
        	rerunTutorial = true;
        	//Set ShowTutorial to 0 so the tutorial is skipped from now on
        	Options.showTutorial = 0;
        	//Serialize
        	Options.serializeGameOptions(this);                	
        	
        	//Run the tutorial
        	startTutorial();
        } else if (Options.showTutorial == 2)
        {
        	//Just start the tutorial
        	rerunTutorial = false;
        	// rerunTutorial stays false, so cancelling an always-on tutorial leaves showTutorial
        	// at 2.
        	startTutorial();
        } else 
        {        
        	// If we havnt picked nickname yet then save the options
        	if (Options.nickname == null) {
        		Options.serializeGameOptions(this);
        	}
        	//Try ZeroPoint
            startZeroPoint();
        }
    }
    
    /**
     * The outcome is handled in onActivityResult under ZEROPOINT_REQUEST.
     */
    private void startZeroPoint() {
        Intent i = new Intent(this, ZeroPointActivity.class);                
        startActivityForResult(i, ZEROPOINT_REQUEST);                          
    }
    
    private void startTutorial() {
    	Intent i = new Intent(this, TutorialActivity.class);                
		startActivityForResult(i, TUTORIAL_REQUEST);
    }
    
    private void startGame() {
    	Intent startGame = new Intent(MenuView.this, Main.class);
		startActivity(startGame);
		// The menu activity ends once the game starts, so it does not stay beneath the game.
		finish();
    }
    private class DoSubmitScoreWork extends AsyncTask<Void, Void, Void> {
      ProgressDialog pDialog;
      @Override
      protected void onPreExecute() {
          // The third-to-last argument makes the dialog indeterminate, and the pending score is
          // shown in the message.
          pDialog = ProgressDialog.show(mContext, "Please wait...", "Attempting to resubmit score: " + Options.scoreToSubmit, true);
      }

      @Override
      protected Void doInBackground(Void... score) {
          int rank = 0;
          mHasInterwebs = GooseUtils.hasInterwebs(mContext);                    
          if (mHasInterwebs) {
               // A rank of 0 counts as failure and leaves the score pending for the next launch,
               // as does having no connection.
               rank = GooseUtils.submitScore(Options.nickname, Options.email, Options.scoreToSubmit, mContext);                                          
               if (rank != 0) {                
                   Options.scoreToSubmit = 0;
               }
          }
          return null;
      }

      protected void onPostExecute(Void v) {
          // Saves scoreToSubmit in every case: 0 after a successful submit, otherwise unchanged.
          Options.serializeScore(mContext);
          // After a rotation this activity is gone, with its dialog.
          if (!isDestroyed()) {
              pDialog.dismiss();
          }
      }
  }

private void showHighScores() {
   Intent i = new Intent(mContext, HighScoresActivity.class);
   Bundle b  = new Bundle();
   b.putString("BUTTON_TEXT", "Main Menu");
   i.putExtras(b);
   mContext.startActivity(i);
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled child only adjusts showTutorial in memory and does not start anything else.
	if (resultCode == Activity.RESULT_CANCELED) {
		if (requestCode == TUTORIAL_REQUEST) 
		{
			// Example: showTutorial was 1, then set to 0 and saved before launch; a cancel puts it
			// back to 1 so the next New Game offers the tutorial again.
			if (rerunTutorial) {
				Options.showTutorial = 1;
				rerunTutorial = false;
			}
		} else if (requestCode == ZEROPOINT_REQUEST)
		{
			//They escaped out of zeropoint
			Options.showTutorial = -1;
			
		}
	} else {
		//We have finished Tutorial/ZeroPoint or succesfully logged into ZeroPoint.
		if (requestCode == ZEROPOINT_REQUEST) {
			//Reset showTutorial to 1 for the next time we pick tutorial
			if (Options.showTutorial == -1) {
				// Example: backing out of ZeroPoint set -1; a later successful ZeroPoint turns it
				// into 1 before the tutorial starts.
				Options.showTutorial = 1;
			}
			//Serialize this
			Options.serializeGameOptions(this);
			// A successful ZeroPoint always continues into the tutorial, whose own result then
			// leads to the game.
			startTutorial();
		} else if (requestCode == TUTORIAL_REQUEST)
		{
			//If we have just completed the tutorial, then lets set showtutorial to 0, unless it is shown each time (2)
			if (Options.showTutorial != 2) {
				// Example: 1 or -1 becomes 0, but 2 is kept so the tutorial plays on every New
				// Game.
				Options.showTutorial = 0;
			}
			//Serialize this
			Options.serializeGameOptions(this);
			// Finishing the tutorial turns it off, unless it is set to Always, and goes straight
			// into the game.
			startGame();
		}
	}

}
}
