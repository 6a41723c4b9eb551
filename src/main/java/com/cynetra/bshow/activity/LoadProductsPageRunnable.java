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
     * Loads one page of the current user's art list, passing pageIndex and pageSize to the API
     * unchanged.
     */
    final ProductsTabActivity activity;   // 宝贝列表Activity 
    final int pageIndex;                  // 页索引
    final int pageSize;                   // 页大小
    
    LoadProductsPageRunnable(ProductsTabActivity activity2, int pageIndex, int pageSize) {
        this.activity = activity2;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
    
    @Override
    public final void run() {
        try {
            // 作品信息列表
            activity.mArtListResponse = BaoShowApi.getArtList((BaoShowApplication)activity.getApplication(), AppManager.currentUser.getUserId(), pageIndex, pageSize);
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
