/*
 * Runs on the UI thread after logout, dismissing the progress dialog before recording the result
 * in ConnectState.
 */
package com.belvavik.application;

class ConnectResultRunnable implements Runnable {
	final FBConnectThread thread;
	final boolean success;

	ConnectResultRunnable(FBConnectThread thread, boolean success) {
		this.thread = thread;
		this.success = success;
	}

	@Override
	public void run() {
		thread.dialog.dismiss();
		thread.state.finish(success);
	}
}
