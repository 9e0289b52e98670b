/*
 * Feeds a list of group items to an expandable list view. Each non-null group shows as a
 * single-line title row, and it reports one child, which the group builds itself, only when it has
 * children. Every callback reads the given list by position, and all ids are zero.
 */
package com.pelvenor.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for group lists.
 * 
 */
class GroupListAdapter extends BaseExpandableListAdapter {
	// Members
	final PagedPickerDialog owner;
	/**
	 * Indexed by position in every callback; a null entry gives an empty row with no child.
	 */
	final ArrayList groups;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param groups
	 *            {@link GroupItem}s to display
	 */
	GroupListAdapter(PagedPickerDialog owner, ArrayList groups) {
		super();

		this.owner = owner;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Return null.
		// We only have one child per group so this isn't important.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		GroupItem group = (GroupItem) groups.get(groupPosition);

		return (group == null) ? null : group.createChildView();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		GroupItem group = (GroupItem) groups.get(groupPosition);

		// At most one child per group, so childPosition can only be 0, which is why getChildView
		// and getChild ignore it.
		return (group == null) ? 0 : ((group.hasChildren()) ? 1 : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * A new container is built on each call and convertView is not reused; a null group yields an
	 * empty container instead of null.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// We're returning a container
		LinearLayout container = new LinearLayout(parent.getContext());

		GroupItem item = (GroupItem) this.getGroup(groupPosition);

		if (item != null) {
			// Add a label
			TextView label = new TextView(parent.getContext());
			label.setText(item.getTitle());
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setPadding(10, 10, 10, 10);
			label.setTextSize(20);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);

			container.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return container;
	}

	@Override
	public boolean hasStableIds() {
		// Every id is zero, so ids cannot be reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No support
		return false;
	}
}
