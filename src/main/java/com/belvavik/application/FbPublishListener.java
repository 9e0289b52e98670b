/*
 * Publish dialog listener that completes the ConnectState with exactly one finish call per
 * callback; only onComplete can report success.
 */
package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FbPublishListener implements Facebook.DialogListener {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbPublishListener(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void onCancel() {
		Log.i("EngineJNIFBConnect", "FBConnect publish onCancel");
		callback.finish(false);
	}

	@Override
	public void onComplete(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onComplete");
		// Success means the result bundle holds a post_id; a completed dialog whose bundle lacks
		// that key reports false.
		callback.finish(values.getString("post_id") != null);
	}

	@Override
	public void onError(DialogError error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onError");
		callback.finish(false);
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onFacebookError");
		callback.finish(false);
	}
}
