package com.belvavik.application;

import android.content.DialogInterface;

class OfflineDialogClickListener implements DialogInterface.OnClickListener {

    final OfflineDialogRunnable offlineDialog;

    OfflineDialogClickListener( OfflineDialogRunnable odr )
    {
        offlineDialog = odr;
    }

    /**
     * Does nothing, because the AlertDialog closes itself when OK is pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
