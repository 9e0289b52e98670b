/*
 * Records the current player's reported video size on the shared EngineJNIVideo and resizes its
 * surface holder to match, all under the video's monitor.
 */
package com.belvavik.application;

import android.media.MediaPlayer;
import android.util.Log;

class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {

	VideoSizeChangeListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		synchronized (video) {
			if (video.mediaPlayer == player) {
				Log.d("EngineJNIVideo", "onVideoSizeChanged called width = "
						+ width + " height = " + height);
				video.naturalWidth = width;
				video.naturalHeight = height;
				video.sizeAvailable = true;
				// A zero width or height, or a missing holder, leaves the surface size unchanged,
				// although sizeAvailable is still set.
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
