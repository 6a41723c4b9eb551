// Stand-in for the Umeng feedback SDK: there is no feedback server, so there are no replies to sync or show.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	/**
	 * Opens nothing, unlike Umeng's feedback screen.
	 */
	public void startFeedbackActivity() {
	}
}
