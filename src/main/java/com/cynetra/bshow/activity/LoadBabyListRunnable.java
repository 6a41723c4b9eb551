/*
 * Background job that fetches the logged-in user's baby list into ProductsTabActivity and signals
 * the handler with 1 on success or 0 on any exception.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

/**
 *  远程请求宝贝列表Runnable
 *
 */
final class LoadBabyListRunnable implements Runnable {
    /**
     * Loads the current user's baby list off the main thread.
     */
    final ProductsTabActivity activity;   // 宝贝列表Activity 

    LoadBabyListRunnable(ProductsTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        try {
            // 宝贝信息列表
            activity.mBabyListResponse = BaoShowApi.getBabyList((BaoShowApplication)activity.getApplication(), AppManager.currentUser.getUserId());
            // The response is stored before the handler is told, so message 1 always finds
            // mBabyListResponse set for this run.
            if (activity.mHttpHandler != null) {
                activity.mHttpHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.mHttpHandler != null) {
                activity.mHttpHandler.sendEmptyMessage(0);
            }
        }
    }
}
