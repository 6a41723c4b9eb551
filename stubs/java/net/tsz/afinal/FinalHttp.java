// Stand-in for the afinal library: FinalHttp.download fetches a URL into a file on a worker thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies the body in 8192-byte chunks, posting each running total to onLoading on the main looper,
 * then onSuccess; a non-2xx status or I/O error calls onFailure with that status, or 0 before one.
 */
public class FinalHttp {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// A failed download deletes the partial file, so that the target only ever exists complete.
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				int status = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						status = connection.getResponseCode();
						if (status / 100 != 2) {
							throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
						}
						final long count = connection.getContentLength();
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							long current = 0;
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								current += n;
								final long loaded = current;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(count, loaded);
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					file.delete();
					final int errorNo = status;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
