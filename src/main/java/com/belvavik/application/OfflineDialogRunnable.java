/*
 * Builds and shows an alert saying an internet connection is needed. ensureNetworkOrAlert posts it
 * with runOnUiThread so the dialog is created on the UI thread; its OK button only closes it.
 */
package com.belvavik.application;

import android.app.Activity;
import android.app.AlertDialog;

final class OfflineDialogRunnable implements Runnable {

    final Activity activity;

    OfflineDialogRunnable( Activity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setTitle("Info");
        builder.setMessage("You appear to be offline. You need an internet connection.");
        builder.setPositiveButton("OK", new OfflineDialogClickListener( this ));
        builder.create().show();
    }

}
