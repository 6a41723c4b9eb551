/*
 * Posts a comment on an artwork, either as typed text with face symbols or as a recorded voice
 * clip. While textMode is true the record button is shown; onTouchEvent follows the finger to
 * start, cancel or finish an AudioRecorder, and CommentAudioHandler draws the level meter and
 * countdown from the recorder's messages. A normal release calls finishRecording, which drops
 * clips that are too short and submits the rest at once; in the other mode the edit text is sent
 * when the send view is tapped. submitComment fills commentRequest and starts a create task, and
 * CommentHttpHandler either starts an audio upload or broadcasts the art id and closes the screen.
 */
package com.cynetra.bshow.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.util.AudioRecorder;
import com.cynetra.bshow.util.FaceUtils;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SendCommentActivity extends UcsActivity implements View.OnClickListener {
    // view
    private ImageButton voiceToggleButton;
    private ImageButton emotionButton;
    private TextView sendButton;
    private EditText commentEdit;
    private TextView recordButton;
    private LinearLayout textCommentContainer;

    // http request
    CommentInfo commentRequest = new CommentInfo();
    /**
     * Read by CommentHttpHandler on message 2; a 200 code ends the screen with a success toast.
     */
    BaseResponse commentResult;
    /**
     * Read by CommentHttpHandler on message 1; a 200 code either starts the audio upload or ends
     * the screen.
     */
    BaseResponse publishResult;
    CommentHttpHandler httpHandler;

    /**
     * The caller must put an ArtInfo under the "ArtInfo" extra, because onCreate reads its user
     * and art ids at once; its art id is also broadcast after a successful comment.
     */
    private ArtInfo artInfo;
    private ProgressDialog progressDialog;
    /**
     * True while the record button is visible and the text container hidden; submitComment then
     * sends audio, and when false it sends the edit text.
     */
    private boolean textMode = true;

    // audio record tools
    private AudioRecorder audioRecorder;

    // 1: not recording, 2: recording
    private int recordState;
    /**
     * Full path of the last clip kept by saveAudioFile; submitComment sends only its file-name
     * part. A discarded or too-short recording leaves it unchanged.
     */
    String audioFilePath;
    /**
     * Fullscreen, untitled dialog shown while the finger is down; the meter image, tip and
     * countdown views are looked up on it rather than on the activity layout.
     */
    private Dialog voiceDialog;

    private TextView dialogTip;
    private ImageView dialogImage;
    private TextView countDownView;

    // threads trigger
    private Handler audioHandler;

    public SendCommentActivity() {
        // Starts idle so the first ACTION_DOWN can begin a recording.
        this.recordState = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.log("SendCommentActivity", "====>onCreate");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.send_comment);

        this.artInfo = (ArtInfo) this.getIntent().getSerializableExtra("ArtInfo");
        commentRequest.setUserId(AppManager.currentUser.getUserId());
        commentRequest.setArtUserId(this.artInfo.getUserId());
        commentRequest.setArtId(this.artInfo.getArtId());

        // Message and cancelable flag are set once here; submitComment only shows it, and the
        // handler dismisses it on failures.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.publish_submitting));
        this.progressDialog.setCancelable(true);

        httpHandler = new CommentHttpHandler(this);
        audioHandler = new CommentAudioHandler(this);

        voiceToggleButton = (ImageButton) this.findViewById(R.id.text_voice_exchange_left_icon);
        recordButton = (TextView) this.findViewById(R.id.record_btn);
        textCommentContainer = (LinearLayout) this
                .findViewById(R.id.text_comment_container);
        emotionButton = (ImageButton) this.findViewById(R.id.emotion_left_icon);
        commentEdit = (EditText) this.findViewById(R.id.comment_text_edit);
        sendButton = (TextView) this.findViewById(R.id.send_comment_text_view);

        voiceToggleButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        recordButton.setOnTouchListener(new SendCommentTouchListener(this));

        // The screen opens with the record button visible and the text container hidden, matching
        // textMode true.
        recordButton.setVisibility(View.VISIBLE);
        textCommentContainer.setVisibility(View.GONE);
        textMode = true;

        voiceDialog = new Dialog(this, R.style.VoiceDialogStyle);
        voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        voiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        voiceDialog.setContentView(R.layout.voice_dialogue_dialog);

        dialogImage = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
        dialogTip = (TextView) voiceDialog.findViewById(R.id.dialog_tip);
        countDownView = (TextView) voiceDialog.findViewById(R.id.dialog_count_down);
    }

    @Override
    protected void onDestroy() {
        AppLog.log("SendCommentActivity", "====>onDestroy");
        super.onDestroy();

        // A recording still running when the screen goes away is dropped, not sent.
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
            audioRecorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log("SendCommentActivity",
                String.format("onActivityResult requestCode[%d] resultCode[%d]", requestCode,
                        resultCode));
        // Request code 1 is the one onClick uses to open FaceActivity; other codes are ignored,
        // and a null data intent changes nothing.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String name = data.getStringExtra("Face");
                    // The picked face name is turned into a spannable, so the face appears inline
                    // in the text being typed.
                    SpannableStringBuilder sb = FaceUtils.buildFaceSpannable(name, this);
                    int index = commentEdit.getSelectionStart(); // 获取光标所在位置

                    Editable edit = commentEdit.getText(); // 获取EditText的文字
                    edit.insert(index, sb); // 将字符串插入当前光标所在位置
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button's top-left corner in window coordinates drives a small state machine on
        // recordState: DOWN below and right of it starts recording (1 to 2), MOVE above its top
        // marks it cancelled (2 to 1), MOVE back re-arms it (1 to 2), UP in state 2 keeps the clip
        // and UP in state 1 discards it. Example: with the button top at 1700, a DOWN at y 1750
        // starts, a MOVE to 1650 cancels and a MOVE to 1720 re-arms.
        int recordButtonLocation[] = new int[2];
        recordButton.getLocationInWindow(recordButtonLocation);
        // y of the record button
        int buttonTop = recordButtonLocation[1];
        // x of the record button
        int buttonLeft = recordButtonLocation[0];

        // begin record
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && (this.recordState == 1)) {
            // touch must start below and right of the button's top-left corner
            if ((event.getY() > buttonTop) && (event.getX() > buttonLeft)) {
                AppLog.log("SendCommentActivity",
                        "[onTouchEvent] begin record audio");
                recordButton.setBackgroundResource(R.drawable.dialog_voice_send_click);
                dialogTip.setText(R.string.dialog_voice_up_finger);
                dialogTip.setTextColor(this.getResources().getColor(R.color.white));
                countDownView.setVisibility(View.GONE);
                if (voiceDialog != null) {
                    voiceDialog.show();
                }
                // Set before startRecord so the failure branches below can put it back to 1.
                this.recordState = 2;
                // Reused if one exists; every stop path nulls it, so the next press normally
                // builds a fresh recorder.
                if (audioRecorder == null) {
                    audioRecorder = new AudioRecorder(audioHandler);
                }
                // -1 and -2 are the failure results, each with its own toast; any other value
                // means recording started.
                int result = audioRecorder.startRecord();
                if (-1 == result) {
                    Toast.makeText(SendCommentActivity.this,
                            R.string.sdcard_read_only,
                            Toast.LENGTH_SHORT).show();
                    // Both failure branches undo everything the press set up: button image,
                    // dialog, state and recorder.
                    recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
                    if (voiceDialog != null && voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                    }
                    this.recordState = 1;
                    if (audioRecorder != null) {
                        audioRecorder.stopRecord();
                        audioRecorder = null;
                    }
                } else if (-2 == result) {
                    Toast.makeText(SendCommentActivity.this,
                            R.string.dialog_voice_failed,
                            Toast.LENGTH_SHORT).show();
                    recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
                    if (voiceDialog != null && voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                    }
                    this.recordState = 1;
                    if (audioRecorder != null) {
                        audioRecorder.stopRecord();
                        audioRecorder = null;
                    }
                } else {
                    AppLog.log("SendCommentActivity",
                            "[startAudioRecord] success.");
                }
            }
            // moving to outside
        } else if ((event.getAction() == MotionEvent.ACTION_MOVE)
                && (this.recordState == 2)
                && (event.getY() < buttonTop)) {
            AppLog.log("SendCommentActivity",
                    "[onTouchEvent] moving the finger to outside");
            // Only the state and dialog change here; the recorder keeps running, so moving back
            // continues the same clip.
            this.recordState = 1;
            dialogImage.setImageResource(R.drawable.record_too_short);
            dialogTip.setText(R.string.dialog_voice_release_finger);
            dialogTip.setTextColor(this.getResources().getColor(R.color.red));
            // moving back
        } else if ((event.getAction() == MotionEvent.ACTION_MOVE)
                && (this.recordState == 1)
                && (event.getY() >= buttonTop)) {
            AppLog.log("SendCommentActivity",
                    "[onTouchEvent] moving the finger back to button");
            this.recordState = 2;
            // Restores the first meter frame; level messages update it again now that the state is
            // 2.
            dialogImage.setImageResource(R.drawable.record_animate_01);
            dialogTip.setText(R.string.dialog_voice_up_finger);
            dialogTip.setTextColor(this.getResources().getColor(R.color.white));
            // finish recording normally
        } else if ((event.getAction() == MotionEvent.ACTION_UP)
                && (this.recordState == 2)) {
            AppLog.log("SendCommentActivity",
                    "[onTouchEvent] end record audio normally");
            recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
            if ((voiceDialog != null) && (voiceDialog.isShowing())) {
                voiceDialog.dismiss();
            }
            this.recordState = 1;
            // finishRecording stops the recorder and, if the clip is long enough, submits it
            // straight away.
            finishRecording();
            // finish recording by canceled
        } else if ((event.getAction() == MotionEvent.ACTION_UP)
                && (this.recordState == 1)) {
            AppLog.log("SendCommentActivity",
                    "[onTouchEvent] end record audio by canceled");
            // Also reached by an UP when nothing was recording, which is why the recorder is
            // null-checked below.
            recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
            if ((voiceDialog != null) && (voiceDialog.isShowing())) {
                voiceDialog.dismiss();
            }
            this.recordState = 1;
            // Stopped and dropped without saving, so audioFilePath keeps whatever an earlier kept
            // clip set.
            if (audioRecorder != null) {
                audioRecorder.stopRecord();
                audioRecorder = null;
            }
        }
        // The event is always passed on to the superclass, whichever branch ran.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.emotion_left_icon:
                // Request code 1 ties the picked face back to onActivityResult.
                intent = new Intent(this, FaceActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.text_voice_exchange_left_icon:
                // Flips between the two input layouts and swaps the toggle icon; textMode records
                // which one is now visible.
                if (textMode) {
                    voiceToggleButton.setImageResource(R.drawable.ic_voice_left);
                    recordButton.setVisibility(View.GONE);
                    textCommentContainer.setVisibility(View.VISIBLE);
                    textMode = false;
                } else {
                    voiceToggleButton.setImageResource(R.drawable.ic_text_left);
                    recordButton.setVisibility(View.VISIBLE);
                    textCommentContainer.setVisibility(View.GONE);
                    textMode = true;
                }
                break;
            case R.id.send_comment_text_view:
                this.submitComment();
                break;
            default:
                break;
        }
    }

    private void submitComment() {
        String content = "";
        if (textMode) {
            // In record mode a kept clip is required; with no saved path nothing is sent.
            if (StringUtils.isEmpty(audioFilePath)) {
                Toast.makeText(
                        SendCommentActivity.this,
                        R.string.comment_audio_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            content = audioFilePath;
            // Only the part after the last separator is sent; a path ending in /rec/a123.amr gives
            // "a123.amr", and with no separator lastIndexOf returns -1, so the whole string is
            // kept.
            content = StringUtils.isEmpty(content) ? "" : content.substring(content.lastIndexOf(File.separator)+1);
            commentRequest.setAudioFile(content);
        } else {
            content = this.commentEdit.getText().toString();
            // Face spans are converted to text before the checks, so the 256-character limit
            // counts the converted text.
            content = FaceUtils.replaceFaceText(content);
            AppLog.log("SendCommentActivity", "content="
                    + content);

            if (StringUtils.isEmpty(content)) {
                Toast.makeText(SendCommentActivity.this,
                        R.string.comment_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (content.length() > 256) {
                Toast.makeText(
                        SendCommentActivity.this,
                        R.string.comment_too_long,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            commentRequest.setContent(content);
        }

        Calendar calendar = Calendar.getInstance();
        // The comment time is stamped on the device at submit time with StringUtils.dateFormat.
        commentRequest.setCommentTime(StringUtils.dateFormat.format(calendar.getTime()));
        // Shown before the thread starts; only the handler's failure paths dismiss it, and success
        // finishes the screen with it still up.
        progressDialog.show();

        new Thread(new SendCommentCreateTask(this)).start();
    }

    /**
     * Holds the activity weakly, like CommentHttpHandler, and handles recorder messages: 100 ends
     * the recording the way a normal release does, 101 updates the level meter from arg1, and 103
     * shows arg1 as a countdown.
     */
    private static final class CommentAudioHandler extends Handler {
        private WeakReference<SendCommentActivity> activityRef;

        public CommentAudioHandler(SendCommentActivity context) {
            activityRef = new WeakReference<SendCommentActivity>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            SendCommentActivity context = activityRef.get();
            if (context != null) {
                AppLog.log("SendCommentActivity",
                        "[AudioRecorderHandler handleMessage] msg.what : "
                                + msg.what);
                switch (msg.what) {
                    case 100:
                        // Same steps as an UP in state 2, so a clip ended this way is
                        // length-checked and submitted.
                        context.recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
                        if (context.voiceDialog != null && context.voiceDialog.isShowing()) {
                            context.voiceDialog.dismiss();
                        }
                        context.recordState = 1;
                        context.finishRecording();
                        break;
                    case 101:
                        // msg.arg1 is the current signal level
                        int signal = msg.arg1;
                        // Meter updates are skipped while the finger is outside the button, so the
                        // cancel image stays on screen.
                        if (1 != context.recordState) {
                            // Levels map to frames in bands; 5000 falls in 3500 to 7000 and shows
                            // frame 03, and anything from 24000 up shows frame 08.
                            if (signal < 1000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_01);
                            } else if (signal >= 1000 && signal < 3500) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_02);
                            } else if (signal >= 3500 && signal < 7000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_03);
                            } else if (signal >= 7000 && signal < 10500) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_04);
                            } else if (signal >= 10500 && signal < 14000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_05);
                            } else if (signal >= 14000 && signal < 17500) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_06);
                            } else if (signal >= 17500 && signal < 24000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_07);
                            } else if (signal >= 24000 && signal < 28000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_08);
                            } else if (signal >= 28000) {
                                context.dialogImage.setImageResource(R.drawable.record_animate_08);
                            }
                        }
                        break;
                    case 103:
                        context.countDownView.setVisibility(View.VISIBLE);
                        // The countdown view stays visible until the next press hides it again.
                        context.countDownView.setText(msg.arg1 + "");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void finishRecording() {
        // Both the touch path and message 100 can reach here; after the first call the recorder is
        // null, so a second call does nothing.
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
            // A clip shorter than AudioRecorder.minRecordTime is not kept; a centred custom toast
            // with an image and red text is shown instead, and audioFilePath stays unchanged.
            if (AudioRecorder.getRecordTime() < AudioRecorder.minRecordTime) {
                Toast toast = new Toast(this);
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(20, 20, 20, 20);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.record_too_short);
                TextView textView = new TextView(this);
                textView.setText(R.string.dialog_voice_too_short);
                textView.setTextSize(14);
                textView.setTextColor(Color.RED);

                ll.addView(imageView);
                ll.addView(textView);
                ll.setGravity(Gravity.CENTER);
                ll.setBackgroundResource(R.drawable.record_bg);
                toast.setView(ll);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                saveAudioFile();
            }
            // Cleared only after saveAudioFile, which still reads the file path from the recorder.
            audioRecorder = null;
        }
    }

    private void saveAudioFile() {
        audioFilePath = audioRecorder.getFilePath();
        AppLog.log("SendCommentActivity",
                "[saveAudioFileName] audioFile=" + audioFilePath);
        // Submitting from here means a kept clip is sent on release, without tapping the send
        // view.
        this.submitComment();
    }

    /**
     * Holds the activity weakly and runs on the UI thread. Message 0 is a failed request, 1
     * carries the create reply in publishResult, and 2 carries the reply in commentResult.
     */
    static final class CommentHttpHandler extends Handler {
        private WeakReference<SendCommentActivity> activityRef;

        public CommentHttpHandler(SendCommentActivity context) {
            this.activityRef = new WeakReference<SendCommentActivity>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            SendCommentActivity context = activityRef.get();
            if (context != null) {
                AppLog.log("SendCommentActivity",
                        "[HttpFinishedHandler handleMessage] msg.what : "
                                + msg.what);
                switch (msg.what) {
                    case 0:
                        if (context.progressDialog != null) {
                            context.progressDialog.dismiss();
                        }
                        Toast.makeText(context,
                                R.string.comment_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (context.publishResult != null) {
                            if (context.publishResult.getCode() == 200) {
                                // upload audio file
                                if (!StringUtils.isEmpty(context.commentRequest
                                        .getAudioFile())) {
                                    // With an audio file name set, upload is a second step; the
                                    // progress dialog stays up until message 2 or 0 arrives.
                                    new Thread(new SendCommentAudioUploadTask(context)).start();
                                } else {
                                    // A message with what 2 and arg1 set to the art id is
                                    // broadcast through AppManager before the screen closes.
                                    Message homeMessage = Message.obtain();
                                    homeMessage.what = 2;
                                    homeMessage.arg1 = context.artInfo.getArtId();
                                    AppManager.broadcastMessage(homeMessage);
                                    Toast.makeText(context,
                                            R.string.comment_success,
                                            Toast.LENGTH_SHORT).show();
                                    context.finish();
                                }
                            } else {
                                if (context.progressDialog != null) {
                                    context.progressDialog.dismiss();
                                }
                                Toast.makeText(context,
                                        R.string.comment_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 2:
                        if (context.commentResult != null) {
                            // Ends the same way as the text path of message 1: broadcast the art
                            // id, show the success toast and finish.
                            if (context.commentResult.getCode() == 200) {
                                Message homeMessage = Message.obtain();
                                homeMessage.what = 2;
                                homeMessage.arg1 = context.artInfo.getArtId();
                                AppManager.broadcastMessage(homeMessage);
                                Toast.makeText(context,
                                        R.string.comment_success,
                                        Toast.LENGTH_SHORT).show();
                                context.finish();
                            } else {
                                // A non-200 reply dismisses the dialog and keeps the screen open,
                                // so the user can send again.
                                if (context.progressDialog != null) {
                                    context.progressDialog.dismiss();
                                }
                                Toast.makeText(context,
                                        R.string.comment_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
