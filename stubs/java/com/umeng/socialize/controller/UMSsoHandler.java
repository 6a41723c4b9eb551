// Stand-in for the Umeng social SDK: a platform's single sign-on handler.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// The stand-in never starts a platform's sign-on screen, so no result comes back to finish here.
	}
}
