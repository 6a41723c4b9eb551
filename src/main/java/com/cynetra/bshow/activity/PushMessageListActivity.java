package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.UcsActivity;

/**
 * Push内容列表界面.
 */
public class PushMessageListActivity extends UcsActivity {
}
