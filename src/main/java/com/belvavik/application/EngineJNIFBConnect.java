package com.belvavik.application;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belvavik.annotation.JniExport;
import com.facebook.android.Facebook;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook connect for the engine: log in, publish to the feed and log out. Each engine call
 * blocks the calling thread the way showModalMessageBox does: the request runs on the UI thread and
 * the engine is pumped until its ConnectState finishes. The session is kept in the app's
 * preferences, so it survives restarts until logout clears it.
 */
@JniExport
public class EngineJNIFBConnect {
	private static final String PREFS_NAME = "facebook-session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "access_expires";

	final EngineJNIActivity activity;
	final Facebook facebook = new Facebook();
	// The data of the publish request being handled, for publish(ConnectState) and its retry.
	private Bundle publishData;

	public EngineJNIFBConnect(EngineJNIActivity activity) {
		this.activity = activity;
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		facebook.setAccessToken(preferences.getString(KEY_TOKEN, null));
		facebook.setAccessExpires(preferences.getLong(KEY_EXPIRES, 0));
	}

	@JniExport
	public boolean login() throws Exception {
		ConnectState state = new ConnectState();
		return waitFor(new FbRetryLogin(this, state), state);
	}

	/**
	 * data holds the feed dialog's parameters (name, link, description, ...) as strings.
	 */
	@JniExport
	public boolean publish(HashMap data) throws Exception {
		Bundle nativeData = new Bundle();
		for (Object item : data.entrySet()) {
			Map.Entry entry = (Map.Entry) item;
			nativeData.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		ConnectState state = new ConnectState();
		return waitFor(new DeferredConnect(this, state, nativeData), state);
	}

	@JniExport
	public boolean logout() throws Exception {
		final ConnectState state = new ConnectState();
		return waitFor(new UiTask() {
			@Override
			public void execute() {
				ProgressDialog dialog = ProgressDialog.show(activity, null, "Logging out...", true);
				new FBConnectThread(EngineJNIFBConnect.this, dialog, state).start();
			}
		}, state);
	}

	private boolean waitFor(UiTask task, ConnectState state) throws Exception {
		try {
			activity.deactivateEngine();
			AppUtils.runOnUiThreadAndWait(activity, task, true);
			while (!state.isFinished()) {
				activity.pumpEngine(true);
			}
		} finally {
			activity.activateEngine();
		}
		return state.getResult();
	}

	/**
	 * Publishes nativeData; without a valid session it logs in first and, once signed in,
	 * publishes again with the same state.
	 */
	void handleRequest(ConnectState state, Bundle nativeData) {
		publishData = nativeData;
		if (facebook.isSessionValid()) {
			publish(state);
		} else {
			login(new PublishAfterLogin(state));
		}
	}

	void login(ConnectState state) {
		facebook.authorize(activity, new FbLoginListener(this, state));
	}

	void publish(ConnectState state) {
		facebook.dialog(activity, "feed", publishData, new FbPublishListener(this, state));
	}

	void saveSession() {
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, facebook.getAccessToken()).putLong(KEY_EXPIRES, facebook.getAccessExpires()).commit();
	}

	void clearSession() {
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * The login a publish starts when it finds no valid session: a successful one publishes again
	 * with the publish's own state (FbRetryPublish), a failed one fails the publish.
	 */
	private class PublishAfterLogin extends ConnectState {
		private final ConnectState publishState;

		PublishAfterLogin(ConnectState publishState) {
			this.publishState = publishState;
		}

		@Override
		public void finish(boolean result) {
			super.finish(result);
			if (result) {
				new FbRetryPublish(EngineJNIFBConnect.this, publishState).execute();
			} else {
				publishState.finish(false);
			}
		}
	}
}
