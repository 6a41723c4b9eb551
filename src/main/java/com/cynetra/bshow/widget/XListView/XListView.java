/*
 * Extends ListView with a header at position 0 that stretches, and a footer after the last row.
 * onTouchEvent turns vertical finger movement into header height or footer bottom margin. On
 * release it either starts a refresh or loads more, then animates the part back with a Scroller
 * that computeScroll drives. The refreshing and loadingMore flags block repeated listener calls
 * until the owner calls stopRefresh or stopLoadMore.
 */
package com.cynetra.bshow.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.cynetra.bshow.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more (pulled up or
 * tapped). The header is list position 0.
 */
public class XListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
		void onLoadMore();
	}

	// Pulls move the header/footer by the finger distance divided by this.
	private final static float OFFSET_RATIO = 1.8f;
	// Pulling the footer up by more than this many pixels loads more on release.
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Time in milliseconds for the header or footer to slide back.
	 */
	private final static int SCROLL_DURATION = 400;

	private OnRefreshListener listener;
	private Scroller scroller;
	/**
	 * -1 means there is no previous position; the first event of a gesture then uses its own y, so
	 * its delta is 0.
	 */
	private float lastY = -1;
	// true: the scroller moves the header back, false: the footer
	private boolean scrollingHeader;

	private XListViewHeader header;
	// Header content with its natural height; LayoutHeightListener copies that into headerHeight.
	View headerView;
	/**
	 * Stays 0 until the first layout pass; until then, any pull past 0 counts as far enough to
	 * refresh.
	 */
	int headerHeight;
	private TextView timeView;
	/**
	 * Set by a release past headerHeight and cleared by stopRefresh or initState.
	 */
	private boolean refreshing;

	private XListViewFooter footer;
	private boolean pullLoadEnable;
	/**
	 * Set by loadMore and cleared by stopLoadMore or initState, so a second request waits for the
	 * first to finish.
	 */
	private boolean loadingMore;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context);
		header = new XListViewHeader(context);
		headerView = header.findViewById(R.id.xlistview_header_content);
		timeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added in the constructor, before any adapter is set, as older ListView versions require
		// for header views.
		addHeaderView(header);
		getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
		footer = new XListViewFooter(context);
		addFooterView(footer);
		// The footer starts hidden and does not respond until the owner turns paging on.
		setPullLoadEnable(false);
	}

	/**
	 * Puts the header and footer back to rest: nothing refreshing or loading.
	 */
	public void initState() {
		refreshing = false;
		loadingMore = false;
		// The header states used in this class: 0 at rest, 1 once pulled past headerHeight, 2
		// while a refresh runs.
		header.setState(0);
		header.setVisibleHeight(0);
		footer.setState(XListViewFooter.STATE_NORMAL);
		footer.setBottomMargin(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footer.showContent();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new LoadMoreClickListener(this));
		} else {
			footer.hideContent();
			footer.setOnClickListener(null);
		}
	}

	public void setRefreshTime(String time) {
		timeView.setText(time);
	}

	public void stopRefresh() {
		// Has no effect when no refresh is running.
		if (refreshing) {
			refreshing = false;
			header.setState(0);
			// refreshing is cleared first so that resetHeaderHeight shrinks the header all the way
			// to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	void loadMore() {
		// Ignored while paging is off or a load is already running, so taps and pulls cannot stack
		// requests.
		if (!pullLoadEnable || loadingMore) return;
		loadingMore = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast drops the fraction, so each move of less than one scaled pixel adds nothing.
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (!refreshing) {
			header.setState(header.getVisibleHeight() > headerHeight ? 1 : 0);
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0);
	}

	/**
	 * Shrinks the header back to 0, or to its full height while a refresh runs.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		// There is nothing to animate at 0, and a refreshing header that is no taller than its
		// full height stays where it is.
		if (height == 0 || (refreshing && height <= headerHeight)) return;
		int finalHeight = refreshing ? headerHeight : 0;
		scrollingHeader = true;
		// Animates y from the current height by finalHeight - height, for example from 300 to 120
		// with dy -180 over 400 ms; computeScroll applies each step.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (!loadingMore) {
			// The footer becomes ready once it is pulled more than 50 px, the same threshold the
			// release test uses.
			footer.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			// Tells computeScroll to move the footer, not the header.
			scrollingHeader = false;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses raw screen coordinates, so the list's own scrolling does not change the delta.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is pulled when the list is at the top and either the finger moves down or
			// the header is already showing, so moving back up shrinks it again.
			if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// The delta is negated so that pulling up grows the footer margin: a 90 px upward
				// move adds 90 / 1.8 = 50.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A pull past full height with no refresh running starts one; state 2 is set
				// before the listener is called.
				if (!refreshing && header.getVisibleHeight() > headerHeight) {
					refreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// Runs in both cases: back to headerHeight while refreshing, otherwise to 0.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					loadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// ListView still receives every event for its normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs. Each step writes the scroller's y to whichever part
		// started it, then requests another frame.
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
