package com.g5e;

import android.app.Activity;

/**
 * Stand-in for the cross-promotion SDK's context (the SDK can't be had here): it only records
 * whether it runs for its activity.
 */
public class KDNativeContext {
	public static volatile KDNativeContext last;
	public final Activity activity;
	public volatile boolean running;

	public KDNativeContext(Activity activity) {
		this.activity = activity;
		last = this;
	}

	public void start() {
		running = true;
		System.out.println("xpromo: start");
	}

	public void stop() {
		running = false;
		System.out.println("xpromo: stop");
	}
}
