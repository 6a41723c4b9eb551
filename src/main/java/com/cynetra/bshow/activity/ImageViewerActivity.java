/*
 * Shows one image full screen from the "ImageUrl" extra, lets the user drag and pinch-zoom it,
 * closes on a tap, and can save the image to the gallery. ImageLoader reports progress to
 * ImageLoadingHandler. On completion it keeps the bitmap, derives minScale so wide images fit the
 * screen width, and reveals the image through the ViewSwitcher. Touch handling rebuilds matrix
 * from savedMatrix, a snapshot taken at gesture start. constrainMatrix then clamps the zoom and
 * keeps the image centred or pinned to the screen edges.
 */
package com.cynetra.bshow.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.util.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageViewerActivity extends UcsActivity implements
		View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;
	private ViewSwitcher viewSwitcher;
	private Button saveButton;

	private String imageUrl;
	private ImageLoadingHandler handler;
	private Bitmap bitmap;
	DisplayMetrics displayMetrics;
	/**
	 * The smallest zoom allowed while pinching. It is set when the image loads: widthPixels
	 * divided by the bitmap width for images at least as wide as the screen, otherwise 1.
	 */
	float minScale;

	/**
	 * Returns "" for a null uri or a null cursor, and null when the query does not yield exactly
	 * one row. The cursor is closed in finally even if getColumnIndexOrThrow throws because there
	 * is no _data column.
	 */
	private static String getRealPathFromUri(Context context, Uri contentUri) {
		String realPath = null;
		if (contentUri == null) {
			realPath = "";
		} else {
			Cursor cursor = context.getContentResolver().query(contentUri,
					null, null, null, null);
			if (cursor == null) {
				realPath = "";
			} else {
				try {
					if (cursor.getCount() == 1) {
						if (cursor.moveToFirst()) {
							realPath = cursor.getString(cursor
									.getColumnIndexOrThrow("_data"));
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return realPath;
	}

	/**
	 * Distance between the first two pointers, so it needs a two-finger event. Pointers at (0,0)
	 * and (30,40) give 50.
	 */
	private static float calculateSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	Matrix matrix = new Matrix();
	/**
	 * Each move rebuilds matrix from this snapshot, so translations and scales do not pile up
	 * across events.
	 */
	Matrix savedMatrix = new Matrix();

	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDistance = 1f;

	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is a two-finger zoom.
	 */
	int touchMode = 0;

	PointF downPoint = new PointF();
	PointF upPoint = new PointF();

	// Keeps the zoom between the fitting scale and 4x and centers or pins the image to the screen edges.
	private void constrainMatrix() {
		float[] values = new float[9];
		matrix.getValues(values);

		// values[0] is the x scale. Falling below minScale resets to a plain minScale scale, and
		// the translation is recomputed below. Going past 4x returns to the matrix saved at
		// gesture start.
		if (touchMode == 2) {
			if (values[0] < minScale) {
				matrix.setScale(minScale, minScale);
			}
			if (values[0] > 4.0F) {
				matrix.set(savedMatrix);
			}
		}

		if (bitmap != null) {
			Matrix m = new Matrix();
			m.set(matrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			float deltaX = 0, deltaY = 0;

			// Each axis is handled the same way. An image smaller than the screen is centred.
			// Otherwise a gap at the top or left is closed, and a gap at the bottom or right is
			// closed by moving the far edge to the view's bottom or the screen's right. For
			// example, a 540 px wide image at left 0 on a 1080 px screen gets deltaX = (1080 -
			// 540) / 2 - 0 = 270.
			if (height < displayMetrics.heightPixels) {
				deltaY = (displayMetrics.heightPixels - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < displayMetrics.heightPixels) {
				deltaY = imageView.getHeight() - rect.bottom;
			}

			if (width < displayMetrics.widthPixels) {
				deltaX = (displayMetrics.widthPixels - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < displayMetrics.widthPixels) {
				deltaX = displayMetrics.widthPixels - rect.right;
			}

			matrix.postTranslate(deltaX, deltaY);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.zoom_out);
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			savePicture();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		handler = new ImageLoadingHandler(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		imageView = (ImageView) findViewById(R.id.image_zoom_dialog_image);
		imageView.setOnTouchListener(this);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.image_zoom_dialog_view_switcher);

		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);

		imageUrl = getIntent().getStringExtra("ImageUrl");
		AppLog.debug("ImageViewerActivity", "[initData] mImageUrl=" + imageUrl);

		ImageLoader.loadImage(imageUrl, imageView, 3, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageView imageView = (ImageView) view;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(event.getX(), event.getY());
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = calculateSpacing(event);
			// A second finger within 10 px of the first does not start a zoom. This keeps
			// oldDistance away from tiny values that would make the scale ratio jump.
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				midPoint.set(
						(event.getX(0) + event.getX(1)) / 2.0F,
						(event.getY(0) + event.getY(1)) / 2.0F);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
			// upPoint is the release position. A gesture that stays within 16 px of the press
			// counts as a tap and closes the viewer.
			upPoint.set(event.getX(), event.getY());
			// For example, a press at (100,100) and a release at (110,110) are about 14.1 px
			// apart, which closes the viewer; 20 px of movement does not close it.
			double distance = Math.sqrt((upPoint.x - downPoint.x)
					* (upPoint.x - downPoint.x) + (upPoint.y - downPoint.y)
					* (upPoint.y - downPoint.y));
			if (distance > 16.0) { /* do nothing */
			} else {
				onBackPressed();
			}
		// ACTION_UP falls through to here, so lifting the last finger also ends any drag or zoom.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			upPoint.set(event.getX(), event.getY());
			if (touchMode == 1) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == 2) {
				float newDistance = calculateSpacing(event);
				if (newDistance > 10.0F) {
					matrix.set(savedMatrix);
					// The scale is relative to the gesture start and centred on the finger
					// midpoint. Spreading from 100 px to 200 px gives 2x on top of savedMatrix.
					float scale = (newDistance / oldDistance);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		default:
			break;
		}

		imageView.setImageMatrix(matrix);
		constrainMatrix();
		return true;
	}

	/**
	 * The bitmap is inserted into the gallery, the returned content uri is resolved to a file
	 * path, and a media scan is requested for that file. A failed insert saves nothing and shows
	 * nothing; a row whose path cannot be read skips the scan.
	 */
	private void savePicture() {
		if (bitmap != null) {
			// An empty title and description are passed. The success toast appears whenever the
			// insert returned a uri, whether or not the scan was sent.
			String strUri = MediaStore.Images.Media.insertImage(
					this.getContentResolver(), bitmap, "", "");
			if (strUri == null) {
				return;
			}
			String filePath = getRealPathFromUri(this, Uri.parse(strUri));
			AppLog.debug("ImageViewerActivity", "[savePicture] strUri=" + strUri
					+ "; filePath=" + filePath);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			if (filePath != null) {
				intent.setData(Uri.fromFile(new File(filePath)));
				this.sendBroadcast(intent);
			}

			Toast.makeText(this, R.string.save_picture_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	private static final class ImageLoadingHandler extends Handler {
		private WeakReference<ImageViewerActivity> activityRef;

		public ImageLoadingHandler(ImageViewerActivity activity) {
			activityRef = new WeakReference<ImageViewerActivity>(activity);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			ImageViewerActivity activity = activityRef.get();
			if (activity == null)
				return;
			AppLog.debug("ImageViewerActivity", "[ImageLoadingHandler handleMessage] msg.what : "
					+ msg.what);
			// 10000: loading started, 10001: loading failed, 10002: loading completed
			switch (msg.what) {
			case 10000:
				AppLog.debug("ImageViewerActivity", "[handleLoadingStarted]");
				break;
			case 10001:
				String url = (String) msg.obj;
				// Only a failure for this viewer's own url closes it. On failure msg.obj carries
				// the url; on completion it is a Bundle holding imageUri and loadedImage.
				if (url.equals(activity.imageUrl)) {
					Toast.makeText(activity, R.string.msg_load_image_fail,
							Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				break;
			case 10002:
				Bundle bundle = (Bundle) msg.obj;
				String imageUri = bundle.getString("imageUri");
				if (imageUri.equals(activity.imageUrl)) {
					Bitmap bitmap = (Bitmap) bundle
							.getParcelable("loadedImage");
					AppLog.debug("ImageViewerActivity", "[handleLoadingCompleted]");
					activity.bitmap = bitmap;
					if (activity.bitmap != null) {
						if (activity.bitmap.getWidth() >= activity.displayMetrics.widthPixels) {
							// For example, a 2160 px wide bitmap on a 1080 px screen gives 0.5 and
							// is scaled down to fit. Narrower images keep scale 1 and are only
							// centred by constrainMatrix.
							activity.minScale = activity.displayMetrics.widthPixels
									/ (float) activity.bitmap.getWidth();
						} else {
							activity.minScale = 1.0f;
						}
						if (activity.minScale < 1.0) {
							activity.matrix.postScale(activity.minScale,
									activity.minScale);
						}
					}
					activity.constrainMatrix();
					activity.imageView.setImageMatrix(activity.matrix);
					activity.viewSwitcher.showNext();
				}
			}
		}

	}
}
