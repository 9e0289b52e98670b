package com.pelvenor.dialog;

import android.widget.AbsListView;

/**
 * Listener for scrolling list events.
 * 
 */
class ScrollListener implements AbsListView.OnScrollListener {
	// Members
	final PagedPickerDialog owner;
	final int threshold;
	final int requestId;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param threshold
	 *            Request threshold
	 * @param requestId
	 *            Request ID of the list, passed on when loading more items
	 */
	ScrollListener(final PagedPickerDialog owner, final int threshold, final int requestId) {
		this.owner = owner;
		this.threshold = threshold;
		this.requestId = requestId;
	}

	@Override
	public void onScroll(final AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
		// Only react while the list is shown
		if (view.isShown()) {
			// loading allows one page request at a time. It is set before loadPage and reset here
			// only when the request cannot start.
			if (!this.owner.loading) {
				// First item already available?
				if (this.owner.skipFirstItem) {
					// Skip first item
					totalItemCount--;
					// Cleared after one use, so only the first scroll event discounts an item.
					this.owner.skipFirstItem = false;
				}

				// Are there less items in one page available and is the threshold
				// reached?
				if (visibleItemCount < this.threshold && totalItemCount < this.threshold) {
					// Close to the end of the list?
					if (firstVisibleItem >= totalItemCount - (visibleItemCount * 2)) {
						// Show a "loading..." item
						this.owner.loading = true;
						// The footer goes in before loading starts. With 20 items, 5 visible and a
						// threshold of 30, loading starts once the first visible index reaches 10
						// and asks for items 21 to 35.
						this.owner.listView.addFooterView(this.owner.footerView);

						// Try to load more items
						if (!this.owner.loadPage(this.requestId, totalItemCount + 1, totalItemCount + PagedPickerDialog.PAGE_SIZE, true)) {
							// Could not start loading! Reset and remove view.
							this.owner.loading = false;
							// The flag and the footer are undone together so a later scroll can
							// try again.
							this.owner.listView.removeFooterView(this.owner.footerView);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Nothing
	}

}
