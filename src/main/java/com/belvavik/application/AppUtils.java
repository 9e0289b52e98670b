/*
 * Gathers static helpers for an engine-hosting Android activity. They build a splash view from a
 * drawable found by name, read manifest metadata, cache landscape-ordered display metrics, and
 * check connectivity and declared activities. They also run a UiTask on the main thread while the
 * calling thread keeps pumping the engine. Two static fields hold shared state: publicKey, which
 * initPublicKey or setPublicKey must fill before shuffleKey runs, and displayMetrics, which the
 * first getDisplayMetrics call fills and later calls return unchanged. The blocking runner hands
 * work to BlockingTaskRunnable and polls its finished flag under that runnable's own lock.
 */
package com.belvavik.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class AppUtils {

    /**
     * Looks the drawable up by the name "splash" at run time, so a build without that drawable
     * gets null instead of a view; callers must handle null.
     */
    public static ImageView createSplashImage(final Context context) {

        final int imageResId = context.getResources().getIdentifier("drawable/splash", null, context.getPackageName());

        ImageView splashImage = null;

        if (imageResId != 0) {
            splashImage = new ImageView(context);
            splashImage.setImageResource(imageResId);
            splashImage.setId(1);
            // FIT_XY stretches the image to fill the whole view, ignoring its aspect ratio.
            splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
            splashImage.setFocusable(false);
        }

        return splashImage;
    }
    /**
     * Written by initPublicKey and setPublicKey and read by shuffleKey, which throws
     * NullPointerException if neither ran first.
     */
    static private String publicKey;

    // Swaps characters of the stored key in a fixed pattern; unshuffleKey reverses it
    public static String shuffleKey() {
        final int len = publicKey.length();
        final StringBuilder key = new StringBuilder(publicKey);
        for (int i = 0; i < 1024; ++i) {
            // Both indices wrap modulo the key length, so the key must be non-empty; a length of 0
            // makes % throw ArithmeticException. Example with len 10 at i = 0: first = 1829 % 10 =
            // 9 and second = 1911 % 10 = 1, so characters 9 and 1 trade places. A step where first
            // equals second leaves the key unchanged.
            final int first = (i * 37 + 1829) % len, second = (i * 31 + 1911) % len;
            final char x = key.charAt(first), y = key.charAt(second);
            key.setCharAt(second, x);
            key.setCharAt(first, y);
        }

        return key.toString();
    }

    /**
     * Returns the toString of any metadata value under name, so numeric or boolean entries come
     * back as text. A missing bundle, a missing key or an unknown package each yield null.
     */
    public static String getMetaDataString(final Context context, final String name) {
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                final Object value = ai.metaData.get(name);
                if (value != null) {
                    return value.toString();
                }
            }

        }
        catch (final PackageManager.NameNotFoundException e) {

        }

        return null;
    }

    public static void initPublicKey(final Activity context) {
        // Overwrites publicKey with the manifest value, which is null when the entry is absent.
        publicKey = getMetaDataString(context, "GOOGLE_PLAY_ENCRYPTED_PUBKEY");
    }

    // Runs the task on the UI thread and keeps pumping the engine until it has finished
    public static final void runOnUiThreadAndWait(final EngineJNIActivity activity, final UiTask task, final long delayMillis, final boolean blocks, final boolean surfaceAvailable) throws Exception {
        // On the main thread the task runs directly and any exception propagates as is. Posting
        // and then waiting there would never end, because the loop below would block the main
        // looper that has to run the posted runnable.
        final Thread main = Looper.getMainLooper().getThread();
        if (Thread.currentThread() != main) {
            final BlockingTaskRunnable runnable = new BlockingTaskRunnable(task);
            try {
                // A zero delay posts at once; any other value defers the start by that many
                // milliseconds.
                if (delayMillis == 0) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
                else {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
                }

                Exception error = null;
                boolean finished = false;
                while (!finished) {
                    // finished and error are read under the runnable's monitor, the same lock its
                    // synchronized run holds while writing them.
                    synchronized (runnable) {
                        finished = runnable.finished;
                        if (!finished) {
                            // The 10 ms timeout bounds each wait, so the loop still wakes to pump
                            // the engine if notify fired before this wait began.
                            runnable.wait(10);
                        }
                        else {
                            error = runnable.error;
                        }
                    }

                    // The engine is pumped on every pass, including once more after the task has
                    // finished.
                    activity.pumpEngine(surfaceAvailable);
                }
                if (error != null) {
                    // An exception the task threw on the main thread is rethrown here on the
                    // waiting thread.
                    throw error;
                }
            }
            catch (final InterruptedException e) {
                // If the waiting thread is interrupted, the trace is printed and the method
                // returns without rethrowing, while the posted task may still run later.
                e.printStackTrace();
            }
        }
        else {
            task.execute();
        }
    }

    public static final void runOnUiThreadAndWait(final EngineJNIActivity activity, final UiTask task, final boolean surfaceAvailable) throws Exception {
        // No delay: the task is posted at once.
        runOnUiThreadAndWait(activity, task, 0, true, surfaceAvailable);
    }

    public static void setPublicKey(final String key) {
        publicKey = key;
    }

    /**
     * Cache shared by every caller; once set, later calls ignore their context and return the same
     * mutable object.
     */
    static private DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics(final Context context) {
        if (displayMetrics != null) {
            return displayMetrics;
        }

        displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Make sure width/height is in landscape order regardless
        // of landscape/portrait
        final int pWidth = displayMetrics.widthPixels;
        final int pHeight = displayMetrics.heightPixels;

        // Example: a portrait reading of 720 x 1280 becomes width 1280 and height 720.
        displayMetrics.widthPixels = Math.max(pWidth, pHeight);
        displayMetrics.heightPixels = Math.min(pWidth, pHeight);

        // On API levels 11 and 12 the height drops by a fixed 48 pixels, so 720 becomes 672; on
        // other levels only the device model matched by name loses 20 pixels.
        if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12) // Honeycomb
        {
            displayMetrics.heightPixels -= 48;
        }
        else
        {
            if (Build.MODEL.equals("Kindle Fire")) {
                displayMetrics.heightPixels -= 20; // Small adjustment needed for kindle
            }
        }

        return displayMetrics;
    }

    /**
     * Applies the same 1024 swaps in reverse order, i from 1023 down to 0. Each swap undoes
     * itself, so this returns the text shuffleKey started from, given a key of the same length.
     */
    public static String unshuffleKey(final String key) {
        final int len = key.length();
        final StringBuilder unbuiltKey = new StringBuilder(key);
        for (int i = 1023; i >= 0; --i) {
            final int first = (i * 37 + 1829) % len, second = (i * 31 + 1911) % len;
            final char x = unbuiltKey.charAt(first), y = unbuiltKey.charAt(second);
            unbuiltKey.setCharAt(second, x);
            unbuiltKey.setCharAt(first, y);
        }

        return unbuiltKey.toString();
    }

    /**
     * Checks through the application context. When offline it queues the alert on the UI thread
     * and returns false without waiting for the dialog.
     */
    public static boolean ensureNetworkOrAlert(final Activity activity) {
        if (!isNetworkAvailable(activity.getApplicationContext())) {
            activity.runOnUiThread(new OfflineDialogRunnable(activity));
            return false;
        }

        return true;
    }

    /**
     * Matches the fully qualified class name exactly against the activities declared in the
     * manifest. An unknown package or a null activities array yields false.
     */
    public static boolean hasActivity(Context context, String activityName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packageInfo.activities != null)
                for (ActivityInfo activity : packageInfo.activities) {
                    if (activity.name.equals(activityName)) {
                        return true;
                    }
                }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static final File getExternalDataDirectory(Context context) {
        // Builds <external storage>/Android/data/<package>/files without creating any directory or
        // checking the storage state.
        return new File(new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName()), "files");
    }

    public static boolean hasBrandingController(Context context) {
        return hasActivity(context, "com.bigfishgames.bfglib.bfgBrandingViewController");
    }

    /**
     * Needs an active network that reports both connected and available; null info, or either flag
     * false, gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            if (!info.isConnected()) {
                return false;
            }
            if (info.isAvailable()) {
                return true;
            }
        }
        return false;
    }


}
