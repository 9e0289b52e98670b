/*
 * UiTask that captures a connect handler, its ConnectState and a native Bundle, and on execute
 * passes the state and bundle to handleRequest.
 */
package com.belvavik.application;

import android.os.Bundle;

class DeferredConnect implements UiTask {

	DeferredConnect(EngineJNIFBConnect connect, ConnectState state,
			Bundle nativeData) {
		this.connect = connect;
		this.state = state;
		this.nativeData = nativeData;
	}

	@Override
	public void execute() {
		connect.handleRequest(state, nativeData);
	}

	private final EngineJNIFBConnect connect;
	private final ConnectState state;
	private final Bundle nativeData;
}
