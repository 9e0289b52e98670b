package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.a.a.e;
import com.a.a.h;
import com.a.a.l;

class FbPublishListener implements h {
	final EngineJNIFBConnect connect;
	final ConnectState callback;

	FbPublishListener(EngineJNIFBConnect connect, ConnectState callback) {
		this.connect = connect;
		this.callback = callback;
	}

	@Override
	public void a() {
		Log.i("EngineJNIFBConnect", "FBConnect publish onCancel");
		callback.finish(false);
	}

	@Override
	public void a(Bundle arg0) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onComplete");
		// Success only when the result bundle carries a post_id; a completion without one counts
		// as failure.
		callback.finish(arg0.getString("post_id") != null);
	}

	@Override
	public void a(e arg0) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onError");
		callback.finish(false);
	}

	@Override
	public void a(l arg0) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onFacebookError");
		callback.finish(false);
	}
}
