// Stand-in for the APK expansion downloader library's client interface: the download states the
// service reports to the activity that started it.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_CONNECTING = 3;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 8;
    int STATE_PAUSED_WIFI_DISABLED = 9;
    int STATE_PAUSED_ROAMING = 10;
    int STATE_PAUSED_NETWORK_SETUP_FAILURE = 11;
    int STATE_PAUSED_SDCARD_UNAVAILABLE = 12;
    int STATE_FAILED_UNLICENSED = 13;
    int STATE_FAILED_FETCHING_URL = 14;
    int STATE_FAILED_SDCARD_FULL = 15;
    int STATE_FAILED_CANCELED = 16;
    int STATE_FAILED = 17;

    /**
     * Called on the main thread each time the download moves to another state.
     */
    void onDownloadStateChanged(int newState);
}
