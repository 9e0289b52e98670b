package com.belvavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belvavik.application.EngineJNIActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part around the app on Robolectric: keeps the paused main looper running
 * while other threads wait on it, delivers surfaces, and starts and stops the game activity.
 */
public final class Host {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	/** Keeps the main looper running for the given time. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
		}
	}

	/** Keeps the main looper running until the condition holds; fails after the timeout. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			idle();
		}
	}

	private static long clock = System.currentTimeMillis();

	/** Runs the main looper, its clock kept in step with the real one, as on a device. */
	private static void idle() {
		long now = System.currentTimeMillis();
		if (now > clock) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
		}
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The surface of the view is created, then changed to the given size, as a device does. */
	public static void deliverSurface(SurfaceView view, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(1, width, height);
	}

	/** The surface of the view is destroyed, as a device does when the window goes. */
	public static void destroySurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
	}

	/** Every SurfaceView under the view, depth first. */
	public static List<SurfaceView> surfaceViews(View view) {
		List<SurfaceView> result = new ArrayList<>();
		if (view instanceof SurfaceView)
			result.add((SurfaceView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				result.addAll(surfaceViews(((ViewGroup) view).getChildAt(i)));
		}
		return result;
	}

	/**
	 * Starts the game activity with the intent, delivers its GL view's surface and returns once the
	 * engine runs (the splash stays SPLASH_DELAY_MS first).
	 */
	public static ActivityController<EngineJNIActivity> startGame(Intent intent) {
		ActivityController<EngineJNIActivity> controller = Robolectric.buildActivity(EngineJNIActivity.class, intent).setup();
		EngineJNIActivity activity = controller.get();
		idleUntil(() -> activity.inputView != null, 10000);
		deliverSurface(activity.inputView, WIDTH, HEIGHT);
		idleUntil(() -> activity.getGLThread().isReady(), EngineJNIActivity.SPLASH_DELAY_MS + 10000);
		return controller;
	}

	/** Stops the game's GL thread as onDestroy would, without ending the process. */
	public static void stopGame(EngineJNIActivity activity) throws InterruptedException {
		activity.glThread.requestExit();
		while (activity.glThread.isAlive()) {
			idle();
		}
		activity.glThread.join();
	}
}
