/*
 * Plays audio in a separate service by sending one intent to MusicService_v4 for each command
 * (path, seek, play, pause, stop, speed), and mirrors that service's state from its broadcasts. A
 * receiver registered at runtime listens for one action. It updates mState and the duration,
 * position and buffer fields from the broadcast extras, then passes the event type on to the
 * callback. The getters return these cached values, so they show the last broadcast received
 * rather than asking the service. init or setCallBack must run before any command, because every
 * command and the receiver depend on context.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.soltaza.thechaek.v3.service.MusicService_v4;

public class MediaPlayerBackground implements CustomMediaPlayer {
	public String TAG = "MusicPlayerBackground";
	Context context;
	IMusicPlayerCallback callback;
	String path = "";
	int duration = 0;
	int position = 0;
	int buffer = 0;
	/**
	 * Only the receiver changes mState, so isPlaying and isPause stay false until the service
	 * broadcasts a play or pause event.
	 */
	State mState = State.Retrieving;
	/**
	 * changeReceiver reads this to decide whether to unregister before registering again.
	 */
	RState mRState = RState.UnRegist;
	
	// MusicService가 보내는 이벤트를 받는 브로드캐스트 리시버
	private BroadcastReceiver mReceiver = null;
	
	public int totalDuration = 0;
	
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
		}
	};

	@Override
	public void init(Context context, IMusicPlayerCallback callback) {
		this.context = context;
		this.callback = callback;		
		// Registering here binds the service's broadcasts to this callback on the given context.
		changeReceiver();
	}
	
	public void setCallBack(Context context, IMusicPlayerCallback callback){
		// The receiver is released on the context it was registered with, before that changes.
		unregisterReceiver();
		this.context = context;
		this.callback = callback;
		changeReceiver();
	}

	@Override
	public void setPath(String path) {
		this.path = path;	
		
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.URL");		
		// The path travels as the intent's data URI; duration and position arrive later through
		// EVENT_TYPE_CHG_POSITION broadcasts, not from this call.
		intent.setData(Uri.parse(path));
		context.startService(intent);
		
	}

	@Override
	public void seekTo(int msec) {
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.SEEK");
		// The service receives the milliseconds as a string extra, not an int; for example
		// seekTo(30000) sends "30000".
		intent.putExtra("MSEC", String.valueOf(msec));		
		context.startService(intent);
	}

	@Override
	public void start() {
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.PLAY");		
		context.startService(intent);
	}

	@Override
	public void pause() {
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.PAUSE");		
		context.startService(intent);
	}

	@Override
	public void stop() {
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.STOP");		
		context.startService(intent);
		// Once the receiver is removed, broadcasts sent after this point no longer update state or
		// reach the callback.
		unregisterReceiver();
	}

	@Override
	public void onDestroy() {
		// stop already unregisters, so the second call finds mReceiver null and does nothing; any
		// exception from either call is dropped.
		try{
			stop();
			unregisterReceiver();
		}catch(Exception e){}
	}
	
	
	private void registerReceiver() {
		// 서비스관련 인텐트-필터 정의 및 브로드캐스트 리시버 등록
		// MusicService로 부터 자신의 이벤트를 받기 위해서
		//
		if (mReceiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wiezon.android.musicPlayer.action.RECIEV");
		
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String eventType = intent
						.getStringExtra("MUSIC_BCAST_TYPE");
				// Broadcasts without a type extra are ignored entirely, so the callback does not
				// see them.
				if (eventType == null) {
					return;
				}
				
				
				if (eventType.equals("EVENT_TYPE_INIT")) {
					mState = State.Preparing;
				} else if (eventType.equals("EVENT_TYPE_PLAY")) {
					mState = State.Playing;
				} else if (eventType.equals("EVENT_TYPE_PAUSE")) {
					mState = State.Paused;
				} else if (eventType.equals("EVENT_TYPE_STOP")) {
					mState = State.Stopped;
				} else if (eventType.equals("EVENT_TYPE_CHG_POSITION")) {//실시간 position 세팅
					try{
						String tempDuration = intent
								.getStringExtra("MUSIC_BCAST_DURATION");
						String tempCurDuration = intent
								.getStringExtra("MUSIC_BCAST_CUR_DURATION");
						String tempCurBuffer = intent
								.getStringExtra("MUSIC_BCAST_BUFF_DURATUIN");
					
						// The values are parsed in order, and a null or non-numeric value aborts
						// the rest: if the duration parses but the position extra is missing,
						// duration is updated while position and buffer keep their old values.
						duration = Integer.parseInt(tempDuration);
						position = Integer.parseInt(tempCurDuration);
						buffer = Integer.parseInt(tempCurBuffer);
					}catch(Exception e){}
					
				} else if (eventType.equals("EVENT_TYPE_COMPLATE")) {
					mState = State.Stopped;					
				} else if (eventType.equals("EVENT_TYPE_ERR_HTTP")) {
					mState = State.Stopped;
				}  
				
				// Every typed event is forwarded, including position updates and unknown types,
				// after the fields above are set, so the callback can read fresh values.
				if (callback != null) {
					callback.event(eventType);
				}
				

			}// onReceive
		};// BC
		// From Android 13, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app;
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mReceiver, filter);
		}
		mRState = RState.Regist;

	}// registerReceiver

	// 서비스를 종료할 때 반드시 호출되어야 한다. (예 onDestroy)
		//
	private void unregisterReceiver() {
		// The null check makes repeated calls harmless, and clearing the field lets
		// registerReceiver create a new receiver later.
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}


	@Override
	public int getDuration() {		
		return duration;
	}

	@Override
	public int getCurrentPosition() {		
		return position;
	}

	@Override
	public void speedUp() {
		
		

	}

	@Override
	public void speedDown() {
		

	}

	@Override
	public int getBufferedPosition() {		
		return buffer;
	}

	@Override
	public boolean isPlaying() {		
		return mState == State.Playing;
	}

	@Override
	public boolean isPause() {		
		return mState == State.Paused;
	}
	
	

	@Override
	public boolean isLoadError() {
		
		return false;
	}
	
	public void changeReceiver(){
		if (mRState == RState.Regist){
			unregisterReceiver();
			mRState = RState.UnRegist;
		}
		registerReceiver();
	}

	public float m_fCurSpeed = 1.f;

	@Override
	public float getSpeed() {
		return m_fCurSpeed;
	}

	@Override
	public float setSpeed(float fSpeed) {
		// The speed is stored locally and sent to the service under the "MSEC" key as a string;
		// for example, at 1.0, setSpeed(1.5) sends "1.5", returns 1.0 and notifies the callback
		// without waiting for the service.
		float fPrevSpeed = m_fCurSpeed;
		m_fCurSpeed = fSpeed;		
		
		Intent intent = new Intent(context, MusicService_v4.class);
		intent.setAction("com.wiezon.android.musicPlayer.action.SPEED");	
		intent.putExtra("MSEC", String.valueOf(fSpeed));	
		context.startService(intent);
		
		if (callback != null) {
			callback.event("EVENT_TYPE_CHG_SPEED");
		}
		
		return fPrevSpeed;
	}

	@Override
	public void reset() {
		
		
	}

	@Override
	public void setVolumn(float size) {
		
		
	}
}
