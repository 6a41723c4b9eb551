/*
 * Shows images in ImageViews. loadImage answers from an LruCache when it can; otherwise it puts a
 * placeholder in the view and hands the work to a three-thread pool. A worker downloads http(s)
 * images into a file cache named after the URL, decodes a downsampled bitmap, caches it and posts
 * back to the main thread. There the view is updated only if it still waits for that same uri. The
 * caller's optional Handler gets start, failure and done messages along the way.
 */
package com.cynetra.bshow.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;

/**
 * Loads http:// urls, file:// uris and plain paths into ImageViews off the main thread, with a
 * memory cache and downloaded files kept under AppManager.imageCacheDir.
 * Handler messages: 10000 started, 10001 failed (obj = uri as given), 10002 done
 * (obj = Bundle "imageUri", "loadedImage").
 * Type: 0 art picture, 1 baby portrait, 2 user avatar, 3 full image.
 */
public final class ImageLoader {
	private static final String TAG = "ImageLoader";

	/**
	 * The cache is counted in bytes, so it holds up to an eighth of the maximum heap: a 256 MB
	 * heap gives a 32 MB cache.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three images load at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	// The uri each view waits for, so a recycled list row shows only its latest request.
	// Used on the main thread only.
	private static final Map<ImageView, String> pendingUris = new WeakHashMap<ImageView, String>();

	public static void displayImage(String uri, ImageView view, int type, Handler handler) {
		loadImage(uri, view, type, handler);
	}

	/**
	 * Full images (type 3) bypass the memory cache: the viewer recycles its bitmap when it closes.
	 */
	public static void loadImage(final String uri, final ImageView view, final int type, final Handler handler) {
		if (handler != null) {
			// Sent first on every call, even when the cache answers at once.
			handler.sendEmptyMessage(10000);
		}
		Bitmap cached = (uri == null || type == 3) ? null : memoryCache.get(uri);
		if (cached != null) {
			// Clearing an older pending uri stops a slower earlier request from overwriting this
			// cached picture when it finishes.
			pendingUris.remove(view);
			view.setImageBitmap(cached);
			sendLoaded(handler, uri, cached);
			return;
		}
		// Recorded before the work starts; the main-thread check compares the result against this
		// entry.
		pendingUris.put(view, uri);
		// The placeholder depends on the type, so a reused row never shows the previous item's
		// picture while the new one loads.
		view.setImageResource(type == 1 ? R.drawable.default_portrait
				: type == 2 ? R.drawable.default_user_portrait
				: type == 3 ? R.drawable.default_picture_loading : R.drawable.default_picture);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Full images decode up to 2048 px on the longer side, all other types up to
					// 1024.
					bitmap = fetch(uri, type == 3 ? 2048 : 1024);
				} catch (Exception e) {
					AppLog.error(TAG, "[loadImage] " + uri + " " + e);
				}
				final Bitmap loaded = bitmap;
				if (loaded != null && type != 3) {
					// Called from the worker thread; LruCache synchronizes its own operations.
					memoryCache.put(uri, loaded);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A view that has been reused for another uri in the meantime is left
						// alone.
						if (TextUtils.equals(uri, pendingUris.get(view))) {
							pendingUris.remove(view);
							if (loaded != null) {
								view.setImageBitmap(loaded);
							}
						}
						// The Handler hears the result even when the view has moved on to another
						// uri.
						if (loaded != null) {
							sendLoaded(handler, uri, loaded);
						} else if (handler != null) {
							handler.sendMessage(handler.obtainMessage(10001, uri));
						}
					}
				});
			}
		});
	}

	private static void sendLoaded(Handler handler, String uri, Bitmap bitmap) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("imageUri", uri);
			bundle.putParcelable("loadedImage", bitmap);
			handler.sendMessage(handler.obtainMessage(10002, bundle));
		}
	}

	private static Bitmap fetch(String uri, int maxSide) throws IOException {
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File file = new File(AppManager.imageCacheDir + uri.replaceAll("[^A-Za-z0-9._-]", "_"));
			// A file that is already present is reused without contacting the server again.
			if (!file.exists()) {
				download(uri, file);
			}
			Bitmap bitmap = decode(file.getPath(), maxSide);
			if (bitmap == null) {
				// not an image: drop it so the next request downloads again
				file.delete();
			}
			return bitmap;
		}
		return decode(uri.startsWith("file://") ? uri.substring("file://".length()) : uri, maxSide);
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// Bytes go to a .tmp file first and are renamed only after a complete copy, so a broken
		// download never leaves a partial file under the name that the exists() check in fetch
		// would reuse.
		File tempFile = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any status other than 200 throws, which loadImage's catch turns into message 10001.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			connection.disconnect();
		}
		// If the rename fails, the temporary file is removed and the caller gets an IOException.
		if (!tempFile.renameTo(file)) {
			tempFile.delete();
			throw new IOException("cannot write " + file);
		}
	}

	/**
	 * Decodes with a power-of-two sample size that brings the longer side down to maxSide.
	 */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode pass reads only the image size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that is missing or is not an image reports no size, and null comes back.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits. For 3000x2000 with maxSide 1024:
		// 3000/1 = 3000 and 3000/2 = 1500 are too large, 3000/4 = 750 fits, so the sample size is
		// 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a local path at up to 1024 px; any exception gives null.
	 */
	public static Bitmap loadBitmap(String path) {
		try {
			return decode(path, 1024);
		} catch (Exception e) {
			AppLog.error(TAG, "[loadBitmap] " + path + " " + e);
			return null;
		}
	}

	/**
	 * Empties only the memory cache; the downloaded files stay in imageCacheDir.
	 */
	public static void clearCache() {
		memoryCache.evictAll();
	}

	/**
	 * Only file: uris yield a path; content: uris and all others give null and need
	 * queryPathFromUri instead.
	 */
	public static String getPathFromUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the DATA column of the uri's first row. No row, a null cursor or any exception gives
	 * null, and the cursor is closed on every path.
	 */
	public static String queryPathFromUri(Activity activity, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "[queryPathFromUri] " + uri + " " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
