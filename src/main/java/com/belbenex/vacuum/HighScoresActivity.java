/*
 * Fullscreen screen that fetches the high-score list and shows it as a table. onCreate sets up the
 * layout and close button, then starts GetHighScoresDocument. Its background step checks
 * connectivity with GooseUtils.hasInterwebs and, only if that passes, stores the parsed reply in
 * document. Back on the UI thread, onPostExecute reads mHasInterwebs and document to choose
 * between a no-internet dialog, buildDisplay, or a failure dialog that closes the screen.
 */
package com.belbenex.vacuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class HighScoresActivity extends Activity {

	private Context mContext;
	private boolean mHasInterwebs;
	/**
	 * Parsed score list; null until a background fetch succeeds, and only buildDisplay reads its
	 * contents.
	 */
	private Document document;  

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		// The launching intent must carry extras with BUTTON_TEXT, because the bundle is used
		// without a null check.
		Bundle bundle = this.getIntent().getExtras();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.highscores);

		Button btnClose = (Button) findViewById(R.id.highscore_btnClose);
		btnClose.setText(bundle.getString("BUTTON_TEXT"));

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HighScoresActivity.this.finish();
			}
		});

		try {
			// execute runs onPreExecute first, which shows the progress dialog before the fetch
			// starts.
			new GetHighScoresDocument().execute();
		}catch (Exception e) {
			Log.d("HighScoresActivity.onCreate", e.getMessage());
		}


	}

	private void showNoInternetDialog(){

		// This dialog only dismisses itself, so the activity stays open behind it with its close
		// button.
		new AlertDialog.Builder(mContext)
		.setMessage("Could not get high scores.")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).show();

	}

	private void buildDisplay()
	{
		// Expects a scores root holding score elements, each with nickname and score_value
		// children whose text is read without a null check.
		List list = document.selectNodes("/scores/score");
		TableLayout tlHighScores = (TableLayout) findViewById(R.id.tlHighScoreTable);
		Node score;
		int rankNumber = 0;
		for(Iterator iter = list.iterator(); iter.hasNext();)
		{
			score = (Node) iter.next();
			// Rank comes from document order, not from the data: the third score element shows as
			// rank 3, so the ranking follows the order the server sent.
			rankNumber++;

			Log.d("nickname", score.selectSingleNode("nickname").getText());
			Log.d("score_value", score.selectSingleNode("score_value").getText());

			// For each, construct a new table row:
			TableRow tr = new TableRow(this);
			// One params object is shared by all three cells of the row, each with a one-pixel
			// margin.
			TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			rowLayoutParams.setMargins(1, 1, 1, 1);
			tr.setBackgroundColor(Color.argb(200, 200, 200, 200));

			TextView tvRank = new TextView(this);
			tvRank.setText(String.valueOf(rankNumber));
			tvRank.setTextColor( Color.BLACK );
			tvRank.setBackgroundColor(Color.argb(100, 200, 200, 200));
			tvRank.setTextSize(18);
			tvRank.setGravity(Gravity.CENTER);
			tr.addView(tvRank, rowLayoutParams);
			TextView tvNickname = new TextView(this);
			tvNickname.setText(" " + score.selectSingleNode("nickname").getText());
			tvNickname.setTextColor( Color.BLACK );
			tvNickname.setBackgroundColor(Color.argb(200, 200, 200, 200));
			tvNickname.setTextSize(18);        		
			tr.addView(tvNickname, rowLayoutParams);

			TextView tvScoreValue = new TextView(this);
			tvScoreValue.setText(score.selectSingleNode("score_value").getText());
			tvScoreValue.setTextColor(Color.BLACK);
			tvScoreValue.setBackgroundColor(Color.argb(200, 200, 200, 200));
			tvScoreValue.setGravity(Gravity.CENTER);
			tvScoreValue.setTextSize(18);
			tr.addView(tvScoreValue, rowLayoutParams);

			tlHighScores.addView(tr);
		}     

	}
	
	private class GetHighScoresDocument extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;
		
		
		/**
		 * Called before the actual background process is started.
		 * Progress dialog is shown.
		 */
		protected void onPreExecute() {
			// Indeterminate dialog, dismissed in onPostExecute unless the activity was already
			// destroyed.
			pDialog = ProgressDialog.show(mContext,"Please wait...", "Retrieving High Scores", true);
		}
		
		/**
		 * Called in a separate thread. Checks connectivity and fetches the high scores document.
		 */
		protected Void doInBackground(Void... params) {
			
			mHasInterwebs = GooseUtils.hasInterwebs(mContext);
			if (mHasInterwebs)
	    {
				 // Passes a count of 0, which GooseUtils sends as "0 ".
				 document = GooseUtils.getHighScoresDocument(0);
	    }
						
			return null;
		}
		
		/**
		 * Called after our background task is completed.
		 * Progress dialog is dismissed and results are displayed.
		 */
		protected void onPostExecute(final Void unused) {
			
			// After a rotation this activity is gone, with its dialog; the new one fetches anew.
			if (isDestroyed()) {
				return;
			}
			pDialog.dismiss();
			
			// Connectivity is checked first, so with no network the no-internet dialog shows even
			// though document is still null.
			if (mHasInterwebs == false)
	    {
				showNoInternetDialog();
	    }
	    else if(document != null)
	    {	
	    	buildDisplay();
	    }
	    else
	    {
	    	// Reached when the network check passed but the fetch or parse left document null;
	    	// Resume closes the activity.
	    	new AlertDialog.Builder(mContext)
	            .setMessage("Unable to build high score table. Try again later!")
	            .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	HighScoresActivity.this.finish();
	                }
	            }).show();
	    }
		}			
		
	}

}
