/*
 * Cancel handler that finishes the downloader activity when its dialog is cancelled, for example
 * by the back key; FinishOnCancelListener behaves the same way.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class FinishOnCancelDialogListener implements DialogInterface.OnCancelListener {

    final EngineDownloaderActivity activity;

    FinishOnCancelDialogListener( EngineDownloaderActivity activity ) {
        this.activity = activity;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
