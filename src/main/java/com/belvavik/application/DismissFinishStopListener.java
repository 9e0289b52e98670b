/*
 * Button handler that dismisses the dialog. Unless VerifyFilesTask has marked the activity as
 * verifying, it also finishes the activity and asks the downloader service to pause the download.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DismissFinishStopListener implements DialogInterface.OnClickListener {

    final EngineDownloaderActivity activity;

    DismissFinishStopListener( EngineDownloaderActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if( this.activity.verifying == false )
        {
            // Only outside verification: finishes the activity first, then pauses the download.
            this.activity.finish();
            this.activity.downloaderService.requestPauseDownload();
        }
    }
}
