/*
 * Dismisses the owning popup when a list row is tapped, then passes the listener the tapped
 * position and the current item count.
 */
package com.cynetra.bshow.widget;

import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final TitlePopupWindow popup;
    
    PopupItemClickListener(TitlePopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        popup.dismiss();
        if (popup.itemSelectListener != null)
            popup.itemSelectListener.onItemSelected(position, popup.items.size());
    }
}
