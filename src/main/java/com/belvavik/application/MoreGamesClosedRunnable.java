/*
 * Runnable that logs onMoreGamesClosed and then calls the SDK's onSplashScreenFinished with its
 * engine handle.
 */
package com.belvavik.application;

import android.util.Log;

class MoreGamesClosedRunnable implements Runnable {
    final EngineJNIBFGSdk sdk;

    MoreGamesClosedRunnable(EngineJNIBFGSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        Log.i("EngineJNIBFGSdk", "onMoreGamesClosed");
        sdk.onSplashScreenFinished(sdk.engineHandle);
    }
}
