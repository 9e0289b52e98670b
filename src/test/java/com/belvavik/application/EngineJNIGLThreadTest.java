/*
 * Launches the game activity step by step up to its GL view's surface. It checks how the GL thread
 * drives the engine through the calls NativeEngine records and the contexts HostEGL keeps. Cases
 * covered: the splash and first run, input, pause and resume, a new surface, a GL config change,
 * exit, and an intro engine with a lost context. Calls are gathered until an expected line
 * arrives, then returned and cleared. The host's clock is moved on explicitly to pass the splash
 * delay.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belvavik.host.Host;
import com.belvavik.host.HostEGL;
import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The GL thread as the game runs it: the engine stand-in drives checkGLState once a frame and its
 * record shows what reached the engine; the EGL stand-in shows the contexts made and destroyed.
 */
@RunWith(HostRunner.class)
public class EngineJNIGLThreadTest {
	private ActivityController<EngineJNIActivity> controller;
	private EngineJNIActivity activity;
	private final StringBuilder calls = new StringBuilder();

	@After
	public void stopGame() throws InterruptedException {
		// A test that already stopped the game leaves the thread dead, so stopping again is
		// skipped.
		if (activity != null && activity.glThread.isAlive())
			Host.stopGame(activity);
	}

	/** Starts the game activity with the engine (null: the native one) up to its GL view's surface. */
	private void launch(EngineBridge engine) {
		// Drains older calls so the first awaitEngine sees only this launch.
		NativeEngine.take();
		controller = Robolectric.buildActivity(EngineJNIActivity.class, new Intent()).create();
		activity = controller.get();
		// The engine is replaced after create but before start, resume and the surface.
		if (engine != null)
			activity.engine = engine;
		controller.start().resume().visible();
		// inputView is not there right away, so the looper runs until it exists before its surface
		// is delivered.
		Host.idleUntil(() -> activity.inputView != null, 5000);
		Host.deliverSurface(activity.inputView, Host.WIDTH, Host.HEIGHT);
	}

	/** Moves the host's clock past the splash. */
	private static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void startGame() {
		launch(null);
		passTime(EngineJNIActivity.SPLASH_DELAY_MS);
		awaitEngine("resize 800 480");
	}

	/** Keeps the host running until the engine got the call; answers every call so far. */
	private String awaitEngine(String call) {
		// The appended newline keeps a line that only starts with call from counting as a match.
		Host.idleUntil(() -> calls.append(NativeEngine.take()).indexOf(call + "\n") >= 0, 10000);
		String result = calls.toString();
		// Clearing after each match makes the next awaitEngine return only later calls.
		calls.setLength(0);
		return result;
	}

	private HostEGL.Context lastContext() {
		return HostEGL.contexts.get(HostEGL.contexts.size() - 1);
	}

	private static int configSize(HostEGL.Context context, int attribute) {
		int[] value = new int[1];
		((EGL10) EGLContext.getEGL()).eglGetConfigAttrib(null, context.config, attribute, value);
		return value[0];
	}

	@Test
	public void splashStaysItsDelayThenTheEngineRuns() {
		launch(null);
		assertSame(activity.inputView, activity.getRootLayout().getChildAt(0));
		assertTrue(activity.inputView.hasFocus());
		// During the splash the engine gets idle 0, after reset and init.
		String calls = awaitEngine("idle 0");
		assertTrue(calls, calls.startsWith("reset\ninit "));
		// One second short of the delay, the splash view with id 1 is still there even after 200
		// ms more of running.
		passTime(EngineJNIActivity.SPLASH_DELAY_MS - 1000);
		Host.idleFor(200);
		assertTrue(activity.findViewById(1) != null);
		// The last second ends the splash: the engine runs and is resized, and the splash view is
		// removed.
		passTime(1000);
		calls = awaitEngine("resize 800 480");
		assertTrue(calls, calls.contains("\nrun\n"));
		assertNull(activity.findViewById(1));
		assertTrue(activity.glThread.isReady());
	}

