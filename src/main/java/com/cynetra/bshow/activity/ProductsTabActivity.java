/*
 * Shows the signed-in user's artwork list in a pull-to-refresh list, filtered by baby through a
 * drop-down menu under the title. Loading runs on worker threads; results come back as messages to
 * HttpFinishedHandler, which reads mBabyListResponse or mArtListResponse and updates the adapter
 * according to mLoadMode. Paging relies on mLoadMode, mArtListSumData, mArtTotalCount and
 * mCurrentBabyId, which every entry point resets before starting a request. Other screens can
 * reach the list through RefreshHandler, registered in AppManager, or through the
 * "com.cynetra.bshow.refresh" broadcast. Each user-driven path first checks for an empty user id
 * and, if so, logs out and returns to LoginActivity.
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.adapter.ProductListAdapter;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.ApiClient;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyListResponse;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;
import com.cynetra.bshow.widget.TitlePopupWindow;
import com.cynetra.bshow.widget.XListView.XListView;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, refresh/load-more, popup-selection and swipe-dismiss listener, so the
 * list view, the title views and the baby menu all call back into this one instance.
 */
public class ProductsTabActivity extends UcsActivity implements View.OnClickListener, XListView.OnRefreshListener, TitlePopupWindow.ItemSelectListener, OnDismissCallback {
	
	/**
	 * Inner adapter holding the artwork items; HttpFinishedHandler replaces or appends to its
	 * contents, and onPause/onDestroy stop its audio.
	 */
	private ProductListAdapter mArtAdapter;
	/**
	 * Outer adapter wrapping SwipeDismissAdapter around mArtAdapter; it is the one set on the list
	 * view, so it is notified as well after data changes.
	 */
	private SwingBottomInAnimationAdapter mSwingAdapter;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Receives what 0 (load failed), 1 (baby list finished) and 2 (product page finished) on the
	 * UI thread.
	 */
	HttpFinishedHandler mHttpHandler;
	/**
	 * Registered with AppManager under "ProductsTabActivity" so other screens can ask for a reload
	 * or bump comment and favor counts.
	 */
	private RefreshHandler mRefreshHandler;
	private RefreshReceiver mRefreshReceiver;

	/**
	 * Read by HttpFinishedHandler on message 1; a code of 200 replaces AppManager.babyList with
	 * its babies.
	 */
	BabyListResponse mBabyListResponse;
	/**
	 * Read by HttpFinishedHandler on message 2 and by RefreshHandler when adjusting counts; it
	 * holds only the most recent page response.
	 */
	ArtListResponse mArtListResponse;
	
	private RelativeLayout mTitleLayout;
	private TextView mTitleText;
	private ImageView mTitleExpand;
	private TitlePopupWindow mBabyPopupMenu;
	/**
	 * Reused item list for the title popup, always ordered as all, then one entry per baby, then
	 * add, then edit.
	 */
	private ArrayList<String> mBabyNames = new ArrayList<String>();
	
	/**
	 * 0 means a fresh load after a selection or broadcast, 1 a pull-to-refresh, 2 a load-more;
	 * HttpFinishedHandler uses it to choose between replacing and appending list items.
	 */
	private int mLoadMode = 0;
	/**
	 * Running count of items requested so far, grown by each response's page size and divided by
	 * 10 in onLoadMore to pick the next page.
	 */
	private int mArtListSumData = 0;
	/**
	 * Baby id used as the filter for every page request; -1 requests artwork of all babies.
	 */
	private int mCurrentBabyId = -1;
	/**
	 * Total count reported by the last successful page; onLoadMore stops once mArtListSumData
	 * reaches it.
	 */
	private int mArtTotalCount = 0;
	
