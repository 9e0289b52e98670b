package com.pelvenor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for item lists.
 * 
 */
class ItemListAdapter extends ArrayAdapter {
	// Members
	final PagedPickerDialog host;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param host
	 *            Main picker dialog
	 * @param context
	 *            Main context
	 * @param textViewResourceId
	 *            Text resource ID
	 * @param objects
	 *            Items to display
	 */
	ItemListAdapter(final PagedPickerDialog host, final Context context, final int textViewResourceId, final List objects) {
		super(context, textViewResourceId, objects);
		this.host = host;
	}

	/**
	 * Create a list row used in the list.
	 * 
	 * @return Row view
	 */
	private View createRow() {
		// Container linear layout
		final LinearLayout container = new LinearLayout(this.getContext());
		TextView txtView;

		// Name TextView
		txtView = new TextView(this.getContext());
		txtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		txtView.setPadding(10, 10, 10, 10);
		txtView.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
		txtView.setSingleLine(true);
		txtView.setEllipsize(TextUtils.TruncateAt.END);

		// Weight 1 lets the name take the remaining width and push the amount, sized to its
		// content, to the right.
		container.addView(txtView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Amount TextView
		txtView = new TextView(this.getContext());
		txtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		txtView.setPadding(10, 10, 10, 10);
		txtView.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);

		container.addView(txtView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Linear Layout container
		container.setPadding(10, 15, 10, 15);

		// RowHolder
		final RowHolder holder = new RowHolder(this);
		// Children are read back by index, so the name view must be added first and the amount
		// view second.
		holder.nameView = (TextView) container.getChildAt(0);
		holder.valueView = (TextView) container.getChildAt(1);

		// The holder is kept as the tag so a recycled row can skip these lookups in getView.
		container.setTag(holder);

		return container;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View curView = convertView;

		// Available?
		if (curView == null) {
			// Create a new
			curView = this.createRow();
		}

		// Reuse old
		final RowHolder holder = (RowHolder) curView.getTag();

		// A convertView without a RowHolder tag is returned unchanged.
		if (holder != null) {
			final ListItem item = (ListItem) this.getItem(position);

			// For a null item the row's views are not updated.
			if (item != null) {
				holder.nameView.setText(item.getTitle());
				// Uses the host's current showDecimals and unitFirst each time a row is bound.
				holder.valueView.setText(FormatUtils.formatAmount(item.getAmount(), item.getUnit(), this.host.showDecimals, this.host.unitFirst));
			}
		}

		return curView;
	}
}
