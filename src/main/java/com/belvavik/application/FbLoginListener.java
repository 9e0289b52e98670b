package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.a.a.e;
import com.a.a.h;
import com.a.a.l;

/**
 * Saves the session only when connect.facebook.b() is true, and reports that same value. Every
 * other callback reports failure.
 */
class FbLoginListener implements h {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbLoginListener(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void a() {
		Log.i("EngineJNIFBConnect", "FBConnect login onCancel");
		callback.finish(false);
	}

	@Override
	public void a(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect login onComplete");
		if (connect.facebook.b()) {
			connect.saveSession();
		}
		callback.finish(connect.facebook.b());
	}

	@Override
	public void a(e arg0) {
		Log.i("EngineJNIFBConnect", "FBConnect login onError");
		callback.finish(false);
	}

	@Override
	public void a(l arg0) {
		Log.i("EngineJNIFBConnect", "FBConnect login onFacebookError");
		callback.finish(false);
	}
}
