/*
 * Encodes a raw PCM file with MediaCodec. The loop alternates between feeding chunks of whole 20
 * ms frames into the encoder and appending each non-config output buffer to the file after the
 * header. It stops once the encoder hands back the end-of-stream flag. On an IOException or
 * IllegalStateException the partial file is deleted; the codec and both streams are released in
 * finally.
 */
package com.solmevia.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns a recorded voice message, 8 kHz 16-bit mono PCM, into an AMR-NB file for upload: the
 * "#!AMR\n" header and then the frames of the device's AMR-NB encoder ("audio/3gpp", 12.2 kbit/s),
 * which come out in the file's storage format.
 */
public class AmrConverter {
	private static final String TAG = "AmrConverter";
	private static final String MIME = "audio/3gpp";
	private static final int SAMPLE_RATE = 8000;
	/** 20 ms of samples, one AMR frame. */
	private static final int FRAME_BYTES = 320;
	private static final long TIMEOUT_US = 10000;

	public static void pcmToAmr(String pcmPath, String amrPath) {
		MediaCodec codec = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
			codec = MediaCodec.createEncoderByType(MIME);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			in = new FileInputStream(pcmPath);
			out = new FileOutputStream(amrPath);
			out.write("#!AMR\n".getBytes("US-ASCII"));

			ByteBuffer[] inputs = codec.getInputBuffers();
			ByteBuffer[] outputs = codec.getOutputBuffers();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			byte[] chunk = new byte[FRAME_BYTES * 10];
			long presentationUs = 0;
			boolean inputDone = false;
			boolean outputDone = false;
			while (!outputDone) {
				if (!inputDone) {
					int index = codec.dequeueInputBuffer(TIMEOUT_US);
					if (index >= 0) {
						ByteBuffer buffer = inputs[index];
						buffer.clear();
						// Rounds the input buffer's free space down to whole 320-byte frames, with
						// at least one frame; e.g. 2000 bytes free gives 1920, so at most
						// min(3200, 1920) = 1920 bytes are read.
						int room = Math.max(FRAME_BYTES, buffer.remaining() / FRAME_BYTES * FRAME_BYTES);
						int read = in.read(chunk, 0, Math.min(chunk.length, room));
						// At end of file an empty buffer flagged end of stream is queued, which
						// the encoder later passes on to its output so the loop can finish.
						if (read <= 0) {
							codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							buffer.put(chunk, 0, read);
							codec.queueInputBuffer(index, 0, read, presentationUs, 0);
							// Advances by the duration of the bytes read, at 2 bytes per sample
							// and 8000 samples per second; 320 bytes add 20000 µs.
							presentationUs += read * 1000000L / (SAMPLE_RATE * 2);
						}
					}
				}
				int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (index >= 0) {
					// Codec-config buffers are left out, so the file holds only the header and
					// encoded frames.
					if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						ByteBuffer buffer = outputs[index];
						byte[] frames = new byte[info.size];
						buffer.position(info.offset);
						buffer.get(frames);
						out.write(frames);
					}
					codec.releaseOutputBuffer(index, false);
					outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
				} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// The cached output array must be refetched when the codec reports a change,
					// or later indexes would reach stale buffers.
					outputs = codec.getOutputBuffers();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "pcm to amr failed: " + pcmPath, e);
			// The output is closed before the delete so the half-written file can be removed.
			close(out);
			new File(amrPath).delete();
		} catch (IllegalStateException e) {
			Log.e(TAG, "pcm to amr failed: " + pcmPath, e);
			close(out);
			new File(amrPath).delete();
		} finally {
			if (codec != null) {
				try {
					// stop can throw when the codec never started; it is ignored so release still
					// runs.
					codec.stop();
				} catch (IllegalStateException e) {
				}
				codec.release();
			}
			close(in);
			close(out);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
