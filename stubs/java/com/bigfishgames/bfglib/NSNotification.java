/*
 * Stand-in for the notification object of the BFG SDK's notification center: a name and the
 * target it concerns (a product id for purchase notifications), read by BfgSdkBridge.getTarget.
 */
package com.bigfishgames.bfglib;

public class NSNotification {
	private final String name;
	private final String target;

	public NSNotification(String name, String target) {
		this.name = name;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}
}
