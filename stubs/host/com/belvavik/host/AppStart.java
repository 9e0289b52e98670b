package com.belvavik.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app on the Robolectric host (AppRun) from the launcher, or from the activity
 * the setting start.activity names, with the key presses and taps given in the setting
 * start.input, separated by ';': "key CODE" or "tap X Y".
 */
public final class AppStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
