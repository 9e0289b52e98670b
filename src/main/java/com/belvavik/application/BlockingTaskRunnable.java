/*
 * Runs a UiTask on the main thread for runOnUiThreadAndWait and reports completion and any
 * exception through fields written under its own monitor.
 */
package com.belvavik.application;

class BlockingTaskRunnable implements Runnable {
    public boolean finished;
    public Exception error;
    final UiTask task;

    BlockingTaskRunnable(final UiTask task) {
        this.task = task;
    }

    @Override
    public synchronized void run() {
        try {
            this.task.execute();
        }
        catch (final Exception e) {
            this.error = e;
        }
        // Set after a caught exception too, so the waiter stops looping and rethrows error.
        this.finished = true;
        notify();
    }
}
