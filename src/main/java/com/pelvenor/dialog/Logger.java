package com.pelvenor.dialog;

import android.util.Log;

/**
 * Log output of the store dialogs.
 * 
 */
final class Logger {
	// Constants
	private static final String TAG = "StoreDialog";

	// Methods
	/**
	 * Log a message.
	 * 
	 * @param message
	 *            Message
	 */
	static void log(final String message) {
		Log.d(TAG, message);
	}

	/**
	 * Log an exception with its stack trace.
	 * 
	 * @param ex
	 *            Exception
	 */
	static void log(final Exception ex) {
		Log.e(TAG, ex.toString(), ex);
	}
}
