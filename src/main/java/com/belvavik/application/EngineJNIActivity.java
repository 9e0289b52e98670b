/*
 * Hosts a native game engine inside an Android activity and exposes device, display, memory,
 * locale, store, video and dialog services to it through @JniExport methods. onCreate builds a
 * full-screen frame layout and may overlay a splash image. startEngine then resets the engine
 * bridge and launches the GL thread, which drives the engine through pumpEngine. Lifecycle
 * callbacks forward pause, resume and focus changes to that thread, to every registered video and
 * to the SDK bridge when one exists. Work for the native side goes through runOnGLThread, UI work
 * through runOnUiThread, and onDestroy ends by terminating the process.
 */
package com.belvavik.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvavik.annotation.JniExport;
import com.belvavik.purchase.GooglePlay.GooglePlayPurchase;
import com.belvavik.purchase.amazon.AmazonPurchase;
import com.belvavik.purchase.bfgsdk.BfgSdkPurchase;
import com.belvavik.purchase.dummy.DummyPurchase;
import com.belvavik.purchase.offline.OfflinePurchase;
import com.belvavik.purchase.store.StorePurchase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineJNIActivity extends Activity
{
	private static final String LOG_TAG = "EngineJNIActivity";

	/**
	 * Minimum time, in milliseconds since the splash image was added, that waitForSplashDelay
	 * holds the engine back.
	 */
	public static final int SPLASH_DELAY_MS = 4000;
	public EngineGLSurfaceView inputView;
	public EngineBridge engine = new EngineJNIWrapper();
	public EngineJNIGLThread glThread;
	public static final int MIN_OPENSL_SDK_INT = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	/**
	 * Copy-on-write so that the loops in onPause, onResume and onWindowFocusChanged never fail
	 * with a concurrent modification when createVideo or removeVideo run during iteration.
	 */
	List<EngineJNIVideo> videos = new CopyOnWriteArrayList<EngineJNIVideo>();
	/**
	 * Stays null unless the manifest declares the branding controller and its initialize call
	 * succeeds; each lifecycle use checks for null first.
	 */
	private BfgSdkBridge bfgHelper;
	private FrameLayout rootLayout = null;
	private ImageView splashView;
	private PowerManager.WakeLock wakeLock;
	private PowerManager.WakeLock userActivityWakeLock;
	private long splashStartTime;
	private boolean exitedByUser;
	private XPromoLauncher xpromoLauncher;

	/**
	 * Shows the keyboard for inputView and passes resultReceiver so onReceiveResult can apply the
	 * board workaround; hiding uses the view's window token instead.
	 */
	final void attemptSoftInput(boolean show)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null)
		{
			if (show)
				inputMethodManager.showSoftInput(this.inputView, 0, this.resultReceiver);
			else
				inputMethodManager.hideSoftInputFromWindow(this.inputView.getWindowToken(), 0);
		}
	}

	// HTC boards whose soft keyboard has to be hidden and shown again once
	private void checkKeyboardWorkaround()
	{
		// Only ever sets the flag; the result receiver clears it after one hide-and-show cycle,
		// and the next focus gain arms it again.
		if ((Build.BOARD.equals("mecha")) || (Build.BOARD.equals("marvel")) || (Build.BOARD.equals("marvelc")))
			this.needsKeyboardWorkaround = true;
		else if (((Build.VERSION.SDK_INT < 10) && (Build.BOARD.equals("shooteru"))) || (Build.BOARD.equals("supersonic")))
			this.needsKeyboardWorkaround = true;
		else if ((Build.VERSION.SDK_INT >= 10) && (Build.BOARD.equals("inc")))
			this.needsKeyboardWorkaround = true;
	}

	private void createWakeLocks()
	{
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE makes releasing the main lock reset the user-activity timer; the second
		// lock carries the timed hold taken on user input.
		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "EngineJNIActivity");
		this.userActivityWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "EngineJNIActivity");
		// With reference counting off, one release undoes any number of acquires, so repeated
		// setWakeLock(true) or notifyUserActivity calls need no matching releases.
		this.wakeLock.setReferenceCounted(false);
		this.userActivityWakeLock.setReferenceCounted(false);
	}

	private void releaseWakeLocks()
	{
		if ((this.wakeLock != null) && (this.wakeLock.isHeld()))
			this.wakeLock.release();
		// Each field is nulled after release so a later call cannot act on a stale lock.
		this.wakeLock = null;
		if ((this.userActivityWakeLock != null) && (this.userActivityWakeLock.isHeld()))
			this.userActivityWakeLock.release();
		this.userActivityWakeLock = null;
	}

	/**
	 * The wake locks must exist before the GL thread starts, because setWakeLock and
	 * acquireUserActivityWakeLock dereference them without a null check. The GL ES version is a static read
	 * by the thread, so it is set before the thread is built.
	 */
	private void startEngine()
	{
		this.xpromoLauncher = new XPromoLauncher(this);
		this.xpromoLauncher.start();
		this.engine.reset();
		EngineJNIGLThread.setGlEsVersion(getGlEsVersion());
		this.glThread = new EngineJNIGLThread(this);
		createWakeLocks();
		this.glThread.start();
	}

	private int getGlEsVersion()
	{
		return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
	}

	public EngineJNIGLThread getGLThread()
	{
		return this.glThread;
	}

	public void removeVideo(EngineJNIVideo video)
	{
		this.videos.remove(video);
	}

	public void runOnGLThread(Runnable runnable)
	{
		// On the GL thread the runnable runs inline; from any other thread it is queued and runs
		// later, so callers must not assume it has run when this returns.
		if (this.glThread == Thread.currentThread())
		{
			runnable.run();
		}
		else
		{
			glThread.queueEvent(runnable);
		}
	}

	public void showExceptionDialog(String message, Exception exception)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Report Exception");
		builder.setMessage(message + "\n" + exception.toString());
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new FinishClickListener(this));
		builder.create().show();
	}

	/**
	 * The 10 ms sleep before each idle call throttles the busy-wait loops in waitForSplashDelay
	 * and showModalMessageBox, so a full 4000 ms splash wait makes roughly 400 idle calls; an
	 * interrupt just cuts the sleep short.
	 */
	public void pumpEngine(boolean surfaceAvailable)
	{
		try
		{
			Thread.sleep(10L);
		}
		catch (InterruptedException ie)
		{
		}
		engine.idle(surfaceAvailable);
	}

	public BfgSdkBridge getBfgHelper()
	{
		return bfgHelper;
	}

	public String getObbPath()
	{
		// Null when the launching intent carries no such extra, and onCreate then skips the
		// readability check.
		return getIntent().getStringExtra("KD_OBB_PATH");
	}

	@JniExport
	public void changeScreenKeyboardState(boolean showKeyboard)
	{
		// Native callers may be on any thread, so the keyboard change is posted to the UI thread
		// rather than done inline.
		DeferredActivityCallRunnable keyboardRunnable = new DeferredActivityCallRunnable(this);
		keyboardRunnable.showKeyboard = showKeyboard;
		runOnUiThread(keyboardRunnable);
	}

	@JniExport
	public void checkXPromo() throws Exception
	{
		// Throws so the native caller learns the launcher is unavailable instead of using it.
		if (!xpromoLauncher.isAvailable())
		{
			throw new Exception("XPromo can\'t be initialized because xpromo_android.jar is missed");
		}
	}

	@JniExport
	public EngineJNIBFGSdk createBFGSdk() throws Exception
	{
		if (!AppUtils.hasBrandingController(this))
		{
			throw new Exception("BFG activities not found in AndroidManifest.xml");
		}
		else
			return new EngineJNIBFGSdk(this);
	}

	@JniExport
	public EngineJNIFBConnect createFBConnect()
	{
		return new EngineJNIFBConnect(this);
	}

	@JniExport
	public EngineJNIPurchaseService createPurchaseService(long engineHandle, int storeType, HashMap storeArgs) throws Exception
	{
		PurchaseStore store;
		switch (storeType)
		{
		case 5:
			store = new GooglePlayPurchase(this, engineHandle, storeArgs);
			break;
		case 6:
			store = new AmazonPurchase(this, engineHandle, storeArgs);
			break;
		case 7:
			store = new StorePurchase(this, engineHandle, storeArgs);
			break;
		case 8:
			store = new DummyPurchase(this, engineHandle, storeArgs);
			break;
		case 9:
			store = new OfflinePurchase(this, engineHandle, storeArgs);
			break;
		case 10:
			store = new BfgSdkPurchase(this, engineHandle, storeArgs);
			break;
		default:
			throw new Exception("Can\'t create Android store by type = " + storeType);
	}
		return new EngineJNIPurchaseService(store, storeType);
	}

	@JniExport
	public EngineJNIVideo createVideo()
	{
		// Registered in videos so pause, resume and focus changes reach it until removeVideo takes
		// it out.
		EngineJNIVideo video = new EngineJNIVideo(this);
		videos.add(video);
		return video;
	}

	public String getApkPath()
	{
		return getApplicationInfo().sourceDir;
	}

	public void activateEngine()
	{
		this.engine.setInputEnabled(true);
	}

	public void deactivateEngine()
	{
		this.engine.setInputEnabled(false);
	}

	/**
	 * Detaches the splash image and drops its drawable; nulling the field also makes
	 * waitForSplashDelay return at once.
	 */
	public void removeSplashView()
	{
		if (this.splashView != null)
		{
			ViewParent parent = this.splashView.getParent();
			if (parent != null)
				((ViewGroup) parent).removeView(this.splashView);
			this.splashView.setImageDrawable(null);
			this.splashView = null;
		}
	}

	@JniExport
	public String getApplicationManifestString(String name)
	{
		return AppUtils.getMetaDataString(this, name);
	}

	@JniExport
	public String getDeviceModel()
	{
		return Build.MODEL;
	}

	@JniExport
	public int getDisplayDpi()
	{
		return AppUtils.getDisplayMetrics(this).densityDpi;
	}

	@JniExport
	public int getDisplayHeight()
	{
		return AppUtils.getDisplayMetrics(this).heightPixels;
	}

	@JniExport
	public int getDisplayWidth()
	{
		return AppUtils.getDisplayMetrics(this).widthPixels;
	}

	/**
	 * One MemoryInfo is reused by every getFreeMemory call.
	 */
	private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

	@JniExport
	public long getFreeMemory()
	{
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(this.memoryInfo);
		// Reports available system memory in bytes, not this process's own usage.
		return this.memoryInfo.availMem;
	}

	@JniExport
	public String getInternalDataPath()
	{
		// Both paths end with a slash so callers can append a file name; the fallback joins the
		// data directory, "/data/", the package name and "/files/".
		try
		{
			// the app's own files directory
			return getFilesDir().getAbsolutePath() + "/";
		}
		catch (Throwable exception)
		{
			// fallback if the files directory can't be resolved
			return Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + "/files/";
		}
	}

	@Override
	@JniExport
	public String getPackageName()
	{
		return getApplicationContext().getPackageName();
	}

	/**
	 * One-element array reused as the pid list for getProcessMemoryInfo.
	 */
	private int pidBuffer[] = new int[1];

	@JniExport
	public long getProcessMemoryUsage()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		pidBuffer[0] = android.os.Process.myPid();
		Debug.MemoryInfo processMemoryInfo = activityManager.getProcessMemoryInfo(pidBuffer)[0];
		// Total PSS comes in kilobytes; multiplying by 1024L gives bytes as a long, e.g. 52000 kB
		// becomes 53248000.
		return processMemoryInfo.getTotalPss() * 1024L;
	}

	@JniExport
	public int getSdkInt()
	{
		return Build.VERSION.SDK_INT;
	}

	@JniExport
	public String getSystemLocaleId()
	{
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		// Upper-cased language codes map to engine ids: ja to JP, ko to KR, any zh code to CH,
		// Portuguese in Portugal to PTEU; others pass through, so pt_BR gives PT and de_AT gives
		// DE.
		String localeId = language.toUpperCase();
		String countryId = country.toUpperCase();
		if ("JA".equals(localeId))
			localeId = "JP";
		if ("KO".equals(localeId))
			localeId = "KR";
		if (localeId.startsWith("ZH"))
			localeId = "CH";
		if (("PT".equals(localeId)) && ("PT".equals(countryId)))
			localeId = "PTEU";
		if (localeId == null || localeId.length() == 0)
			localeId = "EN";
		return localeId;
	}

	public void waitForSplashDelay()
	{
		if (splashView != null)
		{
			Log.d(LOG_TAG, "waitForSplashDelay");
			// Blocks the caller, idling the engine without a surface, until 4000 ms have passed
			// since the splash was shown; a splash at 1000 ms and a call at 3500 ms loop until
			// 5000 ms. With no splash, or after removeSplashView, it returns at once.
			while (SystemClock.elapsedRealtime() - splashStartTime < SPLASH_DELAY_MS)
			{
				pumpEngine(false);
			}
			Log.d(LOG_TAG, "waitForSplashDelay end");
		}
	}

	public FrameLayout getRootLayout()
	{
		return this.rootLayout;
	}

	public void finishByUser()
	{
		// Marks a deliberate exit so onDestroy takes its full shutdown path instead of exiting
		// immediately.
		this.exitedByUser = true;
		finish();
	}

	public void acquireUserActivityWakeLock()
	{
		// Requires createWakeLocks to have run; the timed hold of 120000 ms lets the lock lapse
		// two minutes after it is taken unless it is taken again.
		this.userActivityWakeLock.acquire(120000L);
	}

	/**
	 * Called on every key and touch: the screen stays on while the player is active.
	 */
	public void notifyUserActivity()
	{
		acquireUserActivityWakeLock();
	}

	public void showRootLayout()
	{
		// setContentView replaces all content, so views added beside rootLayout with
		// addContentView, such as the splash image, are dropped.
		setContentView(this.rootLayout);
	}

	@JniExport
	public boolean installWallpaper(int[] pixels, int width, int height)
	{
		boolean installed = false;
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// The pixel array is read row by row as ARGB_8888 and needs width times height entries; an
		// IOException from the wallpaper manager yields false.
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		try
		{
			wallpaperManager.setBitmap(bitmap);
			installed = true;
		}
		catch (IOException e)
		{
		}
		return installed;
	}

	@JniExport
	public boolean isOpenGLES20Supported()
	{
		// reqGlEsVersion holds the major version in its upper 16 bits, so 131072 (0x20000) means
		// 2.0 and any higher version also passes.
		return getGlEsVersion() >= 131072;
	}

	@JniExport
	public boolean isOpenSLAvailable()
	{
		// Decided by API level alone; the same level 9 gates the orientation request in onCreate.
		return Build.VERSION.SDK_INT >= MIN_OPENSL_SDK_INT;
	}

	/**
	 * The empty body consumes the back key so it never finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
	}

	private ResultReceiver resultReceiver;
	/**
	 * Set by checkKeyboardWorkaround on matching boards and read by the result receiver created in
	 * onCreate.
	 */
	boolean needsKeyboardWorkaround;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.w(LOG_TAG, "activity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The SDK bridge must initialize first; if it fails, onCreate returns with no layout,
		// splash or GL thread, and the null checks elsewhere skip engine work.
		if (AppUtils.hasBrandingController(this))
		{
			Log.i(LOG_TAG, "EngineBFGSdk onCreate");
			this.bfgHelper = new BfgSdkBridge(this);
			if (!bfgHelper.initialize(this, savedInstanceState))
			{
				this.bfgHelper = null;
				return;
			}
			Log.i(LOG_TAG, "EngineBFGSdk create success");
		}
		if (Build.VERSION.SDK_INT >= MIN_OPENSL_SDK_INT)
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.rootLayout = new FrameLayout(this);
		setContentView(this.rootLayout);
		this.resultReceiver = new ResultReceiver(new Handler())
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == InputMethodManager.RESULT_SHOWN && needsKeyboardWorkaround)
				{
					Log.d(LOG_TAG, "HTC keyboard workaround");
					// The flag is cleared before the keyboard is shown again, so the RESULT_SHOWN
					// from that second show does not start another cycle.
					needsKeyboardWorkaround = false;
					attemptSoftInput(false);
					attemptSoftInput(true);
					Log.d(LOG_TAG, "HTC keyboard workaround end");
				}
			}
		};
		String obbPath = getObbPath();
		// A declared but unreadable expansion-file path finishes the activity before the engine
		// starts; exitedByUser stays false, so onDestroy exits the process at once.
		if ((obbPath != null) && (!new File(obbPath).canRead()))
		{
			finish();
		}
		else
		{
			this.splashView = AppUtils.createSplashImage(this);
			if (this.splashView != null)
			{
				addContentView(this.splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The splash timer starts only when an image was created; without one,
				// waitForSplashDelay does nothing.
				this.splashStartTime = SystemClock.elapsedRealtime();
			}
			startEngine();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Any destruction not begun by finishByUser exits the process here, without stopping the
		// GL thread or releasing the wake locks.
		if (!exitedByUser)
		{
			Log.w(LOG_TAG, "done onDestroy(), exitedByUser = false");
			super.onDestroy();
			System.exit(0);
		}
		Log.w(LOG_TAG, "onDestroy()");
		if (glThread != null)
		{
			// The GL thread is asked to exit and is joined before the wake locks it uses are
			// released; a failed join is logged and shutdown continues.
			glThread.requestExit();
			try
			{
				Log.w(LOG_TAG, "before join()");
				glThread.join();
				Log.w(LOG_TAG, "after join()");
			}
			catch (Exception e)
			{
				Log.w(LOG_TAG, "Problem stopping thread: " + e);
			}
			glThread = null;
			Log.w(LOG_TAG, "Finished waiting for GL thread");
		}
		releaseWakeLocks();
		if (xpromoLauncher != null)
			xpromoLauncher.stop();
		super.onDestroy();
		Log.w(LOG_TAG, "done onDestroy()");
		// This path also ends the process, so the next launch starts with fresh native state.
		System.exit(0);
	}

	@Override
	protected void onPause()
	{
		Log.w(LOG_TAG, "activity onPause");
		super.onPause();
		// Pause order is the SDK services, then the GL thread, then each registered video;
		// onResume follows the same order.
		if (bfgHelper != null)
			bfgHelper.pauseServices(this);
		if (glThread != null)
			glThread.onPause();
		for (EngineJNIVideo video : videos)
		{
			video.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		Log.w(LOG_TAG, "activity onResume");
		super.onResume();
		if (bfgHelper != null)
			bfgHelper.resumeServices(this);
		if (glThread != null)
			glThread.onResume();
		for (EngineJNIVideo video : videos)
		{
			video.onResume();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (bfgHelper != null)
			bfgHelper.startServices(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d(LOG_TAG, "hasFocus = " + hasFocus);
		// Re-checking on each focus gain arms the keyboard workaround again before the next show.
		if (hasFocus)
			checkKeyboardWorkaround();
		super.onWindowFocusChanged(hasFocus);
		if (glThread != null)
			glThread.onWindowFocusChanged(hasFocus);
		for (EngineJNIVideo video : videos)
		{
			video.setWindowFocus(hasFocus);
		}
	}

	@JniExport
	public void openUrl(String url)
	{
		runOnUiThread(new UriLaunchRunnable(this, url));
	}

	@JniExport
	public void setWakeLock(boolean on)
	{
		if (on)
		{
			this.wakeLock.acquire();
			return;
		}
		this.wakeLock.release();
	}

	@JniExport
	public int showModalMessageBox(String title, String message, String positiveLabel, String negativeLabel, String neutralLabel) throws Exception
	{
		// The dialog object carries the labels in and records the pressed button in its result
		// field.
		EngineAlertDialog dialog = new EngineAlertDialog(this);
		dialog.title = title;
		dialog.message = message;
		dialog.positiveLabel = positiveLabel;
		dialog.negativeLabel = negativeLabel;
		dialog.neutralLabel = neutralLabel;
		try
		{
			// Engine input stays off the whole time the dialog is up, and the finally block turns
			// it back on.
			deactivateEngine();
			AppUtils.runOnUiThreadAndWait(this, dialog, true);
			// Input stays disabled while the engine is pumped until the dialog result is no longer
			// RESULT_PENDING and the GL thread is ready. The finally block re-enables input even on
			// failure.
			while ((dialog.result == EngineAlertDialog.RESULT_PENDING) || (!this.glThread.isReady()))
			{
				pumpEngine(true);
			}
		}
		finally
		{
			activateEngine();
		}
		// Returns whatever code the dialog recorded once it left RESULT_PENDING.
		return dialog.result;
	}
}
