package com.pelvenor.dialog;

/**
 * Form sent to the store server through the main dialog's requests.
 * 
 */
class FormDialog {
	// Members
	final PagedPickerDialog owner;
	final int requestType;
	final String formKind;
	final int formVersion;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 * @param requestType
	 *            Request ID the answer comes back under
	 * @param formKind
	 *            Kind of form
	 * @param formVersion
	 *            Version of the form
	 */
	FormDialog(final PagedPickerDialog owner, final int requestType, final String formKind, final int formVersion) {
		this.owner = owner;
		this.requestType = requestType;
		this.formKind = formKind;
		this.formVersion = formVersion;
	}

	/**
	 * Send the form. The amount arrives as typed and is sent as a number.
	 */
	void submit(final int requestType, final String formKind, final int formVersion, final int categoryId,
			final String title, final String subtitle, final String amount, final String note) {
		this.owner.requestStates.put(requestType, PagedPickerDialog.STATE_FORM);
		this.owner.post(requestType, "<request type=\"form\"" + PagedPickerDialog.attr("kind", formKind)
				+ PagedPickerDialog.attr("version", formVersion) + PagedPickerDialog.attr("category", categoryId)
				+ PagedPickerDialog.attr("title", title) + PagedPickerDialog.attr("subtitle", subtitle)
				+ PagedPickerDialog.attr("amount", FormatUtils.parseDoubleOrDefault(amount))
				+ PagedPickerDialog.attr("note", note) + "/>");
	}
}
