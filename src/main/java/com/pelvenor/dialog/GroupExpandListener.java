package com.pelvenor.dialog;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Listener for group expansions.
 * 
 */
class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	// Members
	final PagedPickerDialog owner;
	final ExpandableListView list;
	final ArrayList groups;
	final TextView summary;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param list
	 *            Group list
	 * @param groups
	 *            {@link GroupItem}s to expand
	 * @param summary
	 *            Summary of group
	 */
	GroupExpandListener(final PagedPickerDialog owner,
			final ExpandableListView list, final ArrayList groups,
			final TextView summary) {
		this.owner = owner;
		this.list = list;
		this.groups = groups;
		this.summary = summary;
	}

	@Override
	public void onGroupExpand(final int groupPosition) {
		// Ensure that there's only one expanded group at a time!
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			if (i != groupPosition) {
				// Collapse
				list.collapseGroup(i);
			}
		}

		// Set after the collapses, so any collapse handling that clears selectedGroup has already
		// run.
		owner.selectedGroup = (GroupItem) groups.get(groupPosition);
		// The group at this position must not be null. The summary shows its amount formatted the
		// same way as the list rows.
		summary.setText(FormatUtils.formatAmount(owner.selectedGroup.getAmount(),
				owner.selectedGroup.getUnit(), owner.showDecimals,
				owner.unitFirst));
	}

}
