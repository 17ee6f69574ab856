package com.soltaza.thechaek.v3.musicplayer;

/** 브로드캐스트 리시버 등록 상태 */
public enum RState {
	Regist,
	UnRegist
}
