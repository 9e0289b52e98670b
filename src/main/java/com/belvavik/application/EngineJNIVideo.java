/*
 * Plays one video file, taken from the expansion OBB archive when there is an OBB path and from
 * the app's assets otherwise, on a SurfaceView placed at the back of the activity's root layout.
 * Native code calls init, which posts a VideoInitTask to the activity's GL thread, and then calls
 * render with the target rectangle. render posts a changed rectangle to the UI thread; for an
 * unchanged one it calls startIfReady, which starts playback once every readiness condition holds.
 * The MediaPlayer exists only while there is a surface and the video is not paused, so surface
 * callbacks, focus changes and lifecycle methods rebuild or drop it under the object's lock.
 */
package com.belvavik.application;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvavik.annotation.JniExport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

@JniExport
class EngineJNIVideo implements SurfaceHolder.Callback {

	private static final String TAG = "EngineJNIVideo";

	private EngineJNIActivity activity;
	/**
	 * Created in initUi; setVideoRect and updateLayout need initUi to have run.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout videoLayout;
	private AssetFileDescriptor assetFd;

	private VideoSurfaceView videoView;
	/**
	 * Milliseconds, cached by getDuration from the first nonzero value and kept after the player
	 * is released.
	 */
	private int duration;
	/**
	 * Size of the last rectangle from setVideoRect; startIfReady waits while either dimension is
	 * 0.
	 */
	private int videoWidth;
	private int videoHeight;

	int naturalWidth;
	int naturalHeight;
	boolean sizeAvailable;
	boolean finished;

	/**
	 * Position in milliseconds saved by onPause; unless it is 0, startIfReady waits until the
	 * player reports this position.
	 */
	int seekPosition;
	/**
	 * Cleared by onPause; while it is false, the position and duration queries read nothing from
	 * the player and startIfReady returns at once.
	 */
	boolean active;
	boolean paused;
	/**
	 * Set once start is called; cleared on focus loss and on resume so that playback can be
	 * started again.
	 */
	private boolean started;
	private boolean initialized;
	private boolean windowFocus;
	/**
	 * Set by update; startIfReady does nothing until it is true.
	 */
	private boolean updated;
	/**
	 * Surface size from surfaceChanged for the current holder, compared with the natural video
	 * size before starting.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private float volume;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;

	private static String stripExtension(String filename) {
		int p = filename.lastIndexOf('.');
		return p >= 0 ? filename.substring(0, p) : filename;
	}

	public EngineJNIVideo(EngineJNIActivity activity) {
		this.activity = activity;
	}

	/**
	 * Places the view with the layout margins and size inside videoLayout and records the size for
	 * startIfReady; layoutParams is null until initUi, so an earlier call throws
	 * NullPointerException.
	 */
	final synchronized void setVideoRect(int left, int top, int width, int height) {
		Log.d(TAG, "setVideoRect() called left = " + left + " top = " + top + " width = " + width + " height = " + height);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.width = width;
		layoutParams.height = height;
		videoWidth = width;
		videoHeight = height;
		updateLayout();
	}

	/**
	 * The file is opened first, so a missing file throws before any view is built. The layout is
	 * added at index 0 of the root layout, behind its other children. createMediaPlayer creates
	 * nothing if surfaceCreated has not yet supplied a holder; initialized is set last, so focus
	 * and lifecycle calls before then only record flags.
	 */
	final synchronized void initUi(String filename, float volume) throws Exception {
		Log.i(TAG, "initUiThread begin (filename = '" + filename + "'");

		openVideoFile(filename);
		this.volume = volume;
		windowFocus = activity.hasWindowFocus();

		videoView = new VideoSurfaceView(this, activity);
		// Push-buffer type, needed for MediaPlayer output on older Android versions and ignored on
		// newer ones.
		videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoView.getHolder().addCallback(this);
		videoView.setZOrderMediaOverlay(false);

		videoLayout = new RelativeLayout(activity);

		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoLayout.addView(videoView, layoutParams);
		activity.getRootLayout().addView(videoLayout, 0);
		createMediaPlayer();
		activity.showRootLayout();

		Log.i(TAG, "initUiThread end");
		initialized = true;
	}

