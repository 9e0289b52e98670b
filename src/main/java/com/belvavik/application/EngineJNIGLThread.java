package com.belvavik.application;

import android.util.Log;

import com.belvavik.annotation.JniExport;

import java.util.ArrayList;

/**
 * The engine's thread. run() builds the GL view on the UI thread, starts the engine and hands it
 * the loop; the engine calls checkGLState() once a frame, which brings the EGL context and window
 * surface in line with what the UI thread reported (surface, size, pause, focus, GL settings) and
 * throws once the thread is told to exit.
 */
@JniExport
public class EngineJNIGLThread extends Thread {
	private static final String LOG_TAG = "EngineJNIGLThread";

	/**
	 * One checker for every GL thread; it is also the lock their state is kept under, so its
	 * notifyAll wakes a thread waiting for the context.
	 */
	static final GLDriverChecker driverChecker = new GLDriverChecker();
	static int glesVersion;

	@JniExport
	final Object lock = driverChecker;
	final GLRenderView renderView = new GLRenderView(this);
	volatile boolean exited;
	/** Set by every state change; cleared once the thread renders with nothing left to do. */
	boolean renderRequested;
	boolean configChangePending;

	private final EngineJNIActivity activity;
	private final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
	private final GLConfig config = new GLConfig();
	private final GLConfig pendingConfig = new GLConfig();
	private boolean exitRequested;
	private boolean paused;
	private boolean windowFocus;
	private boolean hasSurface;
	private boolean surfaceChanged;
	private boolean surfaceBad;
	private boolean contextLost;
	private boolean releaseContextRequested;
	private int width;
	private int height;
	// What the engine was last told; only touched on this thread.
	private boolean enginePaused;
	private boolean engineActive;
	private boolean graphicsInvalid;

	public EngineJNIGLThread(EngineJNIActivity activity) {
		this.activity = activity;
		this.renderRequested = true;
	}

	public static void setGlEsVersion(int version) {
		glesVersion = version;
	}

	static int configFlags(boolean trueColor, boolean opaque) {
		return (trueColor ? 1 : 0) | (opaque ? 2 : 0);
	}

	public EngineJNIActivity getActivity() {
		return activity;
	}

	@Override
	public void run() {
		Log.i(LOG_TAG, "starting tid=" + getId());
		EngineBridge engine = null;
		try {
			if (createView()) {
				engine = activity.engine;
				if (engine.init(activity, this, activity.getAssets(),
						activity.getInternalDataPath(), activity.getObbPath())) {
					activity.waitForSplashDelay();
					AppUtils.runOnUiThreadAndWait(activity, new UiTask() {
						@Override
						public void execute() {
							activity.removeSplashView();
						}
					}, false);
					engine.run();
				} else {
					Log.e(LOG_TAG, "engine init failed");
					engine = null;
				}
			}
		} catch (Exception e) {
			// checkGLState's exit ends a Java engine's loop here.
			if (!isExitRequested()) {
				Log.e(LOG_TAG, "engine stopped", e);
			}
		}
		if (engine != null) {
			engine.done();
		}
		// The view's surface no longer reaches this thread.
		if (activity.inputView != null) {
			activity.inputView.removeSurfaceCallback();
		}
		boolean byUser;
		synchronized (lock) {
			// Surface and context go; a config change still pending is dropped.
			new GLThreadSyncTask(this, false, true, new GLFinishTask(this)).run();
			driverChecker.threadExited(this);
			byUser = !exitRequested;
		}
		// The engine ended by itself (the player quit), so the game ends.
		if (byUser) {
			activity.finishByUser();
		}
	}

