package com.pelvenor.dialog;

import android.content.DialogInterface;

/**
 * Listener for cancellations of dialogs.
 * 
 */
class CancelListener implements DialogInterface.OnCancelListener {
	// Members
	final PagedPickerDialog owner;
	final int requestId;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main picker dialog
	 * @param requestId
	 *            Request ID
	 */
	CancelListener(final PagedPickerDialog owner, final int requestId) {
		this.owner = owner;
		this.requestId = requestId;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// The stored state is unboxed, so requestStates must hold an entry for requestId before a
		// cancel arrives.
		if ((Integer) owner.requestStates.get(requestId) == PagedPickerDialog.STATE_PURCHASE) {
			// A purchase under way: drop the selection
			owner.selections.remove(requestId);

			if (owner.activeDialog != null) {
				// Dismiss the open dialog
				owner.activeDialog.dismiss();
				// Cleared right away so later code sees no open dialog.
				owner.activeDialog = null;
			}

		} else {
			// Otherwise report the cancellation
			owner.sendStatus(requestId, 100);
		}
	}

}
