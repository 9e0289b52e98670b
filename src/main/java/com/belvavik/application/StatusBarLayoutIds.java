/*
 * Exposes the ongoing-download progress bar layout id from the generated R class.
 */
package com.belvavik.application;

public final class StatusBarLayoutIds {
	public static final int status_bar_ongoing_event_progress_bar = R.layout.status_bar_ongoing_event_progress_bar;
}
