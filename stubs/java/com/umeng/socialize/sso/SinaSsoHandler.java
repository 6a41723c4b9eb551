// Stand-in for the Umeng social SDK: Sina Weibo single sign-on.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