	/**
	 * With an OBB path, the file is looked up inside that zip archive; otherwise it comes from the
	 * app's assets. Both give an AssetFileDescriptor for a byte range, which works only for
	 * entries stored uncompressed, and each failure becomes an Exception with a readable message.
	 */
	private void openVideoFile(String filename) throws Exception {
		String obbFilename = activity.getObbPath();
		// Try open video from obb file
		if (obbFilename != null) {
			ZipResourceFile obbFile;
			try {
				obbFile = new ZipResourceFile(obbFilename);
			} catch (IOException e) {
				throw new Exception("Can't open OBB file '" + obbFilename + "'");
			}
			assetFd = obbFile.getAssetFileDescriptor(filename);
			if (assetFd == null) {
				throw new Exception("Can't open video file '" + filename
						+ "', make sure file exists and uncompressed.");
			}
		} else {
			try {
				assetFd = activity.getAssets().openFd(filename);
			} catch (IOException e) {
				throw new Exception("Can't open video file '" + filename + "', make sure file exists and uncompressed.");
			}
		}
	}

	private void setDataSource() throws IOException {
		// The offset and length limit the player to the file's bytes inside the larger archive or
		// APK.
		mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
	}

	/**
	 * Builds a player only when a surface holder exists, the video is not paused and no player
	 * exists yet, so the calls from initUi, surfaceCreated and onResume create at most one.
	 * prepareAsync returns at once, and the listeners set above receive the later events; errors
	 * are printed, not thrown.
	 */
	private void createMediaPlayer() {
		try {
			if (surfaceHolder != null && !paused && mediaPlayer == null) {
				Log.d(TAG, "createMediaPlayer called");
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setScreenOnWhilePlaying(true);
				setDataSource();
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
				mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangeListener(this));
				mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
				mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field makes a second call do nothing and lets createMediaPlayer build a
			// new player.
			mediaPlayer = null;
		}
	}

