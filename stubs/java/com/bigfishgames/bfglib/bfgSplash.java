/*
 * Stand-in for the BFG SDK's newsletter splash (com.bigfishgames.bfglib.bfgSplash): a sign-up
 * dialog shown until the player has signed up once; setNewsletterSent(false) shows it again.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;

public class bfgSplash {
	private static volatile boolean newsletterSent;

	public static void setNewsletterSent(boolean sent) {
		newsletterSent = sent;
	}

	public static void displayNewsletter(final Activity activity) {
		if (newsletterSent) {
			return;
		}
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("Newsletter")
				.setMessage("Sign up for news about new games?")
				.setPositiveButton("Sign up", (d, which) -> newsletterSent = true)
				.setNegativeButton("No thanks", null).create().show());
	}
}
