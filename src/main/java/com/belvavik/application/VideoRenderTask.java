package com.belvavik.application;

/**
 * Callers set the public rectangle fields before running; run passes them to setVideoRect.
 */
class VideoRenderTask implements Runnable {

	VideoRenderTask(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void run() {
		video.setVideoRect(x, y, width, height);
	}

	public int x;
	public int y;
	public int height;
	public int width;

	final EngineJNIVideo video;
}
