/*
 * Stand-in for the BFG SDK's manager (com.bigfishgames.bfglib.bfgManager), which the app reaches
 * only by reflection (BfgSdkBridge). It keeps the game's activity, posts the cold and warm start
 * notifications when that activity resumes, starts the branding activity, and shows the more-games
 * and web pages as plain dialogs whose closing is posted as a notification.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class bfgManager {
	public static final String BFGPROMODASHBOARD_NOTIFICATION_COLDSTART = "BFGPROMODASHBOARD_NOTIFICATION_COLDSTART";
	public static final String BFGPROMODASHBOARD_NOTIFICATION_WARMSTART = "BFGPROMODASHBOARD_NOTIFICATION_WARMSTART";
	public static final String BFGPROMODASHBOARD_NOTIFICATION_MAINMENU = "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU";
	public static final String BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED = "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED";
	public static final String BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED = "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED";

	private static bfgManager instance;

	Activity activity;
	private boolean coldStart;
	private boolean paused;

	/**
	 * Starts a new SDK session: a fresh notification center and purchase service. Without a saved
	 * state the next resume is a cold start.
	 */
	public static synchronized void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		NSNotificationCenter.reset();
		bfgPurchase.reset();
		instance = new bfgManager();
		instance.activity = activity;
		instance.coldStart = savedInstanceState == null;
	}

	public static synchronized bfgManager sharedInstance() {
		return instance;
	}

	public void activityCreated(Activity activity) {
		this.activity = activity;
	}

	public void activityFinished(Class activityClass) {
		if (activity != null && activity.getClass() == activityClass) {
			activity = null;
		}
	}

	public void destroy() {
		synchronized (bfgManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * The first resume after a cold start posts the cold-start notification; a resume after a
	 * pause posts the warm-start one.
	 */
	public void resume(Class activityClass) {
		String name = null;
		if (coldStart) {
			name = BFGPROMODASHBOARD_NOTIFICATION_COLDSTART;
		} else if (paused) {
			name = BFGPROMODASHBOARD_NOTIFICATION_WARMSTART;
		}
		coldStart = false;
		paused = false;
		if (name != null) {
			NSNotificationCenter.defaultCenter().postNotification(
					new NSNotification(name, activityClass.getName()));
		}
	}

	public void pause(Class activityClass) {
		paused = true;
	}

	// No ads are served here.
	public void startAds(int placement) {
	}

	public void stopAds() {
	}

	public void startBranding() {
		activity.startActivity(new Intent(activity, bfgBrandingViewController.class));
	}

	public void showMoreGames() {
		showPage("More Games", BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED);
	}

	public void showTerms() {
		showPage("Terms of Use", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
	}

	public void showPrivacy() {
		showPage("Privacy Policy", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
	}

	public void showSupport() {
		showPage("Support", BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED);
	}

	/**
	 * No store catalog is reachable, so nothing is known about a product: the table is empty.
	 */
	public Hashtable<String, String> productInformation(String productId) {
		return new Hashtable<String, String>();
	}

	// Shown on the UI thread (the engine calls from its own); closing it posts closedNotification.
	private void showPage(final String title, final String closedNotification) {
		final Activity owner = activity;
		owner.runOnUiThread(() -> {
			AlertDialog dialog = new AlertDialog.Builder(owner).setTitle(title)
					.setPositiveButton("Close", null).create();
			dialog.setOnDismissListener(d -> NSNotificationCenter.defaultCenter().postNotification(
					new NSNotification(closedNotification, null)));
			dialog.show();
		});
	}
}
