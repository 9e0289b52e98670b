/*
 * Tests AppUtils helpers under the host runner: the key shuffle round trip, the offline check with
 * its alert, and running a task on the UI thread from another thread. The last test calls
 * NativeEngine.take once before its work and ignores the result, then checks a later take.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * AppUtils' helpers as their callers use them.
 */
@RunWith(HostRunner.class)
public class AppUtilsTest
{
	@Test
	public void unshuffleKeyUndoesShuffleKey()
	{
		String text = "made-up text standing for a key, 0123456789";
		AppUtils.setPublicKey(text);
		// The inequality check proves shuffling changed the text, so the round trip below is not
		// trivially true.
		String shuffled = AppUtils.shuffleKey();
		assertNotEquals(text, shuffled);
		assertEquals(text, AppUtils.unshuffleKey(shuffled));
	}

	@Test
	public void ensureNetworkOrAlertShowsTheOfflineDialog()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(AppUtils.ensureNetworkOrAlert(activity));
		// With no active network the helper answers false. Idling the main looper runs posted
		// work, so the alert shows before its message is read.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AppUtils.ensureNetworkOrAlert(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You appear to be offline. You need an internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void runOnUiThreadAndWaitRunsTheTaskThereAndRethrows() throws InterruptedException
	{
		// Only the engine is needed: it is pumped while the caller waits.
		EngineJNIActivity activity = Robolectric.buildActivity(EngineJNIActivity.class).get();
		RuntimeException failure = new RuntimeException("task failed");
		Thread[] ranOn = new Thread[1];
		Exception[] caught = new Exception[1];
		NativeEngine.take();
		// The call comes from a separate thread so the task can be seen to run on the main
		// looper's thread while the caller waits.
		Thread caller = new Thread(() -> {
			try
			{
				AppUtils.runOnUiThreadAndWait(activity, () -> {
					ranOn[0] = Thread.currentThread();
					throw failure;
				}, false);
			}
			catch (Exception e)
			{
				caught[0] = e;
			}
		});
		caller.start();
		// The main looper is pumped until the caller ends, with a limit of 5000, because the
		// caller waits on work only that looper runs.
		Host.idleUntil(() -> !caller.isAlive(), 5000);
		caller.join();
		// The task ran on the main thread, and its exception reached the caller as the same
		// object, not wrapped.
		assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
		assertSame(failure, caught[0]);
		assertTrue(NativeEngine.take().contains("idle 0\n"));
	}
}