	XListView mArtListView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		AppLog.log("ProductsTabActivity", "====>onCreate");
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.tab_product);

		// Handlers keep only a weak reference, so a reply that arrives after the activity is gone
		// is dropped.
		mHttpHandler = new HttpFinishedHandler(this);
		
		mRefreshHandler = new RefreshHandler(this);
		AppManager.registerHandler("ProductsTabActivity", mRefreshHandler);
		
	    // Unregistered in onDestroy; it resets the filter to all babies and reloads the first
	    // page.
	    mRefreshReceiver = new RefreshReceiver();
	    IntentFilter filter = new IntentFilter("com.cynetra.bshow.refresh");
	    registerReceiver(mRefreshReceiver, filter);
		
		mProgressDialog = new ProgressDialog(ProductsTabActivity.this);
		mProgressDialog.setMessage(getString(R.string.app_loading_tip));
		mProgressDialog.setCancelable(true);
        
		mTitleLayout = (RelativeLayout)this.findViewById(R.id.product_title_layout);
		mTitleText = (TextView)this.findViewById(R.id.product_title_text);
		mTitleExpand = (ImageView)this.findViewById(R.id.product_title_expand);

		mArtListView = (XListView)this.findViewById(R.id.frame_list_view_arts);
		mArtAdapter = new ProductListAdapter(ProductsTabActivity.this);
		// The swing-in adapter needs the list view passed in below so it can animate rows as they
		// scroll into view.
		mSwingAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mArtAdapter, this));
		mSwingAdapter.setAbsListView(mArtListView);
		mArtListView.setAdapter(mSwingAdapter);
		mArtListView.setPullLoadEnable(true);
		mArtListView.setOnRefreshListener(this);
		
		mTitleLayout.setOnClickListener(this);
		mTitleText.setOnClickListener(this);
		mTitleExpand.setOnClickListener(this);

		mBabyPopupMenu = new TitlePopupWindow(this, R.drawable.main_title_frame, Gravity.NO_GRAVITY);
		mBabyNames.clear();
		mBabyNames.add(getString(R.string.product_all_baby));
		mBabyNames.add(getString(R.string.product_add_baby));
		mBabyNames.add(getString(R.string.product_edit_baby));
		mBabyPopupMenu.setItems(mBabyNames);
		mBabyPopupMenu.setOnItemSelectListener(this);
		
		// With no user id the session is cleared and the login screen started with CLEAR_TOP and
		// NEW_TASK, so nothing else loads; the same block repeats in onClick, onRefresh,
		// onLoadMore and message 1.
		if(StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
			AppManager.clearUserInfo();
			AppManager.exitApp(false);
    		finish();
			Intent intent = new Intent(ProductsTabActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
			AppManager.context.startActivity(intent);
		} else {
			// With no cached babies, the baby list is fetched first and message 1 then starts the
			// product load, so the progress dialog stays up across both requests until message 2
			// dismisses it.
			if(AppManager.babyList.size() <= 0) {
				if(mProgressDialog != null) {
					mProgressDialog.show();
				}

				new Thread(new LoadBabyListRunnable(ProductsTabActivity.this)).start();
			} else {
				mLoadMode = 0;
				mCurrentBabyId = -1;
				new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, -1, 0)).start();
			}
			
			Preferences pref = Preferences.getInstance(this);
	        // The tip dialog appears only while the stored flag is still "0"; the flag is set to
	        // "1" as soon as the dialog is shown, not when it is dismissed.
	        if(pref.getString("TuyaTabFirstRun", "0").equals("0")) {
	        	final Dialog navigatorDlg = new Dialog(this, R.style.Navigator_Fullscreen);
	        	navigatorDlg.setContentView(R.layout.tuya_navigator_tip);
	        	navigatorDlg.setCancelable(true);
	        	navigatorDlg.setCanceledOnTouchOutside(true);
	        	RelativeLayout navigatorLayout = (RelativeLayout)navigatorDlg.findViewById(R.id.layoutNavigator);
	        	navigatorLayout.setOnClickListener(new DialogDismissListener(this, navigatorDlg));
	        	navigatorDlg.show();
	        	
	        	Preferences.getInstance(this).putString("TuyaTabFirstRun", "1");
	        }
		}
	}
    
	@Override
	public void onBackPressed() {
		// Back first closes an open baby menu; only otherwise does it open ExitDialogActivity with
		// the ExitApp extra.
		if (mBabyPopupMenu != null && mBabyPopupMenu.isShowing()) {
			mBabyPopupMenu.dismiss();
		} else {
			Intent intent = new Intent(ProductsTabActivity.this, ExitDialogActivity.class);
			intent.putExtra("ExitApp", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Rebuilds the menu from AppManager.babyList in the order onItemSelected expects; with two
	 * babies it yields five items, positions 0 to 4.
	 */
	private void refreshBabyMenu() {
		mBabyNames.clear();
		mBabyNames.add(getString(R.string.product_all_baby));
		for(BabyInfo babyInfo : AppManager.babyList) {
			mBabyNames.add(babyInfo.getName());
		}
		mBabyNames.add(getString(R.string.product_add_baby));
		mBabyNames.add(getString(R.string.product_edit_baby));
		mBabyPopupMenu.setItems(mBabyNames);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.product_title_layout :
			case R.id.product_title_text :
			case R.id.product_title_expand :
			{
				if(StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
					AppManager.clearUserInfo();
					AppManager.exitApp(false);
		    		finish();
					Intent intent = new Intent(ProductsTabActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					AppManager.context.startActivity(intent);
				} else {
					if(mBabyPopupMenu != null) {
						if(mBabyPopupMenu.isShowing()) {
							mBabyPopupMenu.dismiss();
						} else {
							int popupWidth = mBabyPopupMenu.getWidth();
							// Centers the popup under the title: a 300-pixel popup under a
							// 100-pixel title gives -150 + 50 = -100, shifting it left by 100.
							int xOffset = -popupWidth / 2 + mTitleText.getWidth() / 2;
							mBabyPopupMenu.showAsDropDown(mTitleText, xOffset, 0);
						}
					}
				}
			}
			break;

			default :
				break;
		}
	}
	
	@Override
	public void onItemSelected(int position, int count) {
		// The menu is laid out as [all, babies..., add, edit], so the last two positions are fixed
		// actions and position n maps to babyList[n - 1]. Before the baby list is loaded the menu
		// has only three entries, and position 1 is then "add".
		if(position == 0) {
			if(mProgressDialog != null) {
				mProgressDialog.show();
			}
			// Counters are cleared so paging starts from page 0 under the new filter, and any
			// running pull or load-more indicator is stopped below.
			mLoadMode = 0;
			mArtListSumData = 0;
			mArtTotalCount = 0;
			AppManager.selectedBabyId = -1;
			mCurrentBabyId = -1;
			new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, mCurrentBabyId, 0)).start();

			mTitleText.setText(R.string.product_title_all);
			mArtListView.stopRefresh();
			mArtListView.stopLoadMore();
		} else if(position == count - 2) {
			Intent intent = new Intent(ProductsTabActivity.this, AddBabyActivity.class);
			intent.putExtra("OperateType", 0);
			startActivity(intent);
		} else if(position == count - 1) {
			// The edit chooser lists only baby names, without the all/add/edit entries, so
			// BabySelectListener receives a plain babyList index.
			if(AppManager.babyList.size() > 0) {
				ArrayList<String> babyNames = new ArrayList<String>();
				for(BabyInfo babyInfo : AppManager.babyList) {
					babyNames.add(babyInfo.getName());
				}
				
			    AlertDialog.Builder builder = new AlertDialog.Builder(ProductsTabActivity.this);
				builder.setAdapter(new ArrayAdapter<String>(this, R.layout.popup_menu_item, R.id.popup_menu_item, babyNames), new BabySelectListener(ProductsTabActivity.this)).show();
			}
		} else {
			int selIndex = position - 1;
			int babyCount = AppManager.babyList.size();
			// This guard keeps a stale menu from indexing past babyList when the list has shrunk.
			if(babyCount > 0 && selIndex < babyCount) {
				if(mProgressDialog != null) {
					mProgressDialog.show();
				}
				mLoadMode = 0;
				mArtListSumData = 0;
				mArtTotalCount = 0;
				// AppManager.selectedBabyId holds a baby id, not a list index. -1 means all babies,
				// and onResume matches it against ids.
				AppManager.selectedBabyId = AppManager.babyList.get(selIndex).getId();
				mCurrentBabyId = AppManager.babyList.get(selIndex).getId();
				new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, mCurrentBabyId, 0)).start();

				mTitleText.setText(AppManager.babyList.get(selIndex).getName());
				mArtListView.stopRefresh();
				mArtListView.stopLoadMore();
			}
		}
	}
	
	@Override
	protected void onResume() {
		AppLog.log("ProductsTabActivity", "====>onResume");
		super.onResume();
        
        // The baby list may have changed while another screen was open, so the menu is rebuilt and
        // the title is restored from AppManager.selectedBabyId.
        refreshBabyMenu();
        
        // If selectedBabyId is -1 or no longer matches any baby, no name matches and the title
        // keeps its current text.
        for(BabyInfo babyInfo : AppManager.babyList) {
        	if(AppManager.selectedBabyId == babyInfo.getId()) {
        		mTitleText.setText(babyInfo.getName());
        		break;
        	}
        }
	}
	
	@Override
	public void onRefresh() {
		if(StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
			AppManager.clearUserInfo();
			AppManager.exitApp(false);
    		finish();
			Intent intent = new Intent(ProductsTabActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
			AppManager.context.startActivity(intent);
		} else {
			AppLog.log("ProductsTabActivity", "[onRefresh] mCurrentBabyId=" + mCurrentBabyId);
			// mLoadMode - 1 evaluates to 0, so a pull-to-refresh always asks for the first page,
			// and mode 1 makes message 2 replace the list.
			mLoadMode = 1;
			mArtListSumData = 0;
			mArtTotalCount = 0;
			new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, mCurrentBabyId, mLoadMode - 1)).start();
		}
	}
	
	@Override
	public void onLoadMore() {
		if(StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
			AppManager.clearUserInfo();
			AppManager.exitApp(false);
    		finish();
			Intent intent = new Intent(ProductsTabActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
			AppManager.context.startActivity(intent);
		} else {
			AppLog.log("ProductsTabActivity", "[onLoadMore] mArtTotalCount=" + mArtTotalCount + "mArtListSumData=" + mArtListSumData + "; mCurrentBabyId=" + mCurrentBabyId);
			// Worked example with pages of 10 and a total of 25: after the first page the sum is
			// 10 and page 1 is asked for, then page 2 at 20; at 30 the sum exceeds 25 and only the
			// toast is shown.
			if(mArtListSumData >= mArtTotalCount) {
				mArtListView.stopRefresh();
				mArtListView.stopLoadMore();
				Toast.makeText(ProductsTabActivity.this, R.string.product_load_more_no_more, Toast.LENGTH_SHORT).show();
			} else {
				mLoadMode = 2;
				// 每页 10 条
				new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, mCurrentBabyId, mArtListSumData / 10)).start();
			}
		}
	}
	
	/**
	 * Static with a weak reference so messages queued through AppManager cannot keep a finished
	 * activity alive; msg.arg1 carries the artwork id for what 2 and 3.
	 */
	private static final class RefreshHandler extends Handler {
    	private WeakReference<ProductsTabActivity> activityRef;
        
        public RefreshHandler(ProductsTabActivity activity) {
        	activityRef = new WeakReference<ProductsTabActivity>(activity);
        }

        @Override
		public final void handleMessage(Message msg) {
        	super.handleMessage(msg);
			ProductsTabActivity activity = activityRef.get();
			if(activity == null)
				return;
			
			AppLog.log("ProductsTabActivity", "[UIRefreshHandler handleMessage] msg.what : " + msg.what);

        	switch (msg.what) {
        		// 0 reloads the first page for the current baby filter, as a pull-to-refresh does.
        		case 0 :
        		{
    				activity.mLoadMode = 1;
    				activity.mArtListSumData = 0;
    				activity.mArtTotalCount = 0;
    				new Thread(new LoadProductsPageRunnable(activity, activity.mCurrentBabyId, 0)).start();
        			break;
        		}
        		
        		case 2 :
    			{
    				// 评论数加一
    				if(activity.mArtListResponse != null) {
    					List<ArtInfo> arts = activity.mArtListResponse.getArts();
    					for(ArtInfo artInfo:arts) {
    						// Only the first artwork with a matching id in the latest response is
    						// changed; if it is not on that page nothing is incremented, but the
    						// adapter is still reset and notified.
    						if(artInfo.getId() == msg.arg1) {
    							artInfo.setCommentCount(artInfo.getCommentCount() + 1);
    							break;
    						}
    					}
    					activity.mArtAdapter.setProducts(activity.mArtListResponse.getArts());
    					activity.mArtAdapter.notifyDataSetChanged();
    				}
    			}
    			break;
    			
    			case 3 :
    			{
    				// 喜欢数加一
    				if(activity.mArtListResponse != null) {
    					List<ArtInfo> arts = activity.mArtListResponse.getArts();
    					for(ArtInfo artInfo:arts) {
    						if(artInfo.getId() == msg.arg1) {
    							artInfo.setFavorCount(artInfo.getFavorCount() + 1);
    							break;
    						}
    					}
    					activity.mArtAdapter.setProducts(activity.mArtListResponse.getArts());
    					activity.mArtAdapter.notifyDataSetChanged();
    				}
    			}
        		break;
    			
    			default :
    				break;
        	}
        }
	}

	/**
	 * Inner, non-static class because it writes the activity's paging fields and views directly;
	 * it must run on the UI thread, as broadcast receivers registered this way do.
	 */
	final class RefreshReceiver extends BroadcastReceiver {
	    @Override
		public final void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals("com.cynetra.bshow.refresh")) {
	        	AppLog.log("ProductsTabActivity", "[refreshProductList]");
				if(mProgressDialog != null) {
					mProgressDialog.show();
				}
				
				mLoadMode = 0;
				mArtListSumData = 0;
				mArtTotalCount = 0;
				AppManager.selectedBabyId = -1;
				mCurrentBabyId = -1;
				new Thread(new LoadProductsPageRunnable(ProductsTabActivity.this, -1, 0)).start();

				mTitleText.setText(R.string.product_title_all);
				mArtListView.stopRefresh();
				mArtListView.stopLoadMore();
	        }
		}
	}
	
	/**
	 * All what-codes arrive on the UI thread, so it may touch views and the fields that the
	 * request threads must not modify.
	 */
	static final class HttpFinishedHandler extends Handler {
    	private WeakReference<ProductsTabActivity> activityRef;
        
        public HttpFinishedHandler(ProductsTabActivity activity) {
        	activityRef = new WeakReference<ProductsTabActivity>(activity);
        }

        @Override
		public final void handleMessage(Message msg) {
        	super.handleMessage(msg);
			ProductsTabActivity activity = activityRef.get();
			if(activity == null)
				return;
			
			AppLog.log("ProductsTabActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);

        	switch (msg.what) {
        		// Failure only ends the loading UI; the counters, mode and list contents stay as
        		// they were before the request.
        		case 0 :
        		{
        			if(activity.mProgressDialog != null) {
        				activity.mProgressDialog.dismiss();
        			}
            		Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
		            activity.mArtListView.stopRefresh();
		            activity.mArtListView.stopLoadMore();
        		}
        		break;
        		
        		case 1 :
        		{
        			if(StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
        				AppManager.clearUserInfo();
        				
        				AppManager.exitApp(false);
                		activity.finish();
        				Intent intent = new Intent(activity, LoginActivity.class);
        				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
        				AppManager.context.startActivity(intent);
        			} else {
	        			if(activity.mBabyListResponse != null) {
	        				// On success the shared babyList is replaced, the menu rebuilt and a
	        				// first page for all babies requested; the progress dialog is
	        				// deliberately left open for that second request.
	        				if(activity.mBabyListResponse.getCode() == 200) {
            					AppManager.babyList.clear();
            					AppManager.babyList.addAll(activity.mBabyListResponse.getBabies());
        						
        						activity.refreshBabyMenu();
            					
        						activity.mLoadMode = 0;
								activity.mCurrentBabyId = -1;
								new Thread(new LoadProductsPageRunnable(activity, activity.mCurrentBabyId, 0)).start();
	        				} else if(activity.mBabyListResponse.getCode() == 605) {
	        					if(activity.mProgressDialog != null) {
	        						activity.mProgressDialog.dismiss();
	        					}
	        					
	        					Toast.makeText(activity, R.string.product_no_baby_tip, Toast.LENGTH_SHORT).show();
	        					Intent intent = new Intent(activity, AddBabyActivity.class);
	        					intent.putExtra("OperateType", 0);
	        					activity.startActivity(intent);
	        				} else {
	        					if(activity.mProgressDialog != null) {
	        						activity.mProgressDialog.dismiss();
	        					}
	        					
		            			Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
	            			}
	        			} else {
	    					if(activity.mProgressDialog != null) {
	    						activity.mProgressDialog.dismiss();
	    					}
    					}
        			}
        		}
        		break;
        		
        		case 2 :
        		{
        			if(activity.mArtListResponse != null) {
                		if(activity.mArtListResponse.getCode() == 200) {
                			activity.mArtListView.setVisibility(View.VISIBLE);
                			ArtListResponse artListResponse = activity.mArtListResponse;
                			// 列表为空时跳过计数和刷新
                			updateList: {
	                			switch (activity.mLoadMode) {
									// default sits on case 0, so any unexpected mode is handled as
									// a fresh load that replaces the list.
									default:
									case 0 :
									{
										if(artListResponse.getArts().size() > 0) {
											activity.mArtAdapter.setProducts(artListResponse.getArts());
											// The reset runnable is posted, so it runs on the UI
											// thread after the list has taken the new items.
											activity.mArtListView.post(new ProductsListResetRunnable(activity));
										} else {
											activity.mArtListView.stopRefresh();
											activity.mArtListView.stopLoadMore();
								            Calendar calendar = Calendar.getInstance();
								            activity.mArtListView.setRefreshTime(StringUtils.dateFormat.format(calendar.getTime()));
								            // Leaving the labeled block skips the counter updates
								            // and notifications below, so the adapter keeps
								            // whatever items it already had.
								            break updateList;
										}
									}
									break;
									
									case 1 :
									{
										activity.mArtAdapter.setProducts(artListResponse.getArts());
										activity.mArtListView.post(new ProductsScrollResetRunnable(activity));
									}
									break;
									
									case 2 :
									{
										// A load-more reply that arrives when the sum already
										// reaches the total is not appended; the toast is shown
										// instead.
										if(activity.mArtListSumData >= artListResponse.getTotalCount()) {
											activity.mArtListSumData = 0;
											Toast.makeText(activity, R.string.product_load_more_no_more, Toast.LENGTH_SHORT).show();
										} else {
											activity.mArtAdapter.addProducts(artListResponse.getArts());
										}
									}
									break;
								}
	                			// For modes 0 and 1 the sum was reset to 0 before the request, so
	                			// after the first page it equals that page's size, e.g. 10.
	                			activity.mArtTotalCount = artListResponse.getTotalCount();
	                			activity.mArtListSumData += artListResponse.getPageSize();
	            				activity.mArtAdapter.notifyDataSetChanged();
	            				// Both adapters are notified because the list view is attached to
	            				// the swing-in wrapper, not to mArtAdapter directly.
	            				activity.mSwingAdapter.notifyDataSetChanged();
	            				
	            				activity.mArtListView.stopRefresh();
	            				activity.mArtListView.stopLoadMore();
	        		            Calendar calendar = Calendar.getInstance();
	        		            activity.mArtListView.setRefreshTime(StringUtils.dateFormat.format(calendar.getTime()));
                			}
            				
            				// 开始下载所有音频资源
            				for(ArtInfo artInfo : artListResponse.getArts()) {
            					if(!StringUtils.isEmpty(artInfo.getAudioFile())) {
            						ApiClient.downloadFile(UploadUrls.audioUrl(artInfo.getUserId(), artInfo.getAudioFile()), null);
            					}
            				}
                		} else if(activity.mArtListResponse.getCode() == 609) {
                			activity.mArtListView.setVisibility(View.INVISIBLE);
                			Toast.makeText(activity, R.string.product_no_art_tip, Toast.LENGTH_SHORT).show();
                		} else {
                			activity.mArtListView.setVisibility(View.INVISIBLE);
                			Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
                		}
                	}

					// Runs for every message 2, including a null response, so the dialog and the
					// pull/load indicators are always ended here.
					if(activity.mProgressDialog != null) {
						activity.mProgressDialog.dismiss();
					}
                	
		            activity.mArtListView.stopRefresh();
		            activity.mArtListView.stopLoadMore();
        		}
        		break;
        	}
        }
	}

	@Override
	protected void onPause() {
		AppLog.log("ProductsTabActivity", "====>onPause");
		super.onPause();
		// Stops playback whenever the tab leaves the foreground, so audio does not keep playing
		// behind another screen.
		mArtAdapter.stopAudio();
	}

	@Override
	public void onDestroy() {
		AppLog.log("ProductsTabActivity", "====>onDestroy");
		super.onDestroy();
		mArtAdapter.stopAudio();
		
		mArtListView.stopRefresh();
		mArtListView.stopLoadMore();
		
    	// Both removals mirror the registrations in onCreate; without them AppManager would keep
    	// routing messages here and the receiver would leak.
    	AppManager.unregisterHandler("ProductsTabActivity");
		unregisterReceiver(mRefreshReceiver);

		// The shared image cache is cleared as the list that displayed the images goes away.
		ImageLoader.clearCache();
	}

	@Override
	public void onDismiss(AbsListView view, int[] reverseSortedPositions) {
		
	}
}
