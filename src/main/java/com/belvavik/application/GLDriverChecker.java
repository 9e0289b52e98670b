/*
 * Decides whether several GLES contexts may coexist, and arbitrates which EngineJNIGLThread owns
 * the context when only one is allowed. The version is read lazily from
 * EngineJNIGLThread.glesVersion, and the renderer string is read only on the first checkGLDriver
 * call. After that, acquireThread, releaseThread and threadExited move ownership and wake waiters
 * with notifyAll.
 */
package com.belvavik.application;

import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class GLDriverChecker {
	private static final int MIN_MULTI_CONTEXT_VERSION = 0x20000;
	private static final String MSM7500_RENDERER = "Q3Dimension MSM7500 ";
	private static final String ADRENO_RENDERER = "Adreno";

	private int glesVersion;
	private boolean versionChecked;

	private boolean driverChecked;
	private boolean multipleContextsAllowed;
	private boolean limitedGLESContexts;

	private EngineJNIGLThread ownerThread;

	/**
	 * Runs at most once. A version at or above MIN_MULTI_CONTEXT_VERSION allows multiple contexts
	 * outright, while a lower one leaves the decision to checkGLDriver.
	 */
	private void checkGLESVersion() {
		if (!versionChecked) {
			glesVersion = EngineJNIGLThread.glesVersion;
			if (glesVersion >= MIN_MULTI_CONTEXT_VERSION) {
				this.multipleContextsAllowed = true;
			}
			Log.w("EngineJNIGLThread", "checkGLESVersion mGLESVersion = "
					+ glesVersion + " mMultipleGLESContextsAllowed = "
					+ multipleContextsAllowed);
			versionChecked = true;
		}
	}

	public synchronized void threadExited(EngineJNIGLThread thread) {
		Log.i("GLThread", "exiting tid=" + thread.getId());
		thread.exited = true;
		if (ownerThread == thread) {
			ownerThread = null;
		}
		notifyAll();
	}

	public synchronized void checkGLDriver(GL10 gl) {
		if (!driverChecked) {
			checkGLESVersion();
			String renderer = gl.glGetString(GL10.GL_RENDERER);
			// Only lower versions consult the renderer: a renderer starting with the MSM7500
			// prefix forbids a second context, and any other renderer allows one.
			if (glesVersion < MIN_MULTI_CONTEXT_VERSION) {
				multipleContextsAllowed = !renderer
						.startsWith(MSM7500_RENDERER);
				notifyAll();
			}
			// For example, on API level 10 with an Adreno renderer, the result is true even when
			// multiple contexts are allowed.
			limitedGLESContexts = !multipleContextsAllowed
					|| (Build.VERSION.SDK_INT < 11 && renderer.startsWith(ADRENO_RENDERER));
			Log.w("EngineJNIGLThread", "checkGLDriver renderer = \"" + renderer
					+ "\" multipleContextsAllowed = "
					+ multipleContextsAllowed + " mLimitedGLESContexts = "
					+ limitedGLESContexts);
			driverChecked = true;
		}
	}

	public synchronized boolean isLimitedGLESContexts() {
		return limitedGLESContexts;
	}

	// true when only a single GLES context may exist at a time
	public synchronized boolean isSingleContextOnly() {
		checkGLESVersion();
		return !multipleContextsAllowed;
	}

	/**
	 * This method is not synchronized, yet notifyAll needs this object's monitor, so callers must
	 * already hold it. When another thread owns the context and only one context is allowed, that
	 * owner is asked to release it and false is returned.
	 */
	public boolean acquireThread(EngineJNIGLThread thread) {
		if (ownerThread == thread || ownerThread == null) {
			ownerThread = thread;
			notifyAll();
			return true;
		}
		checkGLESVersion();
		if (multipleContextsAllowed) {
			return true;
		}
		if (ownerThread != null) {
			ownerThread.requestContextRelease();
		}
		return false;
	}

	public void releaseThread(EngineJNIGLThread thread) {
		if (ownerThread == thread) {
			ownerThread = null;
		}
		notifyAll();
	}

}
