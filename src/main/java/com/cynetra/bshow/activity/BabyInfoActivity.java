/*
 * Looks up a baby by the "BabyId" extra in AppManager.babyList and, on a miss, loads it on a
 * background thread behind a progress dialog. BabyInfoHttpFinishedHandler receives the result on
 * the main thread: what=1 builds mBaby from mBabyInfoResponse and renders it, and what=0 reports a
 * failure. showBabyInfo is called only once mBaby is set, either from the list lookup or from the
 * handler.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyInfoResponse;
import com.cynetra.bshow.util.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Shows one baby's portrait, name, sex and birthday. The baby is taken from AppManager.babyList
 * when present, otherwise loaded from the server.
 */
public class BabyInfoActivity extends UcsActivity implements OnClickListener {
	private ImageView mBackButton;
	private ImageView mBabyPortrait;
	private TextView mBabyName;
	private TextView mSexTextView;
	private TextView mBirthdayTextView;

	private ProgressDialog mProgressDialog;

	BabyInfoResponse mBabyInfoResponse;
	BabyInfoHttpFinishedHandler mHttpHandler;

	private BabyInfo mBaby;
	private String mUserId;
	private int mBabyId;

	/**
	 * mBaby must be set. A sex of 0 or 1 picks that entry of the sex array and any other value
	 * picks entry 2, so the array needs at least three entries.
	 */
	private void showBabyInfo() {
		ImageLoader.loadImage(UploadUrls.babyHeadUrl(mBaby.getUserId(), mBaby.getPortrait()), mBabyPortrait, 1, null);
		mBabyName.setText(mBaby.getName());
		if (mBaby.getSex() == 0) {
			mSexTextView.setText(getResources().getTextArray(R.array.menu_select_dialog_sex)[0]);
		} else if (mBaby.getSex() == 1) {
			mSexTextView.setText(getResources().getTextArray(R.array.menu_select_dialog_sex)[1]);
		} else {
			mSexTextView.setText(getResources().getTextArray(R.array.menu_select_dialog_sex)[2]);
		}
		mBirthdayTextView.setText(mBaby.getBirthday());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back_btn:
			finish();
			break;
		case R.id.baby_portrait:
			// 宝宝信息未加载时没有头像可看
			if (mBaby == null) {
				break;
			}
			Intent intent = new Intent(this, ImageViewerActivity.class);
			intent.putExtra("ImageUrl", UploadUrls.babyHeadUrl(mBaby.getUserId(), mBaby.getPortrait()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("BabyInfoActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info);

		mHttpHandler = new BabyInfoHttpFinishedHandler(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getString(R.string.app_loading_tip));
		mProgressDialog.setCancelable(true);
		mBackButton = (ImageView)this.findViewById(R.id.menu_back_btn);
		mBabyPortrait = (ImageView)this.findViewById(R.id.baby_portrait);
		mBabyName = (TextView)this.findViewById(R.id.baby_name_text);
		mSexTextView = (TextView)this.findViewById(R.id.baby_sex_text);
		mBirthdayTextView = (TextView)this.findViewById(R.id.baby_birthday_text);
		mBackButton.setOnClickListener(this);
		mBabyPortrait.setOnClickListener(this);

		mUserId = getIntent().getStringExtra("UserId");
		// Without the extra the id defaults to -1, so the list lookup only matches a baby whose id
		// is -1 and otherwise falls through to a server load.
		mBabyId = getIntent().getIntExtra("BabyId", -1);
		// look the baby up locally first, load it from the server only if missing
		for (BabyInfo baby : AppManager.babyList) {
			if (mBabyId == baby.getId()) {
				mBaby = baby;
				break;
			}
		}
		if (mBaby == null) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			// The load thread receives both ids. The result arrives on mHttpHandler, where the
			// dialog is dismissed in both the what=0 and the what=1 case.
			new Thread(new BabyInfoLoadTask(this, mUserId, mBabyId)).start();
		} else {
			showBabyInfo();
		}
		
	}

	@Override
	public void onDestroy() {
		AppLog.debug("BabyInfoActivity", "====>onDestroy");
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly, so a response arriving after the activity is collected is dropped
	 * instead of touching its views.
	 */
	static final class BabyInfoHttpFinishedHandler extends Handler {
		private WeakReference<BabyInfoActivity> activityRef;

		public BabyInfoHttpFinishedHandler(BabyInfoActivity activity) {
			this.activityRef = new WeakReference<BabyInfoActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			BabyInfoActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.debug("BabyInfoActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
				// mBaby stays null here, so later portrait taps do nothing and the screen keeps
				// its empty fields.
				case 0: {
					
					if (activity.mProgressDialog != null) {
						activity.mProgressDialog.dismiss();
					}
					Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				case 1: {
					// A null response only dismisses the dialog; a non-200 code shows the
					// load-failure toast and leaves mBaby null.
					if (activity.mBabyInfoResponse != null) {
						if (activity.mBabyInfoResponse.getCode() == 200) {
							// Only id, user id, name, sex, birthday and portrait are copied. The result is
							// not added to AppManager.babyList, so every visit to an uncached baby
							// loads it again.
							activity.mBaby = new BabyInfo();
							activity.mBaby.setId(activity.mBabyInfoResponse.getBaby().getId());
							activity.mBaby.setUserId(activity.mBabyInfoResponse.getBaby().getUserId());
							activity.mBaby.setName(activity.mBabyInfoResponse.getBaby().getName());
							activity.mBaby.setSex(activity.mBabyInfoResponse.getBaby().getSex());
							activity.mBaby.setBirthday(activity.mBabyInfoResponse.getBaby().getBirthday());
							activity.mBaby.setPortrait(activity.mBabyInfoResponse.getBaby().getPortrait());
							
							activity.showBabyInfo();
						} else {
							Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
						}
					}
					if (activity.mProgressDialog != null) {
						activity.mProgressDialog.dismiss();
					}
					break;
				}
				default:break;
				}
			}
		}//handleMessage
	}//Handler

}
