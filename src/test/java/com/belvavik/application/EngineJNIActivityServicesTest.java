/*
 * Calls the game activity's engine-facing services the way the engine does: the modal box, the
 * soft keyboard, URLs, the wallpaper, the wake lock and device queries. Tests that need a running
 * GL thread start the full game; the others stop at the splash through createActivity. After each
 * test any open dialog is dismissed. The main looper is then run for the splash delay, so a GL
 * thread still waiting on the splash can move on before the game is stopped.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.belvavik.host.HostWallpaperManager;
import com.belvavik.host.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The services the engine asks the game activity for, called as the engine calls them; those the
 * engine needs blocked or answered on its GL thread run there in a started game.
 */
@RunWith(HostRunner.class)
public class EngineJNIActivityServicesTest
{
	/**
	 * Set only by startGame; the keyboard test needs it to give the window focus.
	 */
	private ActivityController<EngineJNIActivity> controller;
	private EngineJNIActivity activity;

	private void startGame()
	{
		controller = Host.startGame(new Intent());
		activity = controller.get();
	}

	/** The activity up to its splash; its GL thread waits out the splash until the test ends. */
	private void createActivity()
	{
		activity = Robolectric.buildActivity(EngineJNIActivity.class, new Intent()).setup().get();
	}

	@After
	public void stopGame() throws InterruptedException
	{
		// A box left open (a failed test) would keep the engine blocked.
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS));
		Host.stopGame(activity);
	}

	/** The engine shows a box on its GL thread; the answer is -3 until the call returns. */
	private AtomicInteger boxFromEngine(String negative, String neutral)
	{
		// Atomic because the GL thread writes it while the test thread polls it; the tests expect
		// 1 for the negative button and -1 for back.
		AtomicInteger result = new AtomicInteger(-3);
		// The box is opened from the GL thread because the call blocks its thread until the box is
		// answered.
		activity.runOnGLThread(() -> {
			try
			{
				result.set(activity.showModalMessageBox("Title", "Message", "Yes", negative, neutral));
			}
			catch (Exception e)
			{
				// Wraps the checked exception so it can leave the Runnable.
				throw new RuntimeException(e);
			}
		});
		return result;
	}

	private AlertDialog awaitDialogAfter(AlertDialog previous)
	{
		// Waits for a dialog other than previous, so a second box is not mistaken for the first.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous, 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void modalMessageBoxBlocksTheEngineUntilAButtonOrBack()
	{
		startGame();
		// Drains startup calls so the record read below holds only calls made while the box is
		// open.
		NativeEngine.take();
		AtomicInteger result = boxFromEngine("No", "");
		AlertDialog dialog = awaitDialogAfter(null);
		// An empty neutral label hides that button; the second box's "Later" shows it.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		Host.idleFor(100);
		String calls = NativeEngine.take();
		// While the box is open, engine input is off and the engine keeps getting idle frames;
		// input comes back on only once a button answers.
		assertTrue(calls, calls.contains("setInputEnabled 0\nidle 1\n"));
		assertFalse(calls, calls.contains("setInputEnabled 1"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(() -> result.get() != -3, 5000);
		assertEquals(1, result.get());
		assertTrue(NativeEngine.take().endsWith("setInputEnabled 1\n"));

		AtomicInteger back = boxFromEngine("No", "Later");
		dialog = awaitDialogAfter(dialog);
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.onBackPressed();
		Host.idleUntil(() -> back.get() != -3, 5000);
		assertEquals(-1, back.get());
	}

	@Test
	public void keyboardShowsAndHidesAndTheWorkaroundShowsItOnceMore()
	{
		ShadowBuild.setBoard("mecha");
		startGame();
		controller.windowFocusChanged(true);
		ShadowInputMethodManager ime = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		List<Boolean> shown = new ArrayList<>();
		// Records each visibility change the activity asks for, in order.
		ime.setSoftInputVisibilityHandler(shown::add);
		activity.runOnGLThread(() -> activity.changeScreenKeyboardState(true));
		Host.idleUntil(ime::isSoftInputVisible, 5000);
		// The keyboard reports it was shown (2): hidden and shown again, once only.
		ResultReceiver receiver = ReflectionHelpers.getField(activity, "resultReceiver");
		// Sent twice so the second send can be shown to add nothing more to shown.
		receiver.send(2, null);
		receiver.send(2, null);
		Host.idleFor(50);
		assertEquals(Arrays.asList(true, false, true), shown);
		activity.runOnGLThread(() -> activity.changeScreenKeyboardState(false));
		Host.idleUntil(() -> !ime.isSoftInputVisible(), 5000);
	}

	@Test
	public void openUrlViewsTheUrlOrOpensTheShop()
	{
		createActivity();
		// the BFG SDK's cold start has started its branding
		shadowOf(activity).clearNextStartedActivities();
		// An empty URL starts nothing.
		activity.openUrl("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.openUrl("http://example.org/game");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/game", view.getDataString());
		// A URL without a scheme is still passed on unchanged as the view intent's data.
		activity.openUrl("example.org/game");
		assertEquals("example.org/game", shadowOf(activity).getNextStartedActivity().getDataString());
		// A URL with this scheme opens a shop details action, with the ean query value as an
		// extra, instead of a view intent.
		activity.openUrl("nookapps://details?ean=2940000000001");
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", shop.getAction());
		assertEquals("2940000000001", shop.getStringExtra("product_details_ean"));
	}

	@Test
	public void installWallpaperSetsTheEnginePixels()
	{
		createActivity();
		// Pixels are row by row in a 2 x 2 image, so index 2, the blue one, lands at x 0, y 1.
		int[] pixels = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };
		assertTrue(activity.installWallpaper(pixels, 2, 2));
		assertEquals(0xff0000ff, HostWallpaperManager.wallpaper.getPixel(0, 1));
	}

	@Test
	public void setWakeLockHoldsAndReleasesTheScreenLock()
	{
		createActivity();
		// The screen lock is a private field, read by reflection so its held state can be checked
		// directly.
		PowerManager.WakeLock screen = ReflectionHelpers.getField(activity, "wakeLock");
		activity.setWakeLock(true);
		assertTrue(screen.isHeld());
		activity.setWakeLock(false);
		assertFalse(screen.isHeld());
	}

	@Test
	public void deviceQueriesAnswerTheEngine()
	{
		createActivity();
		// The host's screen is portrait, 320 x 470 at 160 dpi.
		assertEquals(470, activity.getDisplayWidth());
		assertEquals(320, activity.getDisplayHeight());
		assertEquals(160, activity.getDisplayDpi());

		Locale old = Locale.getDefault();
		// Each row holds a language, a country and the expected id: Taiwan gives CH, Portugal
		// PTEU, Brazil PT, and an empty locale falls back to EN.
		String[][] locales = { { "ja", "JP", "JP" }, { "ko", "KR", "KR" }, { "zh", "TW", "CH" },
				{ "pt", "PT", "PTEU" }, { "pt", "BR", "PT" }, { "de", "DE", "DE" }, { "", "", "EN" } };
		for (String[] locale : locales)
		{
			Locale.setDefault(new Locale(locale[0], locale[1]));
			assertEquals(locale[2], activity.getSystemLocaleId());
		}
		// Restores the default locale, which the whole JVM shares.
		Locale.setDefault(old);

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 << 20 is 300 MiB, 314572800 bytes, which comes back unchanged as free memory.
		memory.availMem = 300L << 20;
		shadowOf(am).setMemoryInfo(memory);
		assertEquals(300L << 20, activity.getFreeMemory());
		long used = activity.getProcessMemoryUsage();
		// Usage is positive and a multiple of 1024, that is, a whole number of KiB.
		assertTrue(used > 0 && used % 1024 == 0);

		assertEquals(35, activity.getSdkInt());
		assertEquals("robolectric", activity.getDeviceModel());
		assertEquals("com.belvavik.application", activity.getPackageName());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", activity.getInternalDataPath());
		assertEquals("http://localhost:8765/store", activity.getApplicationManifestString("STORE_SERVER_URL"));
		assertNull(activity.getApplicationManifestString("NO_SUCH_KEY"));

		// False until the device configuration reports reqGlEsVersion 0x20000, which is GLES 2.0
		// with the major version in the upper 16 bits.
		assertFalse(activity.isOpenGLES20Supported());
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(gles2);
		assertTrue(activity.isOpenGLES20Supported());
		assertTrue(activity.isOpenSLAvailable());
	}
}
