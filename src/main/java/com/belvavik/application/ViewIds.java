/*
 * Copies view ids from the generated R class into public constants for the download progress
 * layout: icon, title, description, progress text and bar, time remaining and paused text.
 */
package com.belvavik.application;

public final class ViewIds {
	public static final int appIcon = R.id.appIcon;
    public static final int progress_text = R.id.progress_text;
    public static final int title = R.id.title;
    public static final int time_remaining = R.id.time_remaining;
    public static final int progress_bar_frame = R.id.progress_bar_frame;
    public static final int progress_bar = R.id.progress_bar;
    public static final int description = R.id.description;
    public static final int paused_text = R.id.paused_text;
}
