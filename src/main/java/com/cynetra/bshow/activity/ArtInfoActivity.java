/*
 * Shows one piece of art (baby portrait, name, time, image, optional audio and description)
 * together with its pageable comment list, and lets the user comment, favor, share or open the
 * image and the baby's profile. Comment pages and favor requests run on background threads; their
 * results are handed back through ArtInfoHttpFinishedHandler on the main thread. That handler
 * reads the shared fields mCommentResponse and mFavorResponse, and it uses mLoadMode,
 * mCommentLoadedCount and mCommentTotalCount to decide whether a page replaces or extends the
 * list. UIRefreshHandler is registered with AppManager under this activity's name and reacts to
 * added comments, favors and audio failures.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.adapter.CommentListAdapter;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.ApiResult;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.model.CommentListResponse;
import com.cynetra.bshow.json.ApiClient;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;
import com.cynetra.bshow.widget.XListView.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ArtInfoActivity extends UcsActivity implements OnClickListener, XListView.OnRefreshListener {
	private int mLoadMode = 0; // 0 - initial load; 1 - refresh list; 2 - load more

	/**
	 * Running sum of the per-page counts reported by the server since the last reset. It is
	 * compared with mCommentTotalCount to stop load-more, and divided by 10 to pick the next page.
	 */
	private int mCommentLoadedCount = 0;
	/**
	 * Total number of comments as last reported by the server; it is reset to 0 whenever the list
	 * restarts from page 0.
	 */
	private int mCommentTotalCount = 0;

	XListView mCommentListView;
	private CommentListAdapter mCommentAdapter;

	private ImageView mBabyPortrait;
	private TextView mBabyName;
	private TextView mArtTime;
	private ImageView mProductImage;
	private ImageButton mPlayButton;
	private TextView mArtDescription;

	private TextView mCommentCount;
	private TextView mFavoriteCount;

	private RadioButton mCommentRadio;
	private RadioButton mGoodRadio;

	private ImageView mBackButton;
	private ImageView mShareButton;

	private ProgressDialog mProgressDialog;

	/**
	 * Filled before the handler's what=2 message is processed; that message only acts when this is
	 * non-null.
	 */
	ApiResult mFavorResponse;
	/**
	 * Read by the handler's what=1 case; when it is null, that case only dismisses the dialog and
	 * stops the list animations.
	 */
	CommentListResponse mCommentResponse;
	ArtInfoHttpFinishedHandler mHttpHandler;
	ArtInfo mArtInfo;
	private UIRefreshHandler mUiHandler;
	private AudioPlayer mAudioPlayer;

	/**
	 * Each call starts a new thread, so overlapping refreshes are not prevented. The progress
	 * dialog is dismissed by the handler's what=0 or what=1 case.
	 */
	private void loadComments(int page) {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		new Thread(new ArtInfoCommentsTask(this, page)).start();
	}

	/**
	 * Clears every loading indicator so the list does not stay in its pull-to-refresh or load-more
	 * state after an error.
	 */
	private void onLoadFailed() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Toast.makeText(this, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
		mCommentListView.stopRefresh();
		mCommentListView.stopLoadMore();
	}

	/**
	 * Either downloads the art's audio through mHttpHandler or plays it from
	 * AppManager.audioCacheDir. After a download, the handler's what=99999 case calls this method
	 * again with the same file name.
	 */
	private void playAudio() {
		String audioFile = mArtInfo.getAudioFile();
		AppLog.debug("ArtInfoActivity", "[playAudio] audioFile=" + audioFile);
		if (!StringUtils.isEmpty(audioFile)) {
			String fileName = AppManager.audioCacheDir + audioFile;
			File file = null;
			if (!fileName.equals("")) {
				file = new File(fileName);
			}

			if (file == null || !file.exists()) {
				// The file is not cached yet. The download reports back through mHttpHandler, and
				// nothing is played on this tap.
				String audioUrl = UploadUrls.audioUrl(mArtInfo.getUserId(), mArtInfo.getAudioFile());
				ApiClient.downloadFile(audioUrl, mHttpHandler);
			} else {
				if (!file.exists()) {
					Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
				} else {
					// a second tap while the audio is playing stops it
					if (mAudioPlayer != null && AudioPlayer.getState() == 1) {
						if (mAudioPlayer != null) {
							mAudioPlayer.stop();
						}
						return;
					}

					// The player is created lazily and reused, and it is given mUiHandler so that
					// its messages (such as what=102) reach UIRefreshHandler.
					if (mAudioPlayer == null) {
						mAudioPlayer = new AudioPlayer(mUiHandler);
					}

					if (!mAudioPlayer.play(this, mPlayButton, fileName, 0)) {
						Toast.makeText(this, getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public final void onRefresh() {
		AppLog.debug("ArtInfoActivity", "[onRefresh]");
		mLoadMode = 1;
		mCommentLoadedCount = 0;
		mCommentTotalCount = 0;
		loadComments(0);
	}

	@Override
	public final void onLoadMore() {
		AppLog.debug("ArtInfoActivity", "[onLoadMore] mCommentTotalCount=" + mCommentTotalCount + "mCommentListSumData=" + mCommentLoadedCount);
		// When everything the server reported is already loaded, no request is sent; both list
		// animations are stopped and the user is told there is nothing more.
		if (mCommentLoadedCount >= mCommentTotalCount) {
			mCommentListView.stopRefresh();
			mCommentListView.stopLoadMore();
			Toast.makeText(this, R.string.comment_load_more_no_more, Toast.LENGTH_SHORT).show();
		} else {
			mLoadMode = 2;
			// Page size is taken as 10 and integer division picks the next page; for example, 25
			// loaded gives page 2, and 10 loaded gives page 1.
			loadComments(mCommentLoadedCount / 10);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back_btn:
			finish();
			break;
		case R.id.baby_portrait:
			Intent infoIntent = new Intent(this, BabyInfoActivity.class);
			infoIntent.putExtra("UserId", mArtInfo.getUserId());
			infoIntent.putExtra("BabyId", mArtInfo.getBabyId());
			startActivity(infoIntent);
			break;
		case R.id.menu_share_btn:
			AppLog.debug("ArtInfoActivity", "[shareThisArt]");
			// Builds the share panel on each tap. The text is formatted from the baby name and
			// description, the image comes from the art's image URL, SSO handlers are registered,
			// unwanted platforms are removed and the order is fixed. AppManager.shareConfigs must
			// contain a WEIXIN entry, or the get(...).getAppId() calls throw.
			final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			shareService.setShareContent(String.format(getString(R.string.share_content), mArtInfo.getBabyName(), mArtInfo.getDescription()));
			UMImage localImage = new UMImage(this, UploadUrls.imageUrl(mArtInfo.getUserId(), mArtInfo.getImageFile()));
			shareService.setShareMedia(localImage);
			shareService.setAppWebSite(SHARE_MEDIA.QZONE, "http://www.share-site.example");
			shareService.getConfig().setQZoneAddSharePermission(false);
			shareService.getConfig().setSsoHandler(new QZoneSsoHandler(this));
			shareService.getConfig().supportQQPlatform(this, "http://www.share-site.example");
			shareService.getConfig().setSsoHandler(new SinaSsoHandler());
			shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
			shareService.getConfig().supportWXPlatform(this, AppManager.shareConfigs.get(SHARE_MEDIA.WEIXIN).getAppId(), "http://www.share-site.example").setWXTitle(getString(R.string.share_weixin_title));
			shareService.getConfig().supportWXCirclePlatform(this, AppManager.shareConfigs.get(SHARE_MEDIA.WEIXIN).getAppId(), "http://www.share-site.example").setCircleTitle(getString(R.string.share_weixin_title));
			shareService.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.LAIWANG, SHARE_MEDIA.INSTAGRAM,
					SHARE_MEDIA.LAIWANG_DYNAMIC, SHARE_MEDIA.YIXIN, SHARE_MEDIA.YIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
			shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
			shareService.openShare(this, false);
			break;
		case R.id.art_comment : {
			// An empty user id counts as not logged in. User info is cleared, the app is exited
			// and login is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
			if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
				AppManager.clearUserInfo();
				AppManager.exitApp(false);
				finish();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				AppManager.context.startActivity(intent);
			} else {
				Intent intent = new Intent(this, SendCommentActivity.class);
				intent.putExtra("ArtInfo", mArtInfo);
				startActivity(intent);
			}
			break;
		}
		case R.id.art_good: {
			// Same login redirect as for commenting, which covers a favor attempt made without a
			// logged-in user.
			if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
				AppManager.clearUserInfo();
				AppManager.exitApp(false);
				finish();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				AppManager.context.startActivity(intent);
			} else {
				String userid = AppManager.currentUser.getUserId();
				int babyid = mArtInfo.getBabyId();
				int artid = mArtInfo.getArtId();
				// The favor request runs off the main thread; its result comes back as what=2 on
				// mHttpHandler.
				new Thread(new ArtInfoFavorTask(this, userid, babyid, artid)).start();
			}
			break;
		}
		case R.id.product_card_image_view : {
			Intent intent = new Intent(this, ImageViewerActivity.class);
			intent.putExtra("ImageUrl", UploadUrls.imageUrl(mArtInfo.getUserId(), mArtInfo.getImageFile()));
			startActivity(intent);
			break;
		}
		case R.id.play_btn: {
			playAudio();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("ArtInfoActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.art_info);

		mUiHandler = new UIRefreshHandler(this);
		AppManager.registerHandler("ArtInfoActivity", mUiHandler);
		mHttpHandler = new ArtInfoHttpFinishedHandler(this);
		Intent intent = this.getIntent();
		mArtInfo = (ArtInfo)intent.getSerializableExtra("ArtInfo");
		AppLog.debug("ArtInfoActivity", "mArtInfo=" + mArtInfo);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getString(R.string.app_loading_tip));
		mProgressDialog.setCancelable(true);

		mBabyPortrait = (ImageView)this.findViewById(R.id.baby_portrait);
		mBabyName = (TextView)this.findViewById(R.id.baby_name);
		mArtTime = (TextView)this.findViewById(R.id.art_time);
		mProductImage = (ImageView)this.findViewById(R.id.product_card_image_view);
		mPlayButton = (ImageButton)findViewById(R.id.play_btn);
		mArtDescription = (TextView)this.findViewById(R.id.art_description);

		mCommentCount = (TextView)this.findViewById(R.id.comment_count);
		mFavoriteCount = (TextView)this.findViewById(R.id.favorite_count);

		mCommentListView = (XListView)this.findViewById(R.id.frame_list_view_comment);
		mCommentRadio = (RadioButton)this.findViewById(R.id.art_comment);
		mGoodRadio = (RadioButton)this.findViewById(R.id.art_good);

		mBackButton = (ImageView)this.findViewById(R.id.menu_back_btn);
		mShareButton = (ImageView)this.findViewById(R.id.menu_share_btn);

		mCommentAdapter = new CommentListAdapter(this);
		mCommentListView.setAdapter(mCommentAdapter);
		mCommentListView.setPullLoadEnable(true);
		mCommentListView.initState();
		mCommentListView.setOnRefreshListener(this);
		AppManager.fixListViewHeight(mCommentListView);

		mBabyPortrait.setOnClickListener(this);
		mProductImage.setOnClickListener(this);
		mCommentRadio.setOnClickListener(this);
		mGoodRadio.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);

		// The baby portrait is loaded with mode argument 1 and the art image with 0; the shown
		// code does not say what these values select.
		ImageLoader.loadImage(UploadUrls.babyHeadUrl(mArtInfo.getUserId(), mArtInfo.getBabyPortrait()), mBabyPortrait, 1, null);
		mBabyName.setText(mArtInfo.getBabyName());
		mArtTime.setText(StringUtils.formatTime(mArtInfo.getCreateTime()));
		String artFileName = mArtInfo.getImageFile();
		ImageLoader.loadImage(UploadUrls.imageUrl(mArtInfo.getUserId(), artFileName), mProductImage, 0, null);
		// The play button is only shown when the art has an audio file, so playAudio is only
		// reachable with a non-empty name.
		if (StringUtils.isEmpty(mArtInfo.getAudioFile())) {
			mPlayButton.setVisibility(View.GONE);
		} else {
			mPlayButton.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isEmpty(mArtInfo.getDescription())) {
			mArtDescription.setVisibility(View.GONE);
		} else {
			mArtDescription.setVisibility(View.VISIBLE);
			mArtDescription.setText(mArtInfo.getDescription());
		}
		mCommentCount.setText("" + mArtInfo.getCommentCount());
		mFavoriteCount.setText("" + mArtInfo.getFavoriteCount());

		mLoadMode = 0;
		mCommentLoadedCount = 0;
		mCommentTotalCount = 0;

		loadComments(0);
	}

	@Override
	public void onDestroy() {
		AppLog.debug("ArtInfoActivity", "====>onDestroy");
		super.onDestroy();
		// Both the comment adapter's audio and this activity's own player are stopped.
		// Unregistering stops AppManager from routing further messages to mUiHandler.
		mCommentAdapter.stopAudio();
		mCommentListView.stopRefresh();
		mCommentListView.stopLoadMore();
		mProgressDialog.dismiss();
		AppManager.unregisterHandler("ArtInfoActivity");
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
	}

	@Override
	protected void onPause() {
		AppLog.debug("ArtInfoActivity", "====>onPause");
		super.onPause();
		// Only comment audio is stopped on pause; the art's own mAudioPlayer keeps playing until
		// onDestroy.
		mCommentAdapter.stopAudio();
	}

	@Override
	public void onResume() {
		AppLog.debug("ArtInfoActivity", "====>onResume");
		super.onResume();
	}

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * activity alive; messages arriving after it is collected are dropped.
	 */
	private static final class UIRefreshHandler extends Handler {
		private WeakReference<ArtInfoActivity> activityRef;
		public UIRefreshHandler(ArtInfoActivity activity) {
			this.activityRef = new WeakReference<ArtInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArtInfoActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.debug("ArtInfoActivity", "[UIRefreshHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
				// arg1 carries an art id, so messages for other art are ignored. A match resets
				// the paging state and reloads from page 0 in mode 0.
				case 2: {
					// a comment was added to this art: bump the count and reload the comments
					if (activity.mArtInfo != null && activity.mArtInfo.getArtId() == msg.arg1) {
						activity.mArtInfo.setCommentCount(activity.mArtInfo.getCommentCount() + 1);
						activity.mCommentCount.setText("" + activity.mArtInfo.getCommentCount());
						activity.mLoadMode = 0;
						activity.mCommentLoadedCount = 0;
						activity.mCommentTotalCount = 0;
						activity.loadComments(0);
					}
					break;
				}
				case 3: {
					// this art was favored
					if (activity.mArtInfo != null && activity.mArtInfo.getArtId() == msg.arg1) {
						activity.mArtInfo.setFavoriteCount(activity.mArtInfo.getFavoriteCount() + 1);
						activity.mFavoriteCount.setText("" + activity.mArtInfo.getFavoriteCount());
					}
					break;
				}
				case 102: {
					Toast.makeText(activity, activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				} // switch (msg.what)
			} // if (activity != null)
		}// handleMessage
	}//Handler

	/**
	 * Receives background results: 0 means a load failure, 1 a comment page in mCommentResponse, 2
	 * a favor result in mFavorResponse, and 99999 a finished audio download whose file name is in
	 * msg.obj.
	 */
	static final class ArtInfoHttpFinishedHandler extends Handler {
		private WeakReference<ArtInfoActivity> activityRef;

		public ArtInfoHttpFinishedHandler(ArtInfoActivity activity) {
			this.activityRef = new WeakReference<ArtInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArtInfoActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.debug("ArtInfoActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
				case 0: {
					activity.onLoadFailed();
					break;
				}
				case 1: {

					if (activity.mCommentResponse != null) {
						if (activity.mCommentResponse.getCode() == 200) {
							activity.mCommentListView.setVisibility(View.VISIBLE);

							CommentListResponse data = activity.mCommentResponse;
							// stays null unless an empty initial load already finished the list
							Calendar curr = null;
							// For example, in mode 2 with 10 loaded, 25 total and 10 in the page,
							// the page is appended and the bookkeeping below raises the loaded
							// count to 20.
							switch (activity.mLoadMode) {
							case 1:
								//reload all comments
								activity.mCommentAdapter.setComments(data.getComments());
								activity.mCommentListView.post(new ArtInfoScrollTopTask(activity));
								break;
							case 2:
								//load more comments
								if (activity.mCommentLoadedCount >= data.getTotalCount()) {
									activity.mCommentLoadedCount = 0;
									Toast.makeText(activity, R.string.comment_load_more_no_more, Toast.LENGTH_SHORT).show();
									break;
								}
								activity.mCommentAdapter.addComments(data.getComments());
								break;
							default:
								// In mode 0 the comment counter is overwritten with the server's
								// total, replacing the count that came with ArtInfo.
								if (data.getComments().size() > 0) {
									activity.mCommentAdapter.setComments(data.getComments());
									activity.mCommentListView.post(new ArtInfoScrollResetTask(activity));
									activity.mCommentCount.setText("" + data.getTotalCount());
								} else {
									activity.mCommentListView.stopRefresh();
									activity.mCommentListView.stopLoadMore();
									curr = Calendar.getInstance();
									activity.mCommentListView.setRefreshTime(StringUtils.dateFormat.format(curr.getTime()));
									break;
								}
								break;
							}

							if (curr == null) {
								// Runs in modes 1 and 2, and in mode 0 when at least one comment
								// arrived. Because the loaded count is added to, it must have been
								// reset to 0 for any load of page 0.
								activity.mCommentTotalCount = data.getTotalCount();
								activity.mCommentLoadedCount += data.getCount();
								AppManager.fixListViewHeight(activity.mCommentListView);
								activity.mCommentAdapter.notifyDataSetChanged();
								activity.mCommentListView.stopRefresh();
								activity.mCommentListView.stopLoadMore();
								curr = Calendar.getInstance();
								activity.mCommentListView.setRefreshTime(StringUtils.dateFormat.format(curr.getTime()));
							}

							// Audio attached to comments is fetched ahead of time with no handler,
							// so completion is not reported here.
							for (CommentInfo commentArt : activity.mCommentResponse.getComments()) {
								if (!StringUtils.isEmpty(commentArt.getAudioFile())) {
									int artid = commentArt.getArtId();
									String userid = commentArt.getUserId();
									String audioname = commentArt.getAudioFile();
									String audioUrl = UploadUrls.commentAudioUrl(artid, userid, audioname);
									ApiClient.downloadFile(audioUrl, null);
								}
							}

						} else {
							// Code 607 fails without a toast; any other non-200 code shows the
							// generic load failure.
							if (activity.mCommentResponse.getCode() != 607) {
								Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}

					// Runs for every what=1 message, whatever the response, so the dialog and list
					// animations always end.
					if (activity.mProgressDialog != null) {
						activity.mProgressDialog.dismiss();
					}
					activity.mCommentListView.stopRefresh();
					activity.mCommentListView.stopLoadMore();
					break;
				}
				case 2: {
					if (activity.mFavorResponse != null) {
						// On success the favor is broadcast rather than applied here, so the
						// counter is only updated through the what=3 path. Code 612 means the art
						// is already favored, and any other code is treated as a load failure.
						if (activity.mFavorResponse.getCode() == 200) {
							Message artInfoMsg = Message.obtain();
							artInfoMsg.what = 3;
							artInfoMsg.arg1 = activity.mFavorResponse.getId();
							AppManager.broadcastMessage(artInfoMsg);
							Toast.makeText(activity, R.string.product_favor_art_success, Toast.LENGTH_SHORT).show();
						} else if (activity.mFavorResponse.getCode() == 612) {
							Toast.makeText(activity, R.string.product_favor_art_exist, Toast.LENGTH_SHORT).show();
						} else {
							activity.onLoadFailed();
						}
					}
					break;
				}
				case 99999: {
					String audioFile = (String)msg.obj;
					AppLog.debug("ArtInfoActivity", "[handleAudioFileDownloadFinished] audioFile=" + audioFile + "; mArtInfo.getAudioFile()=" + activity.mArtInfo.getAudioFile());
					// Only a download of this art's own audio file triggers playback; other
					// finished downloads are ignored.
					if (audioFile.equals(activity.mArtInfo.getAudioFile())) {
						activity.playAudio();
					}
					break;
				}
				default:
					break;
				}
			}
		}//handleMessage
	}//Handler

}
