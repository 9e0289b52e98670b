package com.belvavik.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host stand-in for the process memory query, which Robolectric leaves unanswered: the Java heap
 * in use, in kilobytes, as the process's proportional set size.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		Runtime runtime = Runtime.getRuntime();
		for (int i = 0; i < pids.length; i++) {
			result[i] = new Debug.MemoryInfo();
			result[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
		}
		return result;
	}
}
