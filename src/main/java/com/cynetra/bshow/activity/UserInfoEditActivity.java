/*
 * Single-field edit screen whose mode comes from the EditType extra: 100 edits a name of up to 64
 * characters, 101 a telephone of up to 16, and 102 shows the old/new/confirm password form. On OK
 * it validates the input and returns the new text under the NewMsg extra with RESULT_OK, while
 * cancel just finishes. Outside mode 102, a remaining-character counter follows the text and
 * UserInfoEditKeyboardTask is scheduled 500 ms after creation.
 */
package com.cynetra.bshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.util.PasswordHasher;

import java.util.Timer;

/**
 * 编辑用户信息Activity
 */
public class UserInfoEditActivity extends UcsActivity implements TextWatcher, View.OnClickListener {
    
    private static final String TAG = "UserInfoEditActivity";

    /**
     * Package-private, so other classes in this package can use it; it is the single input for the
     * name and telephone modes.
     */
    EditText editText;              //编辑框（姓名、手机）
    private EditText originPasswordEdit;     //旧密码
    private EditText newPasswordEdit;        //新密码
    private EditText confirmPasswordEdit;    //确认新密码
    private Button okButton;                 //确定按钮
    private Button cancelButton;             //取消按钮
    private TextView titleText;              //标题
    private TextView leftCountText;          //剩余字数
    private LinearLayout otherEditLayout;    //其他编辑界面
    private LinearLayout pwdEditLayout;      //修改密码界面
    
    private InputMethodManager inputMethodManager;
    /**
     * Created only outside mode 102, so it stays null in password mode; onDestroy checks for that.
     */
    private Timer timer;
    /**
     * Read once in onCreate from the EditType extra, defaulting to 0 when absent; it picks the
     * layout, the length limit and the OK handling.
     */
    private int editType;     // 编辑类型
    private String editMsg;   // 编辑信息

