/*
 * Login dialog listener whose four callbacks each end with exactly one callback.finish call, so
 * the waiting ConnectState is completed whatever the outcome.
 */
package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Saves the session only when connect.facebook.isSessionValid() is true, and reports that same
 * value. Every other callback reports failure.
 */
class FbLoginListener implements Facebook.DialogListener {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbLoginListener(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void onCancel() {
		Log.i("EngineJNIFBConnect", "FBConnect login onCancel");
		callback.finish(false);
	}

	@Override
	public void onComplete(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect login onComplete");
		// saveSession runs before the second validity check, which supplies the reported result.
		if (connect.facebook.isSessionValid()) {
			connect.saveSession();
		}
		callback.finish(connect.facebook.isSessionValid());
	}

	@Override
	public void onError(DialogError error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onError");
		callback.finish(false);
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onFacebookError");
		callback.finish(false);
	}
}
