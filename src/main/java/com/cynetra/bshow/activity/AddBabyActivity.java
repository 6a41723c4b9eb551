/*
 * Lets the user create a new baby record or edit an existing one, chosen by the "OperateType"
 * intent extra. In add mode, name, sex, birthday and portrait are kept in babyInfo until the save
 * button starts AddBabyCreateTask on a new thread. In edit mode each change is sent at once
 * through submitBabyInfo and AddBabyUpdateTask. HttpFinishedHandler handles the result message
 * codes: it reads the response fields, updates babyInfo and AppManager.babyList, closes the
 * progress dialog and sets the activity result. PortraitImageHandler shows loaded portraits, and
 * both handlers reach the activity through a WeakReference.
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.AddBabyResult;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyInfoResponse;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class AddBabyActivity extends UcsActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(LOG_FLAG, "====>onCreate");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.add_baby);


        // A missing "OperateType" extra defaults to add mode. Edit mode depends on the caller also
        // passing the record as the "BabyInfo" serializable extra, while add mode starts an empty
        // record owned by the current user.
        this.operateType = this.getIntent().getIntExtra("OperateType", AddBabyActivity.OPERATION_TYPE_ADD);
        if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) {
            this.babyInfo = (BabyInfo) this.getIntent().getSerializableExtra("BabyInfo");
        } else {
            this.babyInfo = new BabyInfo();
            this.babyInfo.setUserId(AppManager.currentUser.getUserId());
        }

        // Both handlers are built here with the no-argument Handler constructor, so their
        // handleMessage runs on the thread that ran onCreate, where views may be touched.
        this.httpHandler = new HttpFinishedHandler(this);
        this.portraitHandler = new PortraitImageHandler(this);
        this.progressDialog = new ProgressDialog(this);
        if (this.operateType == AddBabyActivity.OPERATION_TYPE_ADD) {
            this.progressDialog.setMessage(this.getString(R.string.app_adding));
        } else {
            this.progressDialog.setMessage(this.getString(R.string.app_editing));
        }
        // Cancelable means the back key can close the dialog while a request is still running; the
        // request itself is not stopped by that.
        this.progressDialog.setCancelable(true);


        this.titleText = (TextView) this.findViewById(R.id.title_text);
        this.backButton = (ImageView) this.findViewById(R.id.menu_back_btn);
        this.portraitLayout = (RelativeLayout) this.findViewById(R.id.baby_info_portrait_layout);
        this.portraitImage = (ImageView) this.findViewById(R.id.baby_portrait);
        this.nameLayout = (RelativeLayout) this.findViewById(R.id.baby_info_name_layout);
        this.nameText = (TextView) this.findViewById(R.id.baby_name_text);
        this.sexLayout = (RelativeLayout) this.findViewById(R.id.baby_info_sex_layout);
        this.sexText = (TextView) this.findViewById(R.id.baby_sex_text);
        this.birthdayLayout = (RelativeLayout) this.findViewById(R.id.baby_info_birthday_layout);
        this.birthdayText = (TextView) this.findViewById(R.id.baby_birthday_text);
        this.addButton = (Button) this.findViewById(R.id.add_baby_btn);


        // Only add mode shows the save button, because edit mode submits every change as soon as
        // it is made.
        if (this.operateType == AddBabyActivity.OPERATION_TYPE_ADD) { // 如果是添加宝宝
            this.titleText.setText(R.string.baby_info_add);
            this.addButton.setVisibility(View.VISIBLE);
            this.addButton.setOnClickListener(this);
        } else {
            this.titleText.setText(R.string.baby_info_edit);
            this.addButton.setVisibility(View.GONE);
        }

        this.backButton.setOnClickListener(this);
        this.portraitLayout.setOnClickListener(this);
        this.nameLayout.setOnClickListener(this);
        this.sexLayout.setOnClickListener(this);
        this.birthdayLayout.setOnClickListener(this);
        this.portraitImage.setOnClickListener(this);



        // In edit mode this fills the texts from the passed record; in add mode it only sets the
        // default portrait.
        this.refreshBabyViews();

        // The head value is a file name that UploadUrls.babyHeadUrl combines with the user id into
        // the remote image address.
        if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) { // 如果是更新宝宝信息
            // 加载宝宝头像
            ImageLoader.loadImage(UploadUrls.babyHeadUrl(this.babyInfo.getUserId(), this.babyInfo.getHead()),
                    this.portraitImage, 1, null);
        }
    }

    /**
     * Edit mode maps sex 0 and 1 to the first two entries of menu_select_dialog_sex and any other
     * value to the third, so sex 5 shows the third entry. The method runs again after a successful
     * update so the server's values appear.
     */
    private void refreshBabyViews() {
        if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) {
            this.nameText.setText(this.babyInfo.getName());
            if (this.babyInfo.getSex() == 0) {
                this.sexText.setText(this.getResources().getTextArray(R.array.menu_select_dialog_sex)[0]);
            } else if (this.babyInfo.getSex() == 1) {
                this.sexText.setText(this.getResources().getTextArray(R.array.menu_select_dialog_sex)[1]);
            } else {
                this.sexText.setText(this.getResources().getTextArray(R.array.menu_select_dialog_sex)[2]);
            }

            this.birthdayText.setText(this.babyInfo.getBirthday());
        } else {
            this.portraitImage.setImageResource(R.drawable.default_portrait);
        }
    }

    // 将加载完成的头像交给头像处理器显示
    final void updateImageView(Bitmap bitmap) {
        AppLog.log(LOG_FLAG, "[updateImageView] bitmap=" + bitmap);
        // A null bitmap is dropped, leaving the portrait and head unchanged. Posting through
        // portraitHandler keeps the view change on the handler's thread, whatever thread calls
        // this method.
        if (bitmap != null && this.portraitHandler != null) {
            Message msg = new Message();
            msg.what = AddBabyActivity.PORTRAIT_IMAGE_LOADED;
            msg.obj = bitmap;
            this.portraitHandler.sendMessage(msg);
        }
        AppLog.log(LOG_FLAG, "[updateImageView] theLarge=" + this.headPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log(LOG_FLAG, String.format("[onActivityResult] requestCode[%d] resultCode[%d]", requestCode, resultCode));
        // Results other than RESULT_OK, such as a cancelled picker or editor, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 hands the returned intent to AddBabyImageThread; request 1 starts
                // AddBabyPhotoLoadThread without using the intent.
                case 0: { // 图片由返回的 data 提供
                    if (data == null) {
                        AppLog.log(LOG_FLAG, "data == null");
                        return;
                    }

                    new AddBabyImageThread(this, data).start();
                    break;
                }
                case 1: {
                    new AddBabyPhotoLoadThread(this).start();
                    break;
                }
                case AddBabyActivity.REQUEST_BABY_NAME: { // 调用宝宝姓名编辑文本后
                    if (data == null) {
                        AppLog.log(LOG_FLAG, "data == null");
                        return;
                    }

                    String newName = data.getStringExtra("NewMsg");
                    AppLog.log(LOG_FLAG, "newName=" + newName);

                    // In edit mode the name is not stored locally. It is sent together with the
                    // record's current birthday, sex and head, and nameText changes only when the
                    // update reply refreshes the views.
                    if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) {
                        if (this.progressDialog != null)
                            this.progressDialog.show();
                        this.submitBabyInfo(this.babyInfo.getUserId(), this.babyInfo.getBabyId(), newName,
                                this.babyInfo.getBirthday(), this.babyInfo.getSex(), this.babyInfo.getHead());
                    } else { // 如果添加宝宝，仅在本地更新
                        // In add mode the value is kept as returned, including null if the
                        // "NewMsg" extra is absent.
                        this.nameText.setText(newName);
                        this.babyInfo.setName(newName);
                    }

                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Builds a separate BabyInfo for the request, so this.babyInfo stays as it was until
     * HttpFinishedHandler copies the server's reply into it. Callers show the progress dialog
     * before calling.
     */
    final void submitBabyInfo(String userId, int babyID, String name, String birthday, int sex, String headPath) {
        BabyInfo babyInfo = new BabyInfo();
        babyInfo.setUserId(userId);
        babyInfo.setBabyId(babyID);
        babyInfo.setName(name);
        babyInfo.setBirthday(birthday);
        babyInfo.setSex(sex);
        babyInfo.setHead(headPath);
        new Thread(new AddBabyUpdateTask(this, babyInfo)).start();
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.menu_back_btn: {
                finish();
                break;
            }

            case R.id.baby_info_portrait_layout: { // 修改宝宝头像
                AlertDialog.Builder builder = new AlertDialog.Builder(AddBabyActivity.this);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddBabyActivity.this,
                        R.layout.popup_menu_item, R.id.popup_menu_item,
                        this.getResources().getStringArray(R.array.menu_select_dialog_items));
                // The chosen item is handled by portraitDialogListener, built from this activity.
                builder.setAdapter(adapter, this.portraitDialogListener);

                builder.show();
                break;
            }

            case R.id.baby_portrait: {


                // The viewer gets the remote head address built from the record's user id and
                // head, in either mode.
                Intent intent = new Intent(AddBabyActivity.this, ImageViewerActivity.class);
                intent.putExtra("ImageUrl", UploadUrls.babyHeadUrl(
                        this.babyInfo.getUserId(), this.babyInfo.getHead()));
                startActivity(intent);

                break;
            }

            case R.id.baby_info_name_layout: { // 编辑宝宝姓名
                // Records the name edit as the pending action. On update success,
                // HttpFinishedHandler uploads a head only when pendingAction is 103, so a value of
                // 100 leads to the plain success toast.
                this.pendingAction = AddBabyActivity.REQUEST_BABY_NAME;

                Intent intent = new Intent(AddBabyActivity.this, BabyTextEditActivity.class);
                intent.putExtra("EditType", AddBabyActivity.REQUEST_BABY_NAME);
                // A null name is sent to the editor as an empty string.
                intent.putExtra("EditMsg", this.babyInfo.getName() == null ? "" : this.babyInfo.getName());
                startActivityForResult(intent, AddBabyActivity.REQUEST_BABY_NAME);

                break;
            }

            case R.id.baby_info_sex_layout: { // 选择宝宝性别
                AlertDialog.Builder builder = new AlertDialog.Builder(AddBabyActivity.this);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddBabyActivity.this,
                        R.layout.popup_menu_item, R.id.popup_menu_item,
                        this.getResources().getStringArray(R.array.menu_select_dialog_sex));
                builder.setAdapter(adapter, this.sexDialogListener);

                builder.show();
                break;
            }

            case R.id.baby_info_birthday_layout: { // 选择宝宝生日
                // showDialog calls onCreateDialog only the first time for this id and
                // onPrepareDialog before every showing.
                this.showDialog(AddBabyActivity.DATE_DIALOG_ID);
                break;
            }

            case R.id.add_baby_btn: { // 点击保存按钮
                // 判断姓名和生日是否输入
                if (this.babyInfo.getName().equals("") || this.babyInfo.getBirthday().equals("")) {
                    Toast.makeText(this, R.string.baby_info_enter_baby_info,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 显示过度状态滚动条
                if (this.progressDialog != null)
                    this.progressDialog.show();

                // The create reply is handled under RECEIVE_ADD_BABY_SUCCESS in
                // HttpFinishedHandler, which also closes the dialog shown here.
                new Thread(new AddBabyCreateTask(this)).start();
                break;
            }

            default:
                break;
        }

    }

    // 性别选择对话框监听器
    private DialogInterface.OnClickListener sexDialogListener = new AddBabySexDialogListener(this);

    // 选择头像对话框监听器
    private DialogInterface.OnClickListener portraitDialogListener = new AddBabyPhotoDialogListener(this);

    /**
     * Only DATE_DIALOG_ID builds a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DATE_DIALOG_ID: {
                // Fallback date 1970-01-01, kept for any part that fails to parse.
                int year = 1970;
                int month = 1;
                int day = 1;

                if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) { // 如果是编辑已有宝宝日期，DatePicker的显示值为宝宝的生日
                    // The birthday text is split on '-' and each part is parsed on its own, so one
                    // bad part keeps only its own default. For example, "2015-07-x" gives year
                    // 2015, month 7 and day 1.
                    String[] dateStr = this.birthdayText.getText().toString().split("-");

                    try {
                        year = Integer.valueOf(dateStr[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    try {
                        month = Integer.valueOf(dateStr[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    try {
                        day = Integer.valueOf(dateStr[2]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                } else { // 如果是添加新宝宝，DatePicker初始值为当前日期
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, so 1 is added here and removed again when
                    // passing it to DatePickerDialog, which also counts from 0. For March, MONTH 2
                    // becomes month 3 here and 2 in the dialog.
                    month = c.get(Calendar.MONTH) + 1;
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                dialog = new DatePickerDialog(this, this.dateSetListener, year, month - 1, day);
                break;
            }
        }

        return dialog;
    }

    /**
     * Runs before every showing of the reused date dialog, so it reflects the current birthday
     * text or today's date rather than the values from its first creation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DATE_DIALOG_ID: {
                DatePickerDialog dp = (DatePickerDialog) dialog;
                int year;
                int month;
                int day;

                if (this.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) { // 如果是编辑已有宝宝日期，DatePicker的显示值为宝宝的生日
                    // All three parts must parse. "2015-07" has no day part, so the catch breaks
                    // out and the picker keeps the date it showed last time.
                    String[] dateStr = this.birthdayText.getText().toString().split("-");

                    try {
                        year = Integer.valueOf(dateStr[0]);
                        month = Integer.valueOf(dateStr[1]);
                        day = Integer.valueOf(dateStr[2]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // 生日不是日期时，DatePicker保持原值
                        break;
                    }
                } else { // 如果是添加新宝宝，DatePicker初始值为当前日期
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH) + 1;
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                dp.updateDate(year, month - 1, day);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        AppLog.log(LOG_FLAG, "====>onDestroy");
        super.onDestroy();
        // A progress dialog still showing when the activity is destroyed would leak its window, so
        // it is dismissed here. The dialog is created in onCreate, so it is not null by this
        // point.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    // 设置宝宝生日监听器
    private DatePickerDialog.OnDateSetListener dateSetListener = new AddBabyDateSetListener(this);


    /**
     * 使用弱引用防止内存泄露
     */
    private static final class PortraitImageHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are pending. Messages
         * that arrive after that are ignored.
         */
        private WeakReference<AddBabyActivity> activityRef;

        public PortraitImageHandler(AddBabyActivity activity) {
            this.activityRef = new WeakReference<AddBabyActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddBabyActivity activity = this.activityRef.get();
            if (activity != null) {
                AppLog.log(LOG_FLAG, "[PortraitImageUpdateHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {
                    case AddBabyActivity.PORTRAIT_IMAGE_LOADED: {
                        if (msg.obj != null) {
                            Bitmap portrait = (Bitmap) msg.obj;
                            activity.portraitImage.setImageBitmap(portrait);
                            // In add mode only the file name after the last separator of headPath
                            // is stored as head, so "/tmp/pic/head.jpg" gives "head.jpg". A path
                            // with no separator gives lastIndexOf -1, plus 1 is 0, so the whole
                            // string is kept. An empty path stores "".
                            if (activity.operateType == AddBabyActivity.OPERATION_TYPE_ADD) { // 添加宝宝
                                activity.babyInfo.setHead(StringUtils.isEmpty(activity.headPath) ?
                                        "" : activity.headPath.substring(activity.headPath.lastIndexOf(File.separator) + 1));
                            } else { // 如果是编辑已有宝宝信息
                                // In edit mode the trimmed file name is submitted at once, and
                                // babyInfo's head changes only when the update reply arrives.
                                AppLog.log(LOG_FLAG, "newHeadData=" + activity.headPath);

                                if (activity.progressDialog != null)
                                    activity.progressDialog.show();

                                activity.submitBabyInfo(activity.babyInfo.getUserId(), activity.babyInfo.getBabyId(), activity.babyInfo.getName(),
                                        activity.babyInfo.getBirthday(), activity.babyInfo.getSex(),
                                        StringUtils.isEmpty(activity.headPath) ?
                                                "" : activity.headPath.substring(activity.headPath.lastIndexOf(File.separator) + 1));

                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    static final class HttpFinishedHandler extends Handler {

        private WeakReference<AddBabyActivity> activityRef;

        public HttpFinishedHandler(AddBabyActivity activity) {
            this.activityRef = new WeakReference<AddBabyActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddBabyActivity activity = this.activityRef.get();
            if (activity != null) {
                AppLog.log(LOG_FLAG, "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);

                switch (msg.what) {
                    // Add reply with code 200: the record gets the server id and joins the shared
                    // list. A non-200 code dismisses the dialog with a failure toast, and a null
                    // reply dismisses it without a toast.
                    case AddBabyActivity.RECEIVE_ADD_BABY_SUCCESS: {
                        if (activity.addBabyResult != null) {
                            if (activity.addBabyResult.getCode() == 200) {
                                activity.babyInfo.setBabyId(activity.addBabyResult.getBabyId());
                                // The server's baby id is set before the baby is added to
                                // AppManager.babyList. The same id is returned to the caller as
                                // "BabyId".
                                AppManager.babyList.add(activity.babyInfo);

                                // With a head to send, the progress dialog stays open and the
                                // activity finishes later under RECEIVE_UPLOAD_HEAD_FINISHED.
                                // Without one, it returns the id and finishes here.
                                if (activity.babyInfo.getHead() != null && !activity.babyInfo.getHead().equals("")) {
                                    Toast.makeText(activity, R.string.baby_info_add_success_and_upload_head,
                                            Toast.LENGTH_SHORT).show();
                                    new Thread(new AddBabyUploadTask(activity)).start(); // 上传头像
                                } else {
                                    AppLog.log(LOG_FLAG, "[uploadBabyHeadToServer] no need to upload head.");
                                    Toast.makeText(activity, R.string.baby_info_add_success,
                                            Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.putExtra("BabyId", activity.babyInfo.getBabyId());
                                    activity.setResult(RESULT_OK, intent);
                                    activity.finish();
                                }

                            } else {
                                if (activity.progressDialog != null)
                                    activity.progressDialog.dismiss();
                                Toast.makeText(activity, R.string.baby_info_add_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (activity.progressDialog != null)
                                activity.progressDialog.dismiss();
                        }

                        break;
                    }

                    case AddBabyActivity.RECEIVE_UPDATE_BABY_SUCCESS: {
                        // On code 200 the reply's name, sex, birthday and head replace the local
                        // values, so the screen and the shared list show what the server stored
                        // rather than what was submitted.
                        if (activity.updateBabyResult != null) {
                            if (activity.updateBabyResult.getCode() == 200) {
                                activity.babyInfo.setName(activity.updateBabyResult.getBabyInfo().getName());
                                activity.babyInfo.setSex(activity.updateBabyResult.getBabyInfo().getSex());
                                activity.babyInfo.setBirthday(activity.updateBabyResult.getBabyInfo().getBirthday());
                                activity.babyInfo.setHead(activity.updateBabyResult.getBabyInfo().getHead());

                                activity.refreshBabyViews();
                                // The shared list entry is matched by user id and baby id. Only
                                // the first match is changed.
                                for (BabyInfo temp : AppManager.babyList) {
                                    if (temp.getUserId().equals(activity.updateBabyResult.getBabyInfo().getUserId())
                                            && temp.getBabyId() == activity.updateBabyResult.getBabyInfo().getBabyId()) {
                                        temp.setName(activity.babyInfo.getName());
                                        temp.setSex(activity.babyInfo.getSex());
                                        temp.setBirthday(activity.babyInfo.getBirthday());
                                        temp.setHead(activity.babyInfo.getHead());
                                        break;
                                    }
                                }

                                // 103 is compared as it stands. When it matches and the head is
                                // not empty, the dialog stays open for the head upload; otherwise
                                // the update ends here with a toast.
                                if (activity.pendingAction == 103
                                        && !activity.babyInfo.getHead().equals("")) {
                                    new Thread(new AddBabyUploadTask(activity)).start(); // 上传頭像
                                } else {
                                    if (activity.progressDialog != null)
                                        activity.progressDialog.dismiss();
                                    Toast.makeText(activity, R.string.baby_info_update_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (activity.progressDialog != null)
                                    activity.progressDialog.dismiss();
                                Toast.makeText(activity, R.string.baby_info_update_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (activity.progressDialog != null)
                                activity.progressDialog.dismiss();
                        }

                        break;
                    }
                    // Failure code 0 closes the dialog and shows the generic edit failure toast.
                    case AddBabyActivity.RECEIVE_UPDATE_BABY_FAILED: {
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss();
                        Toast.makeText(activity, R.string.app_edit_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The outcome toast appears only when an upload result is present, but the
                    // dialog is dismissed either way. In add mode the activity then returns the
                    // new id and finishes even if the upload failed, because the record already
                    // exists on the server.
                    case AddBabyActivity.RECEIVE_UPLOAD_HEAD_FINISHED: {
                        if (activity.uploadHeadResult != null) {
                            if (activity.uploadHeadResult.getCode() == 200) {
                                Toast.makeText(activity, R.string.baby_info_upload_head_success,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.baby_info_upload_head_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss();

                        if (activity.operateType == AddBabyActivity.OPERATION_TYPE_ADD) {
                            Intent intent = new Intent();
                            intent.putExtra("BabyId", activity.babyInfo.getBabyId());
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private ImageView backButton; // 标题-返回按钮
    private TextView titleText; // 标题文字
    private ImageView portraitImage; // 宝宝头像
    private RelativeLayout portraitLayout; // 编辑宝宝头像
    private TextView nameText; // 宝宝姓名
    private RelativeLayout nameLayout; // 编辑宝宝姓名区域
    TextView sexText; // 宝宝性别
    private RelativeLayout sexLayout; // 编辑宝宝性别区域
    TextView birthdayText; // 宝宝生日
    private RelativeLayout birthdayLayout; // 编辑宝宝生日区域
    private Button addButton; // 添加宝宝按钮

    /**
     * These response fields are read by HttpFinishedHandler when the matching message arrives.
     */
    BaseResponse uploadHeadResult; // 上传宝宝头像结果
    AddBabyResult addBabyResult; // 新增宝宝结果
    BabyInfoResponse updateBabyResult; // 更改宝宝信息结果

    /**
     * Values of the "OperateType" intent extra.
     */
    public static final int OPERATION_TYPE_ADD = 0;
    public static final int OPERATION_TYPE_EDIT = 1;
    int operateType; // 操作类型
    /**
     * Used both as the request code for the name editor and as a pendingAction value.
     */
    static final int REQUEST_BABY_NAME = 100; // 修改宝宝姓名
    /**
     * Message codes handled by HttpFinishedHandler; 0 means the update failed.
     */
    static final int RECEIVE_UPDATE_BABY_SUCCESS = 2;
    static final int RECEIVE_UPDATE_BABY_FAILED = 0;
    static final int RECEIVE_ADD_BABY_SUCCESS = 1;
    static final int RECEIVE_UPLOAD_HEAD_FINISHED = 3;
    /**
     * Handled only by PortraitImageHandler, so it may share numbers with other codes without
     * clashing.
     */
    private static final int PORTRAIT_IMAGE_LOADED = 10; // 头像图片加载完成
    /**
     * One id shared by showDialog, onCreateDialog and onPrepareDialog for the birthday picker.
     */
    static final int DATE_DIALOG_ID = 0;
    private static final String LOG_FLAG = "AddBabyActivity"; // Log 标记

    /**
     * Full local path of the chosen portrait; only the part after the last separator is ever
     * stored or submitted as head.
     */
    String headPath; // 宝宝头像路径
    /**
     * In edit mode this changes only from server replies; in add mode it collects the user's local
     * edits until saving.
     */
    BabyInfo babyInfo; // 宝宝信息

    // 记录用户当前进行的编辑操作
    int pendingAction;

    HttpFinishedHandler httpHandler; // 添加宝宝网络请求处理
    PortraitImageHandler portraitHandler; // 宝宝头像处理
    /**
     * Assigned only in onCreate in this class, which the dismiss in onDestroy relies on.
     */
    ProgressDialog progressDialog; // 进度滚动条对话框
}
