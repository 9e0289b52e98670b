/*
 * One unit of work that runOnUiThreadAndWait executes on the main thread.
 */
package com.belvavik.application;

public interface UiTask {
	void execute();
}
