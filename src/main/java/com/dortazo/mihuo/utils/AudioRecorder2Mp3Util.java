/*
 * Records microphone audio to a raw PCM file on a worker thread, and once recording stops, encodes
 * that file to MP3 with jump3r's LameEncoder. The volatile isRecording flag is shared by the
 * caller and the worker and ends the read loop. stopRecordingAndConvertFile joins the worker
 * before it encodes, so the PCM file is complete. Calls go startRecording, then
 * stopRecordingAndConvertFile, then cleanFile if needed; close releases the AudioRecord.
 */
package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone as 16-bit mono PCM into rawPath and converts it into an MP3 at mp3Path.
 * cleanFile(1) removes the PCM file, cleanFile(2) the MP3, cleanFile(3) both.
 */
public class AudioRecorder2Mp3Util {
	/**
	 * The same rate is given to AudioRecord and to the encoder's input format; if they differed,
	 * the MP3 would play at the wrong speed.
	 */
	private static final int SAMPLE_RATE = 8000;
	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * The field is volatile so the recording thread sees the false written from the calling
	 * thread.
	 */
	private volatile boolean isRecording;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public void startRecording() {
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The AudioRecord is reused across recordings and only built when none exists, for example
		// at first use or after close.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileOutputStream out = new FileOutputStream(rawPath);
					try {
						byte[] buf = new byte[bufferSize];
						while (isRecording) {
							int n = audioRecord.read(buf, 0, buf.length);
							// read returns 0 or a negative error code when it gets no data, so
							// only positive counts are written.
							if (n > 0) {
								out.write(buf, 0, n);
							}
						}
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/** Stops the recording and encodes the PCM file as MP3. */
	public void stopRecordingAndConvertFile() {
		// The flag is cleared before stop, so the loop ends after its current read.
		isRecording = false;
		audioRecord.stop();
		try {
			// join waits until the worker has closed the PCM file, so the encoder reads every
			// recorded byte.
			recordThread.join();
			// The input format is 8000 Hz, 16-bit, mono, signed and little-endian, which matches
			// the PCM that AudioRecord produced.
			LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
					32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			try {
				FileInputStream in = new FileInputStream(rawPath);
				try {
					FileOutputStream out = new FileOutputStream(mp3Path);
					try {
						byte[] pcm = new byte[encoder.getPCMBufferSize()];
						byte[] mp3 = new byte[encoder.getMP3BufferSize()];
						for (int n; (n = in.read(pcm)) > 0;) {
							// encodeBuffer returns the number of MP3 bytes it produced, and only
							// that many bytes are written.
							out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
						}
						// encodeFinish flushes frames the encoder still holds; without it the end
						// of the recording would be lost.
						out.write(mp3, 0, encoder.encodeFinish(mp3));
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} finally {
				encoder.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanFile(int cleanFlag) {
		if ((cleanFlag & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		if (audioRecord != null) {
			// The field is set to null so that a later startRecording builds a new AudioRecord.
			audioRecord.release();
			audioRecord = null;
		}
	}
}
