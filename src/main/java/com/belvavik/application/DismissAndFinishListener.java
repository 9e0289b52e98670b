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

        // canExit is true while files are verified, so the activity stays open during that time.
        if( this.activity.canExit == false )
        {
            this.activity.finish();
        }
    }
}
