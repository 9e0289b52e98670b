/*
 * Native-facing wrapper that forwards engine requests such as newsletters, rating, more games,
 * support, terms, privacy and email to the bridge returned by the activity's getBfgHelper. init
 * stores the engine handle and subscribes three handler methods to SDK notifications. The
 * main-menu and more-games-closed handlers pass their work to the GL thread through runOnGLThread.
 * Every method calls through getBfgHelper directly, so it relies on the activity having created
 * its bridge; createBFGSdk checks the manifest before building this object.
 */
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
		// Clears the newsletter-sent flag, then shows a confirmation alert.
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
	public void bfgLog(String methodName, Object params) throws Exception
	{
		this.activity.getBfgHelper().invokeLoggedMethod(methodName, params);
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
	public void handleMainMenu(Object notification)
	{
		Log.i(LOG_TAG, "handleMainMenu");
		// runOnGLThread runs the work inline only when already on the GL thread; otherwise it is
		// queued.
		this.activity.runOnGLThread(new MainMenuRunnable(this));
	}

	@JniExport
	public void init(long engineHandle)
	{
		Log.i(LOG_TAG, "BFGSdk init");
		this.engineHandle = engineHandle;
		BfgSdkBridge bridge = this.activity.getBfgHelper();
		// Handler method names are passed as strings and must stay in step with handleMainMenu,
		// onMoreGamesClosed and onWebBrowserClosed below; each notification name is read from the
		// SDK by field name.
		bridge.addObserver(this, "onMoreGamesClosed", bridge.getStringField("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED"));
		bridge.addObserver(this, "handleMainMenu", bridge.getStringField("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU"));
		bridge.addObserver(this, "onWebBrowserClosed", bridge.getStringField("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED"));
	}

	@JniExport
	public native void onMainMenu(long engineHandle);

	@JniExport
	public void onMoreGamesClosed(Object notification)
	{
		this.activity.runOnGLThread(new MoreGamesClosedRunnable(this));
	}

	@JniExport
	public native void onSplashScreenFinished(long engineHandle);

	@JniExport
	public void onWebBrowserClosed(Object notification)
	{
		// Only logs the event; nothing is passed on to the engine.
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
	public void tellAFriend(String subject, String htmlBody, String emailRecipient)
	{
		this.activity.getBfgHelper().sendEmail(this.activity, subject, htmlBody, emailRecipient);
	}
}
