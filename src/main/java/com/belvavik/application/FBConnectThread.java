/*
 * Logs out on a background thread, then posts a ConnectResultRunnable to the UI thread, which
 * dismisses the progress dialog and records the outcome in the shared ConnectState.
 */
package com.belvavik.application;

import android.app.ProgressDialog;

import java.io.IOException;
import java.net.MalformedURLException;

class FBConnectThread extends Thread {

	/**
	 * Shared with ConnectResultRunnable, which dismisses it on the UI thread.
	 */
	final ProgressDialog dialog;
	final ConnectState state;
	private final EngineJNIFBConnect owner;

	FBConnectThread(EngineJNIFBConnect owner,
			ProgressDialog progressDialog, ConnectState state) {
		this.owner = owner;
		dialog = progressDialog;
		this.state = state;
	}

	@Override
	public void run() {
		boolean result = false;
		try {
			owner.facebook.logout(owner.activity);
			owner.clearSession();
			result = true;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		// Result stays false if logout throws; clearSession is then skipped.
		owner.activity.runOnUiThread(new ConnectResultRunnable(this, result));
	}
}
