package com.pelvenor.dialog;

import android.content.DialogInterface;

/**
 * Listener for dialog dismissions.
 * 
 */
class DismissListener implements DialogInterface.OnDismissListener {
	// Members
	final PagedPickerDialog owner;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 */
	DismissListener(final PagedPickerDialog owner) {
		this.owner = owner;
	}

	/**
	 * Fires on every dismissal, including one that follows a cancel, so the reference is dropped
	 * either way.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Set to null once dismissed
		owner.activeDialog = null;

	}
}
