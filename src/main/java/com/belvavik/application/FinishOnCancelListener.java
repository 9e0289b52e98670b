/*
 * Cancel handler that finishes the downloader activity whenever the dialog it is attached to is
 * cancelled.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final EngineDownloaderActivity activity;

    FinishOnCancelListener( EngineDownloaderActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
