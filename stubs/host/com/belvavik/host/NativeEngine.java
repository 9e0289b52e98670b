package com.belvavik.host;

/**
 * Reads the calls the native engine stand-in (stubs/native/engine.c) received.
 */
public final class NativeEngine {
	static {
		try {
			Class.forName("com.belvavik.application.EngineJNILib");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The calls since the last take, one line each, oldest first. */
	public static native String take();
}
