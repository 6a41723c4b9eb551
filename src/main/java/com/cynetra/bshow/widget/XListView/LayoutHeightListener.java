/*
 * Records the XListView header's measured height after the first global layout and then
 * unregisters itself, so it runs only once.
 */
package com.cynetra.bshow.widget.XListView;

import android.view.ViewTreeObserver;

final class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final XListView listView;

    LayoutHeightListener(XListView listView) {
        this.listView = listView;
    }
    @Override public final void onGlobalLayout() {
        listView.headerHeight = listView.headerView.getHeight();
        listView.getViewTreeObserver()
            .removeGlobalOnLayoutListener(this);
    }
}
