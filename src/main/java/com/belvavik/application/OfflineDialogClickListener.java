/*
 * Click handler for the offline alert's OK button that does nothing itself; the alert dialog
 * closes on the press.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class OfflineDialogClickListener implements DialogInterface.OnClickListener {

    final OfflineDialogRunnable offlineDialog;

    OfflineDialogClickListener( OfflineDialogRunnable offlineDialog )
    {
        this.offlineDialog = offlineDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
