/*
 * Common contract for the book audio players: init with a context and an event callback, setPath
 * for the source, then transport, position, speed and volume control. setSpeed reports the speed
 * that was in effect before the change.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;

/**
 * 책 음성 컨텐츠 재생기의 공통 인터페이스 (MediaPlayerStatic, V3MediaPlayerStatic, MediaPlayerBackground)
 */
public interface CustomMediaPlayer {

	void init(Context context, IMusicPlayerCallback callback);

	void setPath(String path);

	void seekTo(int msec);

	void start();

	void pause();

	void stop();

	void reset();

	void onDestroy();

	int getDuration();

	int getCurrentPosition();

	int getBufferedPosition();

	void speedUp();

	void speedDown();

	float getSpeed();

	/** @return 이전 배속 */
	float setSpeed(float fSpeed);

	boolean isPlaying();

	boolean isPause();

	boolean isLoadError();

	void setVolumn(float size);
}
