/*
 * Records which dialog button was pressed as an integer on the owning EngineAlertDialog: positive
 * gives 0, negative 1 and neutral 2.
 */
package com.belvavik.application;

import android.content.DialogInterface;

class DialogButtonListener implements DialogInterface.OnClickListener {
    final EngineAlertDialog owner;

    DialogButtonListener(EngineAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other which value leaves result as it is, so it stays RESULT_PENDING until the
        // dismiss listener sees it.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.result = 0;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                owner.result = 1;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                owner.result = 2;
                break;
        }
    }
}
