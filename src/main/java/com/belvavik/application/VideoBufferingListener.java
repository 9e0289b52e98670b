/*
 * Buffering listener that only logs the reported percentage; it changes no state on the
 * EngineJNIVideo it is given.
 */
package com.belvavik.application;

import android.media.MediaPlayer;
import android.util.Log;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	VideoBufferingListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		Log.d("EngineJNIVideo", "onBufferingUpdate called percent = " + percent);
	}

	private final EngineJNIVideo video;
}
