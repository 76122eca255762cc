package com.belbenex.vacuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Surface view that hosts the GLRenderer and, after a crash, submits the score and shows the score
 * and rank dialog.
 */
public class MainView extends GLSurfaceView {
  
  private final GLRenderer mRenderer;
  private final Context mContext;
  private Integer mScore = new Integer(0); //Synchronize using mScore
  private String mRank = new String(""); //Synchronize using mRank
  //Determines if there was interwebs when we last checked
  private boolean mHasInterwebs;
  
  /**
   * Shows a progress dialog on the UI thread, submits mScore in the background, then saves the
   * pending score and shows the score dialog.
   */
  private class DoSubmitScoreWork extends AsyncTask<Void, Void, Void> {
    ProgressDialog pDialog;
    @Override
    protected void onPreExecute() {
        pDialog = ProgressDialog.show(mContext, "Please wait...", "Submitting Score: " + mScore, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        int rank = 0;
        mHasInterwebs = GooseUtils.hasInterwebs(mContext);                    
        if (mHasInterwebs) {
             if (mScore > 0) {
                 // Raise the pending score before submitting, so a failed submit leaves the best
                 // unsent score to be retried from the menu.
                 if (mScore > Options.scoreToSubmit) {
                     Options.scoreToSubmit = mScore;
                 }
                 rank = GooseUtils.submitScore(Options.nickname, Options.email, mScore, mContext);                                                            
             }
             
             // A rank of 0 counts as a failed submit, so mRank keeps "Unknown" and the pending
             // score stays.
             if (rank != 0) {
                 
                 //If this is the score we have submitted on this round, it may have been the previous score we need to submit,
                 //Let's null it out
                 if (mScore == Options.scoreToSubmit) {
                     // Only clear the pending score if it is this round's score; a higher earlier
                     // score stays pending.
                     Options.scoreToSubmit = 0;
                 }
                 mRank = "" + rank;
             }
        }    
        return null;
    }

    /**
     * Runs on the UI thread, after the background check. The pending score is saved whether or
     * not the submit worked.
     */
    protected void onPostExecute(Void a) {
        //If no interwebs, then set the score to submit manually so we try to resubmit next time
        if (!mHasInterwebs) {
            if (mScore > Options.scoreToSubmit) {
                Options.scoreToSubmit = mScore;
            }
        }
        Options.serializeScore(mContext);
        // After a rotation the activity is gone, with its dialog, and the game starts anew.
        if (((Activity) mContext).isDestroyed()) {
            return;
        }
        pDialog.dismiss();
        showScoreDialog();
    }
}

/**
 * Created while this view is constructed, so messages are handled on that thread. That lets
 * displayCrashDialog be called from the render thread.
 */
private final Handler crashHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        //Set the score
        setScore(msg.arg1);
        setRank("Unknown");
        
        //Submit the score
        new DoSubmitScoreWork().execute();
    }
    
};
/**
 * Only the last message sent; it is replaced on each displayCrashDialog call.
 */
Message msg;

private void setScore(int score) 
{
    synchronized(mScore) {
        mScore = score;
    }
}

private void setRank(String rank) 
  {
      synchronized(mRank) {
          mRank = rank;
      }
  }

/**
 * Builds a two-column Score/Rank table. "Try Again" resumes the renderer and "High Scores" opens
 * the list. It is called from onPostExecute, on the UI thread.
 */
private void showScoreDialog()
{
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    //Layout elements
    LinearLayout linear = new LinearLayout(mContext);
    linear.setPadding(30, 10, 30, 10);        
    TextView scoreLabel = new TextView(mContext);
    TextView scoreValue = new TextView(mContext);
    TextView rankLabel = new TextView(mContext);
    TextView rankValue = new TextView(mContext);
    
    scoreLabel.setText("Score");
    scoreValue.setText("" + mScore);
    rankLabel.setText("Rank");
    rankValue.setText("" + mRank);
    
    scoreValue.setTextSize(30);
    rankValue.setTextSize(30);
    
    scoreLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    scoreValue.setGravity(Gravity.CENTER_HORIZONTAL);
    rankLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    rankValue.setGravity(Gravity.CENTER_HORIZONTAL);
    
    scoreLabel.setMinWidth(100);
    scoreValue.setMinWidth(100);
    rankLabel.setMinWidth(100);
    rankValue.setMinWidth(100);
    
    TableLayout table = new TableLayout(mContext);
    table.setLayoutParams(new TableLayout.LayoutParams());
    
    TableRow labels = new TableRow(mContext);
    labels.setLayoutParams(new TableRow.LayoutParams());
    labels.addView(scoreLabel);
    labels.addView(rankLabel);
    labels.setGravity(Gravity.CENTER_HORIZONTAL);
    
    TableRow values = new TableRow(mContext);
    values.setLayoutParams(new TableRow.LayoutParams());
    values.addView(scoreValue);
    values.addView(rankValue);
    values.setGravity(Gravity.CENTER_HORIZONTAL);
    
    table.addView(labels);
    table.addView(values);
    linear.addView(table);              
    
    builder.setView(linear);
    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            mRenderer.resumeGame();
        }
    });
    builder.setNeutralButton("High Scores", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            showHighScores();            
        }
           
    });
    builder.show();
}

private void showHighScores() {
    Intent i = new Intent(mContext, HighScoresActivity.class);
    Bundle b  = new Bundle();
    // The menu passes "Main Menu" under the same key.
    b.putString("BUTTON_TEXT", "Try Again");
    i.putExtras(b);
    mContext.startActivity(i);
}

public void onDestroy() {
  mRenderer.releaseSounds();
}

/**
 * mContext must be set before the renderer is built, because GLRenderer receives it. setRenderer
 * starts the render thread and may be called only once per view.
 */
public MainView(Context context) {
  super(context);
  
  mContext = context;
  
  // Enable touch
  setFocusable(true);
  
  // Disable longclick so we can use it for controls
  setLongClickable(false);
  
  // Set the renderer
  mRenderer = new GLRenderer(mContext, this);
  setRenderer(mRenderer);
}

/**
 * Safe to call off the UI thread. Posting to crashHandler means the dialog and the AsyncTask are
 * started on the handler's thread.
 */
public void displayCrashDialog(int score)
{  
  msg = crashHandler.obtainMessage();
  msg.arg1 = score;
  crashHandler.sendMessage(msg);
}


/**
 * Hack: we call pauseGame() on onPause because when popping
 * open the status window, our renderer seems to get confused.
 */
public void pauseGame() 
{
  mRenderer.pauseGame();
}
public void resumeGame() 
{
  mRenderer.resumeGame();
}
@Override
public void onPause() 
{
  // Pause the game before super.onPause stops the render thread.
  pauseGame();
  super.onPause();
}

@Override
public void onResume() 
{    
  // super.onResume restarts the render thread before the game is resumed.
  super.onResume();    
  
  resumeGame();
  mRenderer.resumeGame();
}



}
