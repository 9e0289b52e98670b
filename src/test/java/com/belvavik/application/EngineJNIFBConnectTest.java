/*
 * Drives the Facebook connect wrapper through login, publish, a cancelled publish, logout, and a
 * publish that must log in again. Each call runs on the GL thread through engine while the test
 * thread keeps the main looper running, so dialogs on the main thread can finish. The session is
 * checked through a freshly created wrapper, which shows the state is shared across wrappers.
 */
package com.belvavik.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.facebook.android.Facebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Facebook connect as the engine drives it: each call made on the GL thread blocks there while the
 * test keeps the main looper running.
 */
@RunWith(HostRunner.class)
public class EngineJNIFBConnectTest
{
	private EngineJNIActivity activity;

	@Before
	public void startGame()
	{
		activity = Host.startGame(new Intent()).get();
	}

	@After
	public void stopGame() throws InterruptedException
	{
		Host.stopGame(activity);
	}

	private boolean engine(Callable<Boolean> call)
	{
		// Holds the Boolean answer or the caught exception; null means the call has not returned
		// yet.
		AtomicReference<Object> answer = new AtomicReference<Object>();
		activity.runOnGLThread(() -> {
			try
			{
				answer.set(call.call());
			}
			catch (Exception e)
			{
				answer.set(e);
			}
		});
		Host.idleUntil(() -> answer.get() != null, 5000);
		if (answer.get() instanceof Exception)
			throw new AssertionError(answer.get());
		return (Boolean) answer.get();
	}

	@Test
	public void loginPublishLogout()
	{
		EngineJNIFBConnect connect = activity.createFBConnect();
		assertTrue(engine(connect::login));
		assertTrue(activity.createFBConnect().facebook.isSessionValid());

		HashMap data = new HashMap();
		data.put("name", "New high score");
		assertTrue(engine(() -> connect.publish(data)));
		// Makes dialogs end as cancelled so publish answers false; the finally resets this for
		// later tests.
		Facebook.cancelDialogs(true);
		try
		{
			assertFalse(engine(() -> connect.publish(data)));
		}
		finally
		{
			Facebook.cancelDialogs(false);
		}

		assertTrue(engine(connect::logout));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(progress).hasBeenDismissed());
		assertFalse(activity.createFBConnect().facebook.isSessionValid());

		// Without a session a publish logs in first, then publishes again.
		assertTrue(engine(() -> connect.publish(data)));
		assertTrue(activity.createFBConnect().facebook.isSessionValid());
	}
}
