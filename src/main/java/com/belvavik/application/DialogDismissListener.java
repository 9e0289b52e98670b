/*
 * Marks the owning dialog as cancelled when it is dismissed, but only if no button has stored a
 * result first, so any dismissal without a button reads as RESULT_CANCELLED.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final EngineAlertDialog owner;

    DialogDismissListener(EngineAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // if user press back button
        if (owner.result == EngineAlertDialog.RESULT_PENDING) {
            owner.result = EngineAlertDialog.RESULT_CANCELLED;
        }
    }
}
