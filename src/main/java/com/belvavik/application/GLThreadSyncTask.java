package com.belvavik.application;

/**
 * Applies a GL config change and wakes up threads waiting on the lock.
 */
class GLThreadSyncTask implements Runnable {

	final EngineJNIGLThread thread;
	final boolean clearFlag;
	final boolean reuseFlag;
	final Runnable finishUiTask;

	GLThreadSyncTask(EngineJNIGLThread thread, boolean clearFlag,
			boolean reuseFlag, Runnable finishUiTask) {
		this.thread = thread;
		this.clearFlag = clearFlag;
		this.reuseFlag = reuseFlag;
		this.finishUiTask = finishUiTask;
	}

	@Override
	public void run() {
		// All changes happen under thread.lock, so waiters woken by notifyAll see every update
		// together.
		synchronized (thread.lock) {
			thread.applyConfigChange(clearFlag, reuseFlag);
			if (finishUiTask != null) {
				finishUiTask.run();
			}
			// The render request is cleared only when a surface exists; without one it stays
			// pending.
			if (thread.renderView.surface != null) {
				thread.renderRequested = false;
			}
			thread.configChangePending = false;
			thread.lock.notifyAll();
		}
	}
}
