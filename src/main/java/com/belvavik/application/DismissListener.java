/*
 * Button handler that dismisses the dialog and leaves the downloader activity and its downloads
 * untouched.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final EngineDownloaderActivity activity;

    DismissListener( EngineDownloaderActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
