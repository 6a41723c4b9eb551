/*
 * A bound service that copies a URL's body into a file on a new Thread for each call and reports a
 * DownBean after every block. A volatile cancelled flag is cleared by down and set by cancel. The
 * copy loop checks it before each read, so cancel ends the transfer and keeps what was already
 * written. Every call starts its own thread but resets the same shared flag.
 */
package com.welrerio.ge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.util.MMYLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL at a time to a file on a worker thread and reports the progress to its listener.
 */
public class DownService extends Service {
	public interface OnDownListener {
		/** Called on the worker thread after every block written. */
		void onDown(DownBean downBean);
	}

	public class DownBinder extends Binder {
		public DownService getService() {
			return DownService.this;
		}
	}

	private final IBinder binder = new DownBinder();
	private OnDownListener onDownListener = null;
	/**
	 * Volatile so the worker thread sees a cancel() made on the main thread at its next loop
	 * check.
	 */
	private volatile boolean cancelled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setOnDownListener(OnDownListener onDownListener) {
		this.onDownListener = onDownListener;
	}

	public void down(final String url, final File file) {
		// Cleared before the thread starts, so a cancel from an earlier download does not stop
		// this one.
		cancelled = false;
		new Thread() {
			@Override
			public void run() {
				download(url, file);
			}
		}.start();
	}

	public void cancel() {
		cancelled = true;
	}

	private void download(String url, File file) {
		MMYLog.i(getClass().toString(), "down " + url + " -> " + file);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no length; the value is passed on unchanged.
			int totalSize = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				long start = System.currentTimeMillis();
				byte[] buffer = new byte[8192];
				int downSize = 0;
				int n;
				// cancelled is tested first, so no further read happens once it is set.
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downSize += n;
					// A floor of 1 ms avoids dividing by zero: 8192 bytes in under a millisecond
					// give 8192000 bytes per second.
					long millis = Math.max(1, System.currentTimeMillis() - start);
					if (onDownListener != null) {
						onDownListener.onDown(new DownBean(totalSize, downSize, downSize * 1000.0 / millis));
					}
				}
			} finally {
				// Both streams close even when a read or write throws; the exception then reaches
				// the outer catch and is logged.
				out.close();
				in.close();
			}
			// Also reached after a cancel, which is then logged as cancelled.
			MMYLog.i(getClass().toString(), (cancelled ? "cancelled " : "done ") + url);
		} catch (Exception e) {
			MMYLog.e(getClass().toString(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
