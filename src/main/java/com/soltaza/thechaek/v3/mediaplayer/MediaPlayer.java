/*
 * Wraps the platform player so that this app's own listener interfaces receive the wrapper instead
 * of the platform object, and adds playback speed and waveform capture. setDataSource resets,
 * loads and prepares synchronously, then starts capture. reset releases capture, which also sends
 * null to the wave listener so a graph falls back to its flat line. Speed is kept in mSpeed and
 * applied on start, or at once while playing. The wave listener has to be set before
 * setDataSource, because capture is only attempted there.
 */
package com.soltaza.thechaek.v3.mediaplayer;

import android.media.PlaybackParams;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * 배속 재생과 파형 데이터를 지원하는 재생기. 단말의 android.media.MediaPlayer 위에서 동작한다.
 * setDataSource는 이전 소스를 정리하고 새 소스를 준비(prepare)까지 마치므로, 바로 start()할 수 있다.
 * 파형 데이터는 Visualizer로 받으며, 단말이 허용하지 않으면(녹음 권한 등) 전달되지 않는다.
 */
public class MediaPlayer {

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnMediaPlayer_WaveDataListener {
		void MediaPlayer_setAudioData(byte[] audioData);
	}

	private static final String TAG = MediaPlayer.class.getSimpleName();

	/**
	 * One platform player is reused for every source; reset clears it before each new one.
	 */
	private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private OnInfoListener mOnInfoListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnMediaPlayer_WaveDataListener mOnWaveDataListener;
	private Visualizer mVisualizer;
	private float mSpeed = 1.0f;

	public MediaPlayer() {
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				// Each forwarding callback reads its field when the event fires, so listeners can
				// be set or replaced at any time after construction.
				if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(MediaPlayer.this);
			}
		});
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(MediaPlayer.this);
			}
		});
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				// Reports false, meaning the event was not handled, when no listener is set.
				return mOnInfoListener != null && mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
			}
		});
		mPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setDataSource(UriSource source) throws IOException {
		// Clearing first drops any previous source and visualizer, so this can be called
		// repeatedly on one instance.
		reset();
		mPlayer.setDataSource(source.getContext(), source.getAudioUri());
		// Blocks until the source is ready; a source that cannot be opened throws here, before
		// capture starts.
		mPlayer.prepare();
		startWaveCapture();
	}

	public void start() {
		mPlayer.start();
		// Applying the stored speed right after start means a speed chosen while stopped or paused
		// takes effect on this start.
		applySpeed();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.stop();
	}

	/** 재생기를 처음 상태로 되돌린다. 다음 setDataSource 전에 호출한다. */
	public void reset() {
		// Capture is released before the player is reset, because the visualizer is bound to this
		// player's audio session.
		releaseWaveCapture();
		mPlayer.reset();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		mPlayer.seekTo(msec);
	}

	public int getDuration() {
		return mPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	/** 배속은 재생 중에 바로, 아니면 다음 start()에 적용된다. */
	public void setPlaybackSpeed(float speed) {
		mSpeed = speed;
		// When not playing, the value is only stored and start() applies it later.
		if (mPlayer.isPlaying()) {
			applySpeed();
		}
	}

	private void applySpeed() {
		// PlaybackParams exists only from API 23, so below that speed changes have no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
		}
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnWaveDataListener(OnMediaPlayer_WaveDataListener listener) {
		mOnWaveDataListener = listener;
	}

	private void startWaveCapture() {
		// Without a wave listener no visualizer is created.
		if (mOnWaveDataListener == null) return;
		try {
			mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
			// Uses the smallest capture size the device allows.
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
			// Asks for waveform data only (the last two arguments are true and false) at half the
			// device's maximum capture rate.
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
					if (mOnWaveDataListener != null) mOnWaveDataListener.MediaPlayer_setAudioData(waveform);
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
			mVisualizer.setEnabled(true);
		} catch (RuntimeException e) {
			// 파형을 받을 수 없는 단말: 그래프는 빈 상태로 남는다
			Log.d(TAG, "no wave data: " + e);
			// On any failure during setup the partial visualizer is dropped and null is sent,
			// leaving the graph flat.
			releaseWaveCapture();
		}
	}

	private void releaseWaveCapture() {
		if (mVisualizer != null) {
			// Errors while releasing are ignored, so reset can still go on.
			try { mVisualizer.release(); } catch (RuntimeException ignore) {}
			mVisualizer = null;
		}
		// Null tells the graph to draw only its midline.
		if (mOnWaveDataListener != null) mOnWaveDataListener.MediaPlayer_setAudioData(null);
	}
}
