package com.belvavik.host;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Host stand-in for a device's video decoder: Robolectric's MediaPlayer plays only the data
 * sources it was told about. One that no test described is taken as the shipped placeholder video
 * (WIDTH x HEIGHT pixels, DURATION_MS long), and once prepared the player reports that size, as a
 * device's decoder does. The surface each player shows on is kept, so the start can print it.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	public static final int WIDTH = 200, HEIGHT = 200, DURATION_MS = 1000, PREPARE_MS = 100;
	private static final Map<SurfaceHolder, HostMediaPlayer> displays = new WeakHashMap<>();

	@RealObject
	private MediaPlayer player;
	private boolean decoded;

	/** The player showing on the holder, or null. */
	public static synchronized HostMediaPlayer showing(SurfaceHolder holder) {
		return displays.get(holder);
	}

	@Override
	public void doSetDataSource(DataSource source) {
		if (getMediaInfo(source) == null) {
			addMediaInfo(source, new MediaInfo(DURATION_MS, PREPARE_MS));
			decoded = true;
		}
		super.doSetDataSource(source);
	}

	@Implementation
	protected void setDisplay(SurfaceHolder holder) {
		synchronized (HostMediaPlayer.class) {
			displays.put(holder, this);
		}
	}

	@Override
	public void invokePreparedListener() {
		MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		if (decoded && listener != null)
			listener.onVideoSizeChanged(player, WIDTH, HEIGHT);
		super.invokePreparedListener();
	}
}
