/*
 * Copies color resource ids from the generated R class into public constants, giving other code
 * one holder for notification and button colors.
 */
package com.belvavik.application;

public final class ColorIds {
	public static final int ButtonBackground = R.color.ButtonBackground;
    public static final int NotificationText = R.color.NotificationText;
    public static final int NotificationTextSecondary = R.color.NotificationTextSecondary;
    public static final int NotificationTextShadow = R.color.NotificationTextShadow;
    public static final int NotificationTitle = R.color.NotificationTitle;

}
