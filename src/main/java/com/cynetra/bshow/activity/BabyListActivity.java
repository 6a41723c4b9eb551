/*
 * Keeps the screen and the shared AppManager.babyList in step through three paths. On start the
 * adapter is filled from the shared list, or, if it is empty, a background load is started behind
 * the progress dialog. Add and edit both return under request code 0 and reload the adapter from
 * the shared list. A swipe stores pendingDeletePosition and opens a confirm dialog.
 * HttpFinishedHandler acts on message codes 0, 1 and 2 on the main thread. Each change to the
 * shared list is followed by notifying both the base adapter and the animation adapter that wraps
 * it.
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.adapter.BabyListAdapter;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyListResponse;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.widget.XListView.XListView;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the babies held in AppManager.babyList. It opens AddBabyActivity to add or edit a baby,
 * and deletes a baby after a swipe and a confirmation. Network work runs on plain threads, and its
 * results come back through HttpFinishedHandler.
 */
public class BabyListActivity extends UcsActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.OnRefreshListener, OnDismissCallback {

    private static final String CLASS_NAME = "BabyListActivity";

    private ImageView backButton;

    private ImageView addBabyButton;

    /**
     * babyListView shows animationAdapter, which wraps a SwipeDismissAdapter around babyAdapter;
     * babyAdapter holds the rows, so after any change both it and animationAdapter are notified.
     */
    private XListView babyListView;
    private BabyListAdapter babyAdapter;
    private SwingBottomInAnimationAdapter animationAdapter;

    /**
     * The progress dialog is shared by loading and deleting, so its message is set again before
     * each show. listResponse and deleteResponse are what the handler reads for messages 1 and 2;
     * if either is null there, only the dialog is closed.
     */
    ProgressDialog progressDialog;
    HttpFinishedHandler handler;
    BabyListResponse listResponse;
    BaseResponse deleteResponse;

    /**
     * Index into AppManager.babyList of the baby awaiting deletion. It is set in onDismiss when
     * the confirm dialog opens and read when message 2 reports success, so it must still point at
     * the same entry then.
     */
    private int pendingDeletePosition = -1;

    // Shows the progress dialog and runs the delete request in the background
    void deleteBaby(int babyId) {
        // The row is not removed here: message 2 removes AppManager.babyList's entry at
        // pendingDeletePosition only when the response status is 200, so a failed delete leaves
        // the list untouched.
        progressDialog.setMessage(getString(R.string.setting_deleting_tip));
        progressDialog.show();
        new Thread(new BabyListDeleteTask(this, babyId)).start();
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh only logs; the list is not reloaded from here.
        AppLog.d(CLASS_NAME, "[onRefresh]");
    }

    @Override
    public final void onLoadMore() {
        // Load-more is switched off in onCreate, and this callback only logs.
        AppLog.d(CLASS_NAME, "[onLoadMore]");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.d(CLASS_NAME, String.format("onActivityResult requestCode[%d] resultCode[%d]", requestCode, resultCode));
        // Request code 0 is used for both adding and editing, so any successful return reloads the
        // whole list from AppManager.babyList. Both adapters are notified because the animation
        // adapter wraps the base adapter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    babyAdapter.setItems(AppManager.babyList);
                    babyAdapter.notifyDataSetChanged();
                    animationAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. Add opens AddBabyActivity in add mode under request code 0, and
        // a RESULT_OK return from it is handled in onActivityResult.
        switch (view.getId()) {
            case R.id.menu_back_btn: {
                finish();
            }
            break;
            case R.id.add_baby_btn: {
                Intent intent = new Intent(this, AddBabyActivity.class);
                intent.putExtra("OperateType", AddBabyActivity.OPERATION_TYPE_ADD);
                startActivityForResult(intent, 0);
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
        setContentView(R.layout.baby_list);

        handler = new HttpFinishedHandler(this);

        backButton = (ImageView) findViewById(R.id.menu_back_btn);
        backButton.setOnClickListener(this);
        addBabyButton = (ImageView) findViewById(R.id.add_baby_btn);
        addBabyButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.app_loading_tip));
        progressDialog.setCancelable(true);

        babyListView = (XListView) findViewById(R.id.frame_list_view_babies);
        babyAdapter = new BabyListAdapter(this);
        // The wrapping order is base adapter, then swipe-dismiss (which reports to this activity's
        // onDismiss), then bottom-in animation. setAbsListView gives the animation adapter the
        // list it animates.
        animationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(babyAdapter, this));
        animationAdapter.setAbsListView(babyListView);
        babyListView.setAdapter(animationAdapter);
        babyListView.initState();
        babyListView.setPullLoadEnable(false);
        babyListView.setOnRefreshListener(this);
        babyListView.setOnItemClickListener(this);

        // A non-empty shared list is shown at once, with no network call, by wrapping it in a
        // response with status 200. For example, two cached babies give two rows and no thread.
        // Only an empty list starts the load thread behind the dialog.
        if (AppManager.babyList.size() > 0) {
            BabyListResponse tempResponse = new BabyListResponse();
            tempResponse.setStatusCode(200);
            tempResponse.setBabies(AppManager.babyList);
            List<BabyInfo> babies = tempResponse.getBabies();
            babyAdapter.addItems(babies);
            babyAdapter.notifyDataSetChanged();
            animationAdapter.notifyDataSetChanged();
        } else {
            progressDialog.setMessage(getString(R.string.app_loading_tip));
            progressDialog.show();
            new Thread(new BabyListLoadTask(this)).start();
        }

