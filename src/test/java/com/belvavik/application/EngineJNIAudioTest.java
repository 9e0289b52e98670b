package com.belvavik.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's audio as the engine drives it: its stand-in answers "not paused" and "filled" for
 * the handle, and the track sees what the playback thread writes.
 */
@RunWith(HostRunner.class)
public class EngineJNIAudioTest {

	@Test
	public void playbackThreadWritesTheEngineBufferUntilDone() throws InterruptedException {
		List<byte[]> written = new CopyOnWriteArrayList<>();
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			written.add(data);
			tracks.add(track);
		});
		NativeEngine.take();
		EngineJNIAudio audio = new EngineJNIAudio(22050, 2, 16, 4096);
		byte[] pcm = new byte[4096];
		pcm[0] = 7;
		pcm[4095] = 9;
		audio.getBuffer().put(pcm).rewind();
		audio.init(42);
		while (written.size() < 2)
			Thread.sleep(5);
		audio.done();
		assertTrue(NativeEngine.take().startsWith("isPaused 42\nfillBuffer 42\nfillBuffer 42\n"));
		assertArrayEquals(pcm, written.get(1));
		AudioTrack track = tracks.get(0);
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat());
		assertEquals(2, track.getChannelCount());
		// done ended the thread, which stopped and released the track.
		int count = written.size();
		Thread.sleep(50);
		assertEquals(count, written.size());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}
}
