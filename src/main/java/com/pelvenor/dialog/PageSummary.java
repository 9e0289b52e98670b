package com.pelvenor.dialog;

import java.util.Date;

/**
 * A purchase of one item: the item and when it was purchased.
 * 
 */
public class PageSummary extends ListItem {
	// Members
	final Date purchaseDate;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param key
	 *            Item ID
	 * @param title
	 *            Title
	 * @param amount
	 *            Price
	 * @param unit
	 *            Currency
	 * @param purchaseDate
	 *            Time of the purchase
	 */
	PageSummary(final String key, final String title, final double amount, final String unit, final Date purchaseDate) {
		super(key, title, amount, unit);
		this.purchaseDate = purchaseDate;
	}

	/**
	 * @return the item ID
	 */
	public String getItemId() {
		return this.key;
	}

	/**
	 * @return the time of the purchase
	 */
	public Date getPurchaseDate() {
		return this.purchaseDate;
	}
}
