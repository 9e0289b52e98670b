/*
 * Stand-in for the Facebook SDK's FacebookError, the answer to a request the service refuses.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
