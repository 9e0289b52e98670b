/*
 * Tests the activity that checks the expansion (OBB) file before it starts the game. Each test
 * sets the GPU's extension string and clears EngineGPUInfo's cached instance, so the string is
 * read again. Most tests then write a zip at the path of the first listed entry, sized exactly to
 * that entry and either intact or with one data byte flipped. Cases covered: a good file starts
 * EngineJNIActivity with its path; an interrupted check runs again; progress is counted within one
 * millisecond; a bad CRC deletes the file and starts a download; without ETC1 no entry applies; a
 * missing file ends in an unlicensed dialog.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shipped expansion file list with a GPU that has ETC1, so its etc1 entry applies, and with one
 * that has not.
 */
@RunWith(HostRunner.class)
public class EngineDownloaderActivityTest {
    /**
     * The save path of the first listed entry, set in etc1; writeObb writes it and tests check
     * whether it still exists.
     */
    private File obb;

    /** The GPU stand-in answers these extensions, and EngineGPUInfo reads them again. */
    static void useExtensions(String extensions) throws Exception {
        // Null removes the property instead of setting it to an empty value, giving later tests
        // the default GPU.
        if (extensions == null)
            System.clearProperty("host.gl.extensions");
        else
            System.setProperty("host.gl.extensions", extensions);
        // The cached instance is cleared by reflection so the next query reads the new extensions
        // instead of a result from an earlier test.
        Field instance = EngineGPUInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void etc1() throws Exception {
        useExtensions("GL_OES_compressed_ETC1_RGB8_texture");
        // With ETC1 reported, the etc1 entry applies, so entry 0 is the file this class works
        // with.
        AssetDescriptor entry = EngineDownloaderActivity.getObbEntries(RuntimeEnvironment.getApplication().getAssets()).get(0);
        obb = new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(), entry.file.toString()));
        // Creates the save directory so writeObb can open the file.
        obb.getParentFile().mkdirs();
    }

    @After
    public void defaultGpu() throws Exception {
        useExtensions(null);
    }

    /** A zip of the listed size holding one stored entry; corrupt flips a byte of its data. */
    private void writeObb(boolean corrupt) throws Exception {
        AssetDescriptor entry = EngineDownloaderActivity.getObbEntries(RuntimeEnvironment.getApplication().getAssets()).get(0);
        // zip(0).length is the zip's overhead around an empty stored entry, and a stored entry
        // adds its content unchanged. So zip(size - overhead) has exactly the listed size: a
        // listed size of 1000 with an overhead of 120 gives 880 content bytes and a 1000-byte
        // file.
        byte[] data = zip((int) entry.size - zip(0).length);
        if (corrupt)
            data[data.length / 2] ^= 1;
        FileOutputStream out = new FileOutputStream(obb);
        out.write(data);
        out.close();
    }

    private static byte[] zip(int length) throws Exception {
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++)
            content[i] = (byte) i;
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry("video.mp4");
        // STORED keeps the content uncompressed so the file grows by exactly length bytes; a
        // stored entry must have its size and CRC set before putNextEntry, which the next two
        // lines do.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(entry);
        out.write(content);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void goodObbIsVerifiedAndTheGameStartsWithItsPath() throws Exception {
        writeObb(false);
        EngineDownloaderActivity activity = Robolectric.buildActivity(EngineDownloaderActivity.class).setup().get();
        // Verification runs in the background, so the main looper is driven until the activity
        // starts its next activity, with 10000 as the limit.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngineJNIActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(obb.getPath(), started.getStringExtra("KD_OBB_PATH"));
        assertTrue(activity.isFinishing());
        // once verified, the next start goes on to the game without verifying again
        EngineDownloaderActivity again = Robolectric.buildActivity(EngineDownloaderActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.getOverlayLayout().getVisibility());
        assertEquals(EngineJNIActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verificationCutShortByLeavingIsDoneAgainOnTheNextStart() throws Exception {
        writeObb(true);
        List<Runnable> held = new ArrayList<>();
        // Verification tasks are held instead of run, so the test picks when each runs: the first
        // after the activity is destroyed, the second after the next start.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Robolectric.buildActivity(EngineDownloaderActivity.class).setup().pause().stop().destroy();
        // Runs the first check only after its activity is gone, so the corrupt file is not
        // deleted.
        held.get(0).run();
        // Delivers what the task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(obb.exists());
        // the next start verifies the file again and deletes it
        Robolectric.buildActivity(EngineDownloaderActivity.class).setup();
        held.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(obb.exists());
    }

    /** The host's clock, moved on by a millisecond at its third reading only. */
    @Implements(SystemClock.class)
    public static class ThirdReadingClock extends ShadowPausedSystemClock {
        /**
         * Counts uptimeMillis readings; the test resets it to 0 right before verifyFiles so the
         * third reading is one the verification itself makes.
         */
        static int readings;

        @Implementation
        protected static long uptimeMillis() {
            // Advances before returning, so the third reading and every later one see the clock 1
            // ms on.
            if (++readings == 3)
                advanceBy(Duration.ofMillis(1));
            return ShadowPausedSystemClock.uptimeMillis();
        }
    }

    @Test
    @Config(shadows = ThirdReadingClock.class)
    public void progressCountsTheChunksReadWithinTheSameMillisecond() throws Exception {
        writeObb(false);
        List<Long> verified = new ArrayList<>();
        // Records each overall progress value instead of updating the activity's views.
        VerifyFilesTask task = new VerifyFilesTask(Robolectric.buildActivity(EngineDownloaderActivity.class).get()) {
            @Override
            protected void updateProgress(DownloadProgressInfo... values) {
                verified.add(values[0].overallProgress);
            }
        };
        ThirdReadingClock.readings = 0;
        // Called directly, not through execute, so the whole check runs on the test thread before
        // this returns.
        assertTrue(task.verifyFiles());
        shadowOf(Looper.getMainLooper()).idle();
        // the first 256 KiB chunk is read in the same millisecond as the start, the second after it
        assertEquals(List.of(2L * 256 * 1024), verified);
    }

    @Test
    public void badCrcDeletesTheObbAndDownloadsAgain() throws Exception {
        writeObb(true);
        EngineDownloaderActivity activity = Robolectric.buildActivity(EngineDownloaderActivity.class).setup().get();
        // The test waits for the status text to show this string, the sign that verification
        // failed and a new download began.
        String redownloading = activity.getString(StringIds.text_verification_failed_redownloading);
        Host.idleUntil(() -> redownloading.equals(activity.statusText.getText().toString()), 10000);
        assertFalse(obb.exists());
        assertFalse(activity.isFinishing());
        // Moves the host's clock 4 s on; by then the downloader service is set and the status
        // shows the unlicensed failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(activity.downloaderService);
        assertEquals(activity.getString(StringIds.state_failed_unlicensed), activity.statusText.getText().toString());
    }

    @Test
    public void withoutEtc1NoFileAppliesAndTheGameStartsWithoutAPath() throws Exception {
        // With no ETC1 in the list no entry applies, so there is no file to check and no
        // downloader service.
        useExtensions("GL_OES_depth24 GL_OES_packed_depth_stencil");
        EngineDownloaderActivity activity = Robolectric.buildActivity(EngineDownloaderActivity.class).setup().get();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngineJNIActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("KD_OBB_PATH"));
        assertNull(activity.downloaderService);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingObbEndsUnlicensedAndCloseFinishes() throws Exception {
        // No file is written here, since etc1 only makes the directory, so the activity ends in
        // the unlicensed state and shows it in a dialog.
        EngineDownloaderActivity activity = Robolectric.buildActivity(EngineDownloaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.state_failed_unlicensed), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Only the positive button finishes the activity; until it is pressed the activity stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
