/*
 * Runnable that calls initUi with the stored path and volume; any exception initUi throws is
 * discarded.
 */
package com.belvavik.application;

class VideoInitTask implements Runnable {

	public VideoInitTask(EngineJNIVideo video, String filename, float volume) {
		this.video = video;
		path = filename;
		this.volume = volume;
	}

	@Override
	public void run() {
		try {
			video.initUi(path, volume);
		} catch (Exception e) {
		}
	}

	public String path;
	public float volume;
	final EngineJNIVideo video;
}
