/*
 * Marks the video finished when its current player completes; completion from any other player is
 * ignored, and the check runs under the video's monitor.
 */
package com.belvavik.application;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	VideoCompletionListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		synchronized (video) {
			if (video.mediaPlayer == player) {
				video.finished = true;
			}
		}
	}

	private final EngineJNIVideo video;

}
