package com.belvavik.application;

/**
 * Plain holder of GL surface settings with no synchronization of its own.
 */
public class GLConfig {
	private int glesVersion;
	private boolean trueColor;
	private boolean opaque;
	private int depthSize;
	private int stencilSize;
	private Runnable renderCallback;

	public void configure(int glesVersion,
			boolean trueColor, boolean opaque, int depthSize, int stencilSize,
			Runnable callback) {
		this.glesVersion = glesVersion;
		this.trueColor = trueColor;
		this.opaque = opaque;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
		renderCallback = callback;
	}

	/**
	 * The callback reference is shared, so both configs then point at the same Runnable.
	 */
	public void copyTo(GLConfig other) {
		other.glesVersion = glesVersion;
		other.trueColor = trueColor;
		other.opaque = opaque;
		other.depthSize = depthSize;
		other.stencilSize = stencilSize;
		other.renderCallback = renderCallback;
	}

	public void setRenderCallback(Runnable renderCallback) {
		this.renderCallback = renderCallback;
	}

	/**
	 * Version 0 means no version has been set, so a fresh instance returns false.
	 */
	public boolean hasGlesVersion() {
		return glesVersion != 0;
	}

	public int getGlesVersion() {
		return glesVersion;
	}

	/** 8 bits per colour channel; otherwise 5/6/5 or 4/4/4/4. */
	public boolean isTrueColor() {
		return trueColor;
	}

	/** No alpha channel. */
	public boolean isOpaque() {
		return opaque;
	}

	public int getDepthSize() {
		return depthSize;
	}

	public int getStencilSize() {
		return stencilSize;
	}

	/**
	 * Flags come only from the colour switches; the depth and stencil sizes do not affect them.
	 */
	public int getConfigFlags() {
		return EngineJNIGLThread.configFlags(isTrueColor(),
				isOpaque());
	}

	public Runnable getRenderCallback() {
		return renderCallback;
	}
}
