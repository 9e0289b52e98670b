/*
 * UI task that runs publish again with the same ConnectState, so the retry's result reaches the
 * same callback.
 */
package com.belvavik.application;

class FbRetryPublish implements UiTask {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbRetryPublish(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void execute() {
		connect.publish(callback);
	}
}
