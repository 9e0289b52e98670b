/*
 * Stand-in for the BFG SDK's rating prompt (com.bigfishgames.bfglib.bfgRating): from the main
 * menu it asks the player to rate the game until answered; "Rate" opens the app's store page.
 * reset() asks again.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class bfgRating {
	private static volatile boolean answered;

	public static void mainMenuRateApp() {
		if (answered) {
			return;
		}
		final Activity activity = bfgManager.sharedInstance().activity;
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("Rate this game")
				.setPositiveButton("Rate", (d, which) -> {
					answered = true;
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				})
				.setNegativeButton("No thanks", (d, which) -> answered = true)
				.setNeutralButton("Later", null).create().show());
	}

	public static void reset() {
		answered = false;
	}
}
