/*
 * Tests the engine's video object on the Robolectric host: each engine call goes to the GL thread
 * through gl(), which keeps the main looper running until the result comes back and rethrows any
 * exception as an assertion failure. play() starts the game, creates and inits the video, then
 * does the host's part in order: waits for the video layout, delivers its surface, waits for the
 * duration, fires the player's size listener by reflection and renders until the player plays. The
 * assets and expansion-zip tests share one check of placement, progress and release by done(); the
 * pause test checks that resuming rebuilds the player at the same position.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A video as the engine plays it: its calls made on the GL thread, the host delivering the video
 * view's surface and the player's size; the test asset video.mp4 comes from src/test/assets.
 */
@RunWith(HostRunner.class)
public class EngineJNIVideoTest {
	/**
	 * DURATION_MS is what the media info provider gives every source, so getDuration answers 1.5
	 * seconds; WIDTH and HEIGHT serve as both the delivered surface size and the render
	 * rectangle's size.
	 */
	private static final int WIDTH = 320, HEIGHT = 240, DURATION_MS = 1500;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<EngineJNIActivity> controller;
	private EngineJNIActivity activity;
	private EngineJNIVideo video;

	@Before
	public void media() {
		// The shadow player cannot prepare a source without media info; here every source gets
		// 1500 ms of duration and a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 100));
	}

	@After
	public void stopGame() throws InterruptedException {
		// Stays null when startGame throws before the activity is taken, and then there is no GL
		// thread to stop.
		if (activity != null)
			Host.stopGame(activity);
	}

	/** Makes the engine's call on the GL thread and answers its result. */
	private <T> T gl(Callable<T> call) {
		// Wrapping the result in an array tells a null result, as done() returns, apart from no
		// result yet, which idleUntil tests as a null reference.
		AtomicReference<Object[]> result = new AtomicReference<>();
		activity.runOnGLThread(() -> {
			try {
				result.set(new Object[] { call.call() });
			} catch (Exception e) {
				// The exception is carried back so that the failure is raised on the test thread.
				result.set(new Object[] { e });
			}
		});
		// The looper has to keep running while waiting, since the GL thread's work may wait on the
		// main thread.
		Host.idleUntil(() -> result.get() != null, 5000);
		if (result.get()[0] instanceof Exception)
			throw new AssertionError((Exception) result.get()[0]);
		return (T) result.get()[0];
	}

	/** The engine renders frames until the player plays. */
	private void renderUntilPlaying() {
		// Each poll is a full GL-thread round trip; rendering at (10, 20) with 320x240 is what
		// later places the surface view at left 10, top 20.
		Host.idleUntil(() -> gl(() -> {
			video.update();
			video.render(10, 20, WIDTH, HEIGHT);
			return video.mediaPlayer.isPlaying();
		}), 5000);
	}

	/** Starts the game, the engine's video of video.mp4, and plays it. */
	private void play(Intent intent) throws Exception {
		controller = Host.startGame(intent);
		activity = controller.get();
		// A device gives the shown window focus; Robolectric leaves that to the host.
		controller.windowFocusChanged(true);
		video = gl(() -> {
			EngineJNIVideo created = activity.createVideo();
			created.init("video.mp4", 1f);
			return created;
		});
		// The layout appears only after init's work on the main thread, so its first SurfaceView
		// can be surfaced only after this wait.
		Host.idleUntil(() -> video.getVideoLayout() != null, 5000);
		Host.deliverSurface(Host.surfaceViews(video.getVideoLayout()).get(0), WIDTH, HEIGHT);
		Host.idleUntil(video::isDurationAvailable, 5000);
		// The platform's player reports the size it decoded; Robolectric's never does.
		Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
		sizeListener.setAccessible(true);
		((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(video.mediaPlayer)).onVideoSizeChanged(video.mediaPlayer, WIDTH, HEIGHT);
		renderUntilPlaying();
	}

	private void done() {
		gl(() -> {
			video.done();
			return null;
		});
	}

	private void playsToTheEndAndDoneReleasesIt(Intent intent) throws Exception {
		play(intent);
		SurfaceView view = Host.surfaceViews(video.getVideoLayout()).get(0);
		assertEquals("10 20 320 240", view.getLeft() + " " + view.getTop() + " " + view.getWidth() + " " + view.getHeight());
		assertEquals("320x240 1.5", gl(() -> video.getNaturalWidth() + "x" + video.getNaturalHeight() + " " + video.getDuration()));
		Host.idleFor(500);
		// After 500 ms of playback the position, in seconds, must be at least 0.5 and below the
		// full 1.5.
		double position = gl(video::getCurrentPosition);
		assertTrue("" + position, position >= 0.5 && position < 1.5);
		Host.idleUntil(video::isFinished, DURATION_MS + 2000);
		// Kept before done() so that the released player and the removed layout can still be
		// checked afterwards.
		MediaPlayer player = video.mediaPlayer;
		RelativeLayout layout = video.getVideoLayout();
		done();
		// The shadow reports END once the player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(layout.getParent());
		assertFalse(activity.videos.contains(video));
	}

	@Test
	public void videoFromAssetsPlaysToTheEnd() throws Exception {
		playsToTheEndAndDoneReleasesIt(new Intent());
	}

	@Test
	public void videoFromTheExpansionZipPlaysToTheEnd() throws Exception {
		// The bytes are never decoded, because the media info provider answers for any source.
		byte[] data = "not a real video, the host's player never decodes".getBytes("UTF-8");
		File obb = folder.newFile("main.1.obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			// A compressed first entry puts the stored video at an offset inside the zip.
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write(data);
			ZipEntry entry = new ZipEntry("video.mp4");
			// A stored entry needs its size and CRC set before putNextEntry; stored data is not
			// compressed, so the video is one contiguous byte range after the compressed readme.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		// KD_OBB_PATH points the game at the zip in place of the assets.
		playsToTheEndAndDoneReleasesIt(new Intent().putExtra("KD_OBB_PATH", obb.getPath()));
	}

	@Test
	public void pauseAndResumeKeepThePosition() throws Exception {
		play(new Intent());
		Host.idleFor(400);
		MediaPlayer player = video.mediaPlayer;
		// Read straight from the player in milliseconds, unlike video.getCurrentPosition, which
		// answers seconds.
		int position = player.getCurrentPosition();
		controller.pause();
		// Pausing the activity releases the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		controller.resume();
		// The new player is ready once it reports a position other than 0, which shows it was
		// moved to the kept position.
		Host.idleUntil(() -> video.getCurrentPosition() != 0, 5000);
		// Resuming builds a new player and does not reuse the released one.
		assertNotSame(player, video.mediaPlayer);
		assertEquals(position, video.mediaPlayer.getCurrentPosition());
		renderUntilPlaying();
		done();
	}
}
