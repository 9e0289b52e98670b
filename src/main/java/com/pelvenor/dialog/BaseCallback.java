package com.pelvenor.dialog;

/***
 * Base abstract class for callbacks.
 * 
 */
abstract class BaseCallback {
	// Abstract methods
	/**
	 * Notify of an event.
	 * @param requestId Request ID
	 * @param statusCode Type of notification
	 */
	protected abstract void onNotify(int requestId, int statusCode);

	/**
	 * Notify of data.
	 * @param requestId Request ID
	 * @param payload Set of values
	 */
	protected abstract void onData(int requestId, DataPayload payload);
	
	/***
	 * Notify of response.
	 * @param requestId Request ID
	 * @param statusCode HTTP status code
	 * @param serviceStatus Service status
	 * @param localizedMessage Localized message
	 */
	protected abstract void onResponse(int requestId, int statusCode, int serviceStatus, final String localizedMessage);
}
