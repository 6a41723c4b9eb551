/*
 * Wraps one MediaRecorder at a time. startRecord creates and starts it, then posts a ticker on the
 * caller's Handler every 200 ms. The ticker reports the amplitude, counts down near the end and
 * stops the recording itself once 60 seconds have passed. stopRecord cancels the ticker, stores
 * the elapsed length and releases the recorder. A null recorder field marks the idle state for
 * both the ticker and stopRecord, and the ticker runs on the Handler's thread, where it reads the
 * same fields as the public methods.
 */
package com.cynetra.bshow.util;

import java.io.File;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;

/**
 * Records AMR voice into AppManager.audioCacheDir. The handler gets what 101 (arg1 = level
 * 0..32767) while recording, 103 (arg1 = seconds left) in the last 10 seconds, and 100 when the
 * recording stopped itself at the maximum length.
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";
	private static final int MAX_RECORD_TIME = 60000;
	private static final int LEVEL_INTERVAL = 200;

	// milliseconds, like getRecordTime
	public static int minRecordTime = 1000;
	/**
	 * Static, so getRecordTime reports the last recording made by any instance; startRecord sets
	 * it to 0 and stopRecord sets the real length.
	 */
	private static int recordTime;

	private final Handler handler;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// A tick that was still queued when stopRecord ran finds null here and ends the chain.
			if (recorder == null) return;
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			if (elapsed >= MAX_RECORD_TIME) {
				// stopRecord removes this Runnable's pending posts and releases the recorder
				// before 100 is sent, so the receiver already finds a closed file and a set
				// recordTime.
				stopRecord();
				handler.sendEmptyMessage(100);
				return;
			}
			handler.sendMessage(handler.obtainMessage(101, recorder.getMaxAmplitude(), 0));
			if (MAX_RECORD_TIME - elapsed <= 10000) {
				// Rounds the remaining milliseconds up: 9001 left gives (9001 + 999) / 1000 = 10,
				// and 1 left gives 1, so the count never shows 0 before message 100 arrives.
				handler.sendMessage(handler.obtainMessage(103, (int) ((MAX_RECORD_TIME - elapsed + 999) / 1000), 0));
			}
			// Re-posting itself keeps the 200 ms chain alive until stopRecord or the time limit
			// ends it.
			handler.postDelayed(this, LEVEL_INTERVAL);
		}
	};

	public AudioRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns -1 when the audio directory is not writable, -2 when the recorder fails, else 0.
	 */
	public int startRecord() {
		File dir = new File(AppManager.audioCacheDir);
		// The directory is created if it is absent; a directory that exists but cannot be written
		// to also returns -1.
		if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			return -1;
		}
		// Each call records into a new file named by the current millisecond.
		filePath = AppManager.audioCacheDir + "audio_" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			AppLog.error(TAG, "[startRecord] " + e);
			// A failed set-up releases the half-built recorder and clears the field, so stopRecord
			// and the ticker treat the object as idle.
			recorder.release();
			recorder = null;
			return -2;
		}
		// Timing starts only after start() has succeeded.
		startTime = SystemClock.elapsedRealtime();
		recordTime = 0;
		handler.postDelayed(ticker, LEVEL_INTERVAL);
		return 0;
	}

	public void stopRecord() {
		if (recorder == null) return;
		handler.removeCallbacks(ticker);
		// The length is taken before stop(); the catch below resets it to 0 when stop() fails.
		recordTime = (int) (SystemClock.elapsedRealtime() - startTime);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// nothing usable was recorded
			AppLog.error(TAG, "[stopRecord] " + e);
			recordTime = 0;
		}
		recorder.release();
		recorder = null;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Length of the last recording in milliseconds.
	 */
	public static int getRecordTime() {
		return recordTime;
	}
}
