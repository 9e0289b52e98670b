/*
 * Declares the native engine's entry points. They are bound when the class first loads the engine
 * library. Every method is static, so the engine keeps its own state on the native side.
 */
package com.belvavik.application;

import android.content.res.AssetManager;

/**
 * The native engine's JNI face: each EngineBridge call of EngineJNIWrapper lands here.
 */
public class EngineJNILib {
	static {
		// Runs once, at class initialization; if the library cannot be found, loading fails and no
		// method here is usable.
		System.loadLibrary("engine");
	}

	public static native void reset();

	public static native void setOrientation(int orientation);

	public static native void queueMotionEvent(int action, float x, float y, float force, int pointerId);

	public static native void resize(int width, int height);

	public static native void queueKeyEvent(int keyCode, int action, int unicodeChar);

	public static native void idle(boolean surfaceAvailable);

	public static native boolean init(EngineJNIActivity activity, EngineJNIGLThread glThread,
			AssetManager assets, String internalDataPath, String obbPath);

	public static native void run();

	public static native void setInputEnabled(boolean enabled);

	public static native void done();

	public static native void setPause(boolean pause);

	public static native void invalidateGraphicsDeviceObjects();

	public static native void setActive(boolean active);
}
