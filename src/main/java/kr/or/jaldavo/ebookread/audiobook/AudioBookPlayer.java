/*
 * Plays a list of audio files passed in the launching intent, one track at a time, showing each
 * track's title, subtitle and cover image. Loading runs in LoadingAsyncTask: it sets the loading
 * flag and shows a dialog, then sets the data source and prepares off the UI thread, then fills in
 * the track details and starts playback. When a track ends, the next one is loaded on the spot,
 * wrapping to the first. A handler polls the position every 200 ms to move the seek bar. Static
 * handler fields let pausePlayer and startPlayer pause this player for a phone call and resume it
 * afterwards.
 */
package kr.or.jaldavo.ebookread.audiobook;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eco.app.com.util.ImageDownloader;
import eco.app.com.util.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

import kr.or.jaldavo.ebookread.R;

public class AudioBookPlayer extends Activity {	


	/**
	 * Holds this activity, so the loading task can use it as the dialog's context.
	 */
	Activity activity = null;
	/**
	 * The playback queue copied from "path"; mIdx indexes it and, in parallel, maintitle, subtitle
	 * and bookimg, so those lists must be at least as long.
	 */
	private ArrayList<String> mList = null;
	ArrayList<String> pathList = null;
	ArrayList<String> maintitle = null;
	ArrayList<String> subtitle =null;
	ArrayList<String> bookimg = null;
	private int mIdx = 0;
	private MediaPlayer mPlayer = null;
	private Button mPlayBtn = null;
	private TextView txtmaintitle = null;
	private TextView txtsubtitle = null;
	private ImageView cover_img = null; 
	private SeekBar mProgress = null;
	/**
	 * Set when a seek-bar drag begins and cleared by mOnSeekComplete once playback resumes.
	 */
	private boolean wasPlaying = false;
	/**
	 * True only while playback is paused by a call, so the idle state resumes only a call pause
	 * and never a user pause.
	 */
	private boolean callPaused = false;
	/**
	 * True from onPreExecute to onPostExecute of the loading task; prev and next are ignored
	 * meanwhile.
	 */
	private boolean loading = false;
	private MyProgressDialog progressDialog = null;
	private TelephonyManager mTelMgr;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player_eco);		
		activity = this;
		// Publishes this instance's handlers so the static pausePlayer and startPlayer can reach
		// them.
		sPhoneRingingHandler = mPhoneRingingHandler;
		sPhonestartHandler = mPhonestartHandler;

		mList = new ArrayList<String>();
		mPlayer = new MediaPlayer();
		
		Bundle extras = this.getIntent().getExtras();
		pathList = extras.getStringArrayList("path");
		maintitle = extras.getStringArrayList("maintitle");
		subtitle = extras.getStringArrayList("subtitle");
		bookimg = extras.getStringArrayList("bookimg");

				
		/// sdcard
		String ext = Environment.getExternalStorageState();
		// Without mounted external storage, the activity shows a message and finishes; the return
		// keeps the views and the first load from being set up.
		if(!ext.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD \u79fb\ub300\ubc76\u5a9b?\u8adb\uc10e\ubc76???\uafa9\uc282?\u2478\ub572??", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	
		for(int i = 0 ; i < pathList.size() ; i++ ){
			mList.add(pathList.get(i));
		}
	
		mIdx = 0;
		txtmaintitle = findViewById(R.id.maintitle);
		txtsubtitle = findViewById(R.id.subtitle);
		cover_img = findViewById(R.id.cover_img);
		mPlayBtn = findViewById(R.id.play);

		mPlayer.setOnCompletionListener(mOnComplete);
		mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
		mPlayer.setOnErrorListener(mOnError);

		mProgress = findViewById(R.id.progress);
		mProgress.setOnSeekBarChangeListener(mOnSeek);
		// Starts the 200 ms progress poll, which reschedules itself until mPlayer is null.
		mProgressHandler.sendEmptyMessageDelayed(0, 200);


		new LoadingAsyncTask().execute();
				
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the statics makes later phone-state calls do nothing; setting mPlayer to null
		// ends the progress poll and is what onPostExecute checks.
		sPhoneRingingHandler = null;
		sPhonestartHandler = null;
		
		if(mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Needs an idle player, either new or reset; returns false if the source cannot be set or the
	 * prepare fails.
	 */
	boolean LoadMedia(int index)
	{
		try
		{   
			mPlayer.setDataSource(mList.get(index));
		}
		catch (Exception ex)
		{
			return false;
		}

		if(!Prepare()) {
			return false;
		}

		return true;
	}

	public void setMediaInfo(int index)
	{
		txtmaintitle.setText(maintitle.get(index));
		txtsubtitle.setText(subtitle.get(index));		
		// Both the seek bar and the player count in milliseconds, so setProgress and seekTo use
		// the same units; the duration is valid only after a prepare.
		mProgress.setMax(mPlayer.getDuration());
		ImageDownloader.download(bookimg.get(index), findViewById(R.id.cover_img));
	}

	/**
	 * Prepares synchronously and reports the two checked failures as false.
	 */
	boolean Prepare()
	{
		try
		{   
			mPlayer.prepare();

		}
		catch (IllegalStateException e)
		{   
			return false;
		}
		catch (IOException e)
		{
			return false; 
		}
		return true;
	}
	
	public void mOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.prev:
		case R.id.next:
			// A second load while one is running would reset the player in the middle of its
			// prepare.
			if(loading) {
				break;
			}
						
			
			if(v.getId() == R.id.prev) {
				// Steps back with wrap-around: with 3 tracks, 0 becomes 3, then 2; 2 becomes 1.
				mIdx = (mIdx == 0) ? mList.size() : mIdx;
				mIdx--;
			}
			else {
				// Steps forward with wrap-around: with 3 tracks, 2 goes to 0.
				mIdx = (mIdx == mList.size() - 1) ? 0 : mIdx + 1;
			}

			// Returns the player to the idle state so LoadMedia can set a new source.
			mPlayer.reset();
			
			new LoadingAsyncTask().execute();
			 
            break;
		case R.id.prev30:
			// Seek back 30 seconds
			mPlayer.seekTo(mPlayer.getCurrentPosition() - (30*1000));
			break;
		case R.id.next30:
			// Seek forward 30 seconds
			mPlayer.seekTo(mPlayer.getCurrentPosition() + (30*1000));
			break;
		case R.id.play:
			// Toggle between playing and paused
			if(!mPlayer.isPlaying()) {
				mPlayer.start();
				mPlayBtn.setBackgroundResource(R.drawable.audio_player_bu_stop);
			}
			else {
				mPlayer.pause();
				mPlayBtn.setBackgroundResource(R.drawable.audio_player_bu_start);
			}


			break;
		case R.id.btnclose:			
				finish();
	
			break;
		}
	}
	
	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

			// Advances like the next button, but loads synchronously on the calling thread,
			// without the loading flag or the dialog.
			mIdx = (mIdx == mList.size() - 1) ? 0 : mIdx + 1;

			mPlayer.reset();
			LoadMedia(mIdx);
	        setMediaInfo(mIdx);
			mPlayer.start();
 
			}
	};
	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String msg = "OnError occured. what = " + what + " ,extra = " + extra;
			Toast.makeText(AudioBookPlayer.this, msg, Toast.LENGTH_LONG).show();
			// Returning false makes MediaPlayer also call the completion listener, so an error
			// moves on to the next track.
			return false;
		}
	};
	/**
	 * Resumes only if the drag in onStartTrackingTouch paused playback, once for that drag.
	 */
	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if(wasPlaying == true) {
				wasPlaying = false;
				mPlayer.start();
			}
		}
	};

	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(mPlayer ==null){
				return;
			}
			// The bar moves only while playing, so a paused bar stays where the user left it.
			if(mPlayer.isPlaying())	{
				mProgress.setProgress(mPlayer.getCurrentPosition());
			}
			mProgressHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener () {
		@Override
		public void onProgressChanged(SeekBar seekBar, int p, boolean fromTouch) {
			// Only user drags seek; the poll's own setProgress calls would otherwise seek to the
			// current position every 200 ms.
			if(fromTouch == true) {
				mPlayer.seekTo(p);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pausing during a drag stops each seekTo from playing a snippet; mOnSeekComplete
			// resumes playback afterwards.
			wasPlaying = mPlayer.isPlaying();
			if(wasPlaying == true)
				mPlayer.pause();
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
	};
	Handler mPhoneRingingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A call pauses only a track that is playing, so a user pause is not resumed when the
			// call ends.
			if ((msg.what == TelephonyManager.CALL_STATE_OFFHOOK || msg.what == TelephonyManager.CALL_STATE_RINGING) && mPlayer.isPlaying()) {
				callPaused = true;
				mPlayer.pause();
				mPlayBtn.setBackgroundResource(R.drawable.audio_player_bu_start);
			}
			
		}
	
	};
	// Resumes playback once the phone is idle again, if a call paused it
	Handler mPhonestartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TelephonyManager.CALL_STATE_IDLE && callPaused) {
				callPaused = false;
				mPlayer.start();
				mPlayBtn.setBackgroundResource(R.drawable.audio_player_bu_stop);
			}
			
		}
	
	};
	private static Handler sPhoneRingingHandler = null;
	private static Handler sPhonestartHandler = null;
	/**
	 * Calls handleMessage directly on the caller's thread without queueing; msgVal is expected to
	 * be a TelephonyManager call state.
	 */
	public static void pausePlayer(int msgVal) {
		if (sPhoneRingingHandler != null) {
			Message msg = Message.obtain();
			msg.what = msgVal;
			sPhoneRingingHandler.handleMessage(msg);
		}
	}
	
	
	/**
	 * Like pausePlayer, but routes the call state to the resume handler.
	 */
	public static void startPlayer(int msgVal) {
		if (sPhonestartHandler != null) {
			Message msg = Message.obtain();
			msg.what = msgVal;
			sPhonestartHandler.handleMessage(msg);
		}
	}

	private class LoadingAsyncTask extends AsyncTask<String, Integer, Boolean> { //Params Progress Result
        @Override
        protected void onPreExecute() { 	
        	super.onPreExecute();
        	loading = true;
        	progressDialog = MyProgressDialog.show(activity,"", "\u6fe1\uc495\ubd6b\u4ee5??\ub085\ub572??", true, true, null);        	        
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	// Runs on a worker thread and prepares the track at the current mIdx.
        	return LoadMedia(mIdx);
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	// A failed load closes the whole player instead of leaving it on an unprepared track.
        	// A player closed while loading has released its player and has nothing to start.
        	loading = false;
        	if(mPlayer == null) {
        		return;
        	}
        	progressDialog.dismiss();
        	 if(result == false)
     		 {
              Toast.makeText(getApplicationContext(), "?\ub6af\uc52a???\uc38c\uc4e3 ???\ub181\ub4bf?\ub348\ub58e.", Toast.LENGTH_LONG).show();
     		  finish();
     		  return;
     		 }
        	 
        	 // Runs after a successful prepare, so setMediaInfo gets a valid duration.
        	 setMediaInfo(mIdx);                  
     		 mPlayer.start();
     		 mPlayBtn.setBackgroundResource(R.drawable.audio_player_bu_stop);
        }
	}

	
	
	
}
