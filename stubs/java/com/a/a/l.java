/*
 * Stand-in for the Facebook SDK's Facebook error (obfuscated name com.a.a.l), the answer to a
 * request the service refuses.
 */
package com.a.a;

public class l extends RuntimeException {
	public l(String message) {
		super(message);
	}
}
