/*
 * Shows a screen with a back button and a share button that opens the social share panel. The
 * share service is fetched in onCreate, before any click or result can use it. Each share tap
 * configures it from scratch: content and image, sign-on handlers, supported platforms, removed
 * platforms, and display order, and only then opens the panel. onActivityResult passes each result
 * to the sign-on handler registered for its request code, so a sign-on started from the panel can
 * complete.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class CustomMadeActivity extends UcsActivity implements View.OnClickListener {

    private static final String CLASS_NAME = "CustomMadeActivity";

    private ImageView backButton;
    private ImageView shareButton;

    private UMSocialService socialService;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getSsoHandler returns null when no registered handler matches the request code, and such
        // results are ignored.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_back_btn: {
                finish();
            }
            break;
            case R.id.menu_share_btn: {
                AppLog.d(CLASS_NAME, "[shareThisApp]");
                // This configuration runs again on every tap, so the service carries the current
                // strings and handlers each time openShare is reached.
                socialService.setShareContent(getString(R.string.share_app_content));
                socialService.setShareMedia(new UMImage(this, R.drawable.share_icon));
                // 设置分享到QQ空间的跳转URL
                socialService.setAppWebSite(SHARE_MEDIA.QZONE, "http://www.shareapp.example");
                socialService.getConfig().setQZoneAddSharePermission(false);
                // Each setSsoHandler call here registers one platform's handler on the shared
                // config; onActivityResult later looks the handler up again by request code.
                socialService.getConfig().setSsoHandler(new QZoneSsoHandler(this));
                // 支持QQ
                socialService.getConfig().supportQQPlatform(this, "http://www.shareapp.example");
                // 支持Sina
                socialService.getConfig().setSsoHandler(new SinaSsoHandler());
                // 支持Tencent
                socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
                // 支持微信
                socialService.getConfig().supportWXPlatform(this, AppManager.shareConfigs.get(SHARE_MEDIA.WEIXIN).getAppId(), "http://www.shareapp.example")
                        .setWXTitle(getString(R.string.share_weixin_title));
                // 支持微信朋友圈
                socialService.getConfig()
                        .supportWXCirclePlatform(this, AppManager.shareConfigs.get(SHARE_MEDIA.WEIXIN).getAppId(), "http://www.shareapp.example")
                        .setCircleTitle(getString(R.string.share_weixin_title));
                // 移除不支持的平台
                socialService.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.GOOGLEPLUS,
                        SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.LAIWANG, SHARE_MEDIA.INSTAGRAM,
                        SHARE_MEDIA.LAIWANG_DYNAMIC, SHARE_MEDIA.YIXIN, SHARE_MEDIA.YIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
                // 设置支持平台的显示顺序
                socialService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
                // 显示在线分享面板
                socialService.openShare(this, false);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.d(CLASS_NAME, "====>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_made);

        backButton = (ImageView) findViewById(R.id.menu_back_btn);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.menu_share_btn);
        shareButton.setOnClickListener(this);

        socialService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // The QZone target URL is set once, through the class, before any QZone handler is created
        // in onClick.
        QZoneSsoHandler.setTargetUrl("http://www.shareapp.example");
    }

    @Override
    public void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();
    }
}
