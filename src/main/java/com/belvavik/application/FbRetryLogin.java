/*
 * UI task that runs login again with the same ConnectState, so the retry's result reaches the same
 * callback.
 */
package com.belvavik.application;

class FbRetryLogin implements UiTask {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbRetryLogin(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void execute() {
		connect.login(callback);
	}
}
