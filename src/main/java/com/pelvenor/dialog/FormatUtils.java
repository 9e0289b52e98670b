package com.pelvenor.dialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility for text formatting.
 * 
 */
final class FormatUtils {
	// Constants
	private static final String SEPARATOR = ";";

	// Members
	private static final AtomicInteger idCounter = new AtomicInteger();

	// Methods
	/**
	 * Parse a string to a value of type double.
	 * 
	 * @param value
	 *            String to parse
	 * @return double value or default
	 */
	static double parseDoubleOrDefault(final String value) {
		// Null, blank and unparsable input all return -1, so a parsed "-1" looks the same as a
		// failure.
		if (value != null) {
			// Further processing
			final String localValue = value.trim();

			if (localValue.length() > 0) {
				try {
					// Parse
					return Double.parseDouble(localValue);

				} catch (final Exception ex) {
					/***
					 * NFE to be swallowed - this is not fatal. If we encounter
					 * a NFE while parsing the input, we just return the default
					 * value.
					 */
				}
			}
		}

		// Default is negative
		return -1;
	}

	/***
	 * Get next ID.
	 * 
	 * @return int
	 */
	static int nextId() {
		// Atomic, so concurrent callers get distinct values. Counting starts at 0 and wraps to
		// negative after Integer.MAX_VALUE.
		return FormatUtils.idCounter.getAndIncrement();
	}

	/**
	 * Format double amount to string.
	 * 
	 * @param amount
	 *            Amount
	 * @param unit
	 *            Unit
	 * @param showDecimals
	 *            Whether to preserve decimals or not
	 * @param unitFirst
	 *            Whether to output the unit first
	 * @return String
	 */
	static String formatAmount(final double amount, final String unit, final boolean showDecimals, final boolean unitFirst) {
		// Format
		final String formattedAmount = String.format(showDecimals ? "%.2f" : "%.0f", amount);

		// Create buffer
		final StringBuffer buf = new StringBuffer();

		// Check preference
		if (unitFirst) {
			// Unit first
			buf.append(unit);
			// No space between unit and amount: 12.5 with "kg" gives "kg12.50" here, or "12.50kg"
			// below, and "13" without decimals because of half-up rounding. A null unit appends
			// "null", and the decimal separator follows the default locale.
			buf.append(formattedAmount);

		} else {
			// Unit last
			buf.append(formattedAmount);
			buf.append(unit);
		}

		// Return
		return buf.toString();
	}

	/**
	 * Split a string into a list by a delimiter.
	 * 
	 * @param jpString
	 *            String to split
	 * @param delimiter
	 *            Delimiter
	 * @return ArrayList
	 */
	static ArrayList splitString(String jpString, String delimiter) {
		final ArrayList returnValue = new ArrayList();

		// Null or empty input, or a null delimiter, gives an empty list.
		if (jpString != null && jpString.length() >= 1 && delimiter != null && jpString.length() >= 1) {
			// Loop
			while (jpString.length() > 0) {
				// Extract value
				final int nextIndex = jpString.indexOf(delimiter);

				// The text after the last delimiter is added as the final value. "a;b;" gives [a,
				// b], while ";a" gives ["", a].
				if (nextIndex == -1) {
					// End of string
					returnValue.add(jpString);
					return returnValue;

				} else {
					// Extract value
					final String curValue = jpString.substring(0, nextIndex);
					jpString = jpString.substring(nextIndex + 1);
					returnValue.add(curValue);
				}
			}
		}

		return returnValue;
	}

	/***
	 * Parse a string to int.
	 * 
	 * @param value
	 *            String to parse
	 * @return int
	 */
	static int parseIntOrDefault(final String value) {
		// Same contract as parseDoubleOrDefault: -1 for null, blank or unparsable input.
		if (value != null) {
			// Further processing
			final String localValue = value.trim();

			if (localValue.length() > 0) {
				try {
					// Parse
					return Integer.parseInt(localValue);

				} catch (final Exception ex) {
					/***
					 * NFE to be swallowed - this is not fatal. If we encounter
					 * a NFE while parsing the input, we just return the default
					 * value.
					 */
				}
			}
		}

		// Default is negative => error
		return -1;
	}

	/***
	 * Parse a string to a date.
	 * 
	 * @param value
	 *            Input string
	 * @return java.util.Date
	 */
	static Date parseDate(final String value) {
		if (value != null) {
			// Further preparation
			final String localValue = value.trim();

			if (localValue.length() > 0) {
				try {
					final StringTokenizer tokens = new StringTokenizer(localValue, SEPARATOR);

					// Expects six ';'-separated fields: year, month (1 to 12), day, hour, minute,
					// second. With fewer fields nextToken throws and the method returns null.
					final int year = parseIntOrDefault(tokens.nextToken());
					// Calendar months are zero-based.
					final int month = parseIntOrDefault(tokens.nextToken()) - 1;
					final int day = parseIntOrDefault(tokens.nextToken());
					// An unparsable field becomes -1, which the lenient default Calendar rolls
					// into the next field up instead of rejecting.
					final int hour = parseIntOrDefault(tokens.nextToken());
					final int minute = parseIntOrDefault(tokens.nextToken());
					final int second = parseIntOrDefault(tokens.nextToken());

					// Create a calendar instance
					final Calendar calendar = Calendar.getInstance();
					// Uses the default time zone. set() leaves the millisecond field at the
					// current time's value.
					calendar.set(year, month, day, hour, minute, second);

					return calendar.getTime();

				} catch (final Exception ex) {
					/***
					 * Parse errors are not fatal - the default value (null)
					 * is returned.
					 */
				}
			}
		}

		// Default
		return null;
	}

	/***
	 * Parse a string to a URL.
	 * 
	 * @param value
	 *            Input string
	 * @return URL
	 */
	static URL parseUrl(final String value) {
		if (value != null) {
			// Further preparation
			final String localValue = value.trim();

			if (localValue.length() > 0) {
				// Try to parse the string
				try {
					// Malformed text returns null instead of throwing.
					return new URL(localValue);

				} catch (final Exception ex) {
					/***
					 * Malformed URL Exceptions to be swallowed - this is not
					 * fatal. If we encounter such an error, we just return the
					 * default value (null).
					 */
				}
			}
		}

		// Default
		return null;
	}
}
