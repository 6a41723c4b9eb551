/*
 * A focusable popup window, 300 pixels wide, that shows a list of strings from the
 * title_popupwindow layout. The adapter is built over the items field itself, so setItems changes
 * that list in place and notifies the adapter. PopupItemClickListener reads the package-private
 * itemSelectListener and items fields to dismiss the popup and report the chosen row. Passing 0 as
 * the animation style keeps the window's default animation.
 */
package com.cynetra.bshow.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynetra.bshow.R;

import java.util.ArrayList;
import java.util.List;

public final class TitlePopupWindow extends PopupWindow {
    private Context context;
    /**
     * Package-private so PopupItemClickListener can call it; when it is null, taps only dismiss
     * the popup.
     */
    ItemSelectListener itemSelectListener;
    
    /**
     * Shared with the adapter by reference, so it must be changed in place rather than replaced.
     */
    List<String> items = new ArrayList<String>();
    private ArrayAdapter adapter;
    
    private int selectedPosition = 0;

    @SuppressWarnings("deprecation")
    public TitlePopupWindow(Context context, int bkResId,
            int animationStyle) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.title_popupwindow, null);
        this.setContentView(contentView);
        this.setWidth(300);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            this.setAnimationStyle(animationStyle);
        }
        this.setFocusable(true);
        // A non-null background goes with setOutsideTouchable so that touches outside the window
        // can dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.popupwindow);
        adapter = new ArrayAdapter<String>(context, R.layout.popupwindow_item, R.id.popup_item, items);
        listView.setBackgroundResource(bkResId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PopupItemClickListener(this));
    }

    public final void setOnItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }
    
    public final void setItems(List<String> list) {
        // Clearing and refilling the same list keeps the adapter bound to it; notifyDataSetChanged
        // then redraws the rows. Passing null throws at addAll after the old items are already
        // cleared.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }


    public interface ItemSelectListener {
        void onItemSelected(int index, int total);
    }
}
