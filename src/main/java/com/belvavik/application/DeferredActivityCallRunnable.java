/*
 * Holds a soft-keyboard request and, when run, passes the current showKeyboard flag to the
 * activity's attemptSoftInput.
 */
package com.belvavik.application;

class DeferredActivityCallRunnable implements Runnable {
    final EngineJNIActivity activity;
    public boolean showKeyboard;

    DeferredActivityCallRunnable(EngineJNIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.attemptSoftInput(showKeyboard);
    }
}
