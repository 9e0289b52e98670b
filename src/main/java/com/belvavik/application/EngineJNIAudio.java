/*
 * Streams PCM audio produced by native code to an AudioTrack on a dedicated max-priority thread.
 * The native side writes samples into the direct buffer from getBuffer. After init, the thread
 * waits until isPaused reports false, opens a streaming track, then repeatedly calls fillBuffer
 * and writes the buffer out. A false fill result closes the track and sends the loop back to
 * waiting, and done stops and joins the thread.
 */
package com.belvavik.application;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.belvavik.annotation.JniExport;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@JniExport
class EngineJNIAudio implements Runnable
{
	private long nativeHandle;
	private Thread playbackThread;
	private volatile boolean running;
	private AudioTrack audioTrack;
	private boolean trackStarted;
	private ByteBuffer directBuffer;
	private byte[] pcmBuffer;
	private int sampleRate;
	private int channelConfig;
	private int encoding;
	private int bufferSize;

	@JniExport
	public EngineJNIAudio(int sampleRate, int channels, int bitsPerSample, int bufferSize)
	{
		this.sampleRate = sampleRate;
		// Any channel count other than 1 selects stereo, and any sample size other than 8 bits
		// selects 16-bit.
		this.channelConfig = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		this.encoding = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		this.bufferSize = bufferSize;
		int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, this.channelConfig, this.encoding);
		// The track size is raised to the platform minimum when needed, but the direct buffer
		// below uses the requested size, so each write is that many bytes.
		if (minBufferSize > this.bufferSize)
			this.bufferSize = minBufferSize;
		this.directBuffer = ByteBuffer.allocateDirect(bufferSize);
		this.pcmBuffer = new byte[this.directBuffer.capacity()];
	}

	private static native boolean fillBuffer(long nativeHandle);

	private static native boolean isPaused(long nativeHandle);

	private void releaseTrack()
	{
		if (audioTrack != null)
		{
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		trackStarted = false;
	}

	@JniExport
	public void done()
	{
		// Keeps retrying the join after interrupts, so it returns only once the thread has ended
		// and its final releaseTrack has run.
		while (playbackThread != null)
		{
			this.running = false;
			try
			{
				playbackThread.join();
				playbackThread = null;
			}
			catch (InterruptedException e)
			{
				// retry the join
			}
		}
	}

	@JniExport
	public ByteBuffer getBuffer()
	{
		return directBuffer;
	}

	@JniExport
	public void init(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
		playbackThread = new Thread(this);
		playbackThread.setPriority(Thread.MAX_PRIORITY);
		running = true;
		playbackThread.start();
	}

	@Override
	public void run()
	{
		while (running)
		{
			if (!trackStarted)
			{
				// While the native side reports paused, the thread polls every 100 ms without
				// holding a track.
				if (!isPaused(nativeHandle))
				{
					int mode = AudioTrack.MODE_STREAM;
					int streamType = AudioManager.STREAM_MUSIC;
					audioTrack = new AudioTrack(streamType, sampleRate, channelConfig, encoding, bufferSize, mode);
					audioTrack.play();
					trackStarted = true;
				}
				else
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						// pass
					}
				}
			}
			else
			{
				if (fillBuffer(nativeHandle))
				{
					this.directBuffer.get(this.pcmBuffer);
					((Buffer) this.directBuffer).position(0);
					audioTrack.write(pcmBuffer, 0, this.directBuffer.capacity());
				}
				else
				{
					// A false fill result closes the track; a new one is opened once isPaused
					// reports false again.
					releaseTrack();
				}
			}
		}
		releaseTrack();
	}
}