    /**
     * 判断输入框是否为空
     * @param editText EditText输入框
     * @return
     */
    private boolean validateField(EditText editText) {
        // Returns true only for text of 1 to 64 characters; empty or longer text shakes the field,
        // shows a toast and returns false. It serves all three password fields, so a 65-character
        // new password gets the too-long message.
        boolean validate = false;
        String content = editText.getEditableText().toString();
        
        if (content != null) {
            if (content.length() == 0) { // 密码未输入
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                editText.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_input_password_null, Toast.LENGTH_SHORT).show();
            } else if (content.length() > 64) { // 密码过长
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                editText.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_password_too_long_tip, Toast.LENGTH_SHORT).show();
            } else {
                validate = true;
            }
        } else { // 密码未输入
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
            editText.startAnimation(shakeAnim);
            Toast.makeText(this, R.string.login_input_password_null, Toast.LENGTH_SHORT).show();
        }
        
        return validate;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter is limit minus length: in mode 101 with 20 characters typed it shows 16 - 20
        // = -4 in red, and 16 characters show 0 in the normal color. Other modes leave leftCount
        // at 0.
        int inputCount = s.toString().length();
        int leftCount = 0;
        
        if(editType == 100) {          /*姓名编辑*/
            leftCount = 64 - inputCount;
        } else if(editType == 101) {  /*手机编辑*/
            leftCount = 16 - inputCount;
        }
        
        // 显示剩余字数
        leftCountText.setTextColor(getResources().getColor(R.color.light_black));
        // The color is reset to light black on every change before the negative check, so it turns
        // back once the text fits again.
        if(leftCount < 0) {
            leftCountText.setTextColor(getResources().getColor(R.color.red));
        }
        leftCountText.setText("" + leftCount);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        
        switch(view.getId()) {
        case R.id.editcard_ok:    /*确定*/
            // Password mode checks the three fields in order and stops at the first that fails
            // validateField, so only one warning shows per tap.
            if (editType == 102) { // 修改密码
                // 判断输入是否合理
                if(!validateField(originPasswordEdit)) {     // 旧密码不正确
                    return;
                } else if(!validateField(newPasswordEdit)) { // 新密码不正确
                    return;
                } else if(!validateField(confirmPasswordEdit)) { // 确认密码不正确
                    return;
                }
                
                // 验证旧密码是否正确
                String oldpwd = originPasswordEdit.getEditableText().toString();
                // The typed old password is hashed before the equality check against
                // AppManager.currentUser's stored password, so the stored value must hold the hash
                // for a correct entry to match.
                oldpwd = PasswordHasher.hash(oldpwd);
                
                if (!AppManager.currentUser.getPassword().equals(oldpwd)) { // 密码不同
                    Toast.makeText(this, R.string.setting_old_pwd_is_not_match, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 验证新密码和确认密码是否一致
                String newPwd = newPasswordEdit.getEditableText().toString();
                String confirmPwd = confirmPasswordEdit.getEditableText().toString();
                
                // The new and confirmation values are compared only after the old password
                // matches, using exact, case-sensitive equality.
                if (!newPwd.equals(confirmPwd)) {  // 新密码和确认密码不一致
                    Toast.makeText(this, R.string.setting_new_pwd_is_not_match, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 保存信息
                intent = new Intent();
                // The new password is returned as typed, without hashing.
                intent.putExtra("NewMsg", newPwd);
                setResult(RESULT_OK, intent);
                finish();
            } else {    // 编辑宝贝姓名和电话
                String result = editText.getEditableText().toString();
                // Length is checked only in mode 100 (over 64) and mode 101 (over 16). A 17-digit
                // number in mode 101 shows the telephone-length toast and keeps the screen open;
                // any other mode returns the text unchecked.
                int len = result.length();
                if (editType == 100) {    // 编辑宝贝姓名
                    if(len > 64) {    // 过长
                        Toast.makeText(this, R.string.baby_name_length_too_long_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if (editType == 101) {    // 编辑电话
                    if(len > 16) {    // 过长
                        Toast.makeText(this, R.string.setting_telephone_length_too_long_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 保存并返回
                intent = new Intent();
                intent.putExtra("NewMsg", result);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        case R.id.editcard_cancel: /*取消*/
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "====>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_text_edit);
        
        // Missing extras give mode 0 and a null EditMsg.
        editType = getIntent().getIntExtra("EditType", 0);       // 编辑类型
        editMsg = getIntent().getStringExtra("EditMsg");         // 编辑信息
        
        otherEditLayout = (LinearLayout) findViewById(R.id.otherEditLayout); // 其他编辑界面
        pwdEditLayout = (LinearLayout) findViewById(R.id.pwdEditLayout);     // 修改密码界面
        titleText = (TextView) findViewById(R.id.editcard_title);            // 标题
        leftCountText = (TextView) findViewById(R.id.left_count_text);       // 剩余字数
        editText = (EditText) findViewById(R.id.editcard_edittext);          // 编辑框
        originPasswordEdit = (EditText) findViewById(R.id.origin_password_edit);     // 旧密码
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);           // 新密码
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);   // 确认密码
        okButton = (Button) findViewById(R.id.editcard_ok);         // 确定按钮
        cancelButton = (Button) findViewById(R.id.editcard_cancel); // 取消按钮
        
        editText.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        // Modes 100 and 101 show the single-field layout and start the counter at the full limit.
        // Mode 102 returns early, so no text is set and no timer is created.
        if(editType == 100) {             /*姓名编辑*/
            otherEditLayout.setVisibility(View.VISIBLE);
            pwdEditLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.baby_info_name));
            leftCountText.setText("" + 64);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }else if(editType == 101) {      /*手机编辑*/
            otherEditLayout.setVisibility(View.VISIBLE);
            pwdEditLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.setting_personal_telephone));
            leftCountText.setText("" + 16);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if (editType == 102) {  /*密码编辑*/
            otherEditLayout.setVisibility(View.GONE);
            pwdEditLayout.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.setting_personal_password));
            return;
        }
        // The cursor goes to the end of the preloaded text; this and the timer run for every mode
        // except 102, including unknown ones.
        editText.setText(editMsg);
        editText.setSelection(editMsg.length());
        
        // 延时打开键盘
        timer = new Timer();
        // The task runs once, after a 500 ms delay, on the timer's own thread.
        timer.schedule(new UserInfoEditKeyboardTask(this), 500);
    }
    
    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "====>onDestroy");
        super.onDestroy();
        // Cancelling drops the task if it has not run yet, so it cannot act on a destroyed screen;
        // the keyboard is then hidden through editText's window token.
        if (timer != null) timer.cancel();
        
        //隐藏键盘
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
