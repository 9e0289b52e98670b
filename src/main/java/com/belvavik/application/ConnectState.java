/*
 * Holds the finished flag and result of a connect attempt; every accessor is synchronized, so
 * values set by finish are visible to threads polling them.
 */
package com.belvavik.application;

class ConnectState {
	private boolean finished;
	private boolean result;

	public synchronized void finish(boolean result) {
		this.finished = true;
		this.result = result;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized boolean getResult() {
		return result;
	}
}
