package com.pelvenor.dialog;

import java.util.ArrayList;

/**
 * Abstract base of result callbacks for base requests.
 * 
 */
public abstract class ResultCallback {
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
	public abstract void handleList(int requestId, int statusCode, ArrayList items);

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
	public abstract void handleDetail(int requestId, int statusCode, PageDetail detail);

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
	public abstract void handleSummary(int requestId, int statusCode,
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
	public abstract void handleError(int requestId, int statusCode, ArrayList errors);
}
