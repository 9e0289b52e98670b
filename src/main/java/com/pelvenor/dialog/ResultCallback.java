package com.pelvenor.dialog;

import java.util.ArrayList;

/**
 * Abstract base of result callbacks for base requests.
 * 
 */
abstract class ResultCallback {
	/**
	 * Handle a list result.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param statusCode
	 *            HTTP status code
	 * @param items
	 *            {@link ListItem}s returned
	 */
	abstract void handleList(int requestId, int statusCode, ArrayList items);

	/**
	 * Handle a detail result.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param statusCode
	 *            HTTP status code
	 * @param detail
	 *            The result
	 */
	abstract void handleDetail(int requestId, int statusCode, PageDetail detail);

	/**
	 * Handle a summary result.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param statusCode
	 *            HTTP status code
	 * @param summary
	 *            The result
	 */
	abstract void handleSummary(int requestId, int statusCode,
			PageSummary summary);

	/***
	 * Handle an error.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param statusCode
	 *            HTTP status code
	 * @param errors
	 *            List of error messages
	 */
	abstract void handleError(int requestId, int statusCode, ArrayList errors);
}
