// Stand-in for the APK expansion downloader library's download service, together with the
// licence and download servers it asks: it runs in the app's process and reports its states to
// the client as messages on the main thread. The licence server always refuses, so every run
// ends in STATE_FAILED_UNLICENSED and nothing is downloaded.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DownloaderService implements Handler.Callback {
    private static final int MSG_STATE = 1;
    private static final int MSG_CHECK_LICENCE = 2;
    /** How long connecting to the licence server takes. */
    private static final long CONNECT_MS = 500;

    private final IDownloaderClient client;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /** What the user allows (1: download over cellular); only a download, never reached, reads it. */
    private int flags;

    public DownloaderService(IDownloaderClient client) {
        this.client = client;
    }

    /**
     * Sets the download flags.
     */
    public void setDownloadFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Pauses the download: the work and messages still pending are dropped.
     */
    public void requestPauseDownload() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts or continues the download: connects, then asks the licence server for the files.
     */
    public void requestContinueDownload() {
        requestPauseDownload();
        report(IDownloaderClient.STATE_CONNECTING);
        handler.sendEmptyMessageDelayed(MSG_CHECK_LICENCE, CONNECT_MS);
    }

    private void report(int state) {
        handler.obtainMessage(MSG_STATE, state, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_STATE) {
            client.onDownloadStateChanged(msg.arg1);
        } else if (msg.what == MSG_CHECK_LICENCE) {
            report(IDownloaderClient.STATE_FETCHING_URL);
            // the licence server refuses every request, so no download address ever comes back
            report(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        return true;
    }
}
