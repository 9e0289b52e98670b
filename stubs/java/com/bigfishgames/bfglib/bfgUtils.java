/*
 * Stand-in for the BFG SDK's utilities (com.bigfishgames.bfglib.bfgUtils): an alert with an OK
 * button, shown on the UI thread whichever thread asks.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;

public class bfgUtils {
	public static void displayAlertWithTitle(final Activity activity, final String title,
			final String message) {
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message).setPositiveButton("OK", null).create().show());
	}
}
