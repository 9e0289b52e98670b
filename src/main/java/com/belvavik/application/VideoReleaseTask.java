/*
 * Defers an EngineJNIVideo's release as a UiTask: execute releases the video held since
 * construction.
 */
package com.belvavik.application;

/**
 * UiTask whose execute calls video.release.
 */
class VideoReleaseTask implements UiTask {

	VideoReleaseTask(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void execute() {
		video.release();
	}

	private final EngineJNIVideo video;

}
