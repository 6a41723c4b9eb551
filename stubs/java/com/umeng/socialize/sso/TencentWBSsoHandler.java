// Stand-in for the Umeng social SDK: Tencent Weibo single sign-on.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
}
