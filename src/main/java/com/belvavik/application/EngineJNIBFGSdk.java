package com.belvavik.application;

import android.util.Log;

import com.belvavik.annotation.JniExport;

import java.lang.reflect.InvocationTargetException;

@JniExport
public class EngineJNIBFGSdk
{
	private final static String LOG_TAG="EngineJNIBFGSdk";
	private EngineJNIActivity activity;
	long engineHandle;
	public static final int ONE = 1;

	@JniExport
	private void resetSplash()
	{
		this.activity.getBfgHelper().setNewsletterSent(activity, false);
		this.activity.getBfgHelper().displayAlert(activity, "Newsletter Splash Reset", "The Newsletter Splash Flag has been reset.");
	}

	@JniExport
	private void startSplash() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().displayNewsletter(activity);
	}

	public EngineJNIBFGSdk(EngineJNIActivity activity)
	{
		this.activity = activity;
	}

	@JniExport
	public void bfgLog(String paramString, Object paramObject) throws Exception
	{
		this.activity.getBfgHelper().invokeLoggedMethod(paramString, paramObject);
	}

	@JniExport
	public void displayNewsletter() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().displayNewsletter(activity);
	}

	@JniExport
	public void done()
	{
		Log.i(LOG_TAG, "BFGSdk done");
		this.activity.getBfgHelper().activityFinished(activity, this);
	}

	@JniExport
	public void handleMainMenu(Object paramObject)
	{
		Log.i(LOG_TAG, "handleMainMenu");
		// Notification callbacks are handed to the GL thread so the engine is called from there.
		this.activity.runOnGLThread(new MainMenuRunnable(this));
	}

	@JniExport
	public void init(long engineHandle)
	{
		Log.i(LOG_TAG, "BFGSdk init");
		// The handle is kept for the native callbacks, which take it as an argument.
		this.engineHandle = engineHandle;
		BfgSdkBridge localEngineBFGSdk = this.activity.getBfgHelper();
		// Callbacks are registered by method name, so these strings must match the public
		// one-Object-argument methods of this class.
		localEngineBFGSdk.postNotification(this, "onMoreGamesClosed", localEngineBFGSdk.getStringField("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED"));
		localEngineBFGSdk.postNotification(this, "handleMainMenu", localEngineBFGSdk.getStringField("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU"));
		localEngineBFGSdk.postNotification(this, "onWebBrowserClosed", localEngineBFGSdk.getStringField("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED"));
	}

	@JniExport
	public native void onMainMenu(long engineHandle);

	@JniExport
	public void onMoreGamesClosed(Object paramObject)
	{
		this.activity.runOnGLThread(new MoreGamesClosedRunnable(this));
	}

	@JniExport
	public native void onSplashScreenFinished(long engineHandle);

	@JniExport
	public void onWebBrowserClosed(Object paramObject)
	{
		// Only logs; the engine is not told.
		Log.i(LOG_TAG, "onWebBrowserClosed");
	}

	@JniExport
	public void rateApp() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().rateApp();
	}

	@JniExport
	public void resetRating()
	{
		this.activity.getBfgHelper().reset();
	}

	@JniExport
	public void showMoreGames() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().showMoreGames();
	}

	@JniExport
	public void showPrivacy() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().showPrivacy(this.activity);
	}

	@JniExport
	public void showSupport() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().showSupport(this.activity);
	}

	@JniExport
	public void showTerms() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		this.activity.getBfgHelper().showTerms(this.activity);
	}

	@JniExport
	public void tellAFriend(String paramString1, String paramString2, String paramString3)
	{
		this.activity.getBfgHelper().sendEmail(this.activity, paramString1, paramString2, paramString3);
	}
}
