package com.pelvenor.dialog;

import android.content.DialogInterface;

/**
 * Cancel listener that logs and reports the cancellation.
 * 
 */
class CancelLogListener implements DialogInterface.OnCancelListener {
	// Members
	final PagedPickerDialog owner;
	final int requestId;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param requestId
	 *            Request ID
	 */
	CancelLogListener(final PagedPickerDialog owner, final int requestId) {
		this.owner = owner;
		this.requestId = requestId;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		Logger.log("onCancel");
		// Reports the cancel status every time, without the request state check that
		// CancelListener makes.
		this.owner.sendStatus(this.requestId, 100);
	}
}
