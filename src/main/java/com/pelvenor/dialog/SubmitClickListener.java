package com.pelvenor.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Listener for submit button clicks.
 * 
 */
class SubmitClickListener implements View.OnClickListener {
	// Members
	final FormDialog owner;
	/**
	 * The views are kept, not their values, so the inputs are read when the button is clicked.
	 */
	final Spinner typeSpinner;
	final EditText titleField;
	final EditText subtitleField;
	final EditText amountField;
	final EditText noteField;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param typeSpinner
	 *            Type spinner
	 * @param titleField
	 *            Title input
	 * @param subtitleField
	 *            Subtitle input
	 * @param amountField
	 *            Amount input
	 * @param noteField
	 *            Note field
	 */
	SubmitClickListener(final FormDialog owner, final Spinner typeSpinner,
			final EditText titleField, final EditText subtitleField,
			final EditText amountField, final EditText noteField) {
		this.owner = owner;
		this.typeSpinner = typeSpinner;
		this.titleField = titleField;
		this.subtitleField = subtitleField;
		this.amountField = amountField;
		this.noteField = noteField;
	}

	/**
	 * The spinner must have a Category selected when clicked. The amount is passed on as raw text
	 * and is not parsed in this class.
	 */
	@Override
	public void onClick(final View v) {
		// Get selected category
		final Category selCat = (Category) this.typeSpinner.getSelectedItem();

		// Get text values
		final String title = this.titleField.getText().toString();
		final String subtitle = this.subtitleField.getText().toString();
		final String amountStr = this.amountField.getText().toString();
		final String note = this.noteField.getText().toString();

		// Dispatch request
		this.owner.submit(this.owner.requestType, this.owner.formKind,
				this.owner.formVersion, selCat.getId(), title, subtitle,
				amountStr, note);
	}

}
