package com.belvavik.application;

/**
 * UiTask whose execute calls video.release.
 */
class VideoPlayTask implements UiTask {

	VideoPlayTask(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void execute() {
		video.release();
	}

	private final EngineJNIVideo video;

}
