/*
 * Describes an alert dialog whose text fields are filled in before execute builds and shows it.
 * The outcome arrives later in result through the button and dismiss listeners: it starts at
 * RESULT_PENDING (-2) and becomes 0, 1 or 2 for a button, or RESULT_CANCELLED (-1) when the dialog
 * closes without one.
 */
package com.belvavik.application;

import android.app.AlertDialog;

class EngineAlertDialog implements UiTask {
    public static final int RESULT_PENDING = -2;
    public static final int RESULT_CANCELLED = -1;
    final EngineJNIActivity activity;
    public String title;
    public String message;
    public String positiveLabel;
    public String negativeLabel;
    public String neutralLabel;
    /**
     * Volatile, so a value written by the listeners is visible to any other thread that reads it.
     */
    public volatile int result;

    EngineAlertDialog(EngineJNIActivity activity) {
        this.activity = activity;
        this.result = RESULT_PENDING;
    }

    @Override
    public void execute() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Cancelable lets the back button close the dialog, and the dismiss listener turns that
        // into RESULT_CANCELLED; touches outside the dialog do not close it.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        DialogButtonListener listener = new DialogButtonListener(this);
        alertDialog.setOnDismissListener(new DialogDismissListener(this));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel, listener);

        // The negative and neutral buttons are added only when their label is non-null and
        // non-empty; the positive button is always added.
        if ((negativeLabel != null) && (negativeLabel.length() != 0)) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeLabel, listener);
        }

        if ((neutralLabel != null) && (neutralLabel.length() != 0)) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralLabel, listener);
        }

        alertDialog.show();
    }
}
