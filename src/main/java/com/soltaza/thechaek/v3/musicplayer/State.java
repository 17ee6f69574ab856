/*
 * Playback states a player moves through, from retrieving and preparing to playing, paused or
 * stopped.
 */
package com.soltaza.thechaek.v3.musicplayer;

/** 재생기 상태 */
public enum State {
	Retrieving,
	Stopped,
	Preparing,
	Playing,
	Paused
}
