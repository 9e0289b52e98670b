package com.pelvenor.dialog;

/**
 * Item of a list: key, title and amount with its unit.
 * 
 */
class ListItem {
	// Members
	final String key;
	final String title;
	final double amount;
	final String unit;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param key
	 *            Item key
	 * @param title
	 *            Title
	 * @param amount
	 *            Amount
	 * @param unit
	 *            Unit of the amount
	 */
	ListItem(final String key, final String title, final double amount, final String unit) {
		this.key = key;
		this.title = title;
		this.amount = amount;
		this.unit = unit;
	}

	String getKey() {
		return this.key;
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
}
