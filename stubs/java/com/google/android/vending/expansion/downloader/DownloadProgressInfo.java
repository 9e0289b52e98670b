// Stand-in for the APK expansion downloader library's DownloadProgressInfo: one progress report.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long overallTotal;
    public long overallProgress;
    /** Milliseconds left. */
    public long timeRemaining;
    /** Bytes per millisecond. */
    public float currentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
            float currentSpeed) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
        this.timeRemaining = timeRemaining;
        this.currentSpeed = currentSpeed;
    }
}
