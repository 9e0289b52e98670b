package com.belvavik.host;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for a SurfaceView's surface: Robolectric's holder has no Surface, this one hands
 * out a valid one, as a device's does once the surface exists, and resizes it to a fixed size.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	public static class Holder extends FakeSurfaceHolder {
		private final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}

		/** The surface takes the fixed size, as a device's does. */
		@Override
		public void setFixedSize(int width, int height) {
			emitSurfaceChanged(PixelFormat.RGB_565, width, height);
		}
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
