/*
 * Calls loadMore on the XListView when the clicked view is tapped.
 */
package com.cynetra.bshow.widget.XListView;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {
    final XListView listView;
    
    LoadMoreClickListener(XListView listView) {
        this.listView = listView;
    }
    @Override public final void onClick(View v) {
        listView.loadMore();
    }
}
