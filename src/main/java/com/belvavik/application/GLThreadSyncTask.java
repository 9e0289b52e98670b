/*
 * Carries the flags and an optional release task for one config change on an EngineJNIGLThread.
 */
package com.belvavik.application;

/**
 * Applies a GL config change and wakes up threads waiting on the lock.
 */
class GLThreadSyncTask implements Runnable {

	final EngineJNIGLThread thread;
	final boolean contextDropped;
	final boolean keepSettings;
	final Runnable releaseTask;

	GLThreadSyncTask(EngineJNIGLThread thread, boolean contextDropped,
			boolean keepSettings, Runnable releaseTask) {
		this.thread = thread;
		this.contextDropped = contextDropped;
		this.keepSettings = keepSettings;
		this.releaseTask = releaseTask;
	}

	@Override
	public void run() {
		synchronized (thread.lock) {
			thread.applyConfigChange(contextDropped, keepSettings);
			if (releaseTask != null) {
				releaseTask.run();
			}
			// A render request is cleared only when a surface exists; without one, it stays set
			// for later.
			if (thread.renderView.surface != null) {
				thread.renderRequested = false;
			}
			// Cleared last, so woken waiters see the change fully applied.
			thread.configChangePending = false;
			thread.lock.notifyAll();
		}
	}
}
