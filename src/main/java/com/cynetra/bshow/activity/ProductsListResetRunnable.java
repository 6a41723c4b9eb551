/*
 * Moves the activity's art list back to its first row via setSelection(0); as a view call it
 * belongs on the UI thread.
 */
package com.cynetra.bshow.activity;

/**
 * 宝贝列表重置Runnable
 *
 */
final class ProductsListResetRunnable implements Runnable {
    final ProductsTabActivity activity;      // 我的宝贝Activity
    
    ProductsListResetRunnable(ProductsTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.mArtListView.setSelection(0);
    }
}
