// Stand-in for the Umeng social SDK: the platforms a user can sign in with or share to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN, GOOGLEPLUS, FACEBOOK, TWITTER, LAIWANG,
	INSTAGRAM, LAIWANG_DYNAMIC, YIXIN, YIXIN_CIRCLE, SMS, EMAIL
}
