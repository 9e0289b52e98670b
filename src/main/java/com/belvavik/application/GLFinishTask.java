/*
 * Runnable that calls finish on the given GL thread's render view.
 */
package com.belvavik.application;

class GLFinishTask implements Runnable {

	final EngineJNIGLThread thread;

	GLFinishTask(EngineJNIGLThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.renderView.finish();
	}
}
