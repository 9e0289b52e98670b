/*
 * Drives an SDK that is reached only through reflection. initialize loads its classes by name,
 * obtains the manager, purchase, notification center and reporting singletons, and registers this
 * object for cold-start and warm-start notifications. The other methods look up an SDK method or
 * static field on the cached Class objects and invoke it either on one of those singletons or
 * statically, so they depend on initialize having returned true. Depending on the method, a
 * failure is shown in the activity's exception dialog, printed with a default result, or thrown to
 * the caller.
 */
package com.belvavik.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.belvavik.annotation.JniExport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BfgSdkBridge {
	private static final String TAG = "EngineBFGSdk";

	/**
	 * Cached SDK classes, set by initialize in the order it loads them; if loading stops early,
	 * the rest stay null and later calls on them throw NullPointerException, which the catch-all
	 * methods print and the others pass to their caller.
	 */
	private Class managerClass;
	private Class notificationCenterClass;
	private Class purchaseClass;
	private Class splashClass;
	private Class utilsClass;
	private Class ratingClass;
	private Class gameReportingClass;

	/**
	 * Singletons obtained in initialize; the SDK's instance methods are invoked on these, while
	 * its static methods are invoked with a null receiver.
	 */
	private Object bfgManager;
	private Object notificationCenter;
	private Object purchaseInstance;
	private Object gameReporting;
	/**
	 * Built in initialize from the notification center; addObserver goes through it, so it must
	 * exist before any observer is registered.
	 */
	private NotificationObserverRegistrar notificationHelper;

	/**
	 * Parameter type lists for reporting methods, keyed by method name; invokeLoggedMethod passes
	 * the entry to getMethod to select the method, and a name with no entry yields null, which
	 * getMethod treats as an empty parameter list.
	 */
	HashMap methodParamTypes = new HashMap();

	public BfgSdkBridge(EngineJNIActivity activity) {
		methodParamTypes.put("logLevelStart", new Class[] { String.class });
		methodParamTypes.put("logMainMenuShown", new Class[] {});
		methodParamTypes.put("logRateMainMenuCanceled", new Class[] {});
		methodParamTypes.put("logOptionsShown", new Class[] {});
		methodParamTypes.put("logPurchaseSuccessful", new Class[] {});
		methodParamTypes.put("logPurchaseMainMenuShown", new Class[] {});
		methodParamTypes.put("logPurchasePayWallShown", new Class[] { String.class });
		methodParamTypes.put("logLevelFinished", new Class[] { String.class });
		methodParamTypes.put("logMiniGameStart", new Class[] { String.class });
		methodParamTypes.put("logMiniGameSkipped", new Class[] { String.class });
		methodParamTypes.put("logMiniGameFinished", new Class[] { String.class });
		methodParamTypes.put("logAchievementEarned", new Class[] { String.class });
		methodParamTypes.put("logTellAFriendTapped", new Class[] {});
		methodParamTypes.put("logIAPButtonTapped", new Class[] { int.class });
		methodParamTypes.put("logGameCompleted", new Class[] {});
	}

	/**
	 * Tells whether wrapper is the boxed class of primitive by reading its static TYPE field;
	 * Integer.class with int.class gives true because Integer.TYPE is int.class. A class with no
	 * TYPE field, such as String, gives false through NoSuchFieldException, and any other
	 * reflective failure is rethrown unchecked.
	 */
	private static boolean isPrimitiveWrapper(Class wrapper, Class primitive) {
		try {
			return !wrapper.isPrimitive() && wrapper.getDeclaredField("TYPE").get(null).equals(primitive);
		} catch (NoSuchFieldException nsfex) {
			return false;
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original checked exception propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}

	/**
	 * Accepts a value for a parameter type: null only for reference types, any instance of the
	 * type, or a boxed value for a primitive type, such as an Integer for int. A String offered
	 * for an int parameter fails here and is converted by invokeLoggedMethod.
	 */
	private static boolean isInstanceOrPrimitive(Object object, Class type) {
		if (object == null) {
			return !type.isPrimitive();
		} else if (type.isInstance(object)) {
			return true;
		} else if (type.isPrimitive()) {
			return isPrimitiveWrapper(object.getClass(), type);
		}
		return false;
	}

	/**
	 * True only when the whole string parses as a base-ten int, so "42" and "-7" pass while "4.2",
	 * "" and values beyond the int range fail.
	 */
	private boolean isIntString(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Accepts decimal and exponent forms such as "1.5e3"; null or unparsable text gives false.
	 */
	private boolean isDoubleString(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same acceptance rules as isDoubleString, but parsed as a float.
	 */
	private boolean isFloatString(String str) {
		try {
			Float.parseFloat(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isIntegerText(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads a public static String constant of the manager class by name. It returns null and
	 * prints the trace if the field is missing or not a String, or if initialize has not run;
	 * initialize uses it for the notification names.
	 */
	public String getStringField(String fieldName) {
		try {
			return (String) managerClass.getField(fieldName).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reflection failures are thrown to the caller rather than shown in a dialog, and unlike
	 * showTerms no network check is made.
	 */
	public void showMoreGames() throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		managerClass.getMethod("showMoreGames").invoke(bfgManager);
	}

	/**
	 * Reports through the reporting singleton with an int argument; failures are only printed.
	 */
	public void logIAPButtonTapped(int button) {
		try {
			gameReportingClass.getMethod("logIAPButtonTapped", int.class).invoke(gameReporting,
					button);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPurchaseButton(int button) {
		try {
			gameReportingClass.getMethod("setPurchaseButton", int.class).invoke(gameReporting,
					button);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The manager is resumed for this activity's class before ads are started; an exception in any
	 * step skips the steps after it and shows the SDK error dialog.
	 */
	public void resumeServices(EngineJNIActivity activity) {
		try {
			managerClass.getMethod("resume", Class.class).invoke(bfgManager, activity.getClass());
			purchaseClass.getMethod("resumeUsingService");
			managerClass.getMethod("startAds", int.class).invoke(bfgManager, 2);
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
	}

	/**
	 * The order matters: the manager is told the activity finished, the observer is removed from
	 * the notification center, and then the manager is destroyed. The first failure skips the rest
	 * and shows the dialog, while the final log line is written either way.
	 */
	public void activityFinished(EngineJNIActivity activity, Object observer) {
		try {
			managerClass.getMethod("activityFinished", Class.class).invoke(bfgManager,
					activity.getClass());
			removeObserver(observer);
			managerClass.getMethod("destroy").invoke(bfgManager);
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
		Log.i(TAG, "BFGSdk done");
	}

	public void displayAlert(EngineJNIActivity activity, String title, String message) {
		try {
			// Static utility method, so the receiver passed to invoke is null.
			utilsClass.getMethod("displayAlertWithTitle", Activity.class, String.class,
					String.class).invoke(null, activity, title, message);
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
	}

	public void sendEmail(EngineJNIActivity activity, String subject, String htmlBody,
			String emailRecipient) {
		// Does nothing unless the network check passes. The mailto: URI with ACTION_SENDTO limits
		// the chooser to email apps, Html.fromHtml turns the HTML body into styled text, and a
		// device with no handler gets a short toast instead of an exception.
		if (AppUtils.ensureNetworkOrAlert(activity)) {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailRecipient });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
			try {
				activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void setNewsletterSent(EngineJNIActivity activity, boolean value) {
		try {
			// Static SDK call; a failure shows the dialog and the flag is not passed on.
			splashClass.getMethod("setNewsletterSent", boolean.class).invoke(null, value);
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
	}

	public void removeObserver(Object observer) {
		try {
			// Errors, including a call made before initialize, are only printed.
			notificationCenterClass.getMethod("removeObserver", Object.class).invoke(
					notificationCenter, observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers observer under the notification name with selectorName.
	 */
	public void addObserver(Object observer, String selectorName, String name) {
		try {
			// Delegates to the registrar with a null fourth argument. A null name from
			// getStringField is passed on as it is, and any exception is printed instead of
			// thrown.
			notificationHelper.registerObserver(observer, selectorName, name, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the reporting method by name with its registered parameter types, checks that the
	 * ArrayList holds exactly that many items, and converts each item that does not already fit
	 * its parameter. For logIAPButtonTapped with the list ["3"], the String fails
	 * isInstanceOrPrimitive for int, "3" passes isIntString, and Integer 3 is passed on and
	 * unboxed by invoke. params must be an ArrayList, or the cast throws ClassCastException.
	 */
	public void invokeLoggedMethod(String name, Object params) throws Exception {
		Method method = gameReportingClass.getMethod(name, (Class[]) methodParamTypes.get(name));
		ArrayList p = (ArrayList) params;
		Class[] paramTypes = method.getParameterTypes();
		// A count mismatch, such as one item for logMainMenuShown, throws before anything is
		// invoked.
		if (p.size() != paramTypes.length) {
			throw new Exception("Wrong number of arguments in " + method.getName());
		}
		Object[] arrayParams = new Object[p.size()];
		for (int i = 0; i < p.size(); ++i) {
			Object param = p.get(i);
			Class type = paramTypes[i];
			// A null item throws NullPointerException here, before the type check.
			String paramString = param.toString();
			// Numeric text is tried as an int first, then as a float before a double, so "1.5"
			// becomes a Float; text that parses as no number stays a String, and any other
			// non-matching type throws.
			if (!isInstanceOrPrimitive(param, type)) {
				if (isIntString(paramString)) {
					param = Integer.parseInt(paramString);
				} else if (isIntegerText(paramString)) {
					param = Boolean.parseBoolean(paramString);
				} else if (isFloatString(paramString)) {
					param = Float.parseFloat(paramString);
				} else if (isDoubleString(paramString)) {
					param = Double.parseDouble(paramString);
				} else if (param instanceof String) {
					// It is string, let it be string
				} else {
					throw new Exception("Unknown type '" + param.getClass().getName() + "'");
				}
			}
			arrayParams[i] = param;
		}
		// An exception thrown by the reporting method itself arrives wrapped in
		// InvocationTargetException and propagates to the caller.
		method.invoke(gameReporting, arrayParams);
	}

	/**
	 * Every SDK class is loaded first, and a missing one shows the dialog and returns false before
	 * the SDK is touched. The static initializeWithActivity call then runs before sharedInstance,
	 * and activityCreated is sent to the instance it returns. Any reflective failure in this
	 * second phase shows the dialog and returns false, leaving the later fields unset.
	 */
	public boolean initialize(EngineJNIActivity activity, Bundle savedInstanceState) {
		try {
			managerClass = Class.forName("com.bigfishgames.bfglib.bfgManager");
			notificationCenterClass = Class.forName("com.bigfishgames.bfglib.NSNotificationCenter");
			purchaseClass = Class.forName("com.bigfishgames.bfglib.bfgPurchase");
			splashClass = Class.forName("com.bigfishgames.bfglib.bfgSplash");
			utilsClass = Class.forName("com.bigfishgames.bfglib.bfgUtils");
			ratingClass = Class.forName("com.bigfishgames.bfglib.bfgRating");
			gameReportingClass = Class.forName("com.bigfishgames.bfglib.bfgGameReporting");
		} catch (ClassNotFoundException exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK class (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
			return false;
		}
		try {
			managerClass.getMethod("initializeWithActivity", Activity.class, Bundle.class).invoke(
					null, activity, savedInstanceState);
			bfgManager = managerClass.getMethod("sharedInstance").invoke(null);
			managerClass.getMethod("activityCreated", Activity.class).invoke(bfgManager, activity);

			purchaseInstance = purchaseClass.getMethod("sharedInstance").invoke(null);
			purchaseClass.getMethod("setupService", Activity.class);

			notificationCenter = notificationCenterClass.getMethod("defaultCenter").invoke(null);

			gameReporting = gameReportingClass.getMethod("sharedInstance").invoke(null);

			// The registrar must be built before the two addObserver calls below, which use it.
			notificationHelper = new NotificationObserverRegistrar(notificationCenterClass,
					notificationCenter);

			// Registers this bridge so that handleColdStart and handleWarmStart are called by
			// selector name; the notification names are the manager's static constants.
			addObserver(this, "handleColdStart", getStringField("BFGPROMODASHBOARD_NOTIFICATION_COLDSTART"));
			addObserver(this, "handleWarmStart", getStringField("BFGPROMODASHBOARD_NOTIFICATION_WARMSTART"));
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
			return false;
		}
		return true;
	}

	public String getTarget(Object notification) {
		String res = null;
		try {
			// Calls getTarget on the notification's own runtime class; the result stays null if
			// that class has no such method or the call fails.
			res = (String) notification.getClass().getMethod("getTarget").invoke(notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getStaticString(String name) {
		try {
			// Works like getStringField but reads from the purchase class.
			return (String) purchaseClass.getField(name).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void rateApp() throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		ratingClass.getMethod("mainMenuRateApp").invoke(null);
	}

	public void startServices(EngineJNIActivity activity) {
		try {
			purchaseClass.getMethod("startUsingService");
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
	}

	public int getStaticInt(String name) {
		try {
			// Reads a static Integer field of the reporting class and unboxes it. -1 signals any
			// failure, so a field that really holds -1 cannot be told apart from a failure.
			return (Integer) gameReportingClass.getField(name).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void reset() {
		try {
			// Static call on the rating class; failures are only printed.
			ratingClass.getMethod("reset").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseServices(EngineJNIActivity activity) {
		try {
			// Ads are stopped before the manager is paused, the reverse of the order in
			// resumeServices.
			managerClass.getMethod("stopAds").invoke(bfgManager);
			managerClass.getMethod("pause", Class.class).invoke(bfgManager, activity.getClass());
			purchaseClass.getMethod("stopUsingService");
		} catch (Exception exc) {
			activity
					.showExceptionDialog(
							"Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml",
							exc);
		}
	}

	public void cleanupService() {
		try {
			// Instance call on the purchase singleton; failures are only printed.
			purchaseClass.getMethod("cleanupService").invoke(purchaseInstance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayNewsletter(EngineJNIActivity activity) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		splashClass.getMethod("displayNewsletter", Activity.class).invoke(null, activity);
	}

	public boolean isPurchased(String productId) {
		try {
			// The Boolean result is unboxed; false covers both "not purchased" and any reflective
			// failure.
			return (Boolean) purchaseClass.getMethod("isPurchased", String.class).invoke(
					purchaseInstance, productId);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void showTerms(EngineJNIActivity activity) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		// When the network check fails nothing happens; reflective errors go to the caller.
		if (AppUtils.ensureNetworkOrAlert(activity)) {
			managerClass.getMethod("showTerms").invoke(bfgManager);
		}
	}

	public void completePurchase(String productId) {
		try {
			purchaseClass.getMethod("completePurchase", String.class).invoke(purchaseInstance,
					productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPrivacy(EngineJNIActivity activity) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		if (AppUtils.ensureNetworkOrAlert(activity)) {
			managerClass.getMethod("showPrivacy").invoke(bfgManager);
		}
	}

	public void cancelPurchase(String productId) {
		try {
			purchaseClass.getMethod("cancelPurchase", String.class).invoke(purchaseInstance,
					productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getProductInformation(String sku) {
		try {
			// Returns the manager's product table for sku, or null on any failure.
			return (Hashtable) managerClass.getMethod("productInformation", String.class).invoke(
					bfgManager, sku);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void showSupport(EngineJNIActivity activity) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		if (AppUtils.ensureNetworkOrAlert(activity)) {
			managerClass.getMethod("showSupport").invoke(bfgManager);
		}
	}

	/**
	 * Selector registered in initialize for the cold-start notification; it starts the manager's
	 * branding and logs even if that call fails.
	 */
	@JniExport
	public void handleColdStart(Object messageBody) {
		try {
			managerClass.getMethod("startBranding").invoke(bfgManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("AndroidActivity", "Cold Start");
	}

	/**
	 * Selector registered for the warm-start notification; it only logs.
	 */
	@JniExport
	public void handleWarmStart(Object messageBody) {
		Log.d("AndroidActivity", "Warm Start");
	}
}
