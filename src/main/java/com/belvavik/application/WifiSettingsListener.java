/*
 * Button handler that opens the system Wi-Fi settings screen from the downloader activity, without
 * dismissing the dialog itself or touching the download.
 */
package com.belvavik.application;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsListener implements DialogInterface.OnClickListener {

    final EngineDownloaderActivity activity;

    WifiSettingsListener( EngineDownloaderActivity activity ) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity( new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS) );
    }
}
