/*
 * Collects free-text feedback of up to 256 characters and submits it off the UI thread. A
 * TextWatcher keeps a live count of remaining characters. The publish click validates the text,
 * shows the progress dialog and starts a FeedbackSubmitTask on a new thread. FeedbackHandler then
 * handles message codes 0 and 1 on the UI thread: it reads feedbackResponse and dismisses the
 * dialog. The conversation button opens the Umeng FeedbackAgent, which onCreate creates and syncs.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.util.StringUtils;
import com.umeng.fb.FeedbackAgent;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends UcsActivity implements TextWatcher,
		View.OnClickListener {
	private ImageView conversationButton;
	private ImageView backButton;
	private EditText contentEditText;
	private TextView leftCountText;
	private Button publishButton;

	FeedbackAgent feedbackAgent;
	/**
	 * FeedbackHandler reads this on message 1. Only a code of 200 counts as success, and a null
	 * value produces no toast at all.
	 */
	BaseResponse feedbackResponse;
	FeedbackHandler handler;
	private ProgressDialog progressDialog;

	@Override
	public void afterTextChanged(Editable s) {
		// remaining characters of the 256-character limit
		int count = 256 - s.toString().length();
		// The colour is reset on every change, so the counter turns back from red once the text is
		// within the limit. For example, 260 characters shows -4 in red and 250 shows 6 in the
		// normal colour.
		leftCountText.setTextColor(getResources().getColor(R.color.light_black));
		if (count < 0) {
			leftCountText.setTextColor(getResources().getColor(R.color.red));
		}
		leftCountText.setText("" + count);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back_btn:
			finish();
			break;
		case R.id.menu_conversation_btn:
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.feedback_publish:
			String content = contentEditText.getText().toString();
			// Empty text and text over 256 characters are rejected with a toast before the dialog
			// or thread starts, which matches the limit the counter shows.
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.setting_feedback_not_empty, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (content.length() > 256) {
				Toast.makeText(this,
						R.string.setting_feedback_length_too_long_tip, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (progressDialog != null) {
				progressDialog.show();
			}
			// The submit runs on a plain thread with this activity and the validated text. The
			// dialog stays up until FeedbackHandler dismisses it.
			new Thread(new FeedbackSubmitTask(this, content)).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("FeedbackActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		handler = new FeedbackHandler(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.setting_feedback_doing));
		// The dialog is cancelable, so the user can dismiss it while the submit thread keeps
		// running.
		progressDialog.setCancelable(true);

		conversationButton = (ImageView) this
				.findViewById(R.id.menu_conversation_btn);
		backButton = (ImageView) this.findViewById(R.id.menu_back_btn);
		contentEditText = (EditText) this.findViewById(R.id.feedback_content);
		leftCountText = (TextView) this.findViewById(R.id.left_count_text);
		publishButton = (Button) this.findViewById(R.id.feedback_publish);

		conversationButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		contentEditText.addTextChangedListener(this);
		publishButton.setOnClickListener(this);

		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
	}

	@Override
	public void onDestroy() {
		AppLog.debug("FeedbackActivity", "====>onDestroy");
		super.onDestroy();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The handler is static and holds the activity only weakly, so queued messages do not keep it
	 * alive. A message that arrives after the activity was collected is dropped.
	 */
	static final class FeedbackHandler extends Handler {
		private WeakReference<FeedbackActivity> activityRef;

		public FeedbackHandler(FeedbackActivity activity) {
			activityRef = new WeakReference<FeedbackActivity>(activity);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			FeedbackActivity activity = activityRef.get();
			if (activity == null)
				return;
			AppLog.debug("FeedbackActivity", "[HttpFinishedHandler handleMessage] msg.what : "
					+ msg.what);
			// 0: request failed, 1: request finished
			switch (msg.what) {
			case 0:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				Toast.makeText(activity, R.string.setting_feedback_failed, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// On message 1 the dialog is always dismissed, but the success toast and finish
				// happen only for response code 200.
				if (activity.feedbackResponse != null) {
					if (activity.feedbackResponse.getCode() == 200) {
						Toast.makeText(activity,
								R.string.setting_feedback_success, Toast.LENGTH_SHORT).show();
						activity.finish();
					} else {
						Toast.makeText(activity,
								R.string.setting_feedback_failed, Toast.LENGTH_SHORT).show();
					}
				}
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}
}
