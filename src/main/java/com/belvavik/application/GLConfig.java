package com.belvavik.application;

/**
 * Plain holder of GL surface settings with no synchronization of its own.
 */
public class GLConfig {
	private int mode;
	private boolean depthEnabled;
	private boolean stencilEnabled;
	private int depthSize;
	private int stencilSize;
	private Runnable renderCallback;

	public void configure(int mode,
			boolean depth, boolean stencil, int depthSize, int stencilSize,
			Runnable callback) {
		this.mode = mode;
		depthEnabled = depth;
		stencilEnabled = stencil;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
		renderCallback = callback;
	}

	/**
	 * The callback reference is shared, so both configs then point at the same Runnable.
	 */
	public void copyTo(GLConfig other) {
		other.mode = mode;
		other.depthEnabled = depthEnabled;
		other.stencilEnabled = stencilEnabled;
		other.depthSize = depthSize;
		other.stencilSize = stencilSize;
		other.renderCallback = renderCallback;
	}

	public void setRenderCallback(Runnable renderCallback) {
		this.renderCallback = renderCallback;
	}

	/**
	 * Mode 0 means no mode has been set, so a fresh instance returns false.
	 */
	public boolean hasMode() {
		return mode != 0;
	}

	public int getMode() {
		return mode;
	}

	public boolean isDepthEnabled() {
		return depthEnabled;
	}

	public boolean isStencilEnabled() {
		return stencilEnabled;
	}

	public int getDepthSize() {
		return depthSize;
	}

	public int getStencilSize() {
		return stencilSize;
	}

	/**
	 * Flags come only from the depth and stencil switches; the two sizes do not affect them.
	 */
	public int getConfigFlags() {
		return EngineJNIGLThread.configFlags(isDepthEnabled(),
				isStencilEnabled());
	}

	public Runnable getRenderCallback() {
		return renderCallback;
	}
}
