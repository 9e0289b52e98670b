package com.belvavik.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the wallpaper service: keeps the last bitmap set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
	public static volatile Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
		wallpaper = bitmap;
		return 1;
	}
}
