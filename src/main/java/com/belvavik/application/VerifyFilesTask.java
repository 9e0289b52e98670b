/*
 * Checks downloaded expansion files in the background, then either launches the main activity or
 * starts a fresh download. onPreExecute sets the activity's verifying flag, which the dialog
 * listeners read, and shows the status overlay. doInBackground calls verifyFiles, which checks
 * each descriptor's file for existence and size and then recomputes the CRC32 of every zip entry
 * that has one. Progress flows through publishProgress and onProgressUpdate to
 * activity.onDownloadProgress. onPostExecute clears the flag; on success it records whether the
 * scan ran to the end, and on failure it deletes the files, resumes downloads and retries after
 * three seconds.
 */
package com.belvavik.application;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;

import java.io.DataInputStream;
import java.util.List;
import java.util.zip.CRC32;

class VerifyFilesTask extends AsyncTask {


    final EngineDownloaderActivity activity;
    /** Set when a destroyed activity stops the scan, so that its files are not remembered as valid. */
    boolean cutShort;

    VerifyFilesTask( EngineDownloaderActivity activity )
    {
        this.activity = activity;
    }

    /**
     * Returns false on the first missing or wrong-sized file, CRC mismatch or exception. Returns
     * true when all entries match, or when the activity was destroyed mid-scan, in which case
     * cutShort is set. An empty descriptor list yields true.
     */
    protected Boolean verifyFiles(Object... params) {
        List<AssetDescriptor> descriptors = EngineDownloaderActivity.getObbEntries( this.activity.getAssets() );
        for( AssetDescriptor descriptor : descriptors ) {
            String obbFile = descriptor.file.toString();
            if(Helpers.doesFileExist( this.activity, obbFile, descriptor.size, false ) == false) {
                return false;
            }

            // do a validation of crc
            String obbFullPath = Helpers.generateSaveFileName(this.activity, obbFile);
            // One 256 KiB buffer per file is reused for every read.
            byte[] buf = new byte[256 * 1024];
            try {
                ZipResourceFile zipFile = new ZipResourceFile(obbFullPath);
                ZipEntryRO[] entries = zipFile.getAllEntries();
                // Sums only this file's entries, so the progress totals start over for each
                // descriptor.
                long uncompressedSize = 0;
                for (ZipEntryRO ze : entries) {
                    uncompressedSize += ze.mUncompressedLength;
                }

                // from here on uncompressedSize counts the bytes still to verify
                final long totalUncompressedSize = uncompressedSize;
                float averageVerifySpeed = 0;
                for (ZipEntryRO ze : entries) {
                    if (-1L == ze.mCRC32) {
                        // entries without a CRC are skipped
                        uncompressedSize -= ze.mUncompressedLength;
                        continue;
                    }

                    long bytesToReadFromThisFile = ze.mUncompressedLength;

                    CRC32 crc = new CRC32();

                    DataInputStream dis = null;

                    try {
                        dis = new DataInputStream(zipFile.getInputStream(ze.mFileName));
                        long startTime = SystemClock.uptimeMillis();

                        // read the file using our buffer
                        while (bytesToReadFromThisFile > 0) {
                            // figure out how much to read
                            int toReadThisLoop = (bytesToReadFromThisFile > buf.length)
                                    ? buf.length
                                    : (int) bytesToReadFromThisFile;
                            // readFully blocks until exactly that many bytes arrive and throws
                            // EOFException on a short entry, which the outer catch turns into a
                            // false result.
                            dis.readFully(buf, 0, toReadThisLoop);
                            crc.update(buf, 0, toReadThisLoop);
                            bytesToReadFromThisFile -= toReadThisLoop;
                            final long interTime = SystemClock.uptimeMillis();
                            long timeTaken = interTime - startTime;
                            uncompressedSize -= toReadThisLoop;

                            float currentSpeed;
                            if (timeTaken > 0) {
                                // Speed is in bytes per millisecond. Example: 262144 bytes in 100
                                // ms gives 2621.44, and with a previous average of 2000 the blend
                                // is 0.005 * 2621.44 + 0.995 * 2000 ≈ 2003.1. A single chunk
                                // therefore barely moves the average.
                                currentSpeed = toReadThisLoop / (float) timeTaken;
                                if(0 != averageVerifySpeed) {
                                    currentSpeed = currentSpeed * 0.005f + 0.995f * averageVerifySpeed;
                                }

                                // Remaining time is the remaining bytes divided by the speed, in
                                // milliseconds: 10,000,000 bytes at 2003.1 gives about 4992.
                                // Passing a DownloadProgressInfo[] makes it the varargs array
                                // itself, so the cast in onProgressUpdate succeeds.
                                publishProgress(new DownloadProgressInfo[]{new DownloadProgressInfo(
                                                    totalUncompressedSize,
                                                    totalUncompressedSize - uncompressedSize,
                                                    (long)(uncompressedSize / currentSpeed),
                                                    currentSpeed)});
                            } else {
                                // A chunk read within the same millisecond publishes nothing and
                                // keeps the old average, so the speed is never computed from a
                                // zero elapsed time.
                                currentSpeed = averageVerifySpeed;
                            }
                            // Checked after every chunk; the early return still passes through
                            // finally, so the entry stream is closed.
                            if (this.activity.destroyed) {
                                cutShort = true;
                                return true;
                            }
                            startTime = interTime;
                            averageVerifySpeed = currentSpeed;
                        }

                        // Compared only after the whole entry has been read; one mismatch fails
                        // the entire verification.
                        if (crc.getValue() != ze.mCRC32) {
                            Log.e("EngineDownloaderActivity", "CRC does not match for entry: " +
                                    ze.mFileName);
                            Log.e("EngineDownloaderActivity", "In file: " + ze.getZipFileName());
                            return false;
                        }
                    } finally {
                        if (null != dis) {
                            dis.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    protected void onVerificationFinished(Boolean isVerified) {
        // Cleared before either branch, so the dialog listeners may finish the activity again.
        this.activity.verifying = false;
        if(isVerified) {
            // An interrupted scan still launches the main activity but records the assets as not
            // valid.
            this.activity.setAssetsValid( !cutShort );
            this.activity.launchMainActivity();
        } else {
            // Failure path: deletes the files, resumes partial downloads and clears the download
            // flags. It then shows the redownloading message and, after 3000 ms on this thread's
            // looper, restarts the download service.
            this.activity.deleteObbFiles();
            this.activity.resumePartialDownloads();
            this.activity.clearDownloadFlags();
            activity.getOverlayLayout().setVisibility( View.VISIBLE );
            activity.statusText.setVisibility( View.VISIBLE );
            activity.statusText.setText( StringIds.text_verification_failed_redownloading );

            new Handler().postDelayed( new RetryVerificationRunnable(this), 3000 );
        }
        super.onPostExecute(isVerified);
    }

    protected void updateProgress( DownloadProgressInfo... values ) {
        this.activity.onDownloadProgress( values[0] );
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return verifyFiles(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onVerificationFinished((Boolean)o);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so verifying is already true when the scan
        // starts.
        this.activity.verifying = true;
        activity.getOverlayLayout().setVisibility( View.VISIBLE );
        activity.statusText.setVisibility( View.VISIBLE );
        activity.statusText.setText( StringIds.text_verifying_download );
        activity.progressBar.setProgress( 0 );
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress( (DownloadProgressInfo[]) values);
    }
}
