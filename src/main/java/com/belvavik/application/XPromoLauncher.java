/*
 * Optionally loads a context class by name through reflection and forwards start and stop to it.
 * When the class or its Activity constructor is unavailable, context stays null, isAvailable
 * returns false, and start and stop do nothing.
 */
package com.belvavik.application;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class XPromoLauncher {

	private Object context;
	private Class contextClass;

	@SuppressWarnings("unchecked")
	public XPromoLauncher(EngineJNIActivity activity) {
		try {
			contextClass = Class.forName("com.g5e.KDNativeContext");
		} catch (ClassNotFoundException e) {
			Log.i("engine", "KDNativeContext class not found");
			return;
		}
		Log.i("engine", "KDNativeContext class found");
		Constructor<?> constructor;
		try {
			constructor = contextClass.getConstructor(Activity.class);
			context = constructor.newInstance(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isAvailable() {
		return context != null;
	}

	public void start() {
		if (context != null) {
			try {
				// The native library is loaded on every start, before the reflective start call;
				// any failure is printed and swallowed.
				System.loadLibrary("xpromo");
				Method start = contextClass.getMethod("start");
				start.invoke(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (context != null) {
			try {
				Method stop = contextClass.getMethod("stop");
				stop.invoke(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
