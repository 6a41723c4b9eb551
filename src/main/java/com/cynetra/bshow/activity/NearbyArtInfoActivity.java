/*
 * Lists arts near the device's GPS position in a pull-to-refresh list. A load first needs GPS: if
 * GPS is off, the location settings screen opens. If GPS is on, a progress dialog shows,
 * GpsLocationManager starts locating and a five-minute timeout task is scheduled on loadTimer. A
 * fix reaches GPSGetHandler, which stores it in gpsBean and starts NearbyArtLoadRunnable on a new
 * thread. HttpFinishedHandler then reads artListResponse, appends arts to the adapter, and ends
 * the dialog and the refresh states. UIRefreshHandler, registered with AppManager under
 * "NearbyArtInfoActivity", raises the comment and favour counts of listed arts.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.adapter.NearbyArtListAdapter;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.ApiClient;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.location.GpsLocationManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.model.GpsBean;
import com.cynetra.bshow.util.StringUtils;
import com.cynetra.bshow.widget.XListView.XListView;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NearbyArtInfoActivity extends UcsActivity implements View.OnClickListener, XListView.OnRefreshListener, OnDismissCallback
{
	/**
	 * Applies the count updates that are routed here by AppManager. The weak reference keeps
	 * queued messages from holding a destroyed activity.
	 */
	private static final class UIRefreshHandler extends Handler
	{
		private WeakReference<NearbyArtInfoActivity> activityRef;

		public UIRefreshHandler(NearbyArtInfoActivity activity)
		{
			super();
			activityRef = new WeakReference<NearbyArtInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			NearbyArtInfoActivity activity = activityRef.get();
			if (activity != null)
			{
				AppLog.debug("NearbyArtInfoActivity", "[UIRefreshHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what)
				{
				// arg1 carries an art id. what 2 adds one comment and what 3 adds one favour to the
				// first listed art with that id (the adapter holds the arts of every load, not
				// only of the last response), then the list is redrawn.
				case 2:
					// Updates are ignored until a response has been stored in artListResponse.
					if (activity.artListResponse != null)
					{
						for (ArtInfo art : activity.artListAdapter.getArts())
						{
							if (art.getId() == msg.arg1)
							{
								art.setCommentCount(art.getCommentCount() + 1);
								break;
							}
						}
						activity.artListAdapter.notifyDataSetChanged();
					}
					break;
				case 3:
					if (activity.artListResponse != null)
					{
						for (ArtInfo art : activity.artListAdapter.getArts())
						{
							if (art.getId() == msg.arg1)
							{
								art.setFavoriteCount(art.getFavoriteCount() + 1);
								break;
							}
						}
						activity.artListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Receives location fixes: what 0 carries a GpsBean in obj. Each fix starts its own load
	 * thread with its latitude and longitude, keeping the load off the main thread, so a second
	 * fix starts a second load.
	 */
	private static final class GPSGetHandler extends Handler
	{
		private WeakReference<NearbyArtInfoActivity> activityRef;

		public GPSGetHandler(NearbyArtInfoActivity activity)
		{
			super();
			activityRef = new WeakReference<NearbyArtInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			NearbyArtInfoActivity activity = activityRef.get();
			if (activity != null)
			{
				AppLog.debug("NearbyArtInfoActivity", "[GPSGetHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what)
				{
				case 0:
					// The cast requires obj to be a GpsBean, and gpsBean keeps the latest position
					// and accuracy.
					GpsBean gps = (GpsBean) msg.obj;
					AppLog.debug("NearbyArtInfoActivity", "GPSBean=" + gps.toString());
					activity.gpsBean.setLatitude(gps.getLatitude());
					activity.gpsBean.setLongitude(gps.getLongitude());
					activity.gpsBean.setAccuracy(gps.getAccuracy());
					new Thread(new NearbyArtLoadRunnable(activity, gps.getLatitude(), gps.getLongitude())).start();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles a load outcome. For what 0 (failure) it shows a toast. For what 1 it checks the
	 * status code of artListResponse. In both cases the progress dialog closes and the list's
	 * refresh and load-more indicators stop.
	 */
	static final class HttpFinishedHandler extends Handler
	{
		private WeakReference<NearbyArtInfoActivity> activityRef;

		public HttpFinishedHandler(NearbyArtInfoActivity activity)
		{
			super();
			activityRef = new WeakReference<NearbyArtInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			NearbyArtInfoActivity activity = activityRef.get();
			if (activity != null)
			{
				AppLog.debug("NearbyArtInfoActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what)
				{
				case 0:
					if (activity.loadingDialog != null)
					{
						activity.loadingDialog.dismiss();
					}
					Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
					activity.artListView.stopRefresh();
					activity.artListView.stopLoadMore();
					break;
				case 1:
					if (activity.artListResponse != null)
					{
						// Status 200 appends the new arts after those already shown, notifies both
						// the base adapter and the animation adapter, and stamps the refresh time.
						// Status 609 means no arts were found, and any other code counts as a
						// failure. A null response goes straight to closing the dialog.
						if (activity.artListResponse.getStatusCode() == 200)
						{
							activity.artListAdapter.addArts(activity.artListResponse.getArts());
							activity.artListAdapter.notifyDataSetChanged();
							activity.animationAdapter.notifyDataSetChanged();
							activity.artListView.stopRefresh();
							activity.artListView.stopLoadMore();
							Calendar calendar = Calendar.getInstance();
							activity.artListView.setRefreshTime(StringUtils.dateFormat.format(calendar.getTime()));

							// For each new art with a non-empty audio name, starts a download from
							// the URL built from its user id and audio name, with no callback.
							for (ArtInfo art : activity.artListResponse.getArts())
							{
								if (!StringUtils.isEmpty(art.getAudio()))
								{
									ApiClient.downloadFile(UploadUrls.audioUrl(art.getUserId(), art.getAudio()), null);
								}
							}
						}
						else if (activity.artListResponse.getStatusCode() == 609)
						{
							Toast.makeText(activity, R.string.discovery_no_arts, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
						}
					}

					if (activity.loadingDialog != null)
					{
						activity.loadingDialog.dismiss();
					}
					activity.artListView.stopRefresh();
					activity.artListView.stopLoadMore();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Latest load response, read by both HttpFinishedHandler and UIRefreshHandler. It stays null
	 * until a response is stored.
	 */
	ArtListResponse artListResponse;
	HttpFinishedHandler httpFinishedHandler;
	GpsLocationManager locationHelper;
	private GPSGetHandler gpsHandler;
	private UIRefreshHandler uiRefreshHandler;
	private NearbyArtListAdapter artListAdapter;
	private SwingBottomInAnimationAdapter animationAdapter;
	/**
	 * loadTimer is one Timer for the activity's lifetime. Each load schedules a new timeout task
	 * on it, and onDestroy cancels it, which discards any pending task.
	 */
	private TimerTask loadTimeoutTask;
	private Timer loadTimer = new Timer(); //创建Timer
	private GpsBean gpsBean = new GpsBean();
	private ProgressDialog loadingDialog;
	private XListView artListView;
	private ImageView backButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLog.debug("NearbyArtInfoActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_art_list);

		// The handlers are built before GpsLocationManager, which takes gpsHandler, and before
		// loadNearbyArtList can show or post anything.
		gpsHandler = new GPSGetHandler(this);
		locationHelper = new GpsLocationManager(this, gpsHandler);
		httpFinishedHandler = new HttpFinishedHandler(this);
		uiRefreshHandler = new UIRefreshHandler(this);
		AppManager.registerHandler("NearbyArtInfoActivity", uiRefreshHandler);

		backButton = (ImageView) findViewById(R.id.menu_back_btn);
		backButton.setOnClickListener(this);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.app_loading_tip));
		loadingDialog.setCancelable(true);

		artListView = (XListView) findViewById(R.id.frame_list_view_arts);
		artListAdapter = new NearbyArtListAdapter(this);
		// The animation adapter wraps the swipe-dismiss adapter, which wraps artListAdapter. The
		// animation adapter gets the list view before it becomes that view's adapter.
		animationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(artListAdapter, this));
		animationAdapter.setAbsListView(artListView);
		artListView.setAdapter(animationAdapter);
		// Enables pull-up load-more. onRefresh and onLoadMore both rerun the whole GPS-based load.
		artListView.setPullLoadEnable(true);
		artListView.setOnRefreshListener(this);
		loadNearbyArtList();
	}

	@Override
	public void onDestroy()
	{
		AppLog.debug("NearbyArtInfoActivity", "====>onDestroy");
		super.onDestroy();
		// The timer is cancelled here so the timeout cannot run checkLocationTimeout on a
		// destroyed activity. Unregistering stops AppManager from routing count updates to this
		// activity.
		artListView.stopRefresh();
		artListView.stopLoadMore();
		locationHelper.stop();//关闭gps
		locationHelper.release();//释放
		loadTimer.cancel();//取消超时任务,结束计时线程
		AppManager.unregisterHandler("NearbyArtInfoActivity");
	}

	private void loadNearbyArtList()
	{
		AppLog.debug("NearbyArtInfoActivity", "[loadNearbyArtList]");
		// With GPS off, the location settings screen opens with request 0, and onActivityResult
		// reloads once GPS is on (that screen answers RESULT_CANCELED). With GPS on, locating
		// starts and a timeout is scheduled.
		boolean isOpen = locationHelper.isGpsEnabled();
		if (!isOpen)
		{
			/*如果gps无法使用，则打开GPS设置界面*/
			AppLog.debug("NearbyArtInfoActivity", "[loadNearbyArtList] gps is not enabled, toggle GPS.");
			Toast.makeText(this, R.string.discovery_open_gps, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
		}
		else
		{
			loadingDialog.show();
			locationHelper.startLocation();

			loadTimeoutTask = new NearbyArtTimeoutTask(this);//new一个任务
			loadTimer.schedule(loadTimeoutTask, 300000);//五分钟后执行
		}
	}

	// Run by the scheduled timeout task.
	void checkLocationTimeout()
	{
		if (!locationHelper.isLocated() && !locationHelper.isStopped())
		{
			locationHelper.handleTimeout();
		}
	}

	@Override
	public void onRefresh()
	{
		AppLog.debug("NearbyArtInfoActivity", "[onRefresh]");
		loadNearbyArtList();
	}

	@Override
	public void onLoadMore()
	{
		AppLog.debug("NearbyArtInfoActivity", "[onLoadMore]");
		loadNearbyArtList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.debug("NearbyArtInfoActivity", String.format("onActivityResult requestCode[%d] resultCode[%d]", requestCode, resultCode));
		// Request 0 is the GPS settings screen. If GPS is still off on return, nothing reloads and
		// the list keeps its state.
		if (requestCode == 0 && (resultCode == RESULT_OK || locationHelper.isGpsEnabled()))
		{
			loadNearbyArtList();
		}
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
