package com.belvavik.application;

/**
 * UI contract: message display, a readiness check, and pause, resume and destroy hooks.
 */
public interface EngineUiCallback {
    public void showMessage(String message);

    public boolean isReady();

    public void onPause();

    public void onResume();

    public void onDestroy();
}
