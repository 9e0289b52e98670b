/*
 * Checks that the GPU detection activity turns the reported extensions into texture format flags
 * and then starts the downloader activity. The extensions are set through
 * EngineDownloaderActivityTest.useExtensions, which also clears the cached GPU info. They are
 * cleared again after the test. Delivering a surface to the first SurfaceView lets detection run,
 * and GL_OES_depth24 adds no flag: only ETC1 and PVR are set.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class EngineGPUDetectActivityTest {

    @After
    public void defaultGpu() throws Exception {
        EngineDownloaderActivityTest.useExtensions(null);
    }

    @Test
    public void gpuStringsGiveTheFormatsAndTheDownloaderFollows() throws Exception {
        EngineDownloaderActivityTest.useExtensions("GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc GL_OES_depth24");
        ActivityController<EngineGPUDetectActivity> controller = Robolectric.buildActivity(EngineGPUDetectActivity.class).setup();
        EngineGPUDetectActivity activity = controller.get();
        Host.deliverSurface(Host.surfaceViews(activity.getWindow().getDecorView()).get(0), Host.WIDTH, Host.HEIGHT);
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(EngineGPUInfo.TEXTURE_FORMAT_ETC1 | EngineGPUInfo.TEXTURE_FORMAT_PVR, EngineGPUInfo.getSupportedFormats());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngineDownloaderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Takes the activity down to destroy so nothing it started outlives the test.
        controller.pause().stop().destroy();
    }
}