	/**
	 * Removes the layout, releases the player and closes the descriptor, nulling each one so that
	 * a repeated call does nothing.
	 */
	final synchronized void release() {
		if (videoLayout != null) {
			activity.getRootLayout().removeView(videoLayout);
			videoLayout = null;
		}
		if (videoView != null) {
			releaseMediaPlayer();
			videoView = null;
		}
		if (assetFd != null) {
			try {
				assetFd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			assetFd = null;
		}
	}

	/**
	 * Starts playback once per started cycle. For example, after a resume with seekPosition 12000,
	 * a player that reports 0 keeps allReady false until it reports 12000. In the same way, a
	 * 1280x720 video waits until surfaceChanged has reported 1280x720 and the window has focus.
	 */
	private void startIfReady() {

		if (mediaPlayer == null || !updated || started || !active) {
			return;
		}

		// WARNING: Put here checking for all conditions
		boolean allReady = ((seekPosition == 0 || mediaPlayer.getCurrentPosition() == seekPosition)
		        && videoWidth != 0 && videoHeight != 0 && surfaceHolder != null && surfaceWidth == naturalWidth && surfaceHeight == naturalHeight && windowFocus);

		if (allReady) {
			mediaPlayer.start();
			Log.i(TAG, "mMediaPlayer.start() called");
			started = true;
		}
	}

	public RelativeLayout getVideoLayout() {
		return videoLayout;
	}

	/**
	 * Losing focus pauses the player and clears started, so a later render can restart it through
	 * startIfReady; gaining focus requests a new layout of the view. Before initUi finishes, only
	 * the flag is stored.
	 */
	public synchronized void setWindowFocus(boolean hasFocus) {
		this.windowFocus = hasFocus;
		if (initialized) {
			if (this.windowFocus) {
				videoView.requestLayout();
			}
			if (mediaPlayer != null && !this.windowFocus) {
				mediaPlayer.pause();
				started = false;
			}
		}
	}

	/**
	 * Acts only on a change out of the paused state; it clears started and rebuilds the player,
	 * and if the surface is not back yet, surfaceCreated builds the player later.
	 */
	public synchronized void onResume() {
		if (paused) {
			Log.d(TAG, "onResume");

			paused = false;

			if (initialized) {
				videoView.requestLayout();
				started = false;
				createMediaPlayer();
				Log.d(TAG, "addView mVideoLayout.Width = " + videoLayout.getWidth() + " Height = " + videoLayout.getHeight());
			}
		}
	}

	/**
	 * The position is saved before the player is stopped and released, and then active is cleared;
	 * a second onPause without an onResume in between is ignored.
	 */
	public synchronized void onPause() {
		if (!paused) {
			Log.d(TAG, "onPause");

			paused = true;

			if (initialized) {

				if (mediaPlayer != null) {
					seekPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
					releaseMediaPlayer();
				}
				active = false;
			}
		}
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	@JniExport
	public void done() throws Exception {
		if (initialized) {
			VideoReleaseTask action = new VideoReleaseTask(this);
			AppUtils.runOnUiThreadAndWait(activity, action, false);
		}
		activity.removeVideo(this);
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void updateLayout() {
		videoLayout.updateViewLayout(videoView, layoutParams);
	}

	// ** JNI interface **
	@JniExport
	public synchronized double getCurrentPosition() {
		int currentPosition;
		if (mediaPlayer == null || !active) {
			currentPosition = 0;
		} else {
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		// Converts milliseconds to seconds: 2500 ms gives 2.5. The result is 0 when there is no
		// player or the video is not active.
		return 0.001 * currentPosition;
	}

	@JniExport
	public synchronized double getDuration() {
		// The first nonzero player duration is cached; 90000 ms gives 90.0 seconds from then on,
		// even after the player is released.
		if (duration == 0 && mediaPlayer != null && active) {
			duration = mediaPlayer.getDuration();
		}

		return 0.001 * duration;
	}

	@JniExport
	public synchronized int getNaturalHeight() {
		return naturalHeight;
	}

	@JniExport
	public synchronized int getNaturalWidth() {
		return naturalWidth;
	}

	@JniExport
	public void init(String filename, float volume) throws Exception {
		VideoInitTask action = new VideoInitTask(this, filename, volume);
		activity.glThread.post(action);
	}

	@JniExport
	public synchronized boolean isDurationAvailable() {
		// True once a duration is cached, or when the live player reports a nonzero one; this
		// check does not fill the cache.
		return duration != 0 || (mediaPlayer != null && active && mediaPlayer.getDuration() != 0);
	}

	@JniExport
	public synchronized boolean isFinished() {
		return finished;
	}

	@JniExport
	public synchronized boolean isSizeAvailable() {
		return sizeAvailable;
	}

	@JniExport
	public synchronized void render(int x, int y, int width, int height) {
		if (!paused && isSizeAvailable()) {
			boolean needPositionUpdate = videoView.getLeft() != x
					|| videoView.getTop() != y
					|| videoView.getWidth() != width
					|| videoView.getHeight() != height;
			if (needPositionUpdate || !started) {
				if (needPositionUpdate) {
					VideoRenderTask action = new VideoRenderTask(this);
					action.x = x;
					action.y = y;
					action.width = width;
					action.height = height;

					activity.runOnUiThread(action);
				} else {
					Log.d(TAG, "updateViewLayout mVideoView left = " + videoView.getLeft()
					        + " top = " + videoView.getTop()
					        + " width = " + videoView.getWidth()
					        + " height = " + videoView.getHeight());
					startIfReady();
				}
			}
		}
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called width = " + width + " height = " + height);
		// Sizes reported for a different holder are ignored.
		if (holder == surfaceHolder) {
			surfaceWidth = width;
			surfaceHeight = height;
		}
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		// Stores the holder that createMediaPlayer requires, then builds the player if there is
		// none.
		this.surfaceHolder = holder;
		Log.d(TAG, "surfaceCreated called");
		if (mediaPlayer == null) {
			createMediaPlayer();
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
		// The player is released together with its surface; the next surfaceCreated builds a new
		// one.
		if (holder == surfaceHolder) {
			surfaceHolder = null;
			releaseMediaPlayer();
		}
	}

	@JniExport
	public synchronized void update() {
		// Until native code calls update, startIfReady never starts playback.
		updated = true;
	}

}
