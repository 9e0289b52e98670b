/*
 * Button handler that sets the downloader service flags to 1, asks the service to continue the
 * download, and then dismisses the dialog.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DownloadRetryListener implements DialogInterface.OnClickListener {

    final EngineDownloaderActivity activity;

    DownloadRetryListener( EngineDownloaderActivity activity ) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.downloaderService.setDownloadFlags( 1 );
        this.activity.downloaderService.requestContinueDownload();
        dialog.dismiss();
    }
}