	/**
	 * The view is built on the UI thread, which the engine may not be pumped for yet; answers false
	 * when the thread was told to exit meanwhile.
	 */
	private boolean createView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView view = new EngineGLSurfaceView(activity, activity.getGLThread());
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				activity.getRootLayout().addView(view);
				view.requestFocus();
				synchronized (lock) {
					activity.inputView = view;
					lock.notifyAll();
				}
			}
		});
		synchronized (lock) {
			while (activity.inputView == null && !exitRequested) {
				waitForChange();
			}
			return activity.inputView != null;
		}
	}

	private void waitForChange() {
		try {
			lock.wait();
		} catch (InterruptedException e) {
		}
	}

	private boolean isExitRequested() {
		synchronized (lock) {
			return exitRequested;
		}
	}

	/**
	 * Called by the engine once a frame: runs queued events, tells the engine of pause and focus
	 * changes, waits while paused or without a surface, and (re)creates the context and window
	 * surface as needed. Throws once exit is requested, which ends the engine's loop.
	 */
	@JniExport
	public void checkGLState() {
		while (true) {
			Runnable event = null;
			int report = 0;
			int width = 0;
			int height = 0;
			synchronized (lock) {
				if (exitRequested) {
					throw new RuntimeException("GL thread exit requested");
				}
				if (!eventQueue.isEmpty()) {
					event = eventQueue.remove(0);
				} else {
					if (renderView.surface != null && !activity.inputView.isContextValid()) {
						contextLost = true;
						renderRequested = true;
					}
					if (!renderRequested) {
						return;
					}
					report = updateState();
					if (report == STATE_READY) {
						renderRequested = false;
						return;
					}
					width = this.width;
					height = this.height;
				}
			}
			if (event != null) {
				event.run();
			} else if (report == REPORT_PAUSE) {
				activity.engine.setPause(enginePaused);
			} else if (report == REPORT_ACTIVE) {
				activity.engine.setActive(engineActive);
			} else if (report == REPORT_SURFACE) {
				if (graphicsInvalid) {
					graphicsInvalid = false;
					activity.engine.invalidateGraphicsDeviceObjects();
				}
				activity.engine.resize(width, height);
				activity.inputView.makeCurrent();
			}
		}
	}

	private static final int STATE_READY = 0;
	private static final int STATE_AGAIN = 1;
	private static final int REPORT_PAUSE = 2;
	private static final int REPORT_ACTIVE = 3;
	private static final int REPORT_SURFACE = 4;

	/**
	 * One step towards a surface to render to, with the lock held; answers what the engine must
	 * hear outside the lock, STATE_AGAIN for another step or STATE_READY.
	 */
	private int updateState() {
		if (paused != enginePaused) {
			enginePaused = paused;
			if (paused) {
				// Drivers that allow a single context lose it while paused.
				boolean dropContext = driverChecker.isSingleContextOnly()
						|| driverChecker.isLimitedGLESContexts();
				graphicsInvalid |= dropContext && renderView.hasContext();
				(dropContext ? new GLFinishTask(this) : new GLPauseTask(this)).run();
			}
			return REPORT_PAUSE;
		}
		if ((windowFocus && !paused) != engineActive) {
			engineActive = !engineActive;
			return REPORT_ACTIVE;
		}
		if (paused) {
			waitForChange();
			return STATE_AGAIN;
		}
		if (releaseContextRequested) {
			releaseContextRequested = false;
			graphicsInvalid |= renderView.hasContext();
			releaseGLContext();
			return STATE_AGAIN;
		}
		if (contextLost) {
			contextLost = false;
			Log.w(LOG_TAG, "GL context lost tid=" + getId());
			// EGL is shut down and started again; the engine's GL objects went with the context.
			releaseGLContext();
			graphicsInvalid = true;
			return STATE_AGAIN;
		}
		if (!hasSurface || surfaceBad) {
			releaseSurface();
			waitForChange();
			return STATE_AGAIN;
		}
		if (surfaceChanged) {
			surfaceChanged = false;
			releaseSurface();
		}
		if (configChangePending) {
			Runnable callback = pendingConfig.getRenderCallback();
			new GLThreadSyncTask(this, callback != null && renderView.hasContext(), false, callback).run();
			return STATE_AGAIN;
		}
		if (!renderView.hasContext()) {
			if (!driverChecker.acquireThread(this)) {
				waitForChange();
				return STATE_AGAIN;
			}
			if (!config.hasGlesVersion()) {
				config.configure(1, true, false, 16, 0, null);
			}
			renderView.createContext(config);
		}
		if (renderView.surface == null) {
			if (renderView.createSurface() == null) {
				surfaceBad = true;
				return STATE_AGAIN;
			}
			driverChecker.checkGLDriver(activity.inputView.getGl());
			return REPORT_SURFACE;
		}
		return STATE_READY;
	}

	/**
	 * Called by GLThreadSyncTask with the lock held: unless the settings are kept (the thread
	 * ends), the requested ones become current; a dropped context means the engine's GL objects
	 * are gone once the new one exists.
	 */
	void applyConfigChange(boolean contextDropped, boolean keepSettings) {
		if (!keepSettings) {
			pendingConfig.copyTo(config);
		}
		if (contextDropped) {
			graphicsInvalid = true;
		}
	}

	/**
	 * Called by the engine, usually from init: the settings apply on the next checkGLState. A
	 * change from the current settings drops the context, so that it is made anew with them.
	 */
	@JniExport
	public void changeGLConfig(int glesVersion, boolean trueColor, boolean opaque, int depthSize, int stencilSize) {
		synchronized (lock) {
			boolean same = config.hasGlesVersion() && config.getGlesVersion() == glesVersion
					&& config.getConfigFlags() == configFlags(trueColor, opaque)
					&& config.getDepthSize() == depthSize && config.getStencilSize() == stencilSize;
			pendingConfig.configure(glesVersion, trueColor, opaque, depthSize, stencilSize,
					same ? null : new GLFinishTask(this));
			configChangePending = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	/** Needs the lock held. */
	@JniExport
	public void releaseSurface() {
		renderView.pause();
	}

	/** Needs the lock held; the surface goes as well. */
	@JniExport
	public void releaseGLContext() {
		renderView.finish();
	}

	/** Runs the runnable on this thread, at its next checkGLState. */
	public void queueEvent(Runnable runnable) {
		synchronized (lock) {
			eventQueue.add(runnable);
			lock.notifyAll();
		}
	}

	/** Runs the runnable on the UI thread. */
	public void post(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/** True while the thread can render: a surface and context, and not paused. */
	public boolean isReady() {
		synchronized (lock) {
			return !exited && !paused && hasSurface && renderView.surface != null;
		}
	}

	public void requestExit() {
		synchronized (lock) {
			exitRequested = true;
			lock.notifyAll();
		}
	}

	/** Another thread wants the only context the driver allows. */
	public void requestContextRelease() {
		synchronized (lock) {
			releaseContextRequested = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (lock) {
			paused = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onResume() {
		synchronized (lock) {
			paused = false;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (lock) {
			windowFocus = hasFocus;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onSurfaceCreated() {
		synchronized (lock) {
			hasSurface = true;
			surfaceBad = false;
			surfaceChanged = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onSurfaceChanged(int width, int height) {
		synchronized (lock) {
			this.width = width;
			this.height = height;
			surfaceChanged = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onSurfaceDestroyed() {
		synchronized (lock) {
			hasSurface = false;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	/** From handleSwapResult on this thread: the context is made anew at the next checkGLState. */
	public void onContextLost() {
		synchronized (lock) {
			contextLost = true;
			renderRequested = true;
		}
	}

	/** From handleSwapResult on this thread: the surface is dropped until a new one comes. */
	public void onSwapError(int error) {
		Log.w(LOG_TAG, "eglSwapBuffers error " + error + " tid=" + getId());
		synchronized (lock) {
			surfaceBad = true;
			renderRequested = true;
		}
	}
}
