/*
 * A confirmation dialog with two modes chosen by the ExitApp extra, which defaults to true. In
 * exit mode it calls AppManager.exitApp(true). In logout mode it clears the stored user info,
 * calls exitApp(false) and starts LoginActivity. Cancel, or any touch the activity receives,
 * closes the dialog and does nothing else.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;

public class ExitDialogActivity extends UcsActivity implements View.OnClickListener {

    private static final String CLASS_NAME = "ExitDialogActivity";

    /**
     * Overwritten in onCreate from the intent, which uses the same default of true.
     */
    private boolean exitApp = true;

    private TextView dialogTip;
    private Button exitButton;
    private Button cancelButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_btn: {
                if (exitApp) {
                    AppLog.d(CLASS_NAME, "exit the app...");
                    AppManager.exitApp(true);
                } else {
                    AppLog.d(CLASS_NAME, "logout the app...");
                    AppManager.clearUserInfo();
                    AppManager.exitApp(false);
                    // gotoLogin
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK lets the start work from AppManager.context even when that context
                    // is not an activity. CLEAR_TOP closes screens above an existing LoginActivity
                    // instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppManager.context.startActivity(intent);
                }
            }
            break;
            case R.id.cancel_btn: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.d(CLASS_NAME, "====>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);

        exitApp = getIntent().getBooleanExtra("ExitApp", true);

        dialogTip = (TextView) findViewById(R.id.dialog_tip);
        exitButton = (Button) findViewById(R.id.exit_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (exitApp) {
            dialogTip.setText(R.string.exit_tip);
            exitButton.setText(R.string.exit);
        } else {
            dialogTip.setText(R.string.logout_tip);
            exitButton.setText(R.string.menu_sure);
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the buttons do not consume, such as those outside the dialog box, close it;
        // returning true marks the event as handled.
        finish();
        return true;
    }
}
