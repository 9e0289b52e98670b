/*
 * Posted by VerifyFilesTask three seconds after a failed check; it resets the progress bar and
 * starts the download service again.
 */
package com.belvavik.application;

class RetryVerificationRunnable implements Runnable {

    final VerifyFilesTask task;

    RetryVerificationRunnable( VerifyFilesTask task )
    {
        this.task = task;
    }


    @Override
    public void run() {
        this.task.activity.progressBar.setProgress( 0 );
        this.task.activity.startDownloadService();
    }
}
