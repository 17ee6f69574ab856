package com.soltaza.thechaek.v3.musicplayer;

/**
 * 재생기 이벤트 수신 콜백. eventCode: EVENT_TYPE_INIT, EVENT_TYPE_PLAY, EVENT_TYPE_PAUSE, EVENT_TYPE_STOP,
 * EVENT_TYPE_COMPLATE, EVENT_TYPE_CHG_SPEED, EVENT_TYPE_CHG_POSITION, EVENT_TYPE_ERR ...
 */
public interface IMusicPlayerCallback {
	void event(String eventCode);
}
