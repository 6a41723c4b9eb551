/*
 * Footer of the pull-to-load list, made from the xlistview_footer layout. setState shows either a
 * hint text or a progress bar for the three states. The inner content view's bottom margin and
 * height are read and changed through getBottomMargin, setBottomMargin, hideContent and
 * showContent.
 */
package com.cynetra.bshow.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetra.bshow.R;

public class XListViewFooter extends LinearLayout {
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	
	private Context context;
	private View contentView;
	private View progressBar;
	private TextView hintView;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context)
			.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	public final int getBottomMargin() {
		// Reads the margin from the inner content view, not from the footer itself.
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	public final void setState(int state) {
		// Both the hint and the progress bar are hidden first, so exactly one of them is visible
		// after the call. Any value other than READY or LOADING shows the normal hint.
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE); 
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}
	
	public final void hideContent() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		// A height of 0 collapses the content without removing it, and showContent restores
		// wrap-content height.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}
	
	public final void setBottomMargin(int height) {
		// Negative values are ignored, so the margin keeps its last value.
		if (height < 0) return ;
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	public final void showContent()
	{
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
}
