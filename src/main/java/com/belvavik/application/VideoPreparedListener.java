/*
 * On prepare, activates the current unpaused player, applies any pending seek, and fixes the
 * surface size if the video's dimensions are known.
 */
package com.belvavik.application;

import android.media.MediaPlayer;
import android.util.Log;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	VideoPreparedListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Log.d("EngineJNIVideo", "onPrepared called");
		synchronized (video) {
			// Callbacks from a replaced player, or those arriving while paused, change nothing.
			if (video.mediaPlayer == player && !video.paused) {
				video.active = true;
				if (video.seekPosition != 0) {
					video.mediaPlayer.seekTo(video.seekPosition);
					// Reset so the seek is applied only once.
					video.seekPosition = 0;
				}
				if (video.surfaceHolder != null && video.naturalWidth != 0
						&& video.naturalHeight != 0) {
					video.surfaceHolder.setFixedSize(video.naturalWidth,
							video.naturalHeight);
				}
			}
		}
	}

	private final EngineJNIVideo video;
}
