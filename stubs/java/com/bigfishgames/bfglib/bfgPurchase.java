/*
 * Stand-in for the BFG SDK's purchase service (com.bigfishgames.bfglib.bfgPurchase), reached by
 * reflection from BfgSdkBridge. No store is reachable: every product is unpaid unless a test's own
 * call to setPurchased marks it paid. Completing or cancelling a purchase posts the matching
 * notification with the product id as its target.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;

import java.util.HashSet;

public class bfgPurchase {
	public static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION";
	public static final String NOTIFICATION_PURCHASE_VALIDATION_FAILED = "NOTIFICATION_PURCHASE_VALIDATION_FAILED";
	public static final String NOTIFICATION_PURCHASE_VALIDATION_SUCCEEDED = "NOTIFICATION_PURCHASE_VALIDATION_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_ASKUSER = "NOTIFICATION_PURCHASE_ASKUSER";
	public static final String NOTIFICATION_PURCHASE_SUCCEEDED = "NOTIFICATION_PURCHASE_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_FAILED = "NOTIFICATION_PURCHASE_FAILED";
	public static final String NOTIFICATION_RESTORE_SUCCEEDED = "NOTIFICATION_RESTORE_SUCCEEDED";
	public static final String NOTIFICATION_RESTORE_FAILED = "NOTIFICATION_RESTORE_FAILED";

	private static bfgPurchase instance;

	private final HashSet<String> purchased = new HashSet<String>();

	public static synchronized bfgPurchase sharedInstance() {
		if (instance == null) {
			instance = new bfgPurchase();
		}
		return instance;
	}

	// A new SDK session (bfgManager.initializeWithActivity) starts with nothing paid.
	static synchronized void reset() {
		instance = null;
	}

	// There is no store connection to set up, start, resume, stop or clean up.
	public void setupService(Activity activity) {
	}

	public void startUsingService() {
	}

	public void resumeUsingService() {
	}

	public void stopUsingService() {
	}

	public void cleanupService() {
	}

	public synchronized boolean isPurchased(String productId) {
		return purchased.contains(productId);
	}

	/**
	 * The test's own call: marks a product paid (or unpaid again).
	 */
	public synchronized void setPurchased(String productId, boolean paid) {
		if (paid) {
			purchased.add(productId);
		} else {
			purchased.remove(productId);
		}
	}

	public void completePurchase(String productId) {
		NSNotificationCenter.defaultCenter().postNotification(
				new NSNotification(NOTIFICATION_PURCHASE_SUCCEEDED, productId));
	}

	public void cancelPurchase(String productId) {
		NSNotificationCenter.defaultCenter().postNotification(
				new NSNotification(NOTIFICATION_PURCHASE_FAILED, productId));
	}
}
