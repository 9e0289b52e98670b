/*
 * Starts the game before each test and stops it after, then drives the BFG SDK wrapper that the
 * activity creates. It checks what reaches the engine, the log, the started activities and the
 * dialogs. Engine calls are gathered into one shared buffer, and engineGets runs the main looper
 * until a given line appears in it. The first test covers branding, forwarded notifications, event
 * logging, the share chooser and the offline alert. The second covers a purchase failing and then
 * completing once the product is marked as paid.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;
import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The BFG SDK as the game runs it: the shipped manifest declares its branding activity.
 */
@RunWith(HostRunner.class)
public class BfgSdkTest
{
	private static final String BRANDING = "com.bigfishgames.bfglib.bfgBrandingViewController";

	private EngineJNIActivity activity;
	/**
	 * Collects every NativeEngine.take result and is never cleared, so each engineGets search
	 * covers all calls since the test began, including lines already matched.
	 */
	private final StringBuilder engine = new StringBuilder();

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

	// Keeps the main looper running until the engine received the line.
	private void engineGets(String line)
	{
		// The appended newline makes the match a whole line, so a line that only starts with the
		// wanted text does not count; 5000 is the limit given to idleUntil.
		Host.idleUntil(() -> engine.append(NativeEngine.take()).indexOf(line + "\n") >= 0, 5000);
	}

	@Test
	public void sdkStartsBrandingAndServesTheEngine() throws Exception
	{
		assertEquals(BRANDING, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		EngineJNIBFGSdk sdk = activity.createBFGSdk();
		// Both notifications posted below reach the engine tagged with this handle, 42, as the
		// awaited lines show.
		sdk.init(42);
		NSNotificationCenter.defaultCenter().postNotification(new NSNotification(bfgManager.BFGPROMODASHBOARD_NOTIFICATION_MAINMENU, null));
		NSNotificationCenter.defaultCenter().postNotification(new NSNotification(bfgManager.BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED, null));
		engineGets("onMainMenu 42");
		engineGets("onSplashScreenFinished 42");

		// Clearing first makes get(0) the line written by this bfgLog call.
		ShadowLog.clear();
		sdk.bfgLog("logIAPButtonTapped", new ArrayList(Arrays.asList("3")));
		assertEquals("logIAPButtonTapped 3", ShadowLog.getLogsForTag("bfgGameReporting").get(0).msg);
		try
		{
			sdk.bfgLog("logIAPButtonTapped", new ArrayList());
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Wrong number of arguments in logIAPButtonTapped", e.getMessage());
		}

		sdk.tellAFriend("Play", "<b>Fun</b>", "friend@example.org");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("mailto:", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		// A null active network makes the device look offline, so showTerms shows the offline
		// alert instead of the terms.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk.showTerms();
		Host.idleFor(50);
		assertEquals("You appear to be offline. You need an internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void purchasesFailUnpaidAndCompletePaid() throws Exception
	{
		EngineJNIPurchaseService service = activity.createPurchaseService(10, 10, new HashMap());
		// Drains the calls made while the service was created, so they never reach the engine
		// buffer searched below.
		NativeEngine.take();
		service.purchase("gem");
		// The product is not marked as purchased yet, so the transaction arrives in state 1 with a
		// failure reason.
		engineGets("processTransactions 10 1 [product=gem id=null time=0 state=1 reason=Can't connect]");
		// A paid product completes: the SDK posts purchase-succeeded, which reaches the engine in state 0.
		bfgPurchase.sharedInstance().setPurchased("gem", true);
		service.purchase("gem");
		engineGets("processTransactions 10 1 [product=gem id=null time=0 state=0 reason=null]");
	}
}
