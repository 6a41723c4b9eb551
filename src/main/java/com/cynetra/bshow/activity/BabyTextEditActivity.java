/*
 * Edits one short text, prefilled from the EditMsg extra, and returns it in the NewMsg extra with
 * RESULT_OK. A counter shows how many of 64 characters remain and turns red once the limit is
 * passed, and OK refuses longer text with a toast. A timer task is scheduled 500 ms after
 * creation. onDestroy cancels that timer and hides the soft keyboard.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;

import java.util.Timer;

public class BabyTextEditActivity extends UcsActivity implements TextWatcher, View.OnClickListener {

    private static final String CLASS_NAME = "BabyTextEditActivity";

    private int editType;
    private String editMsg;

    private TextView titleView;
    private TextView leftCountView;
    EditText editText;
    private Button okButton;
    private Button cancelButton;

    private InputMethodManager inputMethodManager;
    private Timer timer;

    @Override
    public void afterTextChanged(Editable editable) {
        // For example, 70 characters leave -6, shown in red, and 64 leave 0 in the normal colour.
        // The colour is reset first so it goes back to normal once the text is shortened.
        int inputLength = editable.toString().length();
        int leftCount = 64 - inputLength;
        leftCountView.setTextColor(getResources().getColor(R.color.light_black));
        if (leftCount < 0) {
            leftCountView.setTextColor(getResources().getColor(R.color.red));
        }
        leftCountView.setText(leftCount + "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editcard_ok: {
                String newMsg = editText.getEditableText().toString();

                // The same limit as the counter: exactly 64 characters pass.
                if (newMsg.length() > 64) {
                    Toast.makeText(this, R.string.baby_name_length_too_long_tip, Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent intent = new Intent();
                intent.putExtra("NewMsg", newMsg);
                // Only a valid OK sets a result. Cancel finishes without one, which the caller
                // receives as RESULT_CANCELED.
                setResult(RESULT_OK, intent);
            }
            // falls through to finish
            case R.id.editcard_cancel: {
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
        setContentView(R.layout.baby_text_edit);

        // EditType defaults to 0. Only REQUEST_BABY_NAME changes the title and input type; other
        // types keep the layout's defaults.
        editType = getIntent().getIntExtra("EditType", 0);
        editMsg = getIntent().getStringExtra("EditMsg");

        titleView = (TextView) findViewById(R.id.editcard_title);
        leftCountView = (TextView) findViewById(R.id.left_count_text);
        editText = (EditText) findViewById(R.id.editcard_edittext);
        okButton = (Button) findViewById(R.id.editcard_ok);
        cancelButton = (Button) findViewById(R.id.editcard_cancel);

        editText.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (editType == AddBabyActivity.REQUEST_BABY_NAME) {
            titleView.setText(getString(R.string.baby_info_name));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        editText.setText(editMsg);
        // The EditMsg extra is required, since its length is used to put the cursor after the
        // prefilled text.
        editText.setSelection(editMsg.length());

        timer = new Timer();
        timer.schedule(new BabyTextEditKeyboardTask(this), 500L);
    }

    @Override
    protected void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();
        // Cancelling stops the delayed task if the screen closes within 500 ms of opening.
        timer.cancel();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
