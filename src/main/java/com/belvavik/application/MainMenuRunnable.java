/*
 * Runnable that logs and then calls the SDK's onMainMenu with its engine handle, on whatever
 * thread runs it.
 */
package com.belvavik.application;

import android.util.Log;

class MainMenuRunnable implements Runnable {
    final EngineJNIBFGSdk sdk;

    MainMenuRunnable(EngineJNIBFGSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        Log.i("EngineJNIBFGSdk", "handleMainMenu");
        sdk.onMainMenu(sdk.engineHandle);
    }
}
