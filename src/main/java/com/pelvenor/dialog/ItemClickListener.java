package com.pelvenor.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Listener for clicks on items.
 * 
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	// Members
	final PagedPickerDialog owner;
	final ArrayList items;
	final int requestId;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param items
	 *            {@link ListItem}s to display
	 * @param requestId
	 *            Request ID
	 */
	ItemClickListener(final PagedPickerDialog owner, final ArrayList items,  final int requestId) {
		this.owner = owner;
		this.items = items;
		this.requestId = requestId;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		// Clicks that arrive while a page is loading are dropped without any status being sent.
		if (!this.owner.loading) {
			// Get item
			final ListItem item = (ListItem) this.items.get(position);

			// position indexes items directly, so this list must match the adapter's rows in the
			// same order.
			if (item != null) {
				// Dispatch the selection
				final String key = item.getKey();
				// Stored under the request before it is sent, so the selection is already recorded
				// when sendSelection runs.
				this.owner.selections.put(this.requestId, key);
				this.owner.sendSelection(this.requestId, key);

			} else {
				// Something went wrong!
				Logger.log("Selected item is null.");
				this.owner.sendStatus(this.requestId, 9000);
			}
		}
	}
}
