/*
 * Header of the pull-to-refresh list, with an arrow, a progress bar and a hint text. Its visible
 * part is the inflated container, which starts at height 0 and grows through setVisibleHeight.
 * Bottom gravity keeps the content pinned to the lower edge while the height changes. setState
 * switches between normal (0), ready (1) and refreshing (2), using the previous state to choose
 * which arrow animation to play.
 */
package com.cynetra.bshow.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetra.bshow.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	
	// 0 = normal, 1 = ready to refresh, 2 = refreshing
	private int state = 0;
	private Animation rotateUp;
	private Animation rotateDown;
	/**
	 * Both arrow rotations run for 180 milliseconds; fillAfter keeps the arrow at its end angle
	 * once the animation finishes.
	 */
	private final int rotateDuration = 180;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		// The container is added with height 0, so the header takes no space until
		// setVisibleHeight enlarges it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout)LayoutInflater.from(context)
				.inflate(R.layout.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		
		arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		
		rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		
		rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF
				, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);
	}
	
	public final int getVisibleHeight() {
		return container.getHeight();
	}
	
	public final void setState(int state) {
		// Repeating the current state does nothing, so calling this on every move does not restart
		// an animation.
		if (state == this.state) return;
		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state) {
		case 0:
			// Going from ready back to normal turns the arrow down again. Going from refreshing to
			// normal drops any leftover rotation, so the arrow shows unrotated.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDown);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			// The arrow is turned to point up, for example when moving from normal (0) to ready
			// (1).
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		
		this.state = state;
	}
	
	public final void setVisibleHeight(int height) {
		// Negative heights become 0, so the container never gets invalid layout params; the new
		// height takes effect at the next layout.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams)container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);		
	}
}
