package com.pelvenor.dialog;

import android.widget.TextView;

/**
 * Holder for row elements. Used as tag of a list row.
 * 
 */
class RowHolder {
	// Members
	final ItemListAdapter owner;

	/**
	 * Both views are null until ItemListAdapter.createRow fills them right after construction.
	 */
	TextView nameView;
	TextView valueView;

	// Methods
	/***
	 * Ctor
	 * 
	 * @param owner
	 *            Adapter
	 */
	RowHolder(final ItemListAdapter owner) {
		this.owner = owner;

		this.nameView = null;
		this.valueView = null;
	}
}
