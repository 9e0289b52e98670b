/*
 * Runnable that calls pause on the given GL thread's render view.
 */
package com.belvavik.application;

class GLPauseTask implements Runnable {

	final EngineJNIGLThread thread;

	GLPauseTask(EngineJNIGLThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.renderView.pause();
	}
}