        Preferences.getInstance(this);
        // The flag reads "0" until it is written. The navigator tip is therefore shown once, and
        // "1" is stored right after show, so the tip does not come back even if it is dismissed at
        // once.
        String firstRun = Preferences.getString("BabyListFirstRun", "0");
        if (firstRun.equals("0")) {
            final Dialog dialog = new Dialog(this, R.style.Navigator_Fullscreen);
            dialog.setContentView(R.layout.baby_list_navigator_tip);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            RelativeLayout layoutNavigator = (RelativeLayout) dialog.findViewById(R.id.layoutNavigator);
            layoutNavigator.setOnClickListener(new BabyListDismissListener(this, dialog));
            dialog.show();

            Preferences.getInstance(this).putString("BabyListFirstRun", "1");
        }
    }

    @Override
    public void onDestroy() {
        AppLog.d(CLASS_NAME, "====>onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        AppLog.d(CLASS_NAME, "[onDismiss] reverseSortedPositions : ");
        for (int reverseSortedPosition : reverseSortedPositions) {
            AppLog.d(CLASS_NAME, "[onDismiss] reverseSortedPosition=" + reverseSortedPosition);
        }

        // An empty array opens no dialog. Cancel or a touch outside only closes the dialog;
        // nothing is deleted, and pendingDeletePosition keeps that index until the next swipe.
        if (reverseSortedPositions.length > 0) {
            // The swipe adapter already leaves the list header out of these positions, so they
            // index AppManager.babyList as they are. Only the first dismissed position is used.
            int deletePosition = reverseSortedPositions[0];
            AppLog.d(CLASS_NAME, "[showDeleteOneBabyDialog] Delete Position=" + deletePosition);
            if (deletePosition >= 0 && deletePosition < AppManager.babyList.size()) {
                pendingDeletePosition = deletePosition;
                BabyInfo deleteBaby = AppManager.babyList.get(deletePosition);
                String message = String.format(getString(R.string.setting_delete_confirm), deleteBaby.getName());
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(message);
                // The delete listener is given the BabyInfo itself, while the later removal from
                // the shared list uses the stored index.
                dialogBuilder.setPositiveButton(R.string.setting_delete_baby, new BabyListDeleteListener(this, deleteBaby));
                dialogBuilder.setNegativeButton(R.string.menu_cancel, null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.d(CLASS_NAME, "[onItemClick] Position=" + position);
        // position counts one row ahead of the babies, so it is shifted down by one: tapping the
        // first baby gives position 1 and index 0, and position 0 gives -1 and is ignored. The
        // baby goes to AddBabyActivity in edit mode under request code 0, so a successful edit is
        // reloaded in onActivityResult.
        int selectedPosition = position - 1;
        if (selectedPosition >= 0 && selectedPosition < AppManager.babyList.size()) {
            BabyInfo baby = AppManager.babyList.get(selectedPosition);

            Intent intent = new Intent(this, AddBabyActivity.class);
            intent.putExtra("OperateType", AddBabyActivity.OPERATION_TYPE_EDIT);
            intent.putExtra("BabyInfo", baby);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onResume() {
        AppLog.d(CLASS_NAME, "====>onResume");
        super.onResume();

        // The list is redrawn from the shared list each time the screen returns, since
        // AppManager.babyList may have changed while another screen was in front.
        babyAdapter.notifyDataSetChanged();
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity only through a weak reference, so a message that arrives after the
     * activity has been collected is dropped and does not keep it alive. It is created in onCreate
     * with no looper given, so it runs on the main thread and may touch views and the shared list.
     */
    static final class HttpFinishedHandler extends Handler {

        private WeakReference<BabyListActivity> activityRef;

        public HttpFinishedHandler(BabyListActivity activity) {
            activityRef = new WeakReference<BabyListActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BabyListActivity activity = activityRef.get();
            if (activity != null) {
                AppLog.d(CLASS_NAME, "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);

                switch (msg.what) {
                    // Message 0 closes the dialog and shows the load-failed toast, and leaves the
                    // list as it is.
                    case 0: {
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;

                    case 1: {
                        // Message 1: with status 200 the loaded babies replace the shared list and
                        // are appended to the adapter, which got no items in onCreate on this
                        // path. Any other status shows the failure toast. The dialog closes in
                        // every case, including a null response.
                        if (activity.listResponse != null) {
                            if (activity.listResponse.getStatusCode() == 200) {
                                List<BabyInfo> babies = activity.listResponse.getBabies();
                                // The rows' click and swipe index AppManager.babyList, so it holds them too.
                                AppManager.babyList.clear();
                                AppManager.babyList.addAll(babies);
                                activity.babyAdapter.addItems(babies);
                                activity.babyAdapter.notifyDataSetChanged();
                                activity.animationAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(activity, R.string.app_load_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                    }
                    break;

                    case 2: {
                        // Message 2: with status 200 the entry at pendingDeletePosition is
                        // removed. Any other status shows the delete-failed toast and keeps the
                        // entry. The dialog closes either way.
                        if (activity.deleteResponse != null) {
                            if (activity.deleteResponse.getStatusCode() == 200) {
                                // The shared list is shortened first and then handed to the
                                // adapter, so the screen and AppManager.babyList stay in step.
                                AppManager.babyList.remove(activity.pendingDeletePosition);
                                activity.babyAdapter.setItems(AppManager.babyList);
                                activity.babyAdapter.notifyDataSetChanged();
                                activity.animationAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(activity, R.string.setting_delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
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
