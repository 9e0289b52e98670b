package com.belvavik.application;

import javax.microedition.khronos.opengles.GL;

/**
 * The GL thread's EGL state on its EngineGLSurfaceView: whether a context exists and the window
 * surface made current with it. Used with the thread's lock held.
 */
class GLRenderView {

	final EngineJNIGLThread thread;
	/**
	 * GL of the current window surface; null while there is none.
	 */
	GL surface;
	private boolean contextCreated;

	GLRenderView(EngineJNIGLThread thread) {
		this.thread = thread;
	}

	private EngineGLSurfaceView getView() {
		return thread.getActivity().inputView;
	}

	boolean hasContext() {
		return contextCreated;
	}

	/**
	 * Initializes EGL with the settings and creates the context; throws when no config fits or no
	 * context can be created.
	 */
	void createContext(GLConfig config) {
		if (!getView().initEGL(config)) {
			throw new RuntimeException("No EGL config available");
		}
		contextCreated = true;
	}

	/**
	 * Creates the window surface on the view's holder and makes it current; answers null when
	 * that fails.
	 */
	GL createSurface() {
		surface = getView().createSurface(getView().getHolder());
		return surface;
	}

	/**
	 * Releases the window surface; the context stays.
	 */
	void pause() {
		if (surface != null) {
			getView().destroySurface();
			surface = null;
		}
	}

	/**
	 * Releases the surface, the context and the display, and gives up the context's ownership.
	 */
	void finish() {
		pause();
		if (contextCreated) {
			getView().terminateEGL();
			contextCreated = false;
		}
		EngineJNIGLThread.driverChecker.releaseThread(thread);
	}
}
