/*
 * Loads the public art feed into a pull-to-refresh list with swing-in row animation and updates
 * comment and like counts in place. onCreate builds the adapter chain, registers UiRefreshHandler
 * with AppManager under "SquareTabActivity", shows a progress dialog and runs SquareTabLoadTask on
 * a new thread. Pull-to-refresh, load-more and a refresh message each start that same task.
 * HttpFinishedHandler treats message 0 as a failed load and message 1 as the result held in the
 * data field. Both handlers hold only weak references, so a message that arrives after the
 * activity is gone does nothing.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.adapter.ProductListAdapter;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.json.ApiClient;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;
import com.cynetra.bshow.widget.XListView.XListView;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SquareTabActivity extends UcsActivity implements XListView.OnRefreshListener, OnDismissCallback {
	private XListView                 listView;
	private ProgressDialog            progressDialog;
	private ProductListAdapter        adapter;
	private SwingBottomInAnimationAdapter animationAdapter;
	private UiRefreshHandler          refreshHandler;
	/**
	 * httpHandler and data are package-visible rather than private; the handlers read data and the
	 * other fields through their activity reference.
	 */
	HttpFinishedHandler               httpHandler;
	ArtListResponse                   data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("SquareTabActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_square);
		httpHandler    = new HttpFinishedHandler(this);
		refreshHandler = new UiRefreshHandler(this);
		// The same key is unregistered in onDestroy, and messages posted under it are handled by
		// UiRefreshHandler below.
		AppManager.registerHandler("SquareTabActivity", refreshHandler);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.app_loading_tip));
		progressDialog.setCancelable(true);
		listView = (XListView) findViewById(R.id.frame_list_view_arts);
		adapter = new ProductListAdapter(this);
		// SwipeDismissAdapter wraps the product adapter and the swing-in animator wraps both.
		// setAbsListView hands the animator the list before the chain is set as the list's
		// adapter.
		animationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(adapter, this));
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
		// This turns on the footer's load-more, which calls onLoadMore below.
		listView.setPullLoadEnable(true);
		listView.setOnRefreshListener(this);
		progressDialog.show();
		new Thread(new SquareTabLoadTask(this)).start();
	}

	@Override
	public void onDestroy() {
		AppLog.debug("SquareTabActivity", "====>onDestroy");
		super.onDestroy();
		// Teardown stops audio, ends both list indicators, dismisses the dialog so it does not
		// outlive the window, removes the registered handler and clears the image cache.
		adapter.stopAudio();
		listView.stopRefresh();
		listView.stopLoadMore();
		progressDialog.dismiss();
		AppManager.unregisterHandler("SquareTabActivity");
		ImageLoader.clearCache();
	}

	@Override
	protected void onPause() {
		AppLog.debug("SquareTabActivity", "====>onPause");
		super.onPause();
		// Audio stops whenever the tab leaves the foreground, not only when it is destroyed.
		adapter.stopAudio();
	}
	
	@Override
	protected void onResume() {
		AppLog.debug("SquareTabActivity", "====>onResume");
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ExitDialogActivity.class);
		intent.putExtra("ExitApp", true);
		startActivity(intent);
	}
	
	@Override
	public final void onRefresh() {
		AppLog.debug("SquareTabActivity", "[onRefresh]");
		progressDialog.show();
		new Thread(new SquareTabLoadTask(this)).start();
	}
	
	@Override
	public final void onLoadMore() {
		AppLog.debug("SquareTabActivity", "[onLoadMore]");
		progressDialog.show();
		new Thread(new SquareTabLoadTask(this)).start();
	}
	
	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
    }
	
	/**
	 * Http 回调 Handler
	 *
	 */
	static final class HttpFinishedHandler extends Handler {
		/**
		 * The weak reference lets a destroyed activity be collected while messages are still
		 * queued; a null get() means the message is dropped.
		 */
		private WeakReference<SquareTabActivity> activityRef;
		
		public HttpFinishedHandler (SquareTabActivity activity) {
			activityRef = new WeakReference<SquareTabActivity>(activity);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			SquareTabActivity activity = activityRef.get();
            if (activity != null) {
            	AppLog.debug("SquareTabActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
    			switch (msg.what) {
    			// Message 0 is a failed load: the dialog closes, a failure toast is shown and both
    			// list indicators stop.
    			case 0 :
    				// Toast
    				if (null != activity.progressDialog) {
    					activity.progressDialog.dismiss();
    				}
    				Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
    				activity.listView.stopRefresh();
    				activity.listView.stopLoadMore();
    				break;
    			case 1 :
    				// Data
    				if (null != activity.data) {
    					if (activity.data.getCode() == 200) {
	    					activity.adapter.addProducts(activity.data.getArtList());
	    					activity.adapter.notifyDataSetChanged();
	    					activity.animationAdapter.notifyDataSetChanged();
	    					activity.listView.stopRefresh();
	    					activity.listView.stopLoadMore();
	    					Calendar cal = Calendar.getInstance(); 
	    					String updateTime = StringUtils.dateFormat.format(cal.getTime());
	    					activity.listView.setRefreshTime(updateTime);
	    					// download audio files
	    					for (ArtInfo info : activity.data.getArtList()) {
	    						if (!StringUtils.isEmpty(info.getAudioFile())) {
	    							String fileUrl = UploadUrls.audioUrl(info.getUserId(), info.getAudioFile());
	    			    			ApiClient.downloadFile(fileUrl, null);
	    						}
	    					}
    					} else {
        					// Toast
        					Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
    					}
    				}
    				// This cleanup runs after every outcome of message 1: code 200, any other
    				// code, and null data.
    				if (null != activity.progressDialog) {
    					activity.progressDialog.dismiss();
    				}
    				activity.listView.stopRefresh();
					activity.listView.stopLoadMore();
    				break;
    			}
            }
		}
	}

	/**
	 * 刷新界面
	 *
	 */
	private static final class UiRefreshHandler extends Handler {
		private WeakReference<SquareTabActivity> activityRef;
		
		public UiRefreshHandler (SquareTabActivity activity) {
			activityRef = new WeakReference<SquareTabActivity>(activity);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			SquareTabActivity activity = activityRef.get();
            if (activity != null) {
            	AppLog.debug("SquareTabActivity", "[UIRefreshHandler handleMessage] msg.what : " + msg.what);
    			switch (msg.what) {
    			// Message 0 reloads the feed exactly as pull-to-refresh does.
    			case 0 :
    				// 刷新
    				activity.progressDialog.show();
    				new Thread(new SquareTabLoadTask(activity)).start();
    				break;
    			// Message 2 carries an art id in arg1. Only items in the latest response are
    			// searched, and the first match gains one comment; for example, arg1 42 and an
    			// item with id 42 at 3 comments goes to 4. The whole response list is then given
    			// to the adapter with setProducts.
    			case 2 :
    				// 评论 +
    				if (null != activity.data) {
    					for (ArtInfo info : activity.data.getArtList()) {
    						if (info.getId() == msg.arg1) {
    							info.setCommentCount(info.getCommentCount() + 1);
    							break;
    						}
    					}
    					activity.adapter.setProducts(activity.data.getArtList());
    					activity.adapter.notifyDataSetChanged();
    				}
    				break;
    			case 3 :
    				// 赞 +
    				if (null != activity.data) {
    					for (ArtInfo info : activity.data.getArtList()) {
    						if (info.getId() == msg.arg1) {
    							info.setLikeCount(info.getLikeCount() + 1);
    							break;
    						}
    					}
    					activity.adapter.setProducts(activity.data.getArtList());
    					activity.adapter.notifyDataSetChanged();
    				}
    				break;
    			}
            }
		}
	}
	
}
