package com.belvavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.IntroEngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of the start, and no more: starts the manifest's launcher activity (or the one
 * the setting start.activity names), follows each activity it starts (giving its window the focus),
 * delivers each SurfaceView's surface, keeps the main looper running, presses the positive button of
 * a dialog shown before the game, gives the game the intro engine when the setting start.engine is
 * "intro", hands the key presses and taps of the setting start.input to the game's view, prints
 * what each screen shows and finishes the game at the end of the input, once its videos finished.
 */
@RunWith(HostRunner.class)
public class AppRun {
	private final Set<View> surfaced = new HashSet<>();
	private String shown = "";

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String activity = System.getProperty("start.activity", "");
		Intent intent = activity.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, activity);
		ActivityController<? extends Activity> controller = launch(intent);
		while (!(controller.get() instanceof EngineJNIActivity)) {
			Intent next = step(controller.get());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				System.out.println("host: pressing [" + button.getText() + "]");
				button.performClick();
				continue;
			}
			if (controller.get().isFinishing()) {
				System.out.println("host: " + controller.get().getClass().getSimpleName() + " finished");
				controller.pause().stop().destroy();
				if (next == null || next.getComponent() == null)
					return;
			}
			if (next != null && next.getComponent() != null)
				controller = launch(next);
		}
		EngineJNIActivity game = (EngineJNIActivity) controller.get();
		long end = SystemClock.uptimeMillis() + EngineJNIActivity.SPLASH_DELAY_MS + 10000;
		while (game.getGLThread() == null || !game.getGLThread().isReady()) {
			if (game.isFinishing() || SystemClock.uptimeMillis() > end) {
				System.out.println("host: the game did not start");
				return;
			}
			Intent started = step(game);
			if (started != null)
				System.out.println("host: the game starts " + started.getComponent().getClassName() + ", the host stays on the game");
		}
		for (String line : System.getProperty("start.input", "").split(";")) {
			String[] word = line.trim().split("\\s+");
			if (word[0].equals("key")) {
				int code = Integer.parseInt(word[1]);
				game.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				game.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (word[0].equals("tap")) {
				float x = Float.parseFloat(word[1]), y = Float.parseFloat(word[2]);
				long now = SystemClock.uptimeMillis();
				game.inputView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				game.inputView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
			Host.idleFor(200);
			show(game);
		}
		end = SystemClock.uptimeMillis() + 10000;
		while (videoPlays(game) && SystemClock.uptimeMillis() < end)
			step(game);
		System.out.println("host: finishing the game");
		game.finishByUser();
		controller.pause().stop().destroy();
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		System.out.println("host: starting " + intent.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (controller.get() instanceof EngineJNIActivity && System.getProperty("start.engine", "").equals("intro"))
			((EngineJNIActivity) controller.get()).engine = new IntroEngineBridge();
		controller.start().postCreate(null).resume().visible();
		// A device gives the resumed activity's window the focus.
		controller.windowFocusChanged(true);
		return controller;
	}

	/** One turn of the host: surfaces delivered, the looper run, the screen printed. */
	private Intent step(Activity activity) {
		show(activity);
		for (SurfaceView view : Host.surfaceViews(activity.getWindow().getDecorView())) {
			// Each SurfaceView gets its surface once, always sized Host.WIDTH by Host.HEIGHT
			// (800x480) whatever the view's own size; a device reports the surface's actual size
			// and can create a surface again after it was destroyed.
			if (surfaced.add(view))
				Host.deliverSurface(view, Host.WIDTH, Host.HEIGHT);
		}
		Host.idleFor(50);
		show(activity);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void show(Activity activity) {
		StringBuilder screen = new StringBuilder();
		texts(activity.getWindow().getDecorView(), screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append(" | dialog:");
			if (dialog instanceof AlertDialog) {
				screen.append(" \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" \"")
						.append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
				for (int which = -3; which <= -1; which++) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE)
						screen.append(" [").append(button.getText()).append(']');
				}
			}
			else
				texts(dialog.getWindow().getDecorView(), screen);
		}
		if (!screen.toString().equals(shown)) {
			shown = screen.toString();
			System.out.println("screen: " + activity.getClass().getSimpleName() + shown);
		}
	}

	/** A video view on the game's screen whose player has not finished. */
	private static boolean videoPlays(EngineJNIActivity game) {
		for (SurfaceView view : Host.surfaceViews(game.getWindow().getDecorView())) {
			HostMediaPlayer player = HostMediaPlayer.showing(view.getHolder());
			if (view != game.inputView && (player == null || player.getState() != State.PLAYBACK_COMPLETED))
				return true;
		}
		return false;
	}

	private static void texts(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		HostMediaPlayer player = view instanceof SurfaceView ? HostMediaPlayer.showing(((SurfaceView) view).getHolder()) : null;
		if (player != null) {
			State state = player.getState();
			screen.append(" video ").append(view.getLeft()).append(',').append(view.getTop()).append(' ').append(view.getWidth())
					.append('x').append(view.getHeight()).append(' ').append(state == State.STARTED ? "playing"
							: state == State.PLAYBACK_COMPLETED ? "finished" : state.toString().toLowerCase());
		}
		if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0)
			screen.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), screen);
		}
	}
}
