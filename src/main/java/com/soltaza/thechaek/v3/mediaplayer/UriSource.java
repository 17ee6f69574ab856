package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.net.Uri;

/**
 * 재생할 미디어의 위치. 음성 컨텐츠는 audioUri로 주어지며, 없으면 videoUri의 음성을 재생한다.
 */
public class UriSource {

	private final Context mContext;
	private final Uri mVideoUri;
	private final Uri mAudioUri;

	public UriSource(Context context, Uri videoUri, Uri audioUri) {
		mContext = context;
		mVideoUri = videoUri;
		mAudioUri = audioUri;
	}

	public Context getContext() {
		return mContext;
	}

	public Uri getAudioUri() {
		return mAudioUri != null ? mAudioUri : mVideoUri;
	}
}
