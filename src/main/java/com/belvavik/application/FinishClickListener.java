/*
 * Dialog click listener that finishes the activity whichever button was pressed; the which
 * argument is ignored.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final EngineJNIActivity activity;

    FinishClickListener(EngineJNIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
