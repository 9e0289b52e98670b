/*
 * Stand-in for the Facebook SDK's session object, Facebook, and its DialogListener. No Facebook
 * service is reachable: sign-in always completes with an access token this object numbers itself,
 * valid for an hour; the feed dialog needs a valid session and answers with a post id it numbers
 * itself, unless a test's own call to cancelDialogs makes the dialogs answer as cancelled. Answers
 * arrive on the main thread, after the call returns, as the SDK's own dialogs do.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
	private static final long SESSION_LIFETIME_MS = 60 * 60 * 1000L;

	private static int lastToken;
	private static int lastPost;
	private static volatile boolean dialogsCancelled;

	private String accessToken;
	private long accessExpires;

	/**
	 * The test's own call: while set, every dialog answers as cancelled by the user.
	 */
	public static void cancelDialogs(boolean cancelled) {
		dialogsCancelled = cancelled;
	}

	private static synchronized int next(boolean post) {
		return post ? ++lastPost : ++lastToken;
	}

	/**
	 * The answer to a sign-in or a dialog, on the main thread.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	/** Whether the session is valid: a token that has not expired (0 never expires). */
	public synchronized boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token, or null. */
	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** When the access token expires, in milliseconds since the epoch. */
	public synchronized long getAccessExpires() {
		return accessExpires;
	}

	public synchronized void setAccessToken(String token) {
		accessToken = token;
	}

	public synchronized void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	/** Signs in: the session gets a new token and the listener the completed sign-in's values. */
	public void authorize(Activity activity, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Bundle values = new Bundle();
			synchronized (this) {
				accessToken = "token-" + next(false);
				accessExpires = System.currentTimeMillis() + SESSION_LIFETIME_MS;
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(SESSION_LIFETIME_MS / 1000));
			}
			listener.onComplete(values);
		});
	}

	/** Opens a dialog; "feed" posts parameters to the signed-in user's feed. */
	public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (dialogsCancelled) {
				listener.onCancel();
			} else if (!"feed".equals(action)) {
				listener.onError(new DialogError("Unknown dialog " + action));
			} else if (!isSessionValid()) {
				listener.onFacebookError(new FacebookError("No valid session"));
			} else {
				Bundle values = new Bundle();
				values.putString("post_id", String.valueOf(next(true)));
				listener.onComplete(values);
			}
		});
	}

	/** Logs out: the session's token is dropped. */
	public void logout(Context context) throws MalformedURLException, IOException {
		synchronized (this) {
			accessToken = null;
			accessExpires = 0;
		}
	}
}
