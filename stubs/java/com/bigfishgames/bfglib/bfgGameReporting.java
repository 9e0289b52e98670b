/*
 * Stand-in for the BFG SDK's game reporting (com.bigfishgames.bfglib.bfgGameReporting): no
 * reporting server is reachable, so each reported event is written to the log (tag
 * "bfgGameReporting") with its arguments.
 */
package com.bigfishgames.bfglib;

import android.util.Log;

public class bfgGameReporting {
	public static final int BFG_PURCHASE_BUTTON_BUY = 1;

	private static final String TAG = "bfgGameReporting";
	private static bfgGameReporting instance;

	private int purchaseButton;

	public static synchronized bfgGameReporting sharedInstance() {
		if (instance == null) {
			instance = new bfgGameReporting();
		}
		return instance;
	}

	private void report(String event, Object argument) {
		Log.i(TAG, argument == null ? event : event + " " + argument);
	}

	// The button the next purchase is made from; a successful purchase reports it.
	public void setPurchaseButton(int button) {
		purchaseButton = button;
	}

	public void logLevelStart(String level) {
		report("logLevelStart", level);
	}

	public void logMainMenuShown() {
		report("logMainMenuShown", null);
	}

	public void logRateMainMenuCanceled() {
		report("logRateMainMenuCanceled", null);
	}

	public void logOptionsShown() {
		report("logOptionsShown", null);
	}

	public void logPurchaseSuccessful() {
		report("logPurchaseSuccessful", purchaseButton);
	}

	public void logPurchaseMainMenuShown() {
		report("logPurchaseMainMenuShown", null);
	}

	public void logPurchasePayWallShown(String paywall) {
		report("logPurchasePayWallShown", paywall);
	}

	public void logLevelFinished(String level) {
		report("logLevelFinished", level);
	}

	public void logMiniGameStart(String miniGame) {
		report("logMiniGameStart", miniGame);
	}

	public void logMiniGameSkipped(String miniGame) {
		report("logMiniGameSkipped", miniGame);
	}

	public void logMiniGameFinished(String miniGame) {
		report("logMiniGameFinished", miniGame);
	}

	public void logAchievementEarned(String achievement) {
		report("logAchievementEarned", achievement);
	}

	public void logTellAFriendTapped() {
		report("logTellAFriendTapped", null);
	}

	public void logIAPButtonTapped(int button) {
		report("logIAPButtonTapped", button);
	}

	public void logGameCompleted() {
		report("logGameCompleted", null);
	}
}
