/*
 * Declares the WeChat callback entry activity with no behaviour beyond WXCallbackActivity.
 */
package com.cynetra.bshow.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