	@Test
	public void keyAndTouchReachTheEngineAndKeepTheScreenOn() {
		startGame();
		NativeEngine.take();
		activity.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		long now = SystemClock.uptimeMillis();
		activity.inputView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		String calls = NativeEngine.take();
		// 62 is KEYCODE_SPACE and 32 its character.
		assertTrue(calls, calls.contains("queueKeyEvent 62 1 32\n"));
		assertTrue(calls, calls.contains("queueMotionEvent 0 10.0 20.0 "));
		// The cpu lock is the last one the activity made.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pauseResumeAndANewSurfaceReachTheEngine() {
		startGame();
		controller.windowFocusChanged(true);
		awaitEngine("setActive 1");
		controller.pause();
		String calls = awaitEngine("setActive 0");
		// Pausing sends setPause 1 before setActive 0 and leaves the thread not ready; resuming
		// sends the reverse and resizes.
		assertTrue(calls, calls.startsWith("setPause 1\n"));
		assertFalse(activity.glThread.isReady());
		controller.resume();
		calls = awaitEngine("resize 800 480");
		assertTrue(calls, calls.startsWith("setPause 0\nsetActive 1\n"));
		Host.destroySurface(activity.inputView);
		// Waits until the render view drops the old surface before a new one of 640 x 400 is
		// delivered.
		Host.idleUntil(() -> activity.glThread.renderView.surface == null, 5000);
		Host.deliverSurface(activity.inputView, 640, 400);
		awaitEngine("resize 640 400");
	}

	@Test
	public void changeGLConfigMakesANewContextWithTheSettings() {
		startGame();
		HostEGL.Context old = lastContext();
		// Asks for client version 2, depth 24 and stencil 8; the engine first drops its graphics
		// objects, and the old context is destroyed.
		activity.glThread.changeGLConfig(2, true, true, 24, 8);
		String calls = awaitEngine("resize 800 480");
		assertTrue(calls, calls.startsWith("invalidateGraphicsDeviceObjects\n"));
		HostEGL.Context context = lastContext();
		assertNotSame(old, context);
		assertTrue(old.destroyed);
		assertEquals(2, context.clientVersion);
		assertEquals(24, configSize(context, EGL10.EGL_DEPTH_SIZE));
		assertEquals(8, configSize(context, EGL10.EGL_STENCIL_SIZE));
	}

	@Test
	public void requestExitEndsRunAndJoinReturns() throws InterruptedException {
		startGame();
		Host.stopGame(activity);
		assertFalse(activity.glThread.isAlive());
		assertTrue(activity.glThread.exited);
		String calls = NativeEngine.take();
		// The run loop ends before done is called, and the last context is destroyed too.
		assertTrue(calls, calls.endsWith("run end\ndone\n"));
		assertTrue(lastContext().destroyed);
	}

	@Test
	public void introEnginePlaysItsLoopUntilExit() throws InterruptedException {
		launch(new IntroEngineBridge());
		controller.windowFocusChanged(true);
		passTime(EngineJNIActivity.SPLASH_DELAY_MS);
		Host.idleUntil(() -> activity.videos.size() == 1, 5000);
		// The shipped intro.mp4 plays to its end.
		EngineJNIVideo video = (EngineJNIVideo) activity.videos.get(0);
		Host.idleUntil(() -> video.getVideoLayout() != null, 5000);
		Host.deliverSurface(Host.surfaceViews(video.getVideoLayout()).get(0), Host.WIDTH, Host.HEIGHT);
		Host.idleUntil(video::isFinished, 5000);
		// A context lost at a swap is made anew, with the intro's settings: GLES 1, depth and stencil.
		HostEGL.Context lost = lastContext();
		// Forces a context loss at the next swap so the thread must make a new context.
		HostEGL.loseContext();
		Host.idleUntil(() -> lastContext() != lost, 5000);
		assertTrue(lost.destroyed);
		HostEGL.Context context = lastContext();
		assertEquals(1, context.clientVersion);
		assertEquals(8, configSize(context, EGL10.EGL_STENCIL_SIZE));
		Host.stopGame(activity);
		assertTrue(context.destroyed);
		assertNull(activity.glThread.renderView.surface);
		assertFalse(activity.glThread.renderView.hasContext());
	}
}
