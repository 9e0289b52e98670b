/*
 * Stand-in for the BFG SDK's branding activity (com.bigfishgames.bfglib.bfgBrandingViewController):
 * a plain activity. A game shipping the SDK declares it in its manifest, which is what makes
 * EngineJNIActivity start the SDK; bfgManager.startBranding starts it.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;

public class bfgBrandingViewController extends Activity {
}
