/*
 * Follows the same playback contract as MediaPlayerStatic, but uses the app's own
 * com.soltaza.thechaek.v3.mediaplayer.MediaPlayer fed by a UriSource. It applies the stored
 * playback speed on each start and records whether setPath failed. getmPlayer creates the player
 * the first time it is needed, with a completion listener and listeners that take no action for
 * prepare, info and buffering. Unlike MediaPlayerStatic, stop keeps the player instance; only
 * onDestroy stops it and drops the reference.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;
import android.net.Uri;

import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.mediaplayer.UriSource;

public class V3MediaPlayerStatic implements CustomMediaPlayer,
		MediaPlayer.OnCompletionListener {

	public String TAG = V3MediaPlayerStatic.class.getSimpleName();

	Context context;
	IMusicPlayerCallback callback = null;

	MediaPlayer mPlayer;

	State mState = State.Retrieving;
	/**
	 * Cleared at the start of every setPath and set if it throws; isLoadError reports it.
	 */
	boolean m_bSetPathError = false;

	
	@Override
	public void init(Context context, IMusicPlayerCallback callback) {
		this.context = context;
		this.callback = callback;

	}

	public MediaPlayer getmPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			// These listeners do nothing, and onInfo returns false.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					
				}
			});
			mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					
				}
			});
		}
		return mPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		callback.event("EVENT_TYPE_COMPLATE");
		mState = State.Stopped;		

	}

	@Override
	public void setPath(String path) {
		m_bSetPathError = false;
		try {

			// The path is parsed into a Uri and wrapped with the context in a UriSource; this
			// method makes no prepare call.
			getmPlayer().setDataSource(new UriSource(context, null, Uri.parse(path)));
			callback.event("EVENT_TYPE_INIT");
			// As in MediaPlayerStatic, playback restarts at once only if the previous track
			// reached completion.
			if (mState == State.Stopped) {
				start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			m_bSetPathError = true;
		}
	}

	@Override
	public void seekTo(int msec) {
		getmPlayer().seekTo(msec);
		start();
	}

	@Override
	public void start() {
		
		// The speed is applied before every start, so a speed chosen while paused takes effect
		// here; for example, setSpeed(1.5) while paused, then start, plays at 1.5.
		getmPlayer().setPlaybackSpeed(m_fCurSpeed);
		
		getmPlayer().start();
		mState = State.Playing;
		callback.event("EVENT_TYPE_PLAY");
	}

	@Override
	public void pause() {
		mState = State.Paused;
		// The player is paused only if it is playing, but the state and event change either way.
		if (isPlaying()) {
			getmPlayer().pause();
		}		
		
		callback.event("EVENT_TYPE_PAUSE");
	}

	@Override
	public void speedUp() {	
		
	}

	@Override
	public void speedDown() {		
		
	}

	@Override
	public boolean isPlaying() {
		
		try{
			return mPlayer != null && mPlayer.isPlaying();
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean isPause() {
		return false;
	}

	@Override
	public void reset() {
		try {

			mPlayer.reset();

		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
		
		try {
			if (mPlayer != null) {				
				mPlayer.stop();
				// Clearing the reference makes the next getmPlayer build a new player.
				mPlayer = null;
			}
		} catch (Exception e) {
							
		}
		
	}

	@Override
	public void setVolumn(float size) {		
		
	}

	@Override
	public void stop() {
		try {
			// Only a playing player is stopped; a paused one keeps its state, but the stop event
			// is still sent.
			if (isPlaying()) {
				getmPlayer().stop();				
			}
			callback.event("EVENT_TYPE_STOP");

		} catch (Exception e) {
			
		}
	}

	@Override
	public int getDuration() {
		return getmPlayer().getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return getmPlayer().getCurrentPosition();
	}

	@Override
	public boolean isLoadError() {
		return m_bSetPathError;
	}

	public float m_fCurSpeed = 1.f;

	@Override
	public float getSpeed() {
		return m_fCurSpeed;
	}

	@Override
	public float setSpeed(float fSpeed) {
		float fPrevSpeed = m_fCurSpeed;
		m_fCurSpeed = fSpeed;
		
		// While playing: pause, apply the speed, then start. Otherwise the next start applies it,
		// so paused or unstarted playback stays as it is.
		if (isPlaying()) {
			getmPlayer().pause();
			getmPlayer().setPlaybackSpeed(m_fCurSpeed);
			getmPlayer().start();
		}
		
		
		// The callback is told of the change whether or not playback was running; for example,
		// setSpeed(2.0) from 1.0 returns 1.0.
		callback.event("EVENT_TYPE_CHG_SPEED");

		return fPrevSpeed;
	}

	@Override
	public int getBufferedPosition() {
		
		return 0;
	}
	
}
