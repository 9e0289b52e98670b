package com.pelvenor.dialog;

import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * Listener for group collapses.
 * 
 */
class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	// Members
	final PagedPickerDialog owner;
	final ArrayList groups;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param groups
	 *            {@link GroupItem}s
	 */
	GroupCollapseListener(final PagedPickerDialog owner,
			final ArrayList groups) {
		this.owner = owner;
		this.groups = groups;
	}

	@Override
	public void onGroupCollapse(final int groupPosition) {
		// Compared by reference, so collapsing any group other than the selected one leaves the
		// selection as it is.
		if (owner.selectedGroup == groups.get(groupPosition)) {
			owner.selectedGroup = null;
		}
	}
}
