/*
 * Declares the calls the Java side makes into an engine: initialisation, the run loop, input
 * queuing, resize, orientation, pause, active state and teardown. EngineJNIWrapper forwards each
 * one to EngineJNILib, while IntroEngineBridge fills in init and run to draw an intro and leaves
 * the rest empty.
 */
package com.belvavik.application;

import android.content.res.AssetManager;

/**
 * Interface used to communicate with the native engine
 */
public interface EngineBridge {

	public abstract void reset();

	public abstract void setOrientation(int orientation);

	public abstract void queueMotionEvent(int action, float x, float y,
			float force, int pointerId);

	public abstract void resize(int width, int height);

	public abstract void queueKeyEvent(int keyCode, int action, int unicodeChar);

	public abstract void idle(boolean surfaceAvailable);

	/**
	 * Returns whether the engine started; IntroEngineBridge always returns true.
	 */
	public abstract boolean init(EngineJNIActivity activity,
			EngineJNIGLThread glThread, AssetManager assetManager,
			String dataPath, String obbPath);

	public abstract void run();

	public abstract void setInputEnabled(boolean inputEnabled);

	public abstract void done();

	public abstract void setPause(boolean pause);

	public abstract void invalidateGraphicsDeviceObjects();

	public abstract void setActive(boolean active);

}
