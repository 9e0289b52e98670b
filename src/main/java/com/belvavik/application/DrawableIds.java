/*
 * Copies drawable resource ids from the generated R class into public constants, such as the
 * launcher icon and the notification icon background.
 */
package com.belvavik.application;

public final class DrawableIds {
	public static final int close = R.drawable.close;
    public static final int facebook_icon = R.drawable.facebook_icon;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int icon = R.drawable.icon;
    public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
}
