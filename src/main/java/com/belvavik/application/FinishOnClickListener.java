/*
 * Button handler that finishes the downloader activity for whichever button it is attached to,
 * ignoring the which argument.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {


    final EngineDownloaderActivity activity;

    FinishOnClickListener(EngineDownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
