/*
 * Shows an about screen. onCreate inflates the about layout and hooks the back image to onClick,
 * which finishes the activity. It also fills the version text with a string resource prefix
 * followed by the installed package's versionName, read through the PackageManager. onCreate and
 * onDestroy otherwise only log around the superclass calls.
 */
package com.cynetra.bshow.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends UcsActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView versionText; // 版本号

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.menu_back_btn: {
                finish();
            }

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(LOG_FLAG, "====>onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        this.backButton = (ImageView) this.findViewById(R.id.menu_back_btn);
        this.versionText = (TextView) this.findViewById(R.id.about_version);

        this.backButton.setOnClickListener(this);

        try {
            // Flags 0 asks for no extra package data, since only versionName is read. If the
            // lookup fails, the stack trace goes to System.err and the version text keeps whatever
            // the layout gives it.
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            this.versionText.setText(this.getString(R.string.setting_version_tip) + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

    }


    @Override
    public void onDestroy() {
        AppLog.log(LOG_FLAG, "====>onDestroy");
        super.onDestroy();
    }

    /**
     * Tag passed to AppLog by both lifecycle methods.
     */
    private static final String LOG_FLAG = "AboutUsActivity";

}
