package com.pelvenor.dialog;

/**
 * Detail of one item of the item group, as the store shows it before a purchase.
 * 
 */
public class PageDetail extends ListItem {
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
	 */
	PageDetail(final String key, final String title, final double amount, final String unit) {
		super(key, title, amount, unit);
	}
}
