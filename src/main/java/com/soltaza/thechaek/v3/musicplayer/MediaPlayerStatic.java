/*
 * Plays audio in this process with an android.media.MediaPlayer, which getmPlayer creates only
 * when first needed, and reports each state change to the callback as an event-type string.
 * setPath loads the source and prepares it synchronously. stop releases the player and clears the
 * reference, so the next call builds a fresh one. init must run first: setPath, start, pause, stop
 * and completion call the callback without a null check.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerStatic implements CustomMediaPlayer,
		MediaPlayer.OnCompletionListener {

	public String TAG = "MusicPlayerStatic";

	Context context;
	IMusicPlayerCallback callback = null;

	MediaPlayer mPlayer;

	State mState = State.Retrieving;

	
	@Override
	public void init(Context context, IMusicPlayerCallback callback) {
		this.context = context;
		this.callback = callback;
		mPlayer = null;// 여기서는 미디어 플레이어 객체를 생성하지 않는다.

	}

	public MediaPlayer getmPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// On completion, mState becomes Stopped, which setPath later uses to start a new track
			// automatically.
			mPlayer.setOnCompletionListener(this);
			mPlayer.setLooping(false);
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

		try {
			getmPlayer().setDataSource(path);
			// prepare blocks until the source is ready, so setPath returns only after loading, or
			// after the exception path.
			getmPlayer().prepare();
			getmPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
			callback.event("EVENT_TYPE_INIT");			
			// mState becomes Stopped only on completion, so a path set after a track finished
			// starts playing at once, while a path set after init waits for start.
			if (mState == State.Stopped) {
				start();
			}
			
		} catch (Exception e) {
			// On failure, no event is sent and the state is unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void seekTo(int msec) {
		getmPlayer().seekTo(msec);
		// Seeking always resumes playback, even from a pause.
		start();
	}

	@Override
	public void start() {
		getmPlayer().start();
		mState = State.Playing;
		callback.event("EVENT_TYPE_PLAY");
	}

	@Override
	public void pause() {
		mState = State.Paused;
		// The state is set to Paused first, the player is paused only if it is actually playing,
		// and the pause event is sent either way.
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
			// Exceptions from the player's isPlaying are reported as not playing.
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
				mPlayer.release();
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
			if (mPlayer != null) {
				// mPlayer is non-null here, so getmPlayer returns the existing player rather than
				// making one.
				getmPlayer().stop();
				getmPlayer().release();
				// 해제된 플레이어는 다시 쓸 수 없으므로 다음 호출 때 새로 만든다.
				mPlayer = null;
			}
			callback.event("EVENT_TYPE_STOP");

		} catch (Exception e) {
			
		}
	}

	@Override
	public int getDuration() {
		// After stop has cleared mPlayer, this call creates a new, empty player.
		return getmPlayer().getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return getmPlayer().getCurrentPosition();
	}

	@Override
	public boolean isLoadError() {
		return false;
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
		// The speed is only recorded and returned; this class passes it to no player.
		return fPrevSpeed;
	}

	@Override
	public int getBufferedPosition() {
		
		return 0;
	}
	
}
