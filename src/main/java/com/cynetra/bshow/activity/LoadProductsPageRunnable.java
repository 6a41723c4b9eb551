/*
 * Fetches one page of art entries for the signed-in user and one baby through BaoShowApi, on
 * whatever thread runs it. The response goes into activity.mArtListResponse, and
 * activity.mHttpHandler gets message 2 on success or 0 if anything throws.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

/**
 * 远程请求作品分页列表Runnable
 *
 */
final class LoadProductsPageRunnable implements Runnable {
    /**
     * Loads one page of the current user's art list, passing babyId and pageIndex to the API
     * unchanged.
     */
    final ProductsTabActivity activity;   // 宝贝列表Activity 
    final int babyId;                     // 宝贝ID
    final int pageIndex;                  // 页索引
    
    LoadProductsPageRunnable(ProductsTabActivity activity, int babyId, int pageIndex) {
        this.activity = activity;
        this.babyId = babyId;
        this.pageIndex = pageIndex;
    }
    
    @Override
    public final void run() {
        try {
            // 作品信息列表
            activity.mArtListResponse = BaoShowApi.getArtList((BaoShowApplication)activity.getApplication(), AppManager.currentUser.getUserId(), babyId, pageIndex);
            // The response field is written before the message is sent, so the handler can read it
            // when message 2 arrives; a null handler just means no notice is sent.
            if (activity.mHttpHandler != null) {
                activity.mHttpHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.mHttpHandler != null) {
                activity.mHttpHandler.sendEmptyMessage(0);
            }
        }
    }
}
