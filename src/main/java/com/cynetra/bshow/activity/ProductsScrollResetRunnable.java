/*
 * Scrolls mArtListView back to its top by selecting position 0; run it on the UI thread.
 */
package com.cynetra.bshow.activity;

final class ProductsScrollResetRunnable implements Runnable {
    final ProductsTabActivity activity;      // 我的宝贝Activity
    
    ProductsScrollResetRunnable(ProductsTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.mArtListView.setSelection(0);
    }
}
