package com.pelvenor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Group of a group list: title, amount with its unit, and the text shown when it is expanded.
 * 
 */
class GroupItem {
	// Members
	final Context context;
	final String title;
	final double amount;
	final String unit;
	final String details;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param context
	 *            Main context
	 * @param title
	 *            Title
	 * @param amount
	 *            Amount
	 * @param unit
	 *            Unit of the amount
	 * @param details
	 *            Text of the expanded group, null for none
	 */
	GroupItem(final Context context, final String title, final double amount, final String unit, final String details) {
		this.context = context;
		this.title = title;
		this.amount = amount;
		this.unit = unit;
		this.details = details;
	}

	String getTitle() {
		return this.title;
	}

	double getAmount() {
		return this.amount;
	}

	String getUnit() {
		return this.unit;
	}

	boolean hasChildren() {
		return this.details != null;
	}

	/**
	 * Create the view shown under the expanded group.
	 * 
	 * @return View
	 */
	View createChildView() {
		final TextView txtView = new TextView(this.context);
		txtView.setPadding(10, 10, 10, 10);
		txtView.setText(this.details);
		return txtView;
	}
}
