package com.pelvenor.dialog;

/**
 * Category of a form, shown by its name in the type spinner.
 * 
 */
class Category {
	// Members
	final int id;
	final String name;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param id
	 *            Category ID
	 * @param name
	 *            Name shown
	 */
	Category(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	int getId() {
		return this.id;
	}

	@Override
	public String toString() {
		// The spinner shows this text
		return this.name;
	}
}
