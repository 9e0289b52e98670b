package com.pelvenor.dialog;

import android.content.DialogInterface;

/**
 * Cleanup listener for dismissions.
 * 
 */
class DismissCleanupListener implements DialogInterface.OnDismissListener {
	// Members
	final PagedPickerDialog owner;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 */
	DismissCleanupListener(final PagedPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Nullify all resources
		Logger.log("onDismiss");

		// The footer has to be removed before listView is set to null below, or there is no view
		// left to remove it from.
		if (this.owner.loading) {
			this.owner.loading = false;

			// Remove from view
			this.owner.listView.removeFooterView(this.owner.footerView);
		}

		this.owner.footerView = null;
		this.owner.listView = null;

		this.owner.listAdapter = null;
		this.owner.groupAdapter = null;

		this.owner.pendingItems.clear();
		// pendingItems is null after a dismissal, so any later use has to create it again.
		this.owner.pendingItems = null;
	}
}
