/*
 * Button handler for EngineDownloaderActivity dialogs that dismisses the dialog. It finishes the
 * activity only while the verifying flag, which VerifyFilesTask sets and clears, is false.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {

    final EngineDownloaderActivity activity;

    DismissAndFinishListener( EngineDownloaderActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // While files are verified the activity stays open.
        if( this.activity.verifying == false )
        {
            this.activity.finish();
        }
    }
}
